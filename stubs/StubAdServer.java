/*
 * A stand-in for the HAD ad server, which can't be had here: not the real service. It runs on
 * loopback for the tests and the start, serves the placements it is given and answers each request
 * from what the request asks for; an unknown placement gets 204. It keeps every request it got, so
 * a run shows what the SDK sent.
 */

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAdServer {

    private final HttpServer server;
    private final List<String> placements;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Starts serving the placements on a free port
     */
    public StubAdServer(String... placements) throws IOException {
        this.placements = Arrays.asList(placements);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Every request got so far: path and query
     */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);

        int status = 200;
        byte[] body = new byte[0];
        try {
            if (path.startsWith("/v2/ads/")) {
                String placement = path.substring("/v2/ads/".length());
                if (placements.contains(placement)) {
                    body = ad(placement, Uri.parse(exchange.getRequestURI().toString())).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 204;
                }
            } else if (path.equals("/icon.png") || path.equals("/main.png")) {
                body = Files.readAllBytes(Paths.get("stubs", path.substring(1)));
            }
        } catch (JSONException e) {
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject ad(String placement, Uri request) throws JSONException {
        String click = base() + "/click?placement=" + placement;
        JSONObject ad = new JSONObject()
                .put("click_url", click)
                .put("trackers", new JSONArray()
                        .put(new JSONObject().put("type", "impression").put("url", base() + "/track/impression?placement=" + placement))
                        .put(new JSONObject().put("type", "click").put("url", base() + "/track/click?placement=" + placement)));
        if (request.getQueryParameter("gaid") != null) {
            ad.put("user_key", "user-" + request.getQueryParameter("gaid"));
        }
        if ("html".equals(request.getQueryParameter("type"))) {
            String format = request.getQueryParameter("format");
            String[] size = (format == null ? "320x480" : format).split("x");
            return ad.put("type", "html").put("markup", "<a href=\"" + click + "\"><div style=\"width:" + size[0]
                    + "px;height:" + size[1] + "px;background:#1e6ec8;color:#fff\">Ad for " + placement + "</div></a>");
        }
        List<String> content = Arrays.asList(String.valueOf(request.getQueryParameter("content")).split(","));
        ad.put("type", "native");
        if (content.contains("title")) {
            ad.put("title", "Ad for " + placement);
        }
        if (content.contains("description")) {
            ad.put("description", "A native ad made for " + placement);
        }
        if (content.contains("icon")) {
            ad.put("icon_url", base() + "/icon.png");
        }
        if (content.contains("main")) {
            ad.put("image_url", base() + "/main.png");
        }
        return ad;
    }
}

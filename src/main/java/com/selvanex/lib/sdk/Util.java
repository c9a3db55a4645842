/*
 * Gathers device facts, keeps SDK values in one private preferences file and talks to the ad
 * server. requestAd runs answer on the calling thread: answer opens the request URL, checks the
 * status, parses the JSON body into the ad and stores any user_key the server returns. requestAd
 * then posts the listener's callback to a handler. ping sends each tracker or event GET on its own
 * new thread. The stored ad id and user key are read back when later requests are built.
 */
package com.selvanex.lib.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;

import com.selvanex.lib.sdk.interstitialads.Ad;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

/**
 * Device facts, SDK preferences and the calls to the ad server
 */
public class Util {

    private static final String PREFERENCES = "had_sdk";
    private final Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Opens the ad's click URL
     */
    public void loadAdClickUrl(Ad ad) {
        if (ad.getClick_url() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClick_url()));
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context such as the
        // application, which Android otherwise refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HADLog.e("No activity to open the ad click url", e);
        }
    }

    /**
     * The ad's impression is sent when the view is first drawn
     */
    public static void notifyImpression(Ad ad, View view) {
        ad.prepareImpression(view);
    }

    /**
     * Keeps an advertising id under "androidAdId", made once: the advertising-id service is not
     * called.
     */
    public static void prepareAndroidAdId(Context context) {
        // Only the first call writes; later calls keep the same random UUID, so every request from
        // this install carries one id until app data is cleared.
        if (read(context, "androidAdId") == null) {
            write(context, "androidAdId", UUID.randomUUID().toString());
        }
    }

    public static String read(Context context, String key) {
        // Returns null for a key never written, and AdRequest then leaves that field out of the
        // URL.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    private static void write(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getDefaultUserAgentString(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives none, Wi-Fi gives wifi, and every other type, Ethernet included,
        // is reported as mobile.
        return network == null ? "none" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getMccMnc(Context context) {
        // MCC and MNC joined as one digit string; empty when no operator is registered.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static String getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /**
     * Sends the ad request and fills the ad from the answer; the listener hears of it on the
     * handler. No ad (204), any other status than 200, a network failure or a broken answer throw.
     */
    public static <A extends Ad> void requestAd(AdRequest request, Context context, final A ad, Handler handler,
                                                final AdLoadListener<A> listener) throws RequestException {
        // answer makes a blocking network call on the caller's thread, so callers run this off the
        // main thread, as HADInterstitialAd does on its executor.
        try {
            answer(request, context, ad);
        } catch (final RequestException e) {
            // On failure the error is both posted to the listener, with null in place of the ad,
            // and rethrown to the caller; onAdLoaded is then never posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(null, e.getMessage());
                }
            });
            throw e;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(ad);
            }
        });
    }

    /**
     * Fills the ad from the server's answer, keeping its user key
     */
    private static void answer(AdRequest request, Context context, Ad ad) throws RequestException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.toString()).openConnection();
            connection.setRequestProperty("User-Agent", request.getUserAgent());
            int status = connection.getResponseCode();
            // 204 is tested before the general status check so that a placement with no ad gets
            // its own message, which the sample's error toasts show.
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                throw new RequestException("No ad for this placement");
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RequestException("Ad server answered " + status);
            }
            // The \A delimiter makes the whole body one token; an empty body becomes "", which
            // JSONObject rejects, so it ends as a RequestException.
            Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONObject answer = new JSONObject(body.hasNext() ? body.next() : "");
            ad.fill(answer);
            // The key is stored only when the answer has a non-empty one, so an answer without it
            // leaves the stored key in place for later requests and events.
            if (answer.optString("user_key").length() > 0) {
                write(context, "USER_KEY", answer.getString("user_key"));
            }
        } catch (IOException | JSONException e) {
            // Network failures and parse failures are folded into one RequestException carrying
            // the original message; this includes a malformed tracker thrown from fill.
            throw new RequestException("Ad request failed: " + e.getMessage());
        }
    }

    /**
     * Sends a GET to a tracker or event url off the main thread; a failure is logged.
     */
    public static void ping(final String url) {
        // Each ping runs on a new thread, so trackers and events never block the caller; a status
        // of 400 or more and any I/O failure are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() >= 400) {
                        HADLog.e("Tracker answered " + connection.getResponseCode() + ": " + url);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    HADLog.e("Tracker failed: " + url, e);
                }
            }
        }).start();
    }
}

/*
 * Collects named request fields and renders them, with a base URL, as the GET URL that Util.answer
 * opens and HADEvent pings. Each setter stores one value under a fixed key, and toString walks the
 * keys in the order they were first set, appending only those that have text.
 */
package com.selvanex.lib.sdk;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an ad request; toString() is the full request URL
 */
public class AdRequest {

    /**
     * Insertion-ordered, so a key set again keeps its first place in the URL; a later null or
     * empty value leaves the key here but drops it from the output.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String requestUrl;
    private String userAgent;

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setGaid(String gaid) {
        fields.put("gaid", gaid);
    }

    public void setAndroid_id(String android_id) {
        fields.put("android_id", android_id);
    }

    public void setBundle_id(String bundle_id) {
        fields.put("bundle_id", bundle_id);
    }

    public void setSdk_version(String sdk_version) {
        fields.put("sdk_version", sdk_version);
    }

    public void setConnection_type(String connection_type) {
        fields.put("connection_type", connection_type);
    }

    public void setCarrier(String carrier) {
        fields.put("carrier", carrier);
    }

    public void setType(String type) {
        fields.put("type", type);
    }

    public void setOrientation(String orientation) {
        fields.put("orientation", orientation);
    }

    public void setUser_key(String user_key) {
        fields.put("user_key", user_key);
    }

    public void setFormat(String format) {
        fields.put("format", format);
    }

    public void setContent(String content) {
        fields.put("content", content);
    }

    /**
     * @return the request URL with each non-empty field as a query parameter
     */
    @Override
    public String toString() {
        // requestUrl must be set first, because a StringBuilder can't start from null, and it must
        // carry no query of its own, because the first field always opens one with '?'. Example:
        // base B/v2/ads/p, gaid "a b", no android_id and bundle_id com.x give
        // B/v2/ads/p?gaid=a%20b&bundle_id=com.x.
        StringBuilder url = new StringBuilder(requestUrl);
        char separator = '?';
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && field.getValue().length() > 0) {
                url.append(separator).append(field.getKey()).append('=').append(Uri.encode(field.getValue()));
                separator = '&';
            }
        }
        return url.toString();
    }
}

/*
 * Holds one ad as filled from the server's JSON and sends its trackers. fill stores the content
 * fields and a list of typed tracker URLs. prepareImpression ties a view's drawing to
 * handleImpression, and handleClick runs on each tap; both ping the matching trackers through
 * Util.ping. The class and its Tracker are Serializable so InterstitialActivity can receive the ad
 * as an intent extra.
 */
package com.selvanex.lib.sdk.interstitialads;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.selvanex.lib.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad as the server answers it, with its impression and click trackers
 */
public class Ad implements Serializable {

    protected String type, markup, title, description, icon_url, image_url, click_url;
    private final List<Tracker> trackers = new ArrayList<>();
    /**
     * Makes repeated draws send the impression only once per Ad object.
     */
    private boolean impressionSent;

    public static class Tracker implements Serializable {
        private final String type, url;

        Tracker(String type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    /**
     * Fills the ad from the server's answer
     */
    public void fill(JSONObject answer) throws JSONException {
        // type is required: a missing one throws JSONException, which Util.answer turns into a
        // failed request; every other field falls back to null.
        type        = answer.getString("type");
        markup      = answer.optString("markup", null);
        title       = answer.optString("title", null);
        description = answer.optString("description", null);
        icon_url    = answer.optString("icon_url", null);
        image_url   = answer.optString("image_url", null);
        click_url   = answer.optString("click_url", null);
        JSONArray list = answer.optJSONArray("trackers");
        // A missing trackers array means no trackers. Each entry needs both type and url or the
        // whole fill fails, and entries are only appended, never cleared.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject tracker = list.getJSONObject(i);
            trackers.add(new Tracker(tracker.getString("type"), tracker.getString("url")));
        }
    }

    public String getType() {
        return type;
    }

    public String getMarkup() {
        return markup;
    }

    public String getClick_url() {
        return click_url;
    }

    /**
     * The impression is sent when the view is first drawn: its overlay is drawn with it
     */
    public void prepareImpression(View view) {
        // Clears the flag that lets the view skip its own drawing, so the overlay drawable is
        // drawn with each frame and its draw calls handleImpression.
        view.setWillNotDraw(false);
        view.getOverlay().add(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public void draw(Canvas canvas) {
                handleImpression();
            }
        });
    }

    /**
     * Sends the impression trackers, once
     */
    public void handleImpression() {
        if (!impressionSent) {
            impressionSent = true;
            send("impression");
        }
    }

    /**
     * Sends the click trackers
     */
    public void handleClick() {
        // There is no guard here, so every tap pings the click trackers again.
        send("click");
    }

    private void send(String trackerType) {
        for (Tracker tracker : trackers) {
            if (tracker.type.equals(trackerType)) {
                Util.ping(tracker.url);
            }
        }
    }
}

package com.selvanex.lib.sdk;

import android.content.Context;

/**
 * Custom events, sent to the ad server
 */
public class HADEvent {

    /**
     * Sends the event off the main thread; a failure is logged.
     * @param eventId the event's id
     */
    public static void sendEvent(Context context, int eventId) {
        AdRequest request = new AdRequest();
        request.setRequestUrl(System.getProperty("had.server", "https://ads.example") + "/v2/events/" + eventId);
        request.setGaid(Util.read(context, "androidAdId"));
        request.setAndroid_id(Util.getAndroidID(context));
        request.setBundle_id(Util.getBundleID(context));
        request.setUser_key(Util.read(context, "USER_KEY"));
        Util.ping(request.toString());
    }
}

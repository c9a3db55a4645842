/*
 * Loads interstitials for one placement and shows them full screen. The constructor checks the
 * placement, makes sure an ad id is stored and fixes the request URL from the had.server property.
 * loadAd builds or refreshes one reusable AdRequest and hands the fetch to a shared worker thread,
 * and the result reaches the listener through this instance's handler. The context and listener
 * are static, so the last instance built or listener set applies to every instance and to
 * InterstitialActivity.
 */
package com.selvanex.lib.sdk.interstitialads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HADInterstitialAd {

    private AdRequest request;
    private final String requestUrl;
    static InterstitialAdListener listener = null;
    private final Handler handler;
    /**
     * One thread is shared by all instances, so loads run one after another, off the main thread.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Context context;

    public HADInterstitialAd(Context context, String placement) {

        if (placement == null || placement.length() == 0) {
            HADLog.e("Placement cannot be null or empty");
            throw new IllegalArgumentException("Placement cannot be null or empty");
        }

        Util.prepareAndroidAdId(context);

        HADInterstitialAd.context = context;
        // The property is read only here, so it must be set before construction to take effect;
        // the tests set it first.
        this.requestUrl = System.getProperty("had.server", "https://ad.adserver.example") + "/v2/ads/" + placement;
        // A Handler built with no arguments binds to the current thread's looper, so callbacks
        // land on the main thread only when the ad is built there.
        handler = new Handler();
    }

    /**
     * Requests an html ad; the listener hears of it on the main thread
     */
    public void loadAd() {
        request = getRequest();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Util.requestAd(request, context, new Ad(), handler, listener);
                } catch (RequestException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private AdRequest getRequest() {

        // Device facts are gathered on the first load only; the user key and URL are set on every
        // load because a new key can arrive with any answer.
        if (request == null) {

            request = new AdRequest();

            request.setGaid(Util.read(context, "androidAdId"));
            request.setUserAgent(Util.getDefaultUserAgentString(context));
            request.setAndroid_id(Util.getAndroidID(context));
            request.setBundle_id(Util.getBundleID(context));
            request.setSdk_version("1.3.6");
            request.setConnection_type(Util.getNetworkType(context));
            request.setCarrier(Util.getMccMnc(context));
            request.setType("html");
            request.setOrientation(Util.getOrientation(context));
        }

        request.setUser_key(Util.read(context, "USER_KEY"));
        request.setRequestUrl(requestUrl);
        return request;
    }

    /**
     * Opens the full-screen ad screen
     */
    public static void show(Ad ad) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra(InterstitialActivity.AD, ad);
        context.startActivity(intent);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }
}

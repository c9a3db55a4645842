/*
 * A RelativeLayout that requests a banner from the ad server and hosts the returned ad. The
 * constructor checks the publisher id, appends it to the request URL and sizes the layout from a
 * WxH format string. loadAd builds an AdRequest with device and app details on the first call,
 * then sends it on a new thread through RequestBannerAd together with the listener. The caller
 * passes the loaded ad to show, which wraps HTML ads in a BannerAdWebViewFrame. setAdListener must
 * be called before loadAd and show, because both read the listener.
 */
package com.selvanex.lib.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;
import com.selvanex.lib.sdk.interstitialads.OnInterstitialClickListener;

public class HADBannerAd extends RelativeLayout {

    private AdRequest request;
    private String publisherId;
    /**
     * The base server can be overridden with the had.server system property; the constructor
     * appends the publisher id to it.
     */
    private String requestUrl = System.getProperty("had.server", "https://ad.adserver.example") + "/v2/ads/";
    private final String mFormat;
    private BannerAdListener listener = null;
    private Handler handler;
    private Context context;


    public HADBannerAd(final Context context, String publisherId, String format) {
        super(context);

        //Check if publisher id is null or empty
        if (publisherId == null || publisherId.length() == 0) {
            HADLog.e("Publisher Id cannot be null or empty");
            throw new IllegalArgumentException("User Id cannot be null or empty");
        }

        //Prepare the Android advertising id
        Util.prepareAndroidAdId(context);

        this.context = context;
        this.mFormat   = format;
        this.requestUrl += publisherId;
        handler        = new Handler();

        //Default dimensions
        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.WRAP_CONTENT;

        // For example, "300x250" splits into "300" and "250", and each is converted to pixels. A
        // non-numeric width keeps both at WRAP_CONTENT, while a non-numeric height keeps only the
        // height at WRAP_CONTENT.
        if (format.contains("x")) {

            String[] parts = format.split("x");

            try {
                width    = getPx(Integer.parseInt(parts[0]));
                height   = getPx(Integer.parseInt(parts[1]));
            }
            catch (NumberFormatException e) {
                //Ignored
            }
        }

        setLayoutParams(new LayoutParams(width, height));
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * banner view
     */

    public void show(final com.selvanex.lib.sdk.interstitialads.Ad interstitialAd) {

        OnInterstitialClickListener onInterstitialClickListener = new OnInterstitialClickListener() {
            @Override
            public void onClick() {
                // Forwards clicks from the web view frame to the banner listener.
                listener.onAdClicked();
            }
        };

            // Only ads of type "html" with non-null markup produce a child view; any other ad adds
            // nothing.
            if (interstitialAd.getType().equals("html") && (interstitialAd.getMarkup() != null)) {
                addView(new BannerAdWebViewFrame(context, interstitialAd, listener, onInterstitialClickListener));
            }
        }





    public void loadAd() {
            request = getRequest();
            // The network request runs off the calling thread. RequestBannerAd receives the
            // handler created in the constructor, plus the listener current when the thread runs.
            Thread requestThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    RequestBannerAd requestAd = new RequestBannerAd();
                    try {
                        requestAd.sendRequest(request, handler, listener, context);
                    } catch (RequestException e) {
                        // A RequestException is only printed; this code does not pass it on to the
                        // listener.
                        e.printStackTrace();
                    }
                }
            });
            requestThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    HADLog.e("Exception in native ad request thread", ex);
                }
            });
            requestThread.start();
        }

    /**
     * Returns the filled in request headers
     *
     * @return Filled AdRequest
     */
    private AdRequest getRequest() {

        // The request is built once and reused on later loads; only the request URL is set again
        // on each call.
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
            request.setUser_key(Util.read(context, "USER_KEY"));
            request.setFormat(mFormat);
        }

        request.setRequestUrl(requestUrl);
        return request;
    }

    /**
     * Sets the banner ad listener
     *
     * @param adListener Listener for ad events
     */
        public void setAdListener(BannerAdListener adListener) {
            listener = adListener;
    }

    private int getPx(int dimensionDp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 250 dp at density
        // 1.75 gives 437.5 + 0.5 = 438 px.
        return (int) ((dimensionDp * density) + 0.5f);
    }

}

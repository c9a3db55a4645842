/*
 * Shows one HTML ad inside a WebView and reports its impression and clicks. The constructor builds
 * the web view from the ad markup, prepares the impression, adds the view and installs a frame
 * click listener. The first dispatchDraw reports the impression once: to the ad object, and
 * through a handler post to the banner listener's onBannerDisplayed. Link taps inside the web view
 * open an external ACTION_VIEW intent. Market links and frame clicks also call the click listener
 * supplied by HADBannerAd.
 */
package com.selvanex.lib.sdk.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selvanex.lib.sdk.Util;
import com.selvanex.lib.sdk.interstitialads.OnInterstitialClickListener;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BannerAdWebViewFrame extends FrameLayout implements Serializable {

    private com.selvanex.lib.sdk.interstitialads.Ad interstitialAd;
    /**
     * Guards against repeat reports, since dispatchDraw runs on every redraw while the impression
     * should count only once.
     */
    private boolean impressionReported;
    private View adView;
    private View overlayView;
    private List<com.selvanex.lib.sdk.interstitialads.Ad.Tracker> trackers;
    /**
     * Created in the constructor, so posted listener callbacks run on the looper of the thread
     * that built the frame.
     */
    private Handler handler;
    private BannerAdListener listener;
    private Context context;
    private OnInterstitialClickListener onInterstitialClickListener;

    public BannerAdWebViewFrame(Context context, com.selvanex.lib.sdk.interstitialads.Ad ad, BannerAdListener listener, OnInterstitialClickListener onInterstitialClickListener) {

        super(context);
        // With a null ad the frame stays empty: no web view, handler, listener or click handler is
        // set up.
        if (ad == null) {
            return;
        }

        this.onInterstitialClickListener = onInterstitialClickListener;

        interstitialAd = ad;
        this.context = context;

        adView         = generateView(context, ad);
        overlayView    = new View(context);
        handler        = new Handler();
        this.listener  = listener;

        // The ad prepares its impression against the web view before the view is attached to this
        // frame.
        ad.prepareImpression(adView);

        addView(adView);

        overlayView.setLayoutParams(new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight()-100));

        setOnClickListener(createOnAdClickListener(ad));
    }

    /**
     *  Builds the web view showing the banner ad markup
     *
     *  @params context = context
     *          ad = ad object.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private View generateView(Context context, com.selvanex.lib.sdk.interstitialads.Ad ad) {

        WebView wvContent = new WebView(context);
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The markup is loaded as UTF-8 HTML; a null encoding means it is not treated as base64.
        wvContent.loadData(ad.getMarkup(), "text/html; charset=UTF-8", null);

        RelativeLayout.LayoutParams wvContentLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wvContent.setLayoutParams(wvContentLp);

        //Handle ad click. Market url click or normal url clicks handled.
        wvContent.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //Get url scheme. Something like: market, share, http etc
                String scheme = Uri.parse(url).getScheme();

                    //Check for market scheme
                    if (scheme.equals("market")) {
                        // A market link opens in the store app; returning true stops the WebView
                        // from loading it itself.
                        try {
                            //Construct new market intent
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // Starting activities here requires the WebView's context, which is
                            // the constructor's context, to be an Activity.
                            Activity host = (Activity) view.getContext();
                            host.startActivity(intent);
                            onInterstitialClickListener.onClick();
                            return true;
                        }

                        //Google play not present on device
                        catch (ActivityNotFoundException e) {

                            //Construct new update intent
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url.replace("market://", "https://play.google.com/store/apps/")));
                            Activity host = (Activity) view.getContext();
                            host.startActivity(intent);
                            onInterstitialClickListener.onClick();
                            return false;
                        }
                    }

                    //For all other urls, simply launch action view intent and then return true
                    //to stop web view to handle clicks.
                    else {
                                //Construct new update intent
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Any other scheme opens externally; unlike market links, this
                                // path does not notify the click listener.
                                intent.setData(Uri.parse(url));
                                Activity host = (Activity) view.getContext();
                                host.startActivity(intent);
                                return true;
                            }
            }
        });
        return wvContent;
    }

    /**
     * On ad click listener
     * */
    private OnClickListener createOnAdClickListener(final com.selvanex.lib.sdk.interstitialads.Ad ad) {
        // On a frame click, the ad handles the click, the inner web view is clicked, Util loads
        // the ad's click-tracking URL, and then the click listener is notified.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                //Handle click on the ad object.
                ad.handleClick();

                //Perform inner view click as well.
                adView.performClick();

                //Track ad click
                new Util(context).loadAdClickUrl(ad);

                onInterstitialClickListener.onClick();
            }
        };
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is resized to match the ad view on every draw.
        overlayView.setLayoutParams(new LayoutParams(adView.getWidth(), adView.getHeight()));

        // The first draw counts as the impression.
        if (!impressionReported) {
            impressionReported = true;
            if (interstitialAd != null) {
                interstitialAd.handleImpression();
            }

            //Notify banner ad listener.
            notifyImpression();
        }

        super.dispatchDraw(canvas);
    }
    /**
     * Triggers the banner ad listener
     */
    private void notifyImpression() {
        if (listener != null) {
            // Posted rather than called directly, so onBannerDisplayed runs after the current draw
            // pass instead of inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBannerDisplayed();
                }
            });
        }
    }
}

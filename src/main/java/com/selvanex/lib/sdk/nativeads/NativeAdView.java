/*
 * Wraps an app-supplied native layout so that its first draw sends the impression. A tap anywhere
 * on it runs the click: the listener first, then the click trackers, then the click URL.
 */
package com.selvanex.lib.sdk.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selvanex.lib.sdk.Util;

/**
 * Holds the native ad's layout: sends the impression when first drawn, and the click when tapped
 */
@SuppressLint("ViewConstructor")
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, Ad ad, int layoutId, AdListener listener) {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied.
        this(context, ad, LayoutInflater.from(context).inflate(layoutId, null, false), listener);
    }

    public NativeAdView(final Context context, final Ad ad, View layout, final AdListener listener) {
        super(context);
        addView(layout);
        // Hooked on this wrapper, so the wrapper's drawing counts as the impression whatever the
        // inner layout draws.
        Util.notifyImpression(ad, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
                ad.handleClick();
                new Util(context).loadAdClickUrl(ad);
            }
        });
    }
}

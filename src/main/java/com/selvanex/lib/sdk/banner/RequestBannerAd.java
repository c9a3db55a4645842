package com.selvanex.lib.sdk.banner;

import android.content.Context;
import android.os.Handler;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;

/**
 * Sends a banner ad request; the listener hears of it on the handler
 */
public class RequestBannerAd {

    public void sendRequest(AdRequest request, Handler handler, final BannerAdListener listener, Context context) throws RequestException {
        final Ad ad = new Ad();
        try {
            Util.requestAd(request, context, ad);
        } catch (final RequestException e) {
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
}

package com.selvanex.lib.sdk.nativeads;

import android.content.Context;
import android.os.Handler;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;

/**
 * Sends a native ad request; the listener hears of it on the handler
 */
public class RequestNativeAd {

    public void sendRequest(AdRequest request, Handler handler, final AdListener listener, Context context) throws RequestException {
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

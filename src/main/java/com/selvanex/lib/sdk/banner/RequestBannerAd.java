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

    public void sendRequest(AdRequest request, Handler handler, BannerAdListener listener, Context context) throws RequestException {
        Util.requestAd(request, context, new Ad(), handler, listener);
    }
}

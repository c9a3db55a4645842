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

    public void sendRequest(AdRequest request, Handler handler, AdListener listener, Context context) throws RequestException {
        Util.requestAd(request, context, new Ad(), handler, listener);
    }
}

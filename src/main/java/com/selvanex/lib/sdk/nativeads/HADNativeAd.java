/*
 * Loads native ads for one user id and wires their views for impressions and clicks. loadAd builds
 * or reuses a cached AdRequest and hands it to RequestNativeAd on a shared background executor.
 * RequestNativeAd reports back through the listener and the Handler made in the constructor.
 * registerViewForInteraction records an impression and sends clicks to the listener, the ad and
 * its click URL. Call setAdListener and setContent before loadAd: the request thread reads the
 * listener, and the first request fixes the content.
 */
package com.selvanex.lib.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HADNativeAd {

	private AdListener listener;
	private Context context;
	private Handler handler;
	/**
	 * The server base comes from the "had.server" system property, falling back to the default,
	 * and the constructor appends the user id, giving base + "/v2/ads/" + userId.
	 */
	private String requestUrl = System.getProperty("had.server", "https://ads.example") + "/v2/ads/";
	/**
	 * Static and single-threaded, so requests from every instance run one at a time in submission
	 * order.
	 */
	static ExecutorService executor = Executors.newSingleThreadExecutor();
	private AdRequest request;
	private String content=null;
	private String publisherId;

	public HADNativeAd(Context context, String userId) {

		// Rejecting a null or empty id here guarantees requestUrl ends with a non-empty user id.
		if (userId == null || userId.length() == 0) {
			HADLog.e("PLACEMENT cannot be null or empty");
			throw new IllegalArgumentException("User Id cannot be null or empty");
		}
		Util.prepareAndroidAdId(context);
		this.context = context;
		requestUrl = requestUrl + userId;
		// The Handler binds to the constructing thread's Looper, so the constructor must run on a
		// thread that has one.
		handler = new Handler();
	}

	public void loadAd() {

		request = getRequest();
		HADLog.i("Request url=" + request.toString());

		Thread requestThread = new Thread(new Runnable() {
			public void run() {
				RequestNativeAd requestAd = new RequestNativeAd();
				try {
					requestAd.sendRequest(request, handler, listener, context);
				} catch (RequestException e) {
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
		executor.submit(requestThread);
	}

	private AdRequest getRequest() {

		// Device fields and content are filled only on the first call, and later calls reuse them.
		if (request == null) {
			request = new AdRequest();
			request.setGaid(Util.read(context, "androidAdId"));
			request.setUserAgent(Util.getDefaultUserAgentString(context));
			request.setAndroid_id(Util.getAndroidID(context));
			request.setBundle_id(Util.getBundleID(context));
			request.setSdk_version("1.3.6");
			request.setCarrier(Util.getMccMnc(context));
			// A custom content string is kept only if it names at least one of title, icon, main
			// or description, so "icon" is kept while "" or "foo" becomes the default list.
			if(content!=null && content.trim().length()>0 && (content.contains("title")|| content.contains("icon") ||content.contains("main")|| content.contains("description")))
			{request.setContent(content);}
			else
			{request.setContent("title,icon,main,description");}
			HADLog.d("WebKit UserAgent:" + request.getUserAgent());
		}
		// These two are refreshed on every load, so a USER_KEY stored after the first request is
		// still sent.
		request.setRequestUrl(requestUrl);
		request.setUser_key(Util.read(context, "USER_KEY"));
		return request;
	}

	public NativeAdView getNativeAdView(Ad ad, int layoutId) {

		return new NativeAdView(context, ad, layoutId, listener);

	}

	public NativeAdView getNativeAdView(Ad ad, View layout) {
		return new NativeAdView(context, ad, layout, listener);
	}

	public void registerViewForInteraction(final Ad ad, View adView) {
		
		// If the listener or any argument is missing, it returns without recording an impression
		// or setting a click handler.
		if(listener == null || context == null || ad == null || adView == null) return;
		
		Util.notifyImpression(ad, adView);
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked();
				ad.handleClick();
				new Util(context).loadAdClickUrl(ad);
			}
		});
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * The image URL travels in the ImageView tag, and the download runs in the background while
	 * the bitmap is set on the UI thread.
	 */
	private static class DownloadAndShowImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			this.imageView = imageViews[0];
			return downloadImage((String) imageView.getTag());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}

		/**
		 * Any failure yields null, and onPostExecute then sets a null bitmap, clearing the image.
		 */
		private Bitmap downloadImage(String url) {

			Bitmap bmp = null;
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = con.getInputStream();
				bmp = BitmapFactory.decodeStream(is);
				is.close();
				if (null != bmp)
					return bmp;

			} catch (Exception e) {
			} finally {
				if (con != null)
					con.disconnect();
			}
			return bmp;
		}
	}

	public static void downloadAndDisplayImage(ImageView imageView, String url) {
		// The tag must be set before execute because doInBackground reads the URL from it.
		imageView.setTag(url);
		new DownloadAndShowImageTask().execute(imageView);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

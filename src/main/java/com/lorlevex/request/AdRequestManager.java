/*
 * A singleton that keeps the application context rather than the caller's. requestAdUrl checks the
 * app key first, then the per-key cache, then connectivity. Only after those checks does it post
 * the key as JSON to the mobile URL's tab path on a worker thread, blocking the caller until the
 * reply arrives. Any failure comes back as an empty string. An empty string is never cached, so
 * the next call tries the network again.
 */
package com.lorlevex.request;

import android.content.Context;
import android.util.Log;

import com.lorlevex.ApiConstants;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.widget.LorleVexButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches the text of a sliding tab: comma-separated pieces that the Frame shows in turn. A
 * non-empty text is kept per app key, so later calls do not go to the network.
 */
public final class AdRequestManager {
	private static AdRequestManager instance;
	private final Context context;
	private final Map texts = new HashMap();
	/**
	 * A single worker thread, so fetches run one after another.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private AdRequestManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AdRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdRequestManager(context);
		}
		return instance;
	}

	/**
	 * Returns "" without an app key, without network or on any failure. Called on the main
	 * thread, so the request runs on a worker thread and is waited for at most 10 s.
	 */
	public final synchronized String requestAdUrl(LorleVexButton button) {
		final String appKey = LorleVexButton.getAppKey();
		if (appKey == null || "".equals(appKey)) {
			return "";
		}
		if (texts.containsKey(appKey)) {
			return (String) texts.get(appKey);
		}
		if (!CommonUtils.isNetworkAvailable(context)) {
			return "";
		}
		String text = "";
		try {
			// The 10 s limit on get bounds only the wait; the request itself is bounded by the 10
			// s connect and read timeouts set in fetchText.
			text = (String) executor.submit(new Callable() {
				public Object call() throws Exception {
					return fetchText(appKey);
				}
			}).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			// Timeouts, interruptions and errors thrown by fetchText all end here, leaving text as
			// "".
			Log.e("com.lorlevex", e.toString());
		}
		if (!"".equals(text)) {
			texts.put(appKey, text);
		}
		return text;
	}

	private static String fetchText(String appKey) throws Exception {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		// mobileUrl ends in a slash, so appending tab gives the tab endpoint.
		HttpPost post = new HttpPost(ApiConstants.mobileUrl + "tab");
		JSONObject object = new JSONObject();
		object.put("app_key", appKey);
		StringEntity entity = new StringEntity(object.toString());
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		post.setHeader("Accept", "application/vnd.lorlevex-v1+json");
		post.setEntity(entity);
		try {
			HttpResponse response = client.execute(post);
			// optString returns "" when the reply has no text field, and that empty result is not
			// cached.
			return new JSONObject(EntityUtils.toString(response.getEntity())).optString("text", "");
		} finally {
			// A new client is built for each call and shut down here, whether execute returned or
			// threw.
			client.getConnectionManager().shutdown();
		}
	}
}

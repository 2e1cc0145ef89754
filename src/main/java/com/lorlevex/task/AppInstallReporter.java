/*
 * Posts one analytics event as JSON to ApiConstants.hitsUrl on a background thread, choosing the
 * body by the first string argument. APP_OPEN sends device and session details. APP_INSTALL sends
 * the app store id, and a 201 reply is recorded in the default shared preferences. Every other
 * type is posted as an ad event. Each post builds its own HTTP client and shuts it down
 * afterwards. It returns 0 when a request was sent and -1 on failure.
 */
package com.lorlevex.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlevex.ApiConstants;
import com.lorlevex.util.AndroidIdProvider;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.Preferences;
import com.lorlevex.util.TimeTracker;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public final class AppInstallReporter extends AsyncTask {
	private Context context;
	
	/**
	 * Built from the constructor's context and read only by postAdEvent for the viewer token.
	 */
	private Preferences prefs;
	
	public AppInstallReporter(Context context) {
		this.context = context;
		prefs = new Preferences(context);
	}
	
	/**
	 * Returns 0 as soon as execute returns, whatever the HTTP status; any exception while building
	 * or sending the body is logged and gives -1.
	 */
	private int postAppEvent(String eventType, String appKey) {
		BasicHttpParams params = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(ApiConstants.hitsUrl);
		JSONObject json = new JSONObject();
		int status;

		try {
			json.put("event_type", eventType);
			json.put("app_key", appKey);
			json.put("device_id", AndroidIdProvider.getAndroidId(context));

			String lang = Locale.getDefault().getDisplayLanguage();
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			String connectionType = connectivityManager.getActiveNetworkInfo().getTypeName();
			// Whole seconds since TimeTracker's last recorded time; for example, 95,400 ms elapsed
			// gives 95 by integer division.
			long timeInGame = (System.currentTimeMillis() - TimeTracker.getLastTime()) / 1000; //In secs
			
			json.put("language", lang);
			json.put("connection_type", connectionType);
			json.put("sdk_version", "1.6.1");
			json.put("time_in_game", timeInGame);
			

			StringEntity entity = new StringEntity(json.toString());
			
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setHeader("Accept", "application/vnd.lorlevex-v1+json");
			httpPost.setEntity(entity);
			httpClient.execute(httpPost);
			status = 0;
		} catch (Exception e) {
			Log.e("com.lorlevex", e.toString());
			status = -1;
		}
		httpClient.getConnectionManager().shutdown();
		return status;
	}
	
	
	/**
	 * Uses the same request and status handling as postAppEvent, with ad_id and ad_source_token in
	 * place of the language, connection and timing fields.
	 */
	private int postAdEvent(String eventType, String appKey, String adId, String sessionToken) {
		BasicHttpParams params = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(ApiConstants.hitsUrl);
		JSONObject json = new JSONObject();
		int status;

		try {
			json.put("event_type", eventType);
			json.put("app_key", appKey);
			json.put("ad_id", adId);
			json.put("ad_source_token", sessionToken);
			json.put("device_id", AndroidIdProvider.getAndroidId(context));
			
			// viewer_token is added only when the stored token is non-empty; AdViewLaunchTask
			// stores an empty string when no cookie matched.
			if (!prefs.getViewerToken().equals("")) {
				json.put("viewer_token", prefs.getViewerToken());
			}
			
			
			StringEntity entity = new StringEntity(json.toString());
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setHeader("Accept", "application/vnd.lorlevex-v1+json");
			httpPost.setEntity(entity);
			httpClient.execute(httpPost);
			status = 0;
		} catch (Exception e) {
			Log.e("com.lorlevex", e.toString());
			status = -1;
		}
		httpClient.getConnectionManager().shutdown();
		return status;
	}
	

	private int postInstallEvent(String eventType, String appStoreId) {
		BasicHttpParams params = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(ApiConstants.hitsUrl);
		JSONObject json = new JSONObject();
		int status;

		try {
			json.put("event_type", eventType);
			json.put("device_id", AndroidIdProvider.getAndroidId(context));
			json.put("app_store_id", appStoreId);

			StringEntity entity = new StringEntity(json.toString());
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setHeader("Accept", "application/vnd.lorlevex-v1+json");
			httpPost.setEntity(entity);
			
			HttpResponse response = null;
			// Transport errors are logged here and give -1, as do exceptions outside this inner try.
			try {
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				Log.e("com.lorlevex", e.toString());
			} catch (IOException e) {
				Log.e("com.lorlevex", e.toString());
			}
			
			if (response != null) {
				// Only a 201 reply writes false under this app's package name in the default
				// shared preferences. Other statuses leave it alone but still return 0.
				if(response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 201) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
				    editor.putBoolean(context.getPackageName(), false);
				    editor.commit();
				}
			}
			status = response == null ? -1 : 0;
		} catch (Exception e) {
			Log.e("com.lorlevex", e.toString());
			status = -1;
		}
		httpClient.getConnectionManager().shutdown();
		return status;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String[] paramsList = (String[]) params;
		
		// The argument layout depends on the event type. APP_OPEN reads [type, appKey].
		// APP_INSTALL reads the store id from index 2 and ignores index 1. Every other type needs
		// [type, appKey, adId, sessionToken], as LorleVexShareActivity passes for AD_SHARE.
		if ("APP_OPEN".equals(paramsList[0])) {
			return postAppEvent(paramsList[0], paramsList[1]);
		} else if("APP_INSTALL".equals(paramsList[0])) {
			return postInstallEvent(paramsList[0], paramsList[2]);
		} else {
			return postAdEvent(paramsList[0], paramsList[1], paramsList[2], paramsList[3]);
		}
	}
	
	@Override
	protected void onPreExecute() {
		// Cancelling here means no request is attempted while offline.
		if (!CommonUtils.isNetworkAvailable(context)) {
			Log.w("com.lorlevex", "Not connected to the internet");
			cancel(true);
		}
	}

}

/*
 * Static helpers for views and networking: pixel and colour conversion, attribute lookup,
 * query-string parsing, connectivity checks, a once-only install report and a campaign-stats
 * request. The install report stores a per-package flag in the default SharedPreferences, so it
 * runs only once per install. The stats request posts the app key as JSON under connection and
 * socket timeouts, plus a timer that shuts the client down after 10 s. On failure it sets
 * LorleVexState back to ENABLED, so another click can start a load.
 */
package com.lorlevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;

import com.lorlevex.ApiConstants;
import com.lorlevex.EnabledState;
import com.lorlevex.LorleVexState;
import com.lorlevex.task.AppInstallReporter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public final class CommonUtils {

    /**
     * Scales by densityDpi/160, the baseline density, and truncates toward zero; e.g. 10 dp at 480
     * dpi gives 10 * 3 = 30 px.
     */
    public static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / 160));
    }

    /**
     * Keeps hue and saturation and multiplies the HSV value by 0.65; e.g. a value of 1.0 becomes
     * 0.65.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float value = 0.35f;
        hsv[2] *= (1 - value);
        return Color.HSVToColor(hsv);
    }

    /**
     * Returns the index of the first attribute whose name equals attr, or -1 when set is null or
     * nothing matches; attr itself must be non-null.
     */
    public static int indexOfAttribute(AttributeSet set, final String attr) {
        int index = -1;
        if (set != null) {
            final int count = set.getAttributeCount();
            for (int i = 0; i < count; i++) {
                if (attr.equals(set.getAttributeName(i))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Only the text between the first and second '?' is read, and a URL without '?' gives an empty
     * map. A null url or a malformed percent escape throws out of this method. Example:
     * "x?a=1&b&a=2" gives {a=2, b=""}, because a later duplicate key overwrites an earlier one and
     * a missing value becomes the empty string.
     */
    public static Map parseQueryParams(String url) {
        Map result = new HashMap<String, String>();
        try {
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                String[] params = query.split("&");
                for (String param : params) {
                    // Text after a second '=' in one parameter is dropped, so "k=a=b" yields the
                    // value "a".
                    String[] keyValue = param.split("=");
                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                    String value = "";
                    if (keyValue.length > 1) {
                        value = URLDecoder.decode(keyValue[1], "UTF-8");
                    }
                    result.put(key, value);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("com.lorlevex", e.toString());
        }
        return result;
    }

    public static void reportAppInstall(Context context, String appKey) {
        SharedPreferences.Editor editor;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // the install is reported only once, keyed by the package name
        if (sp.getBoolean(context.getPackageName(), true)) {
            editor = sp.edit();
            editor.putBoolean(context.getPackageName(), false);
            editor.commit();
            AppInstallReporter reporter = new AppInstallReporter(context);
            reporter.execute(new String[] { "APP_INSTALL", appKey, context.getPackageName() });
        }
    }

    /**
     * Any exception, such as a missing service, is logged and reported as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && activeNetworkInfo.isAvailable();
        } catch (Exception e) {
            Log.e("com.lorlevex", e.toString());
        }
        return isConnected;
    }

    /**
     * Returns a Size of total and new campaigns from the "info" object. It returns null when
     * "info" is absent or JSON null, or when any step throws.
     */
    public static Size fetchCampaignStats(String appKey) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        HttpPost post = new HttpPost(ApiConstants.mobileUrl);
        Size response = null;
        Timer timer = new Timer();
        try {
            JSONObject object = new JSONObject();
            object.put("app_key", appKey);
            StringEntity stringEntity = new StringEntity(object.toString());
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setHeader("Accept", "application/vnd.lorlevex-v1+json");
            post.setEntity(stringEntity);

            // The socket timeout limits each read separately, so this shutdown bounds the whole
            // exchange at 10 s.
            timer.schedule(new ConnectionTimeoutTask(client), 10000); // interrupt after 10 sec.

            String resultString = null;
            HttpResponse httpResponse = client.execute(post);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();

            String bufferedStrChunk;
            // readLine strips line breaks, and a newline is appended back after each line; the
            // JSON parser ignores that whitespace.
            while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk + "\n");
            }
            resultString = stringBuilder.toString();
            inputStream.close();
            JSONObject jsonObject = new JSONObject(resultString);
            JSONObject jsonObjectInfo;

            if (!jsonObject.isNull("info")) {
                jsonObjectInfo = jsonObject.getJSONObject("info");
                int campaignsTotal = jsonObjectInfo.getInt("campaigns_total");
                int campaignsNew = jsonObjectInfo.getInt("campaigns_new");
                response = new Size(campaignsTotal, campaignsNew);
            } else {
                response = null;
            }
        } catch (Exception ex) {
            Log.e("com.lorlevex", ex.toString());
            // Re-enables the global state so ButtonChild can start a new load after a failed
            // request.
            LorleVexState.setState(EnabledState.ENABLED);
        } finally {
            // on every path the timer is stopped and the connection released
            timer.cancel();
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    /**
     * Checks the Wi-Fi network itself, not the active one; if any step throws, the trace is
     * printed and false is returned.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWiFi = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            return activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWiFi;
    }

}

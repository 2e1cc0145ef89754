/*
 * Launches the ad view screen. In the background it takes the URL, app key and header colour, and
 * if no viewer token is stored yet it copies the viewer_token cookie for that URL into
 * Preferences. On the UI thread it starts LorleVexAdViewActivity in a new task, adding the tab
 * type and offsets from the constructor. With no network, the task is cancelled before it runs and
 * a toast is shown.
 */
package com.lorlevex.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.lorlevex.activities.LorleVexAdViewActivity;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.Preferences;

public final class AdViewLaunchTask extends AsyncTask {
    private String appKey;
    private String url;
    private String headerColor;
    private Context context;
    private TabPosition type;
    private int leftRight;
    private int topBottom;
    
    public AdViewLaunchTask(Context context, TabPosition type, int leftRight, int topBottom) {
        url = "";
        this.context = context;
        this.type = type;
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    protected final Object doInBackground(Object args[]) {
        // At least three strings are expected: URL, app key, header colour. A null argument array
        // leaves the URL as the empty string.
        String params[] = (String[]) args;
        if (params != null) {
            url = params[0];
            appKey = params[1];
            headerColor = params[2];
        }
        if (context != null) {
            new Preferences(context.getApplicationContext());
            if (Preferences.getViewerToken() == null || Preferences.getViewerToken().equals("")) {
                String cookie = CookieManager.getInstance().getCookie(url);
                String token = "";
                
                if (cookie != null) {
                    // The cookie string is split on ';' and each pair on '='. For "a=1;
                    // viewer_token=xyz" the second name is " viewer_token" with a leading space,
                    // which the second test matches, giving "xyz". With no match the token stays
                    // empty.
                    String[] cookies = cookie.split(";");
                    String cookieName = "viewer_token";
                    for (int i = 0; i<cookies.length; i++){
                        String[] nameValue = cookies[i].split("=");
                        if (nameValue[0].equals(cookieName) || nameValue[0].equals(" "+cookieName)){
                            token = nameValue[1];
                            break;
                        }
                    }
                }
                Preferences.setViewerToken(token);
            }
        }
        return url;
    }

    protected final void onPostExecute(Object obj) {
        String s = (String)obj;
        // The background result is the URL itself, so it is null only when the first argument was
        // null.
        if (s != null && !isCancelled()) {
            Intent intent = new Intent(context, LorleVexAdViewActivity.class);
            intent.putExtra("app_key", appKey);
            intent.putExtra("type", type);
            intent.putExtra("header_color", headerColor);
            intent.putExtra("url", s);
            intent.putExtra("left_right", leftRight);
            intent.putExtra("top_bottom", topBottom);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected final void onPreExecute() {
        if (!CommonUtils.isNetworkAvailable(context) ) {
            if (context != null) {
                Toast.makeText(context, "Not connected to the internet", Toast.LENGTH_LONG).show();
            }
            Log.w("com.lorlevex", "Not connected to the internet");
            cancel(true);
        }
    }
}

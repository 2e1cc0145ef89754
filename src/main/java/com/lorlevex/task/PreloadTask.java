package com.lorlevex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.lorlevex.ApiConstants;
import com.lorlevex.LorleVex;

/**
 * Loads the ad silently into the WebView when stats show a campaign. Each preload status change is
 * broadcast through LorleVex.
 */
public final class PreloadTask extends CampaignTask {
    private static PreloadTask instance;
    private WebView webView;

    private PreloadTask(Context context, WebView webview) {
        super(context, webview, false);
        this.webView = webview;
    }
    
    /**
     * Same rule as AdLoadTask: a new task only when none exists or the last one finished.
     */
    public static PreloadTask create(Context context, WebView webView) {
        if (instance == null) {
            instance = new PreloadTask(context, webView);
        } else if (instance.getStatus().equals(AsyncTask.Status.FINISHED)) {
            instance = new PreloadTask(context, webView);
        }
        return instance;
    }

    protected final void onPostExecute(Object obj) {
        Integer width = (Integer) obj;
        LorleVex lorleVex = LorleVex.getInstance(context);
        if (!isCancelled()) {
            if (width > 0) {
                if (campInfo.getWidth() <= 0) {
                    lorleVex.setPreloadStatus(4);
                    lorleVex.sendPreloadStateBroadcast();
                    lorleVex.setWaitingForNetwork(false);
                } else {
                    // "&silent=true" fills the second slot of the inbox URL format, after the app
                    // key.
                    webView.loadUrl(String.format(ApiConstants.inboxUrl,
                        LorleVex.getInstance(context).getAppKey(), "&silent=true"));
                }
            } else {
                lorleVex.setPreloadStatus(5);
                lorleVex.sendPreloadStateBroadcast();
                lorleVex.setWaitingForNetwork(false);
            }
        } else {
            lorleVex.getConnectivityReceiver().register();
            lorleVex.setPreloadStatus(3);
            lorleVex.sendPreloadStateBroadcast();
            lorleVex.setWaitingForNetwork(false);
        }
    }

    /**
     * A task cancelled offline gets no onPostExecute; its cancelled branch handles it.
     */
    protected final void onCancelled(Object obj) {
        onPostExecute(obj);
    }

    /**
     * Statuses are broadcast only when LorleVex reports it is preloading. super may then cancel the
     * task if there is no network.
     */
    protected final void onPreExecute() {
        LorleVex lorleVex = LorleVex.getInstance(context);
        if (lorleVex.isPreloading()) {
            lorleVex.setPreloadStatus(1);
            lorleVex.sendPreloadStateBroadcast();
            lorleVex.setWaitingForNetwork(true);
        }
        super.onPreExecute();
    }
}

/*
 * Shows one ad page in a WebView inside a layout from InboxLayoutFactory, with back, like,
 * dislike, share and show-inbox controls wired to listener classes. onCreate reads the app key,
 * header color, ad URL and tab type from intent extras, parses the URL's query into campaignData
 * and derives a share link from it. The shared LorleVexState screen state decides the lifecycle:
 * share, phone, mail and map states keep the activity alive across onPause, while DEFAULT, set in
 * onStop, makes a later onResume finish it. Like and dislike choices are held in two flags and
 * reported once when the activity stops while finishing; a share is reported when the chooser
 * returns.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexState;
import com.lorlevex.ScreenState;
import com.lorlevex.model.TabPosition;
import com.lorlevex.task.AppInstallReporter;
import com.lorlevex.util.AndroidIdProvider;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.IconCache;
import com.lorlevex.util.ButtonIcon;
import com.lorlevex.view.AdControlWebViewClient;
import com.lorlevex.view.InboxLayoutFactory;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The Activity for displaying inbox single ad 
 * unit on the top of inbox.
 * @see android.app.Activity
 */
public final class LorleVexAdViewActivity extends Activity {

	private String appKey;
	private String headerColor;
	private RelativeLayout rootLayout;
	private WebView webView;
	private TabPosition adType;
	/**
	 * Changed by toggleLike and toggleDislike, which keep at most one of these two flags true.
	 */
	boolean liked;
    boolean disliked;
	/**
	 * Query parameters of the ad URL plus the derived "shareurl" entry; read for campaignname,
	 * adid and ad_source_token when sharing and reporting.
	 */
	Map campaignData;
	/**
	 * Request code shared by startActivityForResult in shareAd and the check in onActivityResult.
	 */
	int shareRequestCode = 1000;

    static void shareAd(LorleVexAdViewActivity activity) {
        // Set before the chooser opens so the onPause that follows does not finish this activity.
        LorleVexState.setScreenState(ScreenState.SHARE);
        try {
            // Map.get returns null for a missing key and string concatenation then writes "null",
            // so an ad URL without campaignname shares text starting with "null".
            String text = activity.campaignData.get("campaignname") + " "
                    + activity.campaignData.get("shareurl");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // the subject is always left empty
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"),
                    activity.shareRequestCode);
        } catch (Exception e) {
            Log.e("com.lorlevex", e.toString());
            // Any failure restores VIEW so a later pause finishes the activity as usual.
            LorleVexState.setScreenState(ScreenState.VIEW);
        }
    }

    static void toggleDislike(LorleVexAdViewActivity activity, View dislikeView, View likeView) {
        // Turning dislike on also clears like and resets its icon; turning it off leaves like as
        // it was. Example: liked=true, disliked=false becomes disliked=true, liked=false after one
        // call.
        if (!activity.disliked) {
            IconCache.getInstance(activity).setIcon(ButtonIcon.BTN_DISLIKE_ALT, dislikeView);
            activity.disliked = true;
            IconCache.getInstance(activity).setIcon(ButtonIcon.BTN_LIKE, likeView);
            activity.liked = false;
        } else {
            IconCache.getInstance(activity).setIcon(ButtonIcon.BTN_DISLIKE, dislikeView);
            activity.disliked = false;
        }
    }

    static void toggleLike(LorleVexAdViewActivity activity, View likeView, View dislikeView) {
        // Mirror of toggleDislike with the roles swapped.
        if (!activity.liked) {
            IconCache.getInstance(activity).setIcon(ButtonIcon.BTN_LIKE_ALT, likeView);
            activity.liked = true;
            IconCache.getInstance(activity).setIcon(ButtonIcon.BTN_DISLIKE, dislikeView);
            activity.disliked = false;
        } else {
            IconCache.getInstance(activity).setIcon(ButtonIcon.BTN_LIKE, likeView);
            activity.liked = false;
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from any launched activity, the state returns to VIEW, so the next onPause finishes
        // normally.
        LorleVexState.setScreenState(ScreenState.VIEW);
        // resultCode is not checked, so an AD_SHARE report with the ad id and source token is sent
        // whenever the chooser returns with this request code.
        if (requestCode == shareRequestCode) {
            new AppInstallReporter(getApplicationContext())
                    .execute(new String[] {
                            "AD_SHARE",
                            appKey,
                            (String) campaignData.get("adid"),
                            (String) campaignData.get("ad_source_token")});
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window origin reset to 0,0 and reapplied at the end, after the padding is recomputed.
        params.x = 0;
        params.y = 0;
        if (rootLayout == null) {
            rootLayout = InboxLayoutFactory.buildInboxLayout(this, headerColor,
                    TabPosition.getPriority(adType));
        }
        // Landscape centers the content by padding each side with half the width surplus. Example:
        // 1280x720 gives diff (1280 - 720) / 2 = 280; priority 1 pads 280,0,280,0, other types
        // with the default padding of 10 pad 280,10,280,10, and a diff under the left padding
        // keeps the stored padding on all sides.
        if (display.getWidth() > display.getHeight()) {
            int diff = (display.getWidth() - display.getHeight()) / 2;
            if (TabPosition.getPriority(adType) == 1) {
                rootLayout.setPadding(diff, 0, diff, 0);
            } else {
                LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexAdViewActivity.this);
                int[] padding = lorlevexInstance.getPadding();
                if (diff < padding[0]) {
                    rootLayout.setPadding(padding[0], padding[1], padding[2], padding[3]);
                } else {
                    rootLayout.setPadding(diff, padding[1], diff, padding[3]);
                }
            }
        } else {
            // In portrait, priority 1 fills the window with no padding; other types use the stored
            // padding.
            if (TabPosition.getPriority(adType) == 1) {
                rootLayout.setPadding(0, 0, 0, 0);
            } else {
                LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexAdViewActivity.this);
                int[] padding = lorlevexInstance.getPadding();
                rootLayout.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
        }
        getWindow().setAttributes(params);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        LorleVexState.setScreenState(ScreenState.VIEW);
        liked = false;
        disliked = false;
        // grab params from the initial intent
        String params = "";
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            appKey = bundle.getString("app_key");
            headerColor = bundle.getString("header_color");
            params = bundle.getString("url");
            Serializable passedType = bundle.getSerializable("type");
            if (passedType != null) {
                adType = (TabPosition) passedType;
            }
        }
        campaignData = CommonUtils.parseQueryParams(params);
        // Finds the first "?". Example: "a/b?adid=5" gives shareurl "a/b?share"; with no "?" or
        // one at index 0 the whole string gets "?share" appended.
        int hashIdx = params.indexOf("?");
        if (hashIdx > 0) {
            String finalUrl = params.substring(0, hashIdx);
            campaignData.put("shareurl", String.format("%s?share", finalUrl));
        } else {
            campaignData.put("shareurl", String.format("%s?share", params));
        }
        // Theme and the no-title feature are set before setContentView, which requestWindowFeature
        // requires.
        setTheme(android.R.style.Theme_Translucent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (rootLayout == null) {
            rootLayout = InboxLayoutFactory.buildInboxLayout(this, headerColor,
                    TabPosition.getPriority(adType));
        }
        setContentView(rootLayout);
        // Views are fetched by fixed numeric ids from the layout just set; without a WebView under
        // id 9 none of the controls are wired.
        webView = (WebView) findViewById(9);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setUseWideViewPort(true);
            webSettings.setPluginsEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webView.setInitialScale(1);
            // buttons
            LinearLayout btnBackLayout = (LinearLayout) findViewById(15);
            LinearLayout btnDislikeLayout = (LinearLayout) findViewById(16);
            LinearLayout btnLikeLayout = (LinearLayout) findViewById(17);
            LinearLayout btnShareLayout = (LinearLayout) findViewById(18);
            // buttons' images
    	    Button btnBack = (Button) findViewById(11);
    	    Button btnDislike = (Button) findViewById(12);
    	    Button btnLike = (Button) findViewById(13);
    	    Button btnShare = (Button) findViewById(14);
    	    Button btnShowInbox = (Button) findViewById(8);
    	    // web view client
    	    AdControlWebViewClient webViewClient = new AdControlWebViewClient(
                    webView, btnBack, btnDislike, btnLike, this);
	    	webView.setWebViewClient(webViewClient);
			// reset like and dislike state
	    	liked = false;
	    	disliked = false;
    	    // on button event listeners
            btnBack.setOnClickListener(new GoBackButtonListener(this, webView));
            btnBackLayout.setOnClickListener(new GoBackListener(this, webView));
            btnDislike.setOnClickListener(new DislikeButtonListener(this, btnDislike, btnLike));
            btnDislikeLayout.setOnClickListener(new DislikeListener(this, btnDislike, btnLike));
            btnLike.setOnClickListener(new LikeButtonListener(this, btnLike, btnDislike));
            btnLikeLayout.setOnClickListener(new LikeListener(this, btnLike, btnDislike));
            btnShare.setOnClickListener(new ShowViewListener(this));
            btnShareLayout.setOnClickListener(new ShowViewAltListener(this));
            btnShowInbox.setOnClickListener(new ScreenCloseListener(this));
        }
        // Same padding rules as onConfigurationChanged, applied once for the starting orientation.
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() > display.getHeight()) {
            int diff = (display.getWidth() - display.getHeight()) / 2;
            if (TabPosition.getPriority(adType) == 1) {
                rootLayout.setPadding(diff, 0, diff, 0);
            } else {
                LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexAdViewActivity.this);
                int[] padding = lorlevexInstance.getPadding();
                if (diff < padding[0]) {
                    rootLayout.setPadding(padding[0], padding[1], padding[2], padding[3]);
                } else {
                    rootLayout.setPadding(diff, padding[1], diff, padding[3]);
                }
            }
        } else {
            if (TabPosition.getPriority(adType) == 1) {
                rootLayout.setPadding(0, 0, 0, 0);
            } else {
                LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexAdViewActivity.this);
                int[] padding = lorlevexInstance.getPadding();
                rootLayout.setPadding(padding[0], padding[1],
                        padding[2], padding[3]);
            }
        }
        // The ad URL carries a literal "device_id=null" that is replaced with the Android id
        // before loading; a URL without that text loads unchanged.
        String payload = params.replace("device_id=null", "device_id="
                + AndroidIdProvider.getAndroidId(this));
        webView.loadUrl(payload);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back walks the page history first; only with no history left does it mark INBOX and
        // finish, returning true to consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                LorleVexState.setScreenState(ScreenState.INBOX);
                finish();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Leaving for a share chooser, a phone call, mail or a map keeps the activity; any other
        // pause finishes it.
        if (!ScreenState.SHARE.equals(LorleVexState.getScreenState())
                && !ScreenState.TEL.equals(LorleVexState.getScreenState())
                && !ScreenState.MAILTO.equals(LorleVexState.getScreenState())
                && !ScreenState.GEO.equals(LorleVexState.getScreenState())) {
            finish();
        }
        // pause the web view through reflection
        try {
            // WebView.onPause is found and called by reflection at runtime; any lookup or call
            // failure is only printed and the pause goes on.
            Class webViewClass = Class.forName("android.webkit.WebView");
            Method m = webViewClass.getMethod("onPause", (Class[]) null);
            m.invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException e) {
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        } catch (InvocationTargetException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
		// View 21 is hidden on each resume.
		findViewById(21).setVisibility(View.GONE);
        // DEFAULT is set by onStop, so returning to a stopped ad finishes it; without a network
        // the user sees a toast and the activity closes.
        if (ScreenState.DEFAULT.equals(LorleVexState.getScreenState())) {
            finish();
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Not connected to the internet",
                    Toast.LENGTH_LONG).show();
            Log.w("com.lorlevex", "Not connected to the internet");
            finish();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Reset here so a later onResume on this instance finishes it.
        LorleVexState.setScreenState(ScreenState.DEFAULT);
        // Reports go out only when the stop comes from finishing, not on a stop while the share
        // chooser is in front; since the toggles never leave both flags true, at most one of the
        // two is sent.
        if (liked && isFinishing()) {
            new AppInstallReporter(this)
                    .execute(new String[] {
                            "AD_LIKE",
                            appKey,
                            (String) campaignData.get("adid"),
                            (String) campaignData.get("ad_source_token")});
        }
        if (disliked && isFinishing()) {
            new AppInstallReporter(this)
                    .execute(new String[] {
                            "AD_DISLIKE",
                            appKey,
                            (String) campaignData.get("adid"),
                            (String) campaignData.get("ad_source_token")});
        }
    }
}

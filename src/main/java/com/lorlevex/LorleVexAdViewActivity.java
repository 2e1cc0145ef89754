/*
 * Shows one ad page in a WebView framed by a header and a footer of back, forward, like and share
 * buttons, all built in code. onCreate reads the app key and ad URL from the intent, parses the
 * URL's query into mAdParams and derives a share URL from it. It then creates views with fixed
 * numeric IDs, finds them again by those IDs to attach listeners, and loads the URL with the
 * device id filled in. Like and share events are reported through AppInstallReporter with the adid
 * and ad_source_token values from mAdParams. The shared LorleVexState screen state decides whether
 * onPause closes this view and the inbox behind it.
 */
package com.lorlevex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevex.util.IconCache;
import com.lorlevex.util.ButtonIcon;
import com.lorlevex.util.AndroidIdProvider;
import com.lorlevex.task.AppInstallReporter;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.utils.AdStatsSender;
import com.lorlevex.view.AdControlWebViewClient;
import com.lorlevex.view.DisplayMetricsHelper;

import java.util.Map;

/**
 * Listener objects are built with this activity as an argument, and shareAd and likeAd are
 * package-private rather than private.
 */
public final class LorleVexAdViewActivity extends Activity {

    /**
     * Goes after the '?' of the stripped ad URL, so "a/b?c=1" becomes the share URL "a/b?share".
     */
    private static final String SHARE_URL_SUFFIX = "share";

    private WebView mWebView;

    /**
     * onActivityResult matches this code to recognise a return from the share chooser.
     */
    int shareRequestCode = 1000;

    /**
     * Holds the query parameters of the ad URL plus the added "shareurl" entry; it is a raw Map,
     * so values are cast to String where read (shareurl, campaignname, adid, ad_source_token).
     */
    Map mAdParams;
    String mAppKey;

    /**
     * Makes likeAd report at most once per activity instance; onCreate sets it back to false.
     */
    boolean mLiked;

    /**
     * Opens the system share chooser for the current ad.
     */
    void shareAd() {
        // SHARE must be set before the chooser opens, because the chooser pauses this activity and
        // onPause only keeps the view open for SHARE, TEL, MAILTO and GEO.
        LorleVexState.setScreenState(ScreenState.SHARE);
        try {
            String text = "Hi,\n\nI thought you might like to have a look at this:\n"
                    + (String) mAdParams.get("shareurl") + "\n\nSent by Adnova, great apps and offers";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String campaignName = (String) mAdParams.get("campaignname");
            // Falls back to the fixed subject when campaignname is missing or empty.
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    campaignName == null || "".equals(campaignName) ? "Check this out!" : campaignName);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Started for a result so onActivityResult runs on return; it reports the share on any
            // return, whatever the result code.
            startActivityForResult(Intent.createChooser(intent, "Share via"), shareRequestCode);
        } catch (Exception e) {
            // On failure the state goes back to VIEW, so a later pause closes the view as usual.
            Log.e("com.lorlevex", e.toString());
            LorleVexState.setScreenState(ScreenState.VIEW);
        }
    }

    /**
     * Reports a like for the current ad once and switches the like button to its alternate look.
     */
    void likeAd(View view) {
        // Report arguments are event name, app key, adid and ad_source_token, in that order; later
        // taps after the first do nothing.
        if (!mLiked) {
            new AppInstallReporter(this).execute(new String[] {
                    "AD_LIKE", mAppKey, (String) mAdParams.get("adid"),
                    (String) mAdParams.get("ad_source_token") });
            // The alternate like icon is the only visible sign that the like was recorded.
            IconCache.getInstance(this).setIcon(ButtonIcon.BTN_LIKE_ALT, view);
            mLiked = true;
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and undoes the SHARE state set in shareAd.
        LorleVexState.setScreenState(ScreenState.VIEW);
        if (requestCode == shareRequestCode) {
            AppInstallReporter sender = new AppInstallReporter(this.
                    getApplicationContext());
            sender.execute(new String[] {
                    "AD_SHARE", mAppKey, (String) mAdParams.get("adid"), 
                    (String) mAdParams.get("ad_source_token") });
       }
    }

    /**
     * Sizes the window to the display; in landscape the window is kept square at the display height.
     */
    private void fitWindowToScreen() {
        Display display = getWindowManager().getDefaultDisplay();      
        LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        // In landscape both sides take the display height, so an 800x480 display gives a 480x480
        // window; a 480x800 portrait display gives the full 480x800.
        if (display.getWidth() > display.getHeight()) {      
            params.height = display.getHeight();
            params.width = display.getHeight();      
        } else {
            params.height = display.getHeight();
            params.width = display.getWidth();
        }
        // Position 0,0 together with the size is written back to the window; the window size is
        // set here rather than by the content layout.
        getWindow().setAttributes(params);        
    }
    
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied on every configuration change, because the window size set earlier does not
        // follow a rotation.
        fitWindowToScreen();  
    }
  
    /** {@inheritDoc} */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiked = false;      
        
        Bundle b = getIntent().getExtras();
        // Without extras, adUrl stays empty and mAppKey stays null.
        String adUrl = "";
        if (b != null) {
            mAppKey = b.getString("app_key");  
            adUrl = b.getString("url");  
        }
       
        mAdParams = CommonUtils.parseQueryParams(adUrl);
        
        // Strips the query before adding the suffix: "a/b?c=1" gives "a/b?share". With no '?', or
        // one at index 0, the suffix is appended to the whole URL.
        int questionMarkPos = adUrl.indexOf("?");
        if (questionMarkPos > 0) {
            String urlWithoutParams = adUrl.substring(0, questionMarkPos);
            mAdParams.put("shareurl", String.format("%s?%s", urlWithoutParams, SHARE_URL_SUFFIX));
        } else {
            mAdParams.put("shareurl", String.format("%s?%s", adUrl, SHARE_URL_SUFFIX));
        }
        
        // The theme and the no-title feature are set before setContentView below; Android rejects
        // requestWindowFeature after content is set.
        setTheme(android.R.style.Theme_Translucent);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout layout = new RelativeLayout(this);
        // These numeric IDs are shared with later code: RelativeLayout rules use 7 and 10, and
        // findViewById uses 9, 11–18 and 21. Changing one means changing its uses.
        layout.setId(6);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setId(7);
        int headerHeight = DisplayMetricsHelper.getInstance().getHeaderHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        headerLayout.setLayoutParams(layoutParams);
        IconCache.getInstance(this).setIcon(ButtonIcon.IC_HEADER, headerLayout);

        Button inboxButton = new Button(this);
        inboxButton.setId(8);

        Point buttonSize = DisplayMetricsHelper.getInstance().getButtonSize(this);

        layoutParams = new RelativeLayout.LayoutParams(buttonSize.x, buttonSize.y);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(5, 5, 5, 5);

        inboxButton.setLayoutParams(layoutParams);

        inboxButton.setTextColor(Color.WHITE);
        inboxButton.setPadding(7, 0, 0, 0);
        inboxButton.setTypeface(null, Typeface.BOLD);
        inboxButton.setTextSize(13);
        inboxButton.setGravity(Gravity.CENTER);
        IconCache.getInstance(this).setIcon(ButtonIcon.BTN_INBOX, inboxButton);
        inboxButton.setText("Inbox");

        headerLayout.addView(inboxButton);

        TextView tv = new TextView(this);
        tv.setId(4);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setLayoutParams(layoutParams);

        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        tv.setText("Apps & Offers");

        headerLayout.addView(tv);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(21);

        // The spinner is a square half the header height, at the header's right edge.
        int progressBarSide = DisplayMetricsHelper.getInstance().getHeaderHeight(this) / 2;

        layoutParams = new RelativeLayout.LayoutParams(progressBarSide, progressBarSide);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(5, 5, 5, 5);

        progressBar.setLayoutParams(layoutParams);

        headerLayout.addView(progressBar);

        layout.addView(headerLayout);
        
        WebView webView = new WebView(this);
        webView.setId(9);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The WebView fills the space between the header (7) and the footer (10). The footer is
        // added later, but RelativeLayout resolves the rule by ID at layout time.
        layoutParams.addRule(RelativeLayout.BELOW, 7);
        layoutParams.addRule(RelativeLayout.ABOVE, 10);

        webView.setLayoutParams(layoutParams);
        webView.setVerticalScrollBarEnabled(false);

        layout.addView(webView);

        LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.setId(10);

        int footerHeight = 0;
        // Footer height by density, in pixels: high 70, medium and low 35, any other density 100.
        switch (DisplayMetricsHelper.getInstance().getMetrics(this).densityDpi) {
        case DisplayMetrics.DENSITY_HIGH:
            footerHeight = 70;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            footerHeight = 35;
            break;
        case DisplayMetrics.DENSITY_LOW:
            footerHeight = 35;
            break;

        default:
            footerHeight = 100;
            break;
        }

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, footerHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        footerLayout.setLayoutParams(layoutParams);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        footerLayout.setBaselineAligned(false);

        IconCache.getInstance(this).setIcon(ButtonIcon.IC_FOOTER, footerLayout);

        LinearLayout footerImageLayout = new LinearLayout(this);
        footerImageLayout.setId(15);
        // Each footer cell has weight 1, so the four cells split the footer width equally and each
        // centres its button.
        footerImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
        footerImageLayout.setGravity(Gravity.CENTER);

        Button imageButton = new Button(this);
        imageButton.setId(11);
  
        // One width and height is used for both the back and forward buttons; the like and share
        // switches below overwrite these values.
        int width = 0;
        int height = 0;
        // back and forward buttons share one size
        switch (DisplayMetricsHelper.getInstance().getMetrics(this).densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            height = 20;
            width = 12;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            height = 20;
            width = 12;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            height = 40;
            width = 32;
            break;

        default:
            height = 50;
            width = 42;
            break;
        }

        imageButton.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        IconCache.getInstance(this).setIcon(ButtonIcon.BTN_BACK, imageButton);

        footerImageLayout.addView(imageButton);

        footerLayout.addView(footerImageLayout);

        footerImageLayout = new LinearLayout(this);
        footerImageLayout.setId(16);
        footerImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
        footerImageLayout.setGravity(Gravity.CENTER);

        imageButton = new Button(this);
        imageButton.setId(12);
      
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // The forward button uses the BTN_BACK_ALT icon.
        IconCache.getInstance(this).setIcon(ButtonIcon.BTN_BACK_ALT, imageButton);

        footerImageLayout.addView(imageButton);

        footerLayout.addView(footerImageLayout);

        footerImageLayout = new LinearLayout(this);
        footerImageLayout.setId(17);
        footerImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
        footerImageLayout.setGravity(Gravity.CENTER);

        imageButton = new Button(this);
        imageButton.setId(13);
        switch (DisplayMetricsHelper.getInstance().getMetrics(this).densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            height = 20;
            width = 14;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            height = 20;
            width = 14;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            height = 40;
            width = 35;
            break;

        default:
            height = 60;
            width = 55;
            break;
        }
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        IconCache.getInstance(this).setIcon(ButtonIcon.BTN_LIKE, imageButton);

        footerImageLayout.addView(imageButton);

        footerLayout.addView(footerImageLayout);

        footerImageLayout = new LinearLayout(this);
        footerImageLayout.setId(18);
        footerImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
        footerImageLayout.setGravity(Gravity.CENTER);

        imageButton = new Button(this);
        imageButton.setId(14);
        switch (DisplayMetricsHelper.getInstance().getMetrics(this).densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            height = 20;
            width = 26;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            height = 20;
            width = 26;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            height = 34;
            width = 40;
            break;

        default:
            height = 55;
            width = 61;
            break;
        }
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        IconCache.getInstance(this).setIcon(ButtonIcon.BTN_SHARE, imageButton);

        footerImageLayout.addView(imageButton);

        footerLayout.addView(footerImageLayout);

        layout.addView(footerLayout);

        setContentView(layout);

        // Looked up by ID 9; this is the same WebView created above.
        mWebView = (WebView) findViewById(9);
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            settings.setPluginsEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);

            mWebView.setInitialScale(1);

            final LinearLayout backButtonLayout = (LinearLayout) findViewById(15);
            final LinearLayout forwardButtonLayout = (LinearLayout) findViewById(16);
            final LinearLayout likeButtonLayout = (LinearLayout) findViewById(17);
            final LinearLayout shareButtonLayout = (LinearLayout) findViewById(18);

            final Button backButton = (Button) findViewById(11);
            final Button forwardButton = (Button) findViewById(12);
            final Button likeButton = (Button) findViewById(13);
            final Button shareButton = (Button) findViewById(14);

            // The client receives the back, forward and like buttons and this activity alongside
            // the WebView.
            mWebView.setWebViewClient(new AdControlWebViewClient(mWebView, backButton, forwardButton, likeButton, this));
            mLiked = false;
            // Each button and its surrounding cell get separate listeners, so a tap anywhere in a
            // cell acts on it.
            backButton.setOnClickListener(new BackButtonListener(this, mWebView));
            backButtonLayout.setOnClickListener(new BackAreaListener(this, mWebView));
            forwardButton.setOnClickListener(new ForwardButtonListener(this, mWebView));
            forwardButtonLayout.setOnClickListener(new ForwardAreaListener(this, mWebView));
            likeButton.setOnClickListener(new LikeButtonListener(this, likeButton));
            likeButtonLayout.setOnClickListener(new LikeAreaListener(this, likeButton));
            shareButton.setOnClickListener(new ShareButtonListener(this));
            shareButtonLayout.setOnClickListener(new ShareAreaListener(this));
            inboxButton.setOnClickListener(new InboxButtonListener(this));
        }
        
        // Runs after setContentView so the window attributes apply to the built layout.
        fitWindowToScreen();
        String deviceId = AndroidIdProvider.getAndroidId(this);
        // Only the exact text "device_id=null" is replaced with the Android ID; any other URL
        // loads unchanged, and mAdParams was parsed from the URL before this replacement.
        String url = adUrl.replace("device_id=null", "device_id=" + deviceId);
        mWebView.loadUrl(url);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the WebView history; only when there is none does it leave.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // INBOX is set before finish so the onPause that follows closes this view but
                // leaves the inbox activity open.
                LorleVexState.setScreenState(ScreenState.INBOX);
                finish();
                result = true;
            }
        } else {
            // Keys other than Back keep the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    protected final void onPause() {
        super.onPause();

        // Stats go out on every pause, including pauses for share, phone, mail or map.
        if (mAdParams != null) {
            AdStatsSender.sendStats(getApplicationContext(), mAppKey,
                    (String) mAdParams.get("ad_source_token"),
                    (String) mAdParams.get("adid"));
        }

        // leaving for anything other than share, phone, mail or map closes the ad view (and the inbox unless returning to it)
        if (!ScreenState.SHARE.equals(LorleVexState.getScreenState()) && !ScreenState.TEL.equals(LorleVexState.getScreenState())
              && !ScreenState.MAILTO.equals(LorleVexState.getScreenState()) && !ScreenState.GEO.equals(LorleVexState.getScreenState())) {
            finish();
            if (!ScreenState.INBOX.equals(LorleVexState.getScreenState())) {
                // There may be no inbox activity registered, so it is checked before being
                // finished and reset.
                if (InboxWebViewClient.getActivity() != null) {
                    InboxWebViewClient.getActivity().finish();
                    InboxWebViewClient.reset();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void onResume() {
        super.onResume();
        // The header spinner (ID 21) is hidden on every resume.
        ProgressBar pb = (ProgressBar) findViewById(21);
        pb.setVisibility(View.GONE);
    }

    /** {@inheritDoc} */
    @Override
    protected final void onStop() {
        super.onStop();
    }

}

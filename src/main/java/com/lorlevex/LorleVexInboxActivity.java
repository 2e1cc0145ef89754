/*
 * Shows the offers inbox as a web page in a WebView under a header, with an exit button in normal
 * mode or a close button in popup mode. onCreate reads the app key and the popup and test flags
 * from the intent, builds the views in code and loads the inbox URL through an InboxWebViewClient.
 * The shared LorleVexState screen state controls its lifetime: creation sets INBOX and every pause
 * sets DEFAULT. A resume keeps the activity only if something else changed the state while it was
 * paused, for example the ad view setting INBOX on Back; otherwise it finishes. It also finishes
 * on resume when there is no network.
 */
package com.lorlevex;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevex.util.IconCache;
import com.lorlevex.util.ButtonIcon;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.view.DisplayMetricsHelper;

public final class LorleVexInboxActivity extends Activity {

    private WebView mWebView;

    /**
     * The fields stay at their defaults (null, false, false) when the intent carries no extras.
     */
    private String mAppKey;
    private boolean mTestMode;
    private boolean mPopupMode;

    /** {@inheritDoc} */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);     

        // Uses the same square-in-landscape sizing as the ad view: an 800x480 display gives a
        // 480x480 window.
        Display display = getWindowManager().getDefaultDisplay();
        
        // in landscape the window is kept square at the display height
        LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        if (display.getWidth() > display.getHeight()) {      
            params.height = display.getHeight();
            params.width = display.getHeight();      
        } else {
            params.height = display.getHeight();
            params.width = display.getWidth();
        }
        
        getWindow().setAttributes(params);      
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // INBOX is set at creation; onPause replaces it with DEFAULT.
        LorleVexState.setScreenState(ScreenState.INBOX);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAppKey = bundle.getString("app_key");
            mPopupMode = bundle.getBoolean("popup");
            mTestMode = bundle.getBoolean("test");
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout layout = new RelativeLayout(this);
        // IDs are used later: 2 in the WebView's BELOW rule and 5 for the findViewById of the
        // WebView.
        layout.setId(1);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        layout.setGravity(Gravity.CENTER);

        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setId(2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                DisplayMetricsHelper.getInstance().getHeaderHeight(this));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        headerLayout.setLayoutParams(layoutParams);
        IconCache.getInstance(this).setIcon(ButtonIcon.IC_HEADER, headerLayout);

        Button inboxButton = new Button(this);
        inboxButton.setId(19);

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
        inboxButton.setText("Exit");

        headerLayout.addView(inboxButton);

        ImageButton imageButton = new ImageButton(this);
        imageButton.setId(3);

        layoutParams = new RelativeLayout.LayoutParams(DisplayMetricsHelper.getInstance().getCloseSize(this),
                DisplayMetricsHelper.getInstance().getCloseSize(this));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(5, 5, 5, 5);

        imageButton.setLayoutParams(layoutParams);
        IconCache.getInstance(this).setIcon(ButtonIcon.BTN_CLOSE, imageButton);
        // The close button stays hidden unless popup mode shows it below.
        imageButton.setVisibility(View.GONE);
        headerLayout.addView(imageButton);

        TextView textView = new TextView(this);
        textView.setId(4);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(layoutParams);

        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setText("Apps & Offers");

        headerLayout.addView(textView);

        layout.addView(headerLayout);

        WebView webView = new WebView(this);
        webView.setId(5);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // There is no footer here, so the WebView fills everything under the header.
        layoutParams.addRule(RelativeLayout.BELOW, 2);
        
        webView.setLayoutParams(layoutParams);

        webView.setVerticalScrollBarEnabled(false);

        layout.addView(webView);

        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(20);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The spinner is added after the WebView, so it draws centred on top of it.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(layoutParams);
        layout.addView(progressBar);

        setContentView(layout);

       
        // Popup mode hides Exit, shows the close button and follows the sensor orientation; normal
        // mode locks portrait and wires the Exit button.
        if (mPopupMode) {     
            inboxButton.setVisibility(View.GONE);
            
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new PopupCloseListener(this));  
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {               
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            inboxButton.setOnClickListener(new ExitButtonListener(this));
        }
        
        // At creation only a landscape display is resized, to a square window; later rotations go
        // through onConfigurationChanged.
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() > display.getHeight()) {
            LayoutParams params = getWindow().getAttributes();
            params.x = 0;
            params.y = 0;
            params.height = display.getHeight();
            params.width = display.getHeight();         
            getWindow().setAttributes(params);      
        }

        mWebView = (WebView) findViewById(5);
        if (mWebView != null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setUseWideViewPort(true);
            webSettings.setPluginsEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
    
            mWebView.setInitialScale(1);
        }
        // The client receives this activity and the app key.
        mWebView.setWebViewClient(new InboxWebViewClient(this, mAppKey));
        // "&test=1" is added only in test mode; mAppKey is inserted as is, including when it is
        // null.
        String url = String.format("https://mobile.adnova.example/?app_key=%s%s#inbox", mAppKey, mTestMode ? "&test=1" : "");
        mWebView.loadUrl(url);
        // This runs after the popup branch, so the close button ends up with CloseButtonListener
        // in place of the PopupCloseListener set there.
        imageButton.setOnClickListener(new CloseButtonListener(this));       
    }

    /** {@inheritDoc} */
    @Override
    protected final void onPause() {
        super.onPause();
        // After any pause, the next onResume finishes unless another screen has changed the state
        // in the meantime.
        LorleVexState.setScreenState(ScreenState.DEFAULT);
    }

    /** {@inheritDoc} */
    @Override
    protected final void onResume() {
        super.onResume();

        // A state still at DEFAULT means nothing set the state during the pause, so the inbox
        // closes; a missing network also closes it, after a toast and a log warning.
        if (ScreenState.DEFAULT.equals(LorleVexState.getScreenState())) {   
            finish();   
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            Toast toast = Toast.makeText(this, "Not connected to the internet", Toast.LENGTH_LONG);
            toast.show();

            Log.w("com.lorlevex", "Not connected to the internet");

            finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void onStop() {
        super.onStop();
    }
}

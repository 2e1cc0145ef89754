/*
 * Shows the inbox offers layout from AppsOffersLayout, sliding it in from the edge named by the
 * tab type and padding it for the screen orientation. It reuses the LorleVex singleton: it passes
 * the header color and type to the shared web view client, repeats any pending preload, and, while
 * a preload waits for network, moves the shared WebView and progress bar into its frame on resume
 * and out again on pause. LorleVexState is set to INBOX on create and reset to ENABLED and DEFAULT
 * on pause and stop, so a resume after that finishes the activity.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlevex.EnabledState;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexState;
import com.lorlevex.ScreenState;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.view.AppsOffersLayout;
import com.lorlevex.view.LorleVexWebViewClient;

import java.io.Serializable;

public final class LorleVexInboxActivity extends Activity {

    private String appKey;
    private String headerColor;
    private boolean test;
    private TabPosition adType;
    private int rotation;
    private RelativeLayout layout;

    /**
     * Builds a 1000 ms slide that starts one full view size off the named edge and ends in place.
     * Example: TOP starts at y = -1.0 of its own height, RIGHT at x = +1.0 of its width. Any other
     * position yields null and no animation runs.
     */
    private static Animation createAnimation(TabPosition pos) {
        Animation animation = null;
        if (pos.equals(TabPosition.TOP)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (pos.equals(TabPosition.LEFT)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (pos.equals(TabPosition.BOTTOM)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (pos.equals(TabPosition.RIGHT)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        if (animation != null) {
            animation.setDuration(1000);
        }
        return animation;
    }

    /**
     * Updates the layout padding on configuration changes
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        if (layout == null) {
            layout = AppsOffersLayout.createLayout(this, appKey, headerColor, test, adType);
        }
        // Same landscape rule as onCreate: diff is half the width surplus, e.g. 1920x1080 gives
        // 420, and priority 1 pads only the sides.
        if (display.getWidth() > display.getHeight()) {
            int diff = (display.getWidth() - display.getHeight()) / 2;
            if (TabPosition.getPriority(adType) == 1) {
                layout.setPadding(diff, 0, diff, 0);
            } else {
                LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexInboxActivity.this);
                int[] padding = lorlevexInstance.getPadding();
                if (diff < padding[0]) {
                    layout.setPadding(padding[0], padding[1],
                            padding[2], padding[3]);
                } else {
                    layout.setPadding(diff, padding[1], diff, padding[3]);
                }
            }
        } else {
            if (TabPosition.getPriority(adType) == 1) {
                layout.setPadding(0, 0, 0, 0);
            } else {
                LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexInboxActivity.this);
                int[] padding = lorlevexInstance.getPadding();
                layout.setPadding(padding[0],
                        padding[1], padding[2], padding[3]);
            }
        }
        getWindow().setAttributes(params);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LorleVexState.setScreenState(ScreenState.INBOX);
        // grab params
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            appKey = bundle.getString("app_key");
            headerColor = bundle.getString("header_color");
            // getBoolean yields false when the key is absent.
            test = bundle.getBoolean("test");
            Serializable passedType = bundle.getSerializable("type");
            if (passedType != null) {
                adType = (TabPosition) passedType;
            }
            rotation = bundle.getInt("rotation");
        }
        // Requested before setContentView, which requestWindowFeature needs.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setup preloader
        LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexInboxActivity.this);
	  	// Null until a preload has built the web view; when present it takes this screen's header
	  	// color and type.
	  	LorleVexWebViewClient webViewClient = lorlevexInstance.getWebViewClient();
  	    if (webViewClient != null) {
  	    	webViewClient.setExtraParam(headerColor);
  	    	webViewClient.setDisplayMode(adType);
  	    }
        if (layout == null) {
            layout = AppsOffersLayout.createLayout(this, appKey, headerColor, test, adType);
        }
        setContentView(layout);
        // create animation and start
        if (adType != null) {
            // Each call builds a new animation, so the one started is not the one tested.
            if (createAnimation(adType) != null) {
            	layout.startAnimation(createAnimation(adType));
            }
        }
        
        // Priority 4 is treated as fullscreen: the image close button replaces the exit button and
        // orientation follows the sensor.
        boolean fullscreen = TabPosition.getPriority(adType) == 4;
        Button exitButton = (Button) findViewById(19);
        ImageButton closeButton = (ImageButton) findViewById(3);
        if (fullscreen) {
        
            exitButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new FinishAltListener(this));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            
        } else {
        	
            exitButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            exitButton.setOnClickListener(new FinishListener(this));
            
        }
        Display display = getWindowManager().getDefaultDisplay();
        // In landscape, a diff smaller than the stored left padding keeps the stored padding;
        // otherwise diff goes on both sides, e.g. 10 stored and diff 420 pads 420,10,420,10.
        if (display.getWidth() > display.getHeight()) {
            int diff = (display.getWidth() - display.getHeight()) / 2;
            if (TabPosition.getPriority(adType) == 1) {
                layout.setPadding(diff, 0, diff, 0);
            } else {
                int[] padding = lorlevexInstance.getPadding();
                if (diff < padding[0]) {
                    layout.setPadding(padding[0], padding[1],
                            padding[2], padding[3]);
                } else {
                    layout.setPadding(diff, padding[1], diff, padding[3]);
                }
            }
        } else {
            if (TabPosition.getPriority(adType) == 1) {
                layout.setPadding(0, 0, 0, 0);
            } else {
                int[] padding = lorlevexInstance.getPadding();
                layout.setPadding(padding[0],
                        padding[1], padding[2], padding[3]);
            }
        }
        LorleVex lorlevex = LorleVex.getInstance(this);
        // Repeats the mode last requested on the singleton; the 30-minute throttle there decides
        // whether anything loads.
        if (lorlevex.isPreloading()) {
            if (lorlevex.isWifiOnly()) {
				lorlevex.preloadInboxWifiOnly();
            } else {
				lorlevex.preloadInbox();
            }
        }
	  	// Replaces the listener set in the fullscreen branch, so in either mode a close-button tap
	  	// goes to FinishSecondListener.
	  	closeButton.setOnClickListener(new FinishSecondListener(this));
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Reset on pause so the next onResume of this instance finishes it.
        LorleVexState.setState(EnabledState.ENABLED);
        LorleVexState.setScreenState(ScreenState.DEFAULT);
        LorleVex lorlevex = LorleVex.getInstance(this);
        // The shared WebView is taken out of frame 34 here because onResume adds it again, and a
        // view can have only one parent.
        if (lorlevex.isPreloading() && lorlevex.isWaitingForNetwork()) {
            if (!test) {
                FrameLayout frameLayout = (FrameLayout) findViewById(34);
                frameLayout.removeAllViews();
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        LorleVex lorlevex = LorleVex.getInstance(this);
        // While waiting for network, the page already in the shared WebView gets its
        // lorlevex.initialize() script called.
        if (lorlevex.isPreloading() || lorlevex.isWifiOnly()) {
            if (lorlevex.isWaitingForNetwork()) {
                lorlevex.getWebView().loadUrl("javascript:lorlevex.initialize()");
            }
        }
        // As in the ad view, DEFAULT from a pause or stop, or a missing connection, ends the
        // activity.
        if (ScreenState.DEFAULT.equals(LorleVexState.getScreenState())) {
            finish();
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Not connected to the internet",
                    Toast.LENGTH_LONG).show();
            Log.w("com.lorlevex", "Not connected to the internet");
            finish();
        }
        // Reattaches the singleton's WebView and progress bar in frame 34, outside test mode.
        if (lorlevex.isWaitingForNetwork()) {
            if (lorlevex.isPreloading() || lorlevex.isWifiOnly()) {
                if (!test) {
                    FrameLayout frameLayout = (FrameLayout) findViewById(34);
                    LorleVex lorlevexInstance = LorleVex.getInstance(LorleVexInboxActivity.this);
                    frameLayout.addView(lorlevexInstance.getWebView());
                    frameLayout.addView(lorlevexInstance.getProgressBar());
                }
            }
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Same reset as onPause.
        LorleVexState.setState(EnabledState.ENABLED);
        LorleVexState.setScreenState(ScreenState.DEFAULT);
    }
}

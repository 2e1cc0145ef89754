/*
 * Shows an exit popup whose layout comes from PopupLayoutFactory, tinted with the background color
 * passed in the intent. The shown flag lets only the first onResume keep the popup; a later resume
 * finishes it unless resetShown cleared the flag first, and back closes both the activity and
 * LorleVexExitPopup.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorlevex.LorleVexState;
import com.lorlevex.ScreenState;
import com.lorlevex.view.PopupLayoutFactory;
import com.lorlevex.widget.LorleVexExitPopup;

public final class LorleVexExitPopupActivity extends Activity {
	
    private String backgroundColor;
    // root layout
    private LinearLayout layout;
    private boolean shown = false;

    /**
     * Resets the shown state
     */
    public final void resetShown() {
        shown = false;
    }

    /**
     * Finish current activity when
     * user clicks on device back button
     */
    @Override
    public final void onBackPressed() {
        finish();
        LorleVexExitPopup.finishPopup();
    }

    /**
     * Builds the popup layout 
     * @param savedInstanceState - saved instance
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the inbox screen state while the popup is up.
        LorleVexState.setScreenState(ScreenState.INBOX);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            backgroundColor = bundle.getString("background_color");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layout == null) {
            layout = PopupLayoutFactory.buildPopupLayout(this, backgroundColor);
        }
        setContentView(layout);
    }

    /**
     * Control double resume state
     */
    @Override
    protected final void onResume() {
        super.onResume();
        // The first resume only sets the flag; a second, such as one after returning from another
        // app, finishes the popup.
        if (shown) {
            finish();
        }
        shown = true;
    }
}

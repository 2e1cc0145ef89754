/*
 * Host screen that wires the SDK in: onCreate configures the shared LorleVex instance, reports the
 * app open and shows a LorleVexButton, and the back key is handed to the exit popup.
 */
import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lorlevex.LorleVex;
import com.lorlevex.widget.LorleVexButton;
import com.lorlevex.widget.LorleVexExitPopup;

/**
 * A host app's screen using the SDK the way the README tells.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorleVex lorleVex = LorleVex.getInstance(this);
        // The key is stored before sendAppOpen and before the button is built, since both read the
        // stored key.
        lorleVex.setAppKey("demo_app_key");
        lorleVex.sendAppOpen();
        FrameLayout layout = new FrameLayout(this);
        layout.addView(new LorleVexButton(this));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this screen; the exit popup decides what
        // happens.
        new LorleVexExitPopup(this).mayBeShowExitPopup(this);
    }
}

/*
 * Drives ExampleActivity through its whole lifecycle, then repeats what a user would do: wait for
 * the button's badge, tap the button, check the inbox launch and the events the backend stub
 * received, then press back. Each step prints instead of asserting.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import backend.AdBackendStub;

import com.lorlevex.Sdk;
import com.lorlevex.SdkTestRunner;
import com.lorlevex.widget.LorleVexBadge;
import com.lorlevex.widget.LorleVexButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Runs ExampleActivity under Robolectric against the backend stand-in and prints what a user of
 * the host app would see: `mvn -q test -Pexample`.
 */
@RunWith(SdkTestRunner.class)
public class ExampleDriver {

    @Test
    public void run() throws Exception {
        Sdk.reset();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The content view's first child is the FrameLayout built in onCreate, and that layout's
        // first child is the button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LorleVexButton button = (LorleVexButton) layout.getChildAt(0);
        // The badge is the button's second child; its count is a private field read by reflection
        // through Sdk.field.
        View badge = button.getChildAt(1);
        Sdk.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        System.out.println("button shown: " + (button.getVisibility() == View.VISIBLE)
                + ", badge count: " + Sdk.field(badge, LorleVexBadge.class, "count"));

        button.performClick();
        // peek leaves the started Intent queued, so getNextStartedActivity below still returns it.
        Sdk.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent inbox = shadowOf(activity).getNextStartedActivity();
        System.out.println("tap started: " + inbox.getComponent().getClassName()
                + " with app_key " + inbox.getStringExtra("app_key"));

        Sdk.waitFor(() -> AdBackendStub.hits().size() >= 2);
        for (String event : AdBackendStub.hits()) {
            System.out.println("stand-in received: " + event);
        }

        activity.onBackPressed();
        System.out.println("back started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests the SDK's floating button, badge and popup on a plain activity whose content is an empty
 * FrameLayout. After Sdk.reset, each test sets an app key, which picks AdBackendStub's campaigns
 * ("demo_app_key") or none ("empty_app_key"). It then adds the widget and polls with Sdk.waitFor
 * until the widget's background tasks update its views. Taps are checked through the activities
 * started from the host activity and the local broadcasts sent. Network changes come from
 * Sdk.setOnline.
 */
package com.lorlevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlevex.EnabledState;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexState;
import com.lorlevex.Sdk;
import com.lorlevex.SdkTestRunner;
import com.lorlevex.activities.LorleVexInboxActivity;
import com.lorlevex.model.TabPosition;
import com.lorlevex.task.ButtonConfigTask;
import com.lorlevex.task.ConnectionCheckTask;
import com.lorlevex.view.Badge;
import com.lorlevex.view.Frame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class LorleVexButtonTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * The key is set on the singleton before the button is constructed, because the button reads
     * it then.
     */
    private LorleVexButton addButton(String appKey) {
        LorleVex.getInstance(activity).setAppKey(appKey);
        LorleVexButton button = new LorleVexButton(activity);
        root.addView(button);
        return button;
    }

    private Intent startedActivity() throws Exception {
        // Starting the inbox can happen on a later looper turn, so the helper waits for it before
        // taking it.
        Sdk.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonWithCampaignsShowsNewCountAndStoresItsIcons() throws Exception {
        LorleVexButton button = addButton("demo_app_key");
        Badge badge = (Badge) button.getChildAt(1);
        Sdk.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The badge's private count is read because the number is only drawn, not exposed.
        assertEquals(2, Sdk.field(badge, LorleVexBadge.class, "count"));
        View image = ((Frame) button.getChildAt(0)).getChildAt(1);
        Sdk.waitFor(() -> image.getBackground() != null);
        assertEquals(45, image.getBackground().getIntrinsicWidth());

        // the stored PNG, not the archive, is read next time
        File stored = new File(activity.getFilesDir(), "default_L_overlay_45x45.png");
        // Overwrites the stored overlay with another PNG of a different size. The next button must
        // then draw the stored file's width rather than reload the original.
        Files.copy(new File(activity.getFilesDir(), "btn_like.png").toPath(), stored.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Reset clears IconCache's static references, so the next button cannot reuse the drawable
        // already in memory.
        Sdk.reset();
        View next = ((Frame) addButton("demo_app_key").getChildAt(0)).getChildAt(1);
        Sdk.waitFor(() -> next.getBackground() != null);
        assertEquals(60, next.getBackground().getIntrinsicWidth());
    }

    @Test
    public void tapBroadcastsAndOpensTheInboxOnce() throws Exception {
        List<String> broadcasts = Sdk.localBroadcasts(activity, "com.lorlevex.intent.action.BUTTON_CLICKED");
        LorleVexButton button = addButton("demo_app_key");
        Sdk.waitFor(() -> button.getChildAt(1).getVisibility() == View.VISIBLE);

        // The first tap disables the SDK globally, which is why the second tap starts nothing
        // more.
        button.performClick();
        assertEquals(EnabledState.DISABLED, LorleVexState.getState());
        button.performClick();
        Intent inbox = startedActivity();
        assertEquals(1, broadcasts.size());
        assertEquals(LorleVexInboxActivity.class.getName(), inbox.getComponent().getClassName());
        assertEquals("demo_app_key", inbox.getStringExtra("app_key"));
        assertEquals("#9e0b0f", inbox.getStringExtra("header_color"));
        assertFalse(inbox.getBooleanExtra("test", true));
        assertEquals(TabPosition.DEFAULT, inbox.getSerializableExtra("type"));
        assertEquals(0, inbox.getIntExtra("rotation", -1));
        // Runs one more frame so a second inbox, if any were started late, would show up before
        // asserting there is none.
        Sdk.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keyWithoutCampaignsStaysHiddenAndATapStartsThePoll() throws Exception {
        LorleVexButton button = addButton("empty_app_key");
        button.performClick();
        // With no campaigns, a tap starts a ConnectionCheckTask instead of the inbox. The task is
        // cancelled so it does not keep running past the test.
        Sdk.waitFor(() -> button.getConnectionChecker() != null);
        ConnectionCheckTask checker = button.getConnectionChecker();
        assertEquals(AsyncTask.Status.RUNNING, checker.getStatus());
        checker.cancel(true);
        assertEquals(View.GONE, button.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineTheTappedTabHidesAndTheButtonFollowsTheNetwork() throws Exception {
        LorleVexButton button = addButton("demo_app_key");
        Badge badge = (Badge) button.getChildAt(1);
        Sdk.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        Sdk.setOnline(activity, false);
        Sdk.waitFor(() -> button.getVisibility() == View.GONE && badge.getVisibility() == View.GONE);
        // The tab is the first child of the button's Frame. A tap while offline hides it and opens
        // nothing.
        View tab = ((Frame) button.getChildAt(0)).getChildAt(0);
        button.performClick();
        assertEquals(View.GONE, tab.getVisibility());
        Sdk.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAppKeyOnlyTestModeOpensTheInbox() throws Exception {
        // With an empty key, a tap only shows a toast. Turning on test mode lets the next tap open
        // the inbox with test set to true.
        LorleVexButton button = addButton("");
        button.performClick();
        assertEquals("app_key attribute is required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        button.setTest(true);
        button.performClick();
        assertTrue(startedActivity().getBooleanExtra("test", false));
    }

    @Test
    public void rotatingTabFlipsItsTwoImagesInTurn() throws Exception {
        LorleVexButton button = addButton("demo_app_key");
        button.setType(TabPosition.ROTATING);
        // setBadge is called again after setType so the button rebuilds for the new tab type.
        button.setBadge();
        ViewGroup images = (ViewGroup) ((Frame) button.getChildAt(0)).getChildAt(1);
        View front = images.getChildAt(0);
        View back = images.getChildAt(1);
        // Three waits see the front image, then the back, then the front again. This confirms a
        // full turn of the rotation.
        Sdk.waitFor(() -> front.getVisibility() == View.VISIBLE && back.getVisibility() == View.GONE);
        Sdk.waitFor(() -> front.getVisibility() == View.GONE && back.getVisibility() == View.VISIBLE);
        Sdk.waitFor(() -> front.getVisibility() == View.VISIBLE);
    }

    @Test
    public void slidingTabSlidesInAndShowsTheTabTextAPieceAtATime() throws Exception {
        LorleVexButton button = addButton("demo_app_key");
        button.setType(TabPosition.LEFT);
        button.setBadge();
        // For a sliding tab, the Frame's second child holds one TextView per campaign name from
        // the backend.
        ViewGroup texts = (ViewGroup) ((Frame) button.getChildAt(0)).getChildAt(1);
        TextView first = (TextView) texts.getChildAt(0);
        assertEquals("Puzzle Quest", first.getText());
        assertEquals("Racing Pro", ((TextView) texts.getChildAt(1)).getText());
        Sdk.waitFor(() -> button.getVisibility() == View.VISIBLE);
        Sdk.setOnline(activity, false);
        Sdk.waitFor(() -> button.getVisibility() == View.GONE);
        Sdk.setOnline(activity, true);
        Sdk.waitFor(() -> button.getVisibility() == View.VISIBLE);
        // Coming back online shows the button by sliding it in with a TranslateAnimation.
        assertTrue(button.getAnimation() instanceof TranslateAnimation);
        // The first text later changes to another campaign's name, showing that the names cycle
        // through one view.
        Sdk.waitFor(() -> "Word Master".equals(first.getText().toString()));

        Sdk.reset();
        LorleVexButton empty = addButton("empty_app_key");
        empty.setType(TabPosition.TOP);
        empty.setBadge();
        // Without campaigns, a sliding tab stays hidden right after setBadge.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void badgeAloneShowsTheNewCountAndHidesAtZeroAndOffline() throws Exception {
        // A task with neither badge nor root must still run to FINISHED without failing.
        ButtonConfigTask withoutBadge = new ButtonConfigTask(activity, null, root, false);
        withoutBadge.execute(new String[] {"demo_app_key"});
        Sdk.waitFor(() -> withoutBadge.getStatus() == AsyncTask.Status.FINISHED);
        LorleVexBadge badge = new LorleVexBadge(activity);
        root.addView(badge);
        new ButtonConfigTask(activity, badge, null, false).execute(new String[] {"demo_app_key"});
        Sdk.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Each task updates the same badge. A key with no campaigns hides it, and the demo key
        // shows it again.
        new ButtonConfigTask(activity, badge, null, false).execute(new String[] {"empty_app_key"});
        Sdk.waitFor(() -> badge.getVisibility() == View.GONE);
        new ButtonConfigTask(activity, badge, null, false).execute(new String[] {"demo_app_key"});
        Sdk.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        Sdk.setOnline(activity, false);
        Sdk.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void popupOpensTheInboxAtOnceAndOnlyOnce() throws Exception {
        LorleVex.getInstance(activity).setAppKey("demo_app_key");
        new LorleVexPopup(activity);
        // The second popup constructed right after the first must not start another inbox. The
        // final waitFor and assertNull check this.
        new LorleVexPopup(activity);
        Intent inbox = startedActivity();
        assertEquals(LorleVexInboxActivity.class.getName(), inbox.getComponent().getClassName());
        // A popup starts the inbox with no type extra, which the inbox shows in its popup layout.
        assertNull(inbox.getSerializableExtra("type"));
        LorleVexInboxActivity screen = Robolectric.buildActivity(LorleVexInboxActivity.class, inbox).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(19).getVisibility());
        Sdk.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

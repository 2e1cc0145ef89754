/*
 * Drives the SDK's screens as Robolectric activities: the inbox, the ad viewer, the share screen
 * and the exit popup. Each test resets SDK state, builds a plain host Activity and sets the app
 * key on the LorleVex singleton. It then starts a screen from an Intent carrying the extras that
 * screen reads. Results are checked by finding views by their numeric ids and by inspecting the
 * activities each screen starts. The tests also read the URLs loaded into WebViews, the global
 * LorleVexState, and the events AdBackendStub receives through Sdk.hit.
 */
package com.lorlevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexState;
import com.lorlevex.ScreenState;
import com.lorlevex.Sdk;
import com.lorlevex.SdkTestRunner;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.Preferences;
import com.lorlevex.widget.LorleVexExitPopup;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class ScreensTest {
    /**
     * Format string whose %s is filled with the ad id. Its ad_source_token, campaignname and
     * device_id values are what the ad-view assertions look for.
     */
    private static final String AD = "http://ads.example/ad?adid=%s&ad_source_token=tok&campaignname=Puzzle&device_id=null";
    /**
     * Rebuilt in some tests, because a host that has finished cannot be reused to check a new exit
     * popup.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The app key must be set before any SDK screen or widget is built, since they read it
        // from the singleton.
        LorleVex.getInstance(host).setAppKey("demo_app_key");
    }

    /**
     * A null type is passed for the popup form of the inbox. With test set to true, the inbox URL
     * gains test=1, as the first test asserts.
     */
    private ActivityController<LorleVexInboxActivity> inbox(TabPosition type, boolean test) {
        Intent intent = new Intent(host, LorleVexInboxActivity.class).putExtra("app_key", "demo_app_key")
                .putExtra("header_color", "#336699").putExtra("test", test).putExtra("type", type);
        return Robolectric.buildActivity(LorleVexInboxActivity.class, intent).setup();
    }

    private ActivityController<LorleVexAdViewActivity> adView(String adId) {
        Intent intent = new Intent(host, LorleVexAdViewActivity.class).putExtra("app_key", "demo_app_key")
                .putExtra("header_color", "#336699").putExtra("url", String.format(AD, adId));
        return Robolectric.buildActivity(LorleVexAdViewActivity.class, intent).setup();
    }

    @Test
    public void inboxBuildsItsLayoutAndLoadsTheInboxUrl() throws Exception {
        LorleVexInboxActivity screen = inbox(TabPosition.LEFT, true).get();
        assertEquals("Apps & Offers", ((TextView) screen.findViewById(4)).getText().toString());
        // Reads TitleView's private color field, because the header color is only visible once
        // drawn.
        assertEquals("#336699", Sdk.field(((ViewGroup) screen.findViewById(2)).getChildAt(0),
                com.lorlevex.view.TitleView.class, "color"));
        WebView web = (WebView) screen.findViewById(5);
        assertEquals("https://mobile.inbox.example/?app_key=demo_app_key&test=1#inbox", shadowOf(web).getLastLoadedUrl());
        assertTrue(screen.findViewById(1).getAnimation() instanceof TranslateAnimation);
        assertEquals(View.VISIBLE, screen.findViewById(19).getVisibility());
        screen.findViewById(19).performClick();
        assertTrue(screen.isFinishing());

        // A second inbox built without a tab position takes the other path: it loads the URL
        // without test=1 and closes from a different view.
        LorleVexInboxActivity popup = inbox(null, false).get();
        assertEquals("https://mobile.inbox.example/?app_key=demo_app_key#inbox",
                shadowOf((WebView) popup.findViewById(5)).getLastLoadedUrl());
        popup.findViewById(3).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void inboxPadsLandscapeAndClosesOffline() throws Exception {
        // "+land" adds the landscape qualifier on top of the current ones. The layout keeps the
        // SDK's top padding but gets more than its left padding.
        RuntimeEnvironment.setQualifiers("+land");
        View layout = inbox(TabPosition.DEFAULT, false).get().findViewById(1);
        int[] padding = LorleVex.getInstance(host).getPadding();
        assertEquals(padding[1], layout.getPaddingTop());
        assertTrue(layout.getPaddingLeft() > padding[0]);

        // Resets the qualifiers to xxhdpi only, so the width assertion runs at that density.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals(80, inbox(TabPosition.DEFAULT, false).get().findViewById(19).getLayoutParams().width);

        // With the device offline, a new inbox finishes during setup and reports it with a toast
        // instead of loading.
        Sdk.setOnline(host, false);
        assertTrue(inbox(TabPosition.DEFAULT, false).get().isFinishing());
        assertEquals("Not connected to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedOfferKeepsTheViewerTokenAndOpensTheAdView() throws Exception {
        List<String> broadcasts = Sdk.localBroadcasts(host, "com.lorlevex.intent.action.BANNER_CLICKED");
        LorleVexInboxActivity screen = inbox(TabPosition.DEFAULT, false).get();
        WebView web = (WebView) screen.findViewById(5);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = String.format(AD, "1");
        // The cookie is set on the ad URL before the tap, because the inbox copies viewer_token
        // from it into Preferences.
        CookieManager.getInstance().setCookie(url, "viewer_token=v-42");
        // Returning true means the WebView does not load the ad itself. The SDK opens it in
        // LorleVexAdViewActivity instead, which is started asynchronously and so is awaited.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        Sdk.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent adView = shadowOf(screen).getNextStartedActivity();
        assertEquals(LorleVexAdViewActivity.class.getName(), adView.getComponent().getClassName());
        assertEquals(url, adView.getStringExtra("url"));
        assertEquals("v-42", Preferences.getViewerToken());

        // A link outside the ad flow is handed to the system as ACTION_VIEW and started
        // synchronously, so no wait is needed.
        client.shouldOverrideUrlLoading(web, "http://www.sdkvendor.example/privacy/");
        Intent outside = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.sdkvendor.example/privacy/", outside.getDataString());
        // Both taps send BANNER_CLICKED, and delivery is asynchronous, so two are awaited.
        Sdk.waitFor(() -> broadcasts.size() == 2);
    }

    @Test
    public void adViewShowsTheFooterAndReportsALikeWhenItStops() throws Exception {
        // The ad view replaces device_id=null in the URL with the device's ANDROID_ID. Here that
        // is "device-7".
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Preferences.setViewerToken("v-7");
        ActivityController<LorleVexAdViewActivity> controller = adView("2");
        LorleVexAdViewActivity screen = controller.get();
        WebView web = (WebView) screen.findViewById(9);
        assertEquals(String.format(AD, "2").replace("device_id=null", "device_id=device-7"),
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(10).getVisibility());
        // Page-load callbacks are invoked by hand because no page really loads. A started page
        // shows the progress view, and a finished one hides it and reveals the footer.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, screen.findViewById(21).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(21).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(10).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(11).getVisibility());

        View like = screen.findViewById(13);
        View dislike = screen.findViewById(12);
        dislike.performClick();
        // icons load on threads of their own, so a tap's icons are awaited before the next tap
        Sdk.waitFor(Sdk::iconsLoaded);
        like.performClick();
        // After dislike then like, like shows its alternate icon and dislike falls back to its
        // normal icon. Only the last choice is kept.
        Sdk.waitFor(() -> Sdk.iconsLoaded() && Sdk.showsIcon(like, "btn_like_alt.png") && Sdk.showsIcon(dislike, "dislike_button.png"));
        assertTrue(screen.liked);
        assertFalse(screen.disliked);

        // Stopping the ad view finishes it and reports the like. The event carries the URL's
        // ad_source_token, the stored viewer token and the app key.
        controller.pause().stop();
        assertTrue(screen.isFinishing());
        JSONObject event = Sdk.hit("AD_LIKE", "ad_id", "2");
        assertEquals("tok", event.getString("ad_source_token"));
        assertEquals("v-7", event.getString("viewer_token"));
        assertEquals("demo_app_key", event.getString("app_key"));
    }

    @Test
    public void adViewSharesAndReportsTheShare() throws Exception {
        ActivityController<LorleVexAdViewActivity> controller = adView("3");
        LorleVexAdViewActivity screen = controller.get();
        screen.findViewById(14).performClick();
        // Sharing shows the progress view until the chooser returns. Pausing for the chooser
        // therefore must not finish the screen.
        assertEquals(View.VISIBLE, screen.findViewById(21).getVisibility());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the campaign name from the URL followed by a share link.
        assertEquals("Puzzle http://ads.example/ad?share", share.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause();
        assertFalse(screen.isFinishing());
        // Delivering the chooser's result and resuming hides the progress view and sends an
        // AD_SHARE event.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals(View.GONE, screen.findViewById(21).getVisibility());
        Sdk.hit("AD_SHARE", "ad_id", "3");
    }

    @Test
    public void adViewOpensPhoneMailAndMapAndGoesBackToTheInbox() throws Exception {
        ActivityController<LorleVexAdViewActivity> controller = adView("4");
        LorleVexAdViewActivity screen = controller.get();
        WebView web = (WebView) screen.findViewById(9);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each scheme is paired with the intent action the ad view must start for it. The data
        // string must be passed through unchanged.
        String[][] links = {{"tel:123", Intent.ACTION_DIAL}, {"mailto:a@b.example", Intent.ACTION_SENDTO},
                {"geo:1,2", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[0], started.getDataString());
        }
        // Only the last link, geo, leaves its mark on the global screen state. In that state,
        // pausing does not finish the ad view.
        assertEquals(ScreenState.GEO, LorleVexState.getScreenState());
        controller.pause();
        assertFalse(screen.isFinishing());
        controller.resume();

        shadowOf(web).setCanGoBack(true);
        // Back first navigates the WebView's history while it can go back. Only when it cannot
        // does the screen finish and return the state to INBOX.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(ScreenState.INBOX, LorleVexState.getScreenState());

        LorleVexAdViewActivity other = adView("5").get();
        // The state is forced to VIEW so the close control is seen resetting it to INBOX.
        LorleVexState.setScreenState(ScreenState.VIEW);
        other.findViewById(8).performClick();
        assertTrue(other.isFinishing());
        assertEquals(ScreenState.INBOX, LorleVexState.getScreenState());
    }

    @Test
    public void shareActivityOpensTheChooserAndReportsTheShare() throws Exception {
        // session_token from the extras is reported as the event's ad_source_token, as the last
        // assertion shows.
        Intent intent = new Intent(host, LorleVexShareActivity.class).putExtra("text", "Look at this")
                .putExtra("app_key", "demo_app_key").putExtra("ad_id", "6").putExtra("session_token", "s-6");
        LorleVexShareActivity screen = Robolectric.buildActivity(LorleVexShareActivity.class, intent).setup().get();
        // The share activity starts the chooser during setup, without any tap.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals("s-6", Sdk.hit("AD_SHARE", "ad_id", "6").getString("ad_source_token"));
    }

    private LorleVexExitPopupActivity exitPopup() {
        // Showing the popup only starts LorleVexExitPopupActivity from the host. The activity is
        // then built from that same intent so it gets the SDK's extras.
        new LorleVexExitPopup(host).mayBeShowExitPopup(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LorleVexExitPopupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LorleVexExitPopupActivity.class, intent).setup().get();
    }

    private static View button(Activity popup, int index) {
        // The buttons are found by position, not id. They are the children of the second child of
        // the content's root layout, with index 0 and 1 as the tests use them.
        ViewGroup layout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) layout.getChildAt(1)).getChildAt(index);
    }

    @Test
    public void exitPopupYesOpensTheInbox() throws Exception {
        List<String> broadcasts = Sdk.localBroadcasts(host, "com.lorlevex.intent.action.ON_EXIT_YES_CLICKED");
        LorleVexExitPopupActivity popup = exitPopup();
        button(popup, 0).performClick();
        // The inbox is started asynchronously. Once it has been, the YES broadcast has also
        // arrived, so its count is checked without another wait.
        Sdk.waitFor(() -> shadowOf(popup).peekNextStartedActivity() != null);
        assertEquals(LorleVexInboxActivity.class.getName(),
                shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, broadcasts.size());
        assertFalse(host.isFinishing());
    }

    @Test
    public void exitPopupNoOrBackLeavesTheAppAndOfflineItJustFinishes() throws Exception {
        List<String> broadcasts = Sdk.localBroadcasts(host, "com.lorlevex.intent.action.ON_EXIT_NO_CLICKED");
        LorleVexExitPopupActivity popup = exitPopup();
        button(popup, 1).performClick();
        // Saying no finishes both the popup and the host, so the app is left.
        assertTrue(popup.isFinishing() && host.isFinishing());
        Sdk.waitFor(() -> broadcasts.size() == 1);

        // A fresh host is needed because the previous one is already finishing.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LorleVexExitPopupActivity again = exitPopup();
        again.onBackPressed();
        assertTrue(again.isFinishing() && host.isFinishing());

        host = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.setOnline(host, false);
        // When offline, no popup is shown and the host finishes directly.
        new LorleVexExitPopup(host).mayBeShowExitPopup(host);
        assertTrue(host.isFinishing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}

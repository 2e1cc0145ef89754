/*
 * Robolectric tests of LorleVexInboxActivity and LorleVexAdViewActivity, driven through view ids.
 * They cover the inbox's WebView, spinner and close controls, the ad view's history, like and
 * share controls, and what happens when each screen is left. The inbox helper starts the screen
 * from an Intent carrying the popup and test flags. The adView helper follows a link through the
 * inbox's WebViewClient and builds the ad view from the Intent that link started.
 */
package com.lorlevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class OtherVersionScreensTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LorleVex.getInstance(host).setAppKey("demo_app_key");
    }

    private LorleVexInboxActivity inbox(boolean popup, boolean test) {
        Intent intent = new Intent(host, LorleVexInboxActivity.class).putExtra("app_key", "demo_app_key")
                .putExtra("popup", popup).putExtra("test", test);
        return Robolectric.buildActivity(LorleVexInboxActivity.class, intent).setup().get();
    }

    private ActivityController<LorleVexAdViewActivity> adView(LorleVexInboxActivity inbox, String url) {
        WebView web = (WebView) inbox.findViewById(5);
        // true means the inbox did not load the link itself but started the ad view instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        assertEquals(LorleVexAdViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("demo_app_key", intent.getStringExtra("app_key"));
        assertEquals(url, intent.getStringExtra("url"));
        return Robolectric.buildActivity(LorleVexAdViewActivity.class, intent).setup();
    }

    @Test
    public void inboxLoadsThisVersionsUrlAndItsButtonsClose() throws Exception {
        LorleVexInboxActivity screen = inbox(false, true);
        WebView web = (WebView) screen.findViewById(5);
        // Passing test as true adds test=1 to the inbox URL.
        assertEquals("https://mobile.adnova.example/?app_key=demo_app_key&test=1#inbox", shadowOf(web).getLastLoadedUrl());
        // Views 19 and 20 both start visible; finishing the page hides only 20.
        assertEquals(View.VISIBLE, screen.findViewById(19).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(20).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(20).getVisibility());
        screen.findViewById(19).performClick();
        assertTrue(screen.isFinishing());

        LorleVexInboxActivity popup = inbox(true, false);
        // As a popup, view 19 is gone, the screen follows the sensor orientation, and view 3
        // closes it.
        assertEquals(View.GONE, popup.findViewById(19).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, popup.getRequestedOrientation());
        popup.findViewById(3).performClick();
        assertTrue(popup.isFinishing());

        Sdk.setOnline(host, false);
        // Without a network the inbox finishes during creation and shows a toast.
        assertTrue(inbox(false, false).isFinishing());
        assertEquals("Not connected to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adViewMovesInHistoryLikesOnceAndShares() throws Exception {
        LorleVexInboxActivity inbox = inbox(false, false);
        ActivityController<LorleVexAdViewActivity> controller =
                adView(inbox, "http://ads.example/ad?adid=11&ad_source_token=t11&campaignname=Puzzle");
        LorleVexAdViewActivity screen = controller.get();
        WebView web = (WebView) screen.findViewById(9);
        // Two history entries give both back (view 11) and forward (view 16) somewhere to go, and
        // each click is counted once.
        shadowOf(web).pushEntryToHistory("http://ads.example/first");
        shadowOf(web).pushEntryToHistory("http://ads.example/next");
        screen.findViewById(11).performClick();
        screen.findViewById(16).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        // Icons are waited for before liking, because the check after the like compares view 13's
        // icon.
        Sdk.waitFor(Sdk::iconsLoaded);
        screen.findViewById(13).performClick();
        screen.findViewById(17).performClick();
        // Views 13 and 17 are both clicked, yet the stub records a single AD_LIKE for ad 11.
        Sdk.hit("AD_LIKE", "ad_id", "11");
        Sdk.waitFor(() -> Sdk.iconsLoaded() && Sdk.showsIcon(screen.findViewById(13), "btn_like_alt.png"));
        assertEquals(1, Sdk.count("AD_LIKE", "ad_id", "11"));

        screen.findViewById(14).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share goes out as a chooser wrapping the actual intent in EXTRA_INTENT; its subject
        // is the campaignname query value.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Puzzle", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://ads.example/ad?share"));
        // Pausing while the chooser is up must not finish the ad view, and the share is reported
        // only once the chooser returns RESULT_OK.
        controller.pause();
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        Sdk.hit("AD_SHARE", "ad_id", "11");

        LorleVexAdViewActivity plain = adView(inbox, "http://ads.example/ad?adid=12").get();
        // Without campaignname the subject falls back to the fixed text; view 18 opens the same
        // chooser as view 14.
        plain.findViewById(18).performClick();
        Intent subject = shadowOf(plain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check this out!", subject.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void leavingTheAdViewReportsTheViewAndClosesTheInboxUnlessGoingBack() throws Exception {
        LorleVexInboxActivity inbox = inbox(false, false);
        ActivityController<LorleVexAdViewActivity> back = adView(inbox, "http://ads.example/ad?adid=13&ad_source_token=t13");
        // After view 8 is clicked, the ad view finishes on pause and the inbox stays open; the
        // view event carries its ad_source_token.
        back.get().findViewById(8).performClick();
        back.pause();
        assertTrue(back.get().isFinishing());
        assertFalse(inbox.isFinishing());
        assertEquals("t13", Sdk.hit("AD_VIEW", "ad_id", "13").getString("ad_source_token"));

        // The screen state goes back to DEFAULT so the earlier click does not affect the next
        // pause.
        LorleVexState.setScreenState(ScreenState.DEFAULT);
        ActivityController<LorleVexAdViewActivity> away = adView(inbox, "http://ads.example/ad?adid=14");
        // Leaving without that click finishes both the ad view and the inbox.
        away.pause();
        assertTrue(away.get().isFinishing());
        assertTrue(inbox.isFinishing());
    }
}

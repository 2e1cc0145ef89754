/*
 * Robolectric tests of the LorleVex facade against the backend stub. They cover settings
 * persistence, event reporting, inbox preloading under different network states, handing the
 * preloaded WebView to the inbox screen, and server selection. Events are checked through Sdk.hit
 * and Sdk.count on what the stub received. Preload progress is read from getPreloadStatus, where
 * the tests show 1 while loading, 2 once loaded, 3 after an error or without a usable network, and
 * 5 when there are no campaigns.
 */
package com.lorlevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.lorlevex.activities.LorleVexInboxActivity;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.ConnectivityReceiver;
import com.lorlevex.widget.LorleVexButton;
import com.lorlevex.widget.LorleVexExitPopup;
import com.lorlevex.widget.LorleVexPopup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(SdkTestRunner.class)
public class LorleVexTest {
    private Application app;
    private LorleVex lorleVex;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        app = RuntimeEnvironment.getApplication();
        lorleVex = LorleVex.getInstance(app);
    }

    private String preloadedUrl() {
        // The shadow records the last URL passed to the shared preload WebView; null means nothing
        // has been loaded yet.
        return shadowOf(lorleVex.getWebView()).getLastLoadedUrl();
    }

    private void finishPreloadPage() {
        // onPageFinished is called by hand, since the WebView under Robolectric does not fire it.
        lorleVex.getWebViewClient().onPageFinished(lorleVex.getWebView(), preloadedUrl());
    }

    private boolean listensForNetwork() {
        // Tells whether the SDK is still listening for connectivity changes on the application.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof ConnectivityReceiver);
    }

    @Test
    public void settingsAreKeptAndUsedByWidgetsCreatedAfterwards() throws Exception {
        lorleVex.setAppKey("demo_app_key");
        lorleVex.setButtonColor("#123456");
        lorleVex.setHeaderColor("#654321");
        // The button colour is persisted in default shared preferences under button_color.
        assertEquals("#123456", PreferenceManager.getDefaultSharedPreferences(app).getString("button_color", null));
        assertEquals("demo_app_key", lorleVex.getAppKey());
        assertEquals("#654321", lorleVex.getHeaderColor());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Widgets built after the settings calls must pick the settings up at construction.
        LorleVexButton button = new LorleVexButton(activity);
        activity.setContentView(button);
        assertEquals("#123456", button.getColor());
        assertEquals("#654321", button.getHeaderColor());
        assertEquals("demo_app_key", LorleVexButton.getAppKey());
        LorleVexExitPopup exitPopup = new LorleVexExitPopup(activity);
        // appKey is a static field of LorleVexExitPopup, hence the null target.
        assertEquals("demo_app_key", Sdk.field(null, LorleVexExitPopup.class, "appKey"));
        Sdk.waitFor(() -> true);
        // Drops any activity started so far, so the next getNextStartedActivity returns the
        // popup's.
        shadowOf(activity).getNextStartedActivity();
        exitPopup.mayBeShowExitPopup(activity);
        // The exit popup screen receives the header colour as its background_color extra.
        assertEquals("#654321", shadowOf(activity).getNextStartedActivity().getStringExtra("background_color"));
        // The state is forced to ENABLED so the popup is allowed to start the inbox.
        LorleVexState.setState(EnabledState.ENABLED);
        new LorleVexPopup(activity);
        Sdk.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent inbox = shadowOf(activity).getNextStartedActivity();
        assertEquals("demo_app_key", inbox.getStringExtra("app_key"));
        assertEquals("#654321", inbox.getStringExtra("header_color"));
    }

    @Test
    public void appOpenIsReportedAndTheInstallOnlyOnce() throws Exception {
        // ANDROID_ID is set so that getDeviceId and the reported device_id are predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-8");
        assertEquals("device-8", lorleVex.getDeviceId());
        lorleVex.setAppKey("demo_app_key");
        lorleVex.sendAppOpen();
        JSONObject open = Sdk.hit("APP_OPEN", "app_key", "demo_app_key");
        assertEquals("device-8", open.getString("device_id"));
        assertEquals("1.6.1", open.getString("sdk_version"));
        assertFalse(open.getString("language").isEmpty());
        assertEquals("WIFI", open.getString("connection_type"));
        assertTrue(open.has("time_in_game"));
        // The install event is found by device id and carries the package name as app_store_id.
        assertEquals(app.getPackageName(), Sdk.hit("APP_INSTALL", "device_id", "device-8").getString("app_store_id"));

        // The overload reports for the given key instead of the stored one.
        lorleVex.sendAppOpen("second_key");
        Sdk.hit("APP_OPEN", "app_key", "second_key");
        Sdk.setOnline(app, false);
        lorleVex.sendAppOpen("offline_key");
        Sdk.setOnline(app, true);
        lorleVex.sendAppOpen("last_key");
        Sdk.hit("APP_OPEN", "app_key", "last_key");
        // Three online opens produce a single install event, because the install is reported only
        // the first time.
        assertEquals(1, Sdk.count("APP_INSTALL", "device_id", "device-8"));
        // Opens made offline are dropped, not queued: offline_key never reaches the stub even
        // after going back online.
        assertEquals(0, Sdk.count("APP_OPEN", "app_key", "offline_key"));
    }

    @Test
    public void preloadLoadsTheInboxSilentlyOnceIn30Minutes() throws Exception {
        lorleVex.setAppKey("demo_app_key");
        lorleVex.preloadInbox();
        // Status 1 right after the call: the load has started but not finished.
        assertEquals(1, lorleVex.getPreloadStatus());
        Sdk.waitFor(() -> preloadedUrl() != null);
        // The stored key plus silent=true, filled into the inboxUrl format.
        assertEquals("https://mobile.inbox.example/?app_key=demo_app_key&silent=true#inbox", preloadedUrl());
        finishPreloadPage();
        // Finishing the page moves the status to 2, and a second preload right afterwards leaves
        // it at 2.
        assertEquals(2, lorleVex.getPreloadStatus());
        lorleVex.preloadInbox();
        assertEquals(2, lorleVex.getPreloadStatus());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; an error reported after loading drops the status
        // to 3.
        lorleVex.getWebViewClient().onReceivedError(lorleVex.getWebView(), -2, "lookup failed", preloadedUrl());
        assertEquals(3, lorleVex.getPreloadStatus());
    }

    @Test
    public void preloadWithoutCampaignsGivesFive() throws Exception {
        lorleVex.setAppKey("empty_app_key");
        lorleVex.preloadInbox();
        // With a key that has no campaigns, the status ends at 5.
        Sdk.waitFor(() -> lorleVex.getPreloadStatus() == 5);
    }

    @Test
    public void offlinePreloadWaitsForTheNetwork() throws Exception {
        lorleVex.setAppKey("demo_app_key");
        Sdk.setOnline(app, false);
        lorleVex.preloadInbox();
        // Offline, the status is 3 at once and a ConnectivityReceiver is registered; coming online
        // runs the load and unregisters it.
        assertEquals(3, lorleVex.getPreloadStatus());
        assertTrue(listensForNetwork());
        Sdk.setOnline(app, true);
        Sdk.waitFor(() -> preloadedUrl() != null);
        assertFalse(listensForNetwork());
    }

    @Test
    public void preloadCancelledWithoutAnActiveNetworkWaitsForIt() throws Exception {
        lorleVex.setAppKey("demo_app_key");
        // Wi-Fi is connected, yet the app has no active network (as with background data restricted)
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network counts as no network even though Wi-Fi reports connected.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Sdk.network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        lorleVex.preloadInboxWifiOnly();
        Sdk.waitFor(() -> lorleVex.getPreloadStatus() == 3);
        // Status 3 without isWaitingForNetwork, yet the receiver stays registered for a later
        // change.
        assertFalse(lorleVex.isWaitingForNetwork());
        assertTrue(listensForNetwork());
    }

    @Test
    public void wifiOnlyPreloadWaitsWhileOnMobileData() throws Exception {
        lorleVex.setAppKey("demo_app_key");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = Sdk.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
        shadowOf(manager).setActiveNetworkInfo(mobile);
        // Mobile data is active and Wi-Fi is disconnected, so the Wi-Fi-only preload must not
        // load.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Sdk.network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        lorleVex.preloadInboxWifiOnly();
        // A broadcast for the mobile network does not start the load; only the connected Wi-Fi
        // broadcast below does.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        Sdk.waitFor(() -> true);
        assertEquals(3, lorleVex.getPreloadStatus());
        assertTrue(listensForNetwork());

        NetworkInfo wifi = Sdk.network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        Sdk.waitFor(() -> preloadedUrl() != null);
    }

    @Test
    public void inboxShowsThePreloadedWebViewWhileItIsOpen() throws Exception {
        lorleVex.setAppKey("demo_app_key");
        lorleVex.preloadInbox();
        Sdk.waitFor(() -> preloadedUrl() != null);
        finishPreloadPage();
        Intent intent = new Intent(app, LorleVexInboxActivity.class).putExtra("app_key", "demo_app_key")
                .putExtra("header_color", "#336699").putExtra("type", TabPosition.DEFAULT);
        ActivityController<LorleVexInboxActivity> controller =
                Robolectric.buildActivity(LorleVexInboxActivity.class, intent).setup();
        // View 34 is the inbox's container; the shared preload WebView is moved into it, not
        // recreated.
        ViewGroup frame = (ViewGroup) controller.get().findViewById(34);
        assertSame(lorleVex.getWebView(), frame.getChildAt(0));
        // Opening the inbox runs the page's initialize function through a javascript: URL.
        assertEquals("javascript:lorlevex.initialize()", preloadedUrl());
        controller.pause();
        // Pausing detaches the WebView, since a View can have only one parent and the next inbox
        // must attach it again.
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void serverIdSelectsTheBackend() throws Exception {
        // server_id 0 selects the staging hosts, 1 the dev hosts, and no value the default hosts;
        // every getInstance call reads the setting again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("server_id", 0).commit();
        LorleVex.getInstance(app);
        assertEquals("https://mobile.staging.inbox.example/", ApiConstants.mobileUrl);
        assertEquals("https://dashboard.staging.inbox.example/hits", ApiConstants.hitsUrl);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("server_id", 1).commit();
        LorleVex.getInstance(app);
        // inboxUrl is a format string: the first %s takes the app key and the second takes extra
        // query text such as &silent=true.
        assertEquals("https://mobile.dev.inbox.example/?app_key=%s%s#inbox", ApiConstants.inboxUrl);
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("server_id").commit();
        LorleVex.getInstance(app);
        assertEquals("https://mobile.inbox.example/", ApiConstants.mobileUrl);
        assertEquals("https://dashboard.inbox.example/hits", ApiConstants.hitsUrl);
    }
}

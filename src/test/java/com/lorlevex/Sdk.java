/*
 * Test helper used by every SDK test to prepare a clean process, fake the device's network, and
 * observe what the SDK sends or draws. reset() starts AdBackendStub and pauses the Choreographer.
 * It also nulls the listed classes' static references, sets the global SDK states and puts the
 * device on Wi-Fi. The observers (localBroadcasts, hit, count, showsIcon, iconsLoaded) read
 * results that arrive on other threads or later looper turns. Callers poll them through waitFor,
 * which advances the main looper one 16 ms frame at a time.
 */
package com.lorlevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import backend.AdBackendStub;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the backend stand-in, clears the SDK's process-wide state between tests
 * (Robolectric keeps static fields for the whole run) and waits for the SDK's background work.
 */
public final class Sdk {

    /**
     * Must run before each test's activities are built, because the SDK keeps singletons, caches
     * and running tasks in static fields that survive between tests in one Robolectric run.
     */
    public static void reset() throws Exception {
        AdBackendStub.start();
        // Frames (and so view animations) advance only with the clock, as on a device.
        ShadowChoreographer.setPaused(true);
        // The 16 ms frame delay matches the step waitFor idles by, so each waitFor pass runs
        // exactly one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Class.forName throws for any name not on the classpath, so every entry must name an
        // existing class or reset fails before any state is set.
        String[] classes = {"com.lorlevex.LorleVex", "com.lorlevex.widget.LorleVexButton",
                "com.lorlevex.widget.LorleVexPopup", "com.lorlevex.widget.LorleVexExitPopup",
                "com.lorlevex.util.IconCache", "com.lorlevex.task.AdLoadTask", "com.lorlevex.task.PreloadTask",
                "com.lorlevex.request.AdRequestManager", "com.lorlevex.view.DisplayMetricsHelper",
                "com.lorlevex.InboxWebViewClient"};
        for (String name : classes) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only static, non-final reference fields are nulled. Primitive statics keep their
                // values from earlier tests, and final ones are left untouched because they cannot
                // be reassigned.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Nulling the fields does not restore these two states, so they are set explicitly.
        LorleVexState.setState(EnabledState.ENABLED);
        LorleVexState.setScreenState(ScreenState.DEFAULT);
        // a device on Wi-Fi, with an Android id
        Context app = RuntimeEnvironment.getApplication();
        // Registers a connected Wi-Fi network without broadcasting, since no SDK receiver should
        // react during reset.
        useWifi(app, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** A network as the system reports it, with its type name. */
    public static NetworkInfo network(int type, String typeName, boolean connected) {
        // Subtype 0 and isAvailable true are passed. The type name is not a parameter of this
        // call, so it is set separately below.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Sets the private mTypeName by reflection so that getTypeName returns the given name,
        // e.g. "WIFI".
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /**
     * When offline there is no active network, but the disconnected Wi-Fi entry stays registered
     * for TYPE_WIFI. The same info object is returned so a broadcast can carry it.
     */
    private static NetworkInfo useWifi(Context context, boolean online) {
        NetworkInfo info = network(ConnectivityManager.TYPE_WIFI, "WIFI", online);
        ShadowConnectivityManager manager = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        manager.setActiveNetworkInfo(online ? info : null);
        manager.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        return info;
    }

    /** Takes the device off or back on Wi-Fi and broadcasts the change, as the system does. */
    public static void setOnline(Context context, boolean online) {
        // A real system broadcast, not a local one, carrying the same NetworkInfo the
        // ConnectivityManager now reports. Receivers that query the manager and receivers that
        // read the extra therefore agree.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, useWifi(context, online)));
    }

    /** Records the actions of the local broadcasts the SDK sends for these actions. */
    public static List<String> localBroadcasts(Context context, String... actions) {
        // The list is returned live and fills as local broadcasts are delivered, so callers poll
        // it with waitFor instead of reading it once. With no actions, the filter matches nothing.
        List<String> received = new ArrayList<String>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        return received;
    }

    /** Waits for the stand-in to receive an event of this type carrying this value under key. */
    public static JSONObject hit(String eventType, String key, String value) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals. All
        // hits are rescanned on each pass, so the last matching event wins.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (String body : AdBackendStub.hits()) {
                try {
                    JSONObject event = new JSONObject(body);
                    // optString yields an empty string for a missing key, so events lacking the
                    // key never match. The value must be non-null.
                    if (eventType.equals(event.optString("event_type")) && value.equals(event.optString(key))) {
                        found[0] = event;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON fails the test at once with the body as the message,
                    // instead of waiting out the timeout.
                    throw new AssertionError(body, e);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether the view shows the icon that IconCache stored under this file name. */
    public static boolean showsIcon(View view, String file) {
        File stored = new File(view.getContext().getFilesDir(), file);
        // True only when all three hold: the background is a BitmapDrawable, the file exists in
        // the app's files directory, and the decoded file has the same pixels and config as the
        // drawn bitmap.
        return view.getBackground() instanceof BitmapDrawable && stored.exists() && BitmapFactory
                .decodeFile(stored.getPath()).sameAs(((BitmapDrawable) view.getBackground()).getBitmap());
    }

    /** Whether every icon that IconCache was asked for has been loaded (no loader thread is left). */
    public static boolean iconsLoaded() {
        // Also true when no loader thread was ever started. It detects only loader threads whose
        // class name matches exactly, not subclasses.
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().equals("com.lorlevex.util.IconLoader"));
    }

    /** How many events of this type carrying this value under key the stand-in has received. */
    public static long count(String eventType, String key, String value) {
        // Plain substring matching on compact JSON. For example, AD_LIKE, ad_id and 2 count a body
        // containing both "event_type":"AD_LIKE" and "ad_id":"2". Bodies with a space after the
        // colon or a numeric value are not counted.
        return AdBackendStub.hits().stream().filter(h -> h.contains("\"event_type\":\"" + eventType + "\"")
                && h.contains("\"" + key + "\":\"" + value + "\"")).count();
    }

    /** Reads a private field of the SDK, for state that a user sees drawn, such as the badge count. */
    public static Object field(Object target, Class<?> owner, String name) throws Exception {
        // Looks only at fields declared on owner itself, not inherited ones. Pass null as target
        // for a static field.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper a frame (16 ms of its clock) at a time until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 15 s, independent of the looper's virtual clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper advances before the first check, so even an always-true condition runs
            // one frame. Tests use waitFor(() -> true) to flush one more frame before asserting
            // that nothing else happened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            // The short real sleep gives SDK background threads time to progress between frames.
            Thread.sleep(2);
        }
        fail("timed out");
    }
}

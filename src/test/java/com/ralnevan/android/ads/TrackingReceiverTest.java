/*
 * Tests TrackingReceiver under Robolectric: install-referrer broadcasts, launch and session
 * reporting, and settings that turn a network off or break its setup. Each test checks what the
 * receiver did through the static calls lists of the tracking library classes and through the
 * requests the test HTTP server receives. setUp clears the receiver's static state and those lists
 * through reflection, so every test starts from nothing. withSetting hands the receiver a context
 * whose resources differ from the app's in one value.
 */
package com.ralnevan.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.appredeem.AppRedeemSDK;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.flurry.android.FlurryAgent;
import com.inmobi.adtracker.androidsdk.IMAdTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandIn;
import standin.StandIns;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class TrackingReceiverTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The receiver keeps its configuration for the process; each test starts as a new process would.
        set("mConfigured", false);
        ((HashMap<?, ?>) get("sAdvertiserStates")).clear();
        ((HashMap<?, ?>) get("mCachedAdvertisers")).clear();
        // Each library class keeps its calls in a static list, so without clearing them, counts
        // would carry over from earlier tests.
        for (List<String> calls : new List[] {AppRedeemSDK.calls, FiksuTrackingManager.calls, FlurryAgent.calls, IMAdTracker.calls}) {
            calls.clear();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an Android id; the host leaves it unset.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The receiver's fields are private and static, so they are read and written through
     * reflection, with a null instance.
     */
    private static Field field(String name) throws Exception {
        Field field = TrackingReceiver.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }

    private boolean received(String path) {
        // True when any received request has exactly this path.
        for (HttpStandIn.Request request : StandIns.server().getReceived()) {
            if (request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** The count of install intents that the receiver's callback last reported. */
    private static AtomicInteger installIntentsCounted() {
        // The callback overwrites the count with set rather than adding to it, so the value is the
        // last count reported, not a sum.
        final AtomicInteger count = new AtomicInteger();
        TrackingReceiver.setCallback(new TrackingReceiver.ICallback() {
            @Override
            public void onInstallIntent(int installIntentsReceivedCount) {
                count.set(installIntentsReceivedCount);
            }
        });
        return count;
    }

    @Test
    public void installReferrerIsKeptCountedAndHandedToTheInstallReporters() throws Exception {
        AtomicInteger count = installIntentsCounted();
        // setPackage sends the broadcast only to this app.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source%3Dad"));
        // Waiting for both paths makes sure the referrer has been reported before the assertions
        // run.
        Wait.until(() -> received("/ads/receiver.php") && received("/conversion"));

        assertEquals(1, count.get());
        // The referrer file keeps the raw, still URL-encoded text, while getInstallReferrer
        // decodes it: %3D becomes '=', giving "utm_source=ad".
        assertEquals("utm_source%3Dad", new String(Files.readAllBytes(new File(activity.getFilesDir(), "referrer").toPath())));
        assertEquals("utm_source=ad", TrackingReceiver.getInstallReferrer(activity));
        assertTrue(FiksuTrackingManager.calls.contains("install utm_source%3Dad"));
    }

    @Test
    public void aReferrerThatCannotBeDecodedIsKeptAsSent() throws Exception {
        AtomicInteger count = installIntentsCounted();
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_campaign=50%off"));
        // Runs the main looper's pending tasks, where Robolectric delivers the broadcast.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(1, count.get());
        assertEquals("utm_campaign=50%off", TrackingReceiver.getInstallReferrer(activity));
    }

    @Test
    public void firstLaunchOnlyReportersReportOnceEveryLaunchReportersEachTime() throws Exception {
        TrackingReceiver.configure(activity);
        TrackingReceiver.sendTrackingOnLaunch(activity, activity.getIntent());
        TrackingReceiver.sendTrackingOnLaunch(activity, activity.getIntent());
        shadowOf(activity.getMainLooper()).idle();

        // Across two launches, registerEngagement is expected once because it reports only on the
        // first launch, and reportAppDownloadGoal twice because it reports on every launch; after
        // the first launch, isFirstLaunch reads false.
        assertEquals(1, AppRedeemSDK.calls.stream().filter(c -> c.startsWith("registerEngagement")).count());
        assertEquals(2, IMAdTracker.calls.stream().filter(c -> c.equals("reportAppDownloadGoal")).count());
        assertFalse(TrackingReceiver.isFirstLaunch(activity));
    }

    @Test
    public void sessionStartAndStopReachTheSessionReporters() throws Exception {
        TrackingReceiver.configure(activity);
        TrackingReceiver.startSession(activity, activity.getIntent());
        TrackingReceiver.stopSession(activity);

        // The first recorded call is the session start, carrying the configured id, and the second
        // is the session end.
        assertEquals("onStartSession ragnabreak-flurry", FlurryAgent.calls.get(0));
        assertEquals("onEndSession", FlurryAgent.calls.get(1));
    }

    /** The app as seen with one setting changed: a flag that reads false, or an id that is missing. */
    private Context withSetting(final String name, final boolean disabled) {
        final Resources real = activity.getResources();
        final Resources changed = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public int getIdentifier(String resource, String type, String pkg) {
                return !disabled && resource.equals(name) ? 0 : real.getIdentifier(resource, type, pkg);
            }

            @Override
            public boolean getBoolean(int id) {
                // This compares against the real getIdentifier, so the changed lookup above cannot
                // affect which id counts as the flag.
                return disabled && id == real.getIdentifier(name, "bool", activity.getPackageName()) ? false : real.getBoolean(id);
            }
        };
        return new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return changed;
            }

            @Override
            public Context getApplicationContext() {
                // Returning the wrapper means code that asks for the application context still
                // sees the changed resources.
                return this;
            }
        };
    }

    @Test
    public void disabledNetworkIsSkipped() throws Exception {
        // With the flag reading false, Flurry is never configured, so starting a session records
        // no call.
        Context app = withSetting("_enable_Flurry", true);
        TrackingReceiver.configure(app);
        TrackingReceiver.startSession(app, null);

        assertTrue(FlurryAgent.calls.isEmpty());
    }

    @Test
    public void reporterWhoseConfigureFailsIsNotUsed() throws Exception {
        // A missing Flurry app id makes that reporter fail to configure, so the session start
        // skips it.
        Context app = withSetting("_ad_FlurryAppId", false);
        TrackingReceiver.configure(app);
        TrackingReceiver.startSession(app, null);

        assertTrue(FlurryAgent.calls.isEmpty());
    }
}

/*
 * Tests an analytics activity from beginning to end after initializing the SDK in production mode
 * against the test servers. It checks that session start and end events arrive with shared fields,
 * that a send failing for lack of a connection is kept in RequestStorage and sent again with the
 * next session, that an HTTP error answer keeps nothing, and that events breaking the size rules
 * are refused. events() picks the recorded events of one game, in the order they arrived.
 */
package com.ralnevan.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.ww.android.network.util.RequestStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;
import standin.StandIns;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsActivityTest {

    private IAnalyticsActivity analytics;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The permission is granted before initialize, so the SDK starts with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ralnevan.getInstance().initialize(activity, ServerMode.PRODUCTION, "testapp", "1900", "ck", "cs");
        analytics = Ralnevan.getInstance().newAnalyticsActivity("Game");
    }

    private static List<JSONObject> events(String game) {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (JSONObject event : StandIns.platform().getAnalyticsEvents()) {
            // optString gives "" for a missing "game", so such events never match a non-empty
            // name.
            if (game.equals(event.optString("game"))) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void sessionStartAndEndReachTheServerWithTheHandlersFields() throws Exception {
        analytics.onStart();
        analytics.onStop();
        // Waits until exactly two events for this game have arrived before reading them in order.
        Wait.until(() -> events("Game").size() == 2);

        JSONObject start = events("Game").get(0);
        assertEquals("SST", start.getString("evid"));
        assertEquals("SFN", events("Game").get(1).getString("evid"));
        assertEquals("ANDROID", start.getString("pltfmsku"));
        assertTrue(start.has("udid") && start.has("carr") && start.has("evts") && start.has("seqdt"));
        // The start and the stop carry the same sid, so both belong to one session.
        assertEquals(start.getString("sid"), events("Game").get(1).getString("sid"));
    }

    @Test
    public void eventThatFailedToSendIsSentAgainWithTheNextSession() throws Exception {
        // With the server stopped, the start event cannot be sent, and the test waits until the
        // request is kept in storage.
        StandIns.stop();
        analytics.onStart();
        Wait.until(() -> new RequestStorage(RuntimeEnvironment.getApplication(), null).getRequest() != null);
        // The server is started again before onResume so that the resend can reach it.
        StandIns.start();

        // onResume opens a new session, so two start events arrive: the kept one and a new one,
        // each with its own sid.
        analytics.onResume();
        Wait.until(() -> events("Game").size() == 2);

        assertEquals("SST", events("Game").get(0).getString("evid"));
        assertEquals("SST", events("Game").get(1).getString("evid"));
        assertTrue(!events("Game").get(0).getString("sid").equals(events("Game").get(1).getString("sid")));
        // The request went again as it was kept, headers too, and the store is drained.
        assertTrue(StandIns.server().getReceived().stream().allMatch(r -> !r.path.startsWith("/pipes/")
                || "1.0".equals(r.headers.get("X-Ngpipes-Api"))));
        Wait.until(() -> new RequestStorage(RuntimeEnvironment.getApplication(), null).getRequest() == null);
    }

    @Test
    public void anHttpErrorAnswerKeepsNothing() throws Exception {
        // Answers 503 only for the bulk stats path; returning null leaves other requests
        // unchanged.
        StandIns.server().addFault(request -> request.path.equals("/pipes/r.2/bulk_record_stats")
                ? HttpStandIn.Response.status(503, "{}") : null);
        analytics.onStart();
        Wait.until(() -> StandIns.server().getReceived().stream().anyMatch(r -> r.path.equals("/pipes/r.2/bulk_record_stats")));
        // The failure arrives on the main looper.
        Wait.idleFor(300);

        assertNull(new RequestStorage(RuntimeEnvironment.getApplication(), null).getRequest());
    }

    @Test
    public void eventsPastTheSizeRulesAreRefused() throws Exception {
        analytics.onStart();
        StringBuilder longText = new StringBuilder();
        // 1025 characters is one past the 1024 limit that the failure message names.
        for (int i = 0; i < 1025; i++) {
            longText.append('x');
        }
        try {
            analytics.report(new AnalyticsEvent("NOTE", new JSONObject().put("text", longText.toString())));
            fail("A value past 1024 characters was sent");
        } catch (IEventReporter.EventReportException expected) {
        }
        try {
            // Even a one-element array is refused, so arrays are rejected whatever their size.
            analytics.report(new AnalyticsEvent("NOTE", new JSONObject().put("list", new org.json.JSONArray().put(1))));
            fail("An array was sent");
        } catch (IEventReporter.EventReportException expected) {
        }
    }
}

/*
 * Robolectric tests of how JSONBuilder turns analytics events into JSON. Fixed fields such as
 * evid, srcty, evcl and osrev sit at the top level. An event's own values go into the nested evpl
 * object, and a null field is left out rather than written as null.
 */
package com.ralnevan.global.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralnevan.android.analytics.internal.SessionStartEvent;
import com.ralnevan.android.analytics.internal.StartupFlowEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONBuilderTest {

    @Test
    public void dottedNamesNestIntoThePayloadObject() throws Exception {
        // The second constructor argument ends up in the payload as evpl.error.
        JSONObject json = new JSONBuilder().toJSONObject(new StartupFlowEvent("LoginClickedLogin", "bad name"));

        assertEquals("LoginClickedLogin", json.getString("evid"));
        assertEquals("PC", json.getString("srcty"));
        assertEquals("PLUS", json.getString("evcl"));
        assertEquals("bad name", json.getJSONObject("evpl").getString("error"));
    }

    @Test
    public void exposedObjectsBecomeObjectsAndNullsAreLeftOut() throws Exception {
        JSONObject start = new JSONBuilder().toJSONObject(new SessionStartEvent());
        assertEquals("SST", start.getString("evid"));
        // A SessionStartEvent still has an evpl object, just an empty one.
        assertEquals(0, start.getJSONObject("evpl").length());
        // osrev is "Android " followed by the OS release the test runs under.
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, start.getString("osrev"));

        JSONObject flow = new JSONBuilder().toJSONObject(new StartupFlowEvent("ReachedLoginSignup"));
        // With the one-argument constructor the error is null, so evpl has no "error" key at all.
        assertFalse(flow.getJSONObject("evpl").has("error"));
    }
}

/*
 * Checks that player data survives the conversions the session relies on. A profile JSON object is
 * read into an MBUUser and written back with toJson. A SessionData holding a user, a system
 * message and Facebook data is put into an Intent, flattened to a Parcel and rebuilt, and a few
 * fields are read back to prove each round trip kept them.
 */
package com.ralnevan.us.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    private static final String PROFILE = "{\"user_id\":\"1001\",\"nickname\":\"Rika\",\"gamertag\":\"rika01\","
            + "\"email\":\"rika@example.com\",\"hasApp\":true,\"optIn\":true}";

    @Test
    public void userIsReadFromTheLoginAnswersProfile() throws Exception {
        MBUUser user = MBUUser.createFromJson(new JSONObject(PROFILE));

        assertEquals("1001", user.getId());
        assertEquals("rika01", user.getGamertag());
        assertTrue(user.isHasApp());
        assertTrue(user.isGameNewsOptIn());
        // Reading the user's own toJson output must give the same id, so the writer uses keys the
        // reader accepts.
        assertEquals("1001", MBUUser.createFromJson(user.toJson()).getId());
    }

    @Test
    public void sessionDataSurvivesATripThroughAnIntent() throws Exception {
        SessionData data = new SessionData();
        data.user = MBUUser.createFromJson(new JSONObject(PROFILE));
        data.messages.add(SystemMessage.fromJSON(new JSONObject("{\"id\":\"7\",\"title\":\"Welcome\",\"text\":\"Hi\"}")));
        data.facebookData = SessionData.FacebookData.fromJson(new JSONObject("{\"id\":\"fb1\"}"));

        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("data", data).writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt extras need a class loader that knows SessionData before getParcelableExtra
        // can unparcel it.
        received.setExtrasClassLoader(SessionData.class.getClassLoader());
        SessionData copy = received.getParcelableExtra("data");

        assertEquals("rika01", copy.user.getGamertag());
        assertEquals("Welcome", copy.messages.get(0).getTitle());
        assertEquals("fb1", copy.facebookData.id);
    }
}

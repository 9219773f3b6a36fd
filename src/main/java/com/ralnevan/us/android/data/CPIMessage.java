/*
 * Carries a CPI offer id to and from JSON. fromJSON turns a missing offerId into an empty string
 * instead of failing.
 */
package com.ralnevan.us.android.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CPIMessage {
    String offerId = "";

    public static CPIMessage fromJSON(JSONObject json) {
        CPIMessage cpiMessage = new CPIMessage();
        cpiMessage.offerId = json.optString("offerId", "");
        return cpiMessage;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("offerId", offerId);
        } catch (JSONException e) {
            // The key is a constant, non-null name, so this wrap into RuntimeException covers a
            // checked exception rather than an expected path.
            throw new RuntimeException("JSON error while converting " + " message to json", e);
        }
        return json;
    }

    public String getOfferId() {
        return offerId;
    }
}

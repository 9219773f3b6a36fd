package com.ralnevan.global.android.data;

import org.json.JSONObject;

/**
 * A user's score on a leaderboard as the leaderboards API answers it.
 */
public class Score {

    private final String userId;
    private final double value;

    public Score(JSONObject json) {
        userId = json.optString("userId", null);
        value = json.optDouble("value", 0);
    }

    public String getUserId() {
        return userId;
    }

    public double getValue() {
        return value;
    }
}

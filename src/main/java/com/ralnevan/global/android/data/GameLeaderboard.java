package com.ralnevan.global.android.data;

import org.json.JSONObject;

/**
 * A leaderboard of the app as the leaderboards API answers it.
 */
public class GameLeaderboard {

    private final String id;
    private final String name;

    public GameLeaderboard(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

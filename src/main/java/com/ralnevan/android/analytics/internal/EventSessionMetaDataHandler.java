package com.ralnevan.android.analytics.internal;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the session's id ("sid") and the name of the game that reports ("game") to every event.
 */
public class EventSessionMetaDataHandler implements IJSONObjectHandler {

    private static SecureRandom secureRandom = new SecureRandom();
    /**
     * A random 512-bit number in base 32, up to 103 characters long, fixed for this handler's
     * life.
     */
    private final String sessionId = new BigInteger(512, secureRandom).toString(32);
    private final String gameName;

    public EventSessionMetaDataHandler(String gameName) {
        this.gameName = gameName;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void process(JSONObject targetObj) throws JSONException {
        targetObj.put("sid", sessionId);
        targetObj.put("game", gameName);
    }
}

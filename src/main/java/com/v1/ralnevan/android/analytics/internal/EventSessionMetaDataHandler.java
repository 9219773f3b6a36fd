/*
 * Tags every event with one session id, a random 512-bit number written in base 32. The id is
 * drawn once per handler instance.
 */
package com.v1.ralnevan.android.analytics.internal;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSessionMetaDataHandler implements IJSONObjectHandler {

	private static SecureRandom secureRandom = new SecureRandom();
	private String sessionId = new BigInteger(512, secureRandom).toString(32);

	public void process(JSONObject targetObj) throws JSONException {
		targetObj.put("sid", sessionId);
	}

}

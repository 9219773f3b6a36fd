/*
 * Stamps each event with the current wall-clock time and the milliseconds elapsed since this
 * handler was created; for example, 1500 ms later seqdt is 1500.
 */
package com.v1.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTimeHandler implements IJSONObjectHandler {

	private long startTime = System.currentTimeMillis();

	public void process(JSONObject targetObj) throws JSONException {
		final long timestamp = System.currentTimeMillis();
		targetObj.put("evts", timestamp);
		targetObj.put("seqdt", timestamp - startTime);
	}

}

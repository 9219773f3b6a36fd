/*
 * Stamps each event with a seq number counting up from 1. It increments under a lock, so
 * concurrent reports get distinct numbers.
 */
package com.v1.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSequenceNumberHandler implements IJSONObjectHandler {

	long next = 1;

	public void process(JSONObject targetObj) throws JSONException {
		synchronized (this) {
			long temp = next;
			next++;
			targetObj.put("seq", temp);
		}
	}

}

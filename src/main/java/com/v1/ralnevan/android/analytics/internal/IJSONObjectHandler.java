/*
 * One step that modifies or checks an event's JSON in place.
 */
package com.v1.ralnevan.android.analytics.internal;

import org.json.JSONObject;

public interface IJSONObjectHandler {

	public void process(JSONObject targetObj) throws Exception;

}

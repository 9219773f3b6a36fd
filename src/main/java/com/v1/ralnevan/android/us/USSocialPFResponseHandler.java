/*
 * Base callback whose empty methods let subclasses override only needed outcomes.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Error;

import org.json.JSONObject;

public class USSocialPFResponseHandler {

	public void onError(Error error) {}
	
        public void onSuccess(JSONObject response)  {}

}

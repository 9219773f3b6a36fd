/*
 * Fetches a user's pending updates with one GET request and hands the outcome to a caller-supplied
 * callback as a status plus a JSON array. The client is configured with the app id and access
 * token before the request is sent. A successful response, a request error and a configuration
 * failure each end in one call to the callback. The updates array is non-null only with the
 * success status.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.ww.android.network.HttpClientProvider;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonHttpClient;
import com.ralnevan.ww.android.network.ResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestConfigs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches user updates
 * 
 */
public final class UserUpdatesService {
	public static interface UpdatesCallback {
		public void onResult(SimpleAPIStatus status, JSONArray updates);
	}

	public static void fetchUserUpdates(HttpClientProvider httpClient, String appId, String accessToken, final UpdatesCallback callback) {
		Logger.info("USUserUpdatesService", "Push User Updates");
		try {
		    JsonHttpClient client = httpClient.getClient(1);
		    client.configure(RequestConfigs.userUpdatesConfig(appId, accessToken));
			HttpRequest request = new HttpRequest();
			request.setMethod("GET");
			client.send(request, 
					new ResponseHandler() {
						@Override
						public void onSuccess(JSONObject result) {
							Logger.info("RalnevanJsonHttpResponseHandler","Received User Updates:" + result.toString());
							// optJSONArray yields null when "updates" is missing or is not an
							// array; it is replaced by an empty array so success callers can
							// iterate without a null check.
							JSONArray array = result.optJSONArray("updates");
							if (array == null) {
								array = new JSONArray();
							}
							
							callback.onResult(SimpleAPIStatus.success, array);
						}
						@Override
						public void onError(Error error, JSONObject errorResult) {
							Logger.info("RalnevanJsonHttpResponseHandler","Receive User Updates failed:" + errorResult.toString(), error);	
							// Failures pass null for the updates, so callers must check the status
							// before touching the array.
							callback.onResult(SimpleAPIStatus.error, null);
						}				
					});
		} catch (InvalidCredentialsConfigurationException ex) {
			Logger.info("USUserUpdatesService", "Invalid config", ex);
			// A bad credentials configuration is reported the same way as a request error: error
			// status and null updates, with no exception reaching the caller.
			SimpleAPIStatus status = SimpleAPIStatus.error;
			Error error = new Error(ErrorMap.INVALID_CONFIGURATION, ex);
			callback.onResult(status, null);
		}

	}
	
}

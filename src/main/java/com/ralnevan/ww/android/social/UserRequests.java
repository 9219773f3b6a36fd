package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.ww.android.network.HttpClientProvider;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonHttpClient;
import com.ralnevan.ww.android.network.ResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestConfigs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User requests
 * 
 */
public final class UserRequests {
	/**
	 * get profile information for a user
	 * 
	 * @param userId
	 *            Id of user to get
	 * @param handler
	 *            A response handler for the response
	 * @throws InvalidCredentialsConfigurationException
	 */
	public static void getUser(HttpClientProvider httpClient, String consumer,
			String consumerSecret, String userId,
			final IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler)
			throws InvalidCredentialsConfigurationException {
		// Configuration errors are printed here and then passed on to the caller as this
		// exception, since the handler gets no callback at all in that case.
		try {
		    JsonHttpClient client = httpClient.getClient(1);
            client.configure(RequestConfigs.userConfig(consumer, consumerSecret));
			HttpRequest request = new HttpRequest();
			request.setMethod("GET");
			request.setPath("/" + userId);
			
			client.send(request, 
					new ResponseHandler() {
						@Override
						public void onSuccess(JSONObject result) {
							try {
								// The indented JSON is split so each line becomes its own debug
								// entry. A JSONException only skips this logging, and the user is
								// still parsed and delivered.
								String[] lines = result.toString(1).split("\n");
								for (String line : lines) {
									Logger.debug("RalnevanJsonHttpResponseHandler",
											line);
								}
							} catch (JSONException jsone) {
								jsone.printStackTrace();
							}
				    		MBUParcelableUser user = MBUParcelableUser.fromJson(result);
				            handler.onComplete(user);
						}
						@Override
						public void onError(Error error, JSONObject errorResult) {
			            	// Only the Error reaches the handler; the errorResult body is dropped.
			            	handler.onError(error);
						}				
					});
		} catch (InvalidCredentialsConfigurationException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
}

/*
 * Sends a remote notification to a single recipient. send posts the payload's JSON text as the
 * form field payload to the remote-notification URL, on the path /@app/@all/ followed by the
 * recipient id. The outcome is reported as onSuccess or as the server's error.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IGetRemoteNotificationsEnabledResponseHandler;
import com.ralnevan.global.android.social.util.ISendRemoteNotificationResponseHandler;
import com.ralnevan.global.android.social.util.ISetRemoteNotificationsEnabledResponseHandler;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.FormEntity;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class USCommonRemoteNotificationService {

	public static void send(String recipientId, RemoteNotificationPayload data,
			String bootServer, String applicationId, IRalnevanHttpClientFactory factory, final ISendRemoteNotificationResponseHandler responseHandler) {
		RalnevanHttpClient client = null;
		try {
			client = factory.newClient(1);
		} catch (InvalidCredentialsConfigurationException e) {
			e.printStackTrace();
			// Client and payload failures both carry code 0 and the exception message, and both
			// return before anything is sent.
			responseHandler.onError(new Error(0, e.getMessage()));
			return;
		}

		client.setBaseURL(RalnevanRequestHelper.getRemoteNotificationUrl(
				bootServer, applicationId));
		HttpRequest request = new HttpRequest();
		request.setMethod("POST");
		// recipientId is appended to the path as given, e.g. id 42 gives /@app/@all/42.
		request.setPath("/@app/@all/" + recipientId);

		JSONObject payload = null;
		try {
			// The payload is serialized after the client is made but before the body is built, so
			// a payload that cannot become JSON stops the call with onError.
			payload = data.toJsonObject();
		} catch (JSONException e) {
			responseHandler.onError(new Error(0, e.getMessage()));
			return;
		}

		FormEntity body = new FormEntity();
		// The payload travels as JSON text inside a form field, not as a JSON body.
		body.setField("payload", payload.toString());
		request.setBody(body);
		client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MLog.d("RalnevanJsonHttpResponseHandler",
						"Successfully sent notification: "
								+ jsonObject.toString());
				responseHandler.onSuccess();
			}

			@Override
			public void onError(Error error, JSONObject errorJson) {
				responseHandler.onError(error);
			}
		});
	}

	public static void getRemoteNotificationsEnabled(String bootServer,
			String applicationId, IRalnevanHttpClientFactory factory,
			IGetRemoteNotificationsEnabledResponseHandler responseHandler) {
		responseHandler.onSuccess(true);
    }

    public static void setRemoteNotificationsEnabled(boolean enabled, String bootServer, String applicationId,
         IRalnevanHttpClientFactory factory, ISetRemoteNotificationsEnabledResponseHandler responseHandler) {
    }


}

/*
 * Approves an OAuth request token by POSTing authorize=1 and the token to "oauth/authorize", then
 * passes the returned "oauth_verifier" to Auth.OnAuthorizeTokenComplete. This uses a plain
 * USSocialPFRequest with send, not newBankRequest or sendWithRetrySession as the bank calls do.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.social.common.Auth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class USCommonAuthImpl {
    private static String TAG = USCommonAuthImpl.class.getSimpleName();

    public static void authorizeToken(String token, final Auth.OnAuthorizeTokenComplete onComplete) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("authorize", "1");
        params.put("oauth_token", token);

        USSocialPFRequest request = new USSocialPFRequest();
        request.setHttpMethod("POST")
                .setApiMethod("oauth/authorize")
                .setParams(params)
                .send(new USSocialPFResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // When "success" is false, the code comes from "error" (0 via optInt
                            // if absent) and the message from the required "error_msg". If
                            // "error_msg" is missing, the catch reports the generic 500 error
                            // instead.
                            boolean success = response.getBoolean("success");
                            if (success) {
                                String verifier = response.getString("oauth_verifier");
                                onComplete.onSuccess(verifier);
                            } else {
                                int code = response.optInt("error");
                                String message = response.getString("error_msg");
                                onComplete.onError(new Error(code, message));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onComplete.onError(new Error(500, "unable to parse response."));
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        onComplete.onError(error);
                    }
                });
    }
}

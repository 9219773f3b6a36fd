/*
 * Adds one automatic reauthentication retry to JSON responses for bank requests. A failure without
 * a body is reported as network unavailable. A body is parsed as JSON, and an error code of 401 on
 * the first failure triggers a session re-establishment, after which the stored client gets the
 * new OAuth2 token and resends the stored request. Results of the resend are forwarded back into
 * this handler, so subclasses receive the final outcome through their own callbacks.
 */
package com.ralnevan.global.android.network;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.social.USLoginRegHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic HTTP response handler for Bank (US/WW combined) network operations.
 */
public abstract class BankHttpResponseHandler extends RalnevanJsonHttpResponseHandler {
    /**
     * The client and request are kept so the same request can be resent after the session is
     * renewed.
     */
    private RalnevanHttpClient client;
    private HttpRequest request;
    /**
     * Set before the reauthentication attempt, so a second 401, arriving through the forwarding
     * handler, goes to the plain onError branch instead of looping.
     */
    private boolean retried;
    
    public BankHttpResponseHandler(RalnevanHttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }
    
    @Override
    public void onFailure(Throwable error, String errorResp) {
        // A null body means no server response; internal failures passed back with null also take
        // this path and are reported as NETWORK_UNAVAILABLE.
        if(errorResp == null) {
            error.printStackTrace();
            onError(new com.ralnevan.global.android.lang.Error(ErrorMap.NETWORK_UNAVAILABLE, error), null);
        } else {
            try {
                JSONObject jsonResp = new JSONObject(errorResp);
                // getInt throws JSONException when the error field is missing or not convertible
                // to an int, which lands in the catch below.
                if(jsonResp.getInt("error") == 401 && !retried) { // OAuth2 token invalid 
                    retried = true;
                    // A false return is reported at once as missing session information; on true
                    // the outcome is left to the callbacks below.
                    if(!Ralnevan.getInstance().tryReestablishSession(new USLoginRegHandler.InternalOnLoginResponseHandler() {
                        @Override
                        public void onError(com.ralnevan.global.android.lang.Error error) {
                            // A reauthentication error re-enters onFailure with a null body, so it
                            // is reported as NETWORK_UNAVAILABLE wrapping that error.
                            BankHttpResponseHandler.this.onFailure(error, null);
                        }
                        // The new token is set on the stored client before resending, so the
                        // resent request uses it.
                        @Override
                        public void onComplete(SessionData session, Credentials credentials) {
                            /* Refresh OAuth2 token in client */
                            client.setOAuth2Token(credentials.getOAuth2Token());
                            
                            /* Re-attempt request */
                            client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject jsonResp) {
                                    BankHttpResponseHandler.this.onSuccess(jsonResp);
                                }
                                @Override
                                public void onFailure(Throwable error, String content) {
                                    // A failed resend comes back here with retried already true,
                                    // so it cannot trigger another reauthentication.
                                    BankHttpResponseHandler.this.onFailure(error, content);
                                }
                                @Override
                                public void onError(com.ralnevan.global.android.lang.Error error, JSONObject jsonResp) {
                                    BankHttpResponseHandler.this.onError(error, jsonResp);
                                }
                            });
                        }
                        @Override
                        public void onCancel() {
                            // Cancelling takes the same null-body path, giving NETWORK_UNAVAILABLE
                            // around a Cancelled error.
                            BankHttpResponseHandler.this.onFailure(new com.ralnevan.global.android.lang.Error(0, "Cancelled"), null);
                        }
                    })) {
                        // no session information
                        onError(new com.ralnevan.global.android.lang.Error(0, "No session information"), 
                                jsonResp);
                    }
                } else {
                    // For any other error code, or a 401 on the resent request, the raw body text
                    // goes to onError.
                    onError(new com.ralnevan.global.android.lang.Error(0, errorResp, error), 
                            jsonResp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable bodies are reported with the parser's message and no JSON object.
                onError(new com.ralnevan.global.android.lang.Error(0, e.getMessage(), e.getCause()), null);
            }
        }
    }
}

/*
 * Asks the server whether a piece of text passes the profanity check and hands back its boolean
 * verdict. The text goes as the data query param of a GET to the profanity URL, and the reply's
 * valid field is passed to onComplete. A reply whose valid cannot be read becomes an Error with
 * code 500, a transport failure becomes NETWORK_UNAVAILABLE and a server error is passed on
 * unchanged. A client that cannot be created is reported as COMMON_APIMETHOD_INVALID_ARGUMENT
 * instead of being thrown.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnCheckProfanityResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class USCommonProfanityService extends USCommonService {
    public static void checkProfanity(final String text,
                                      IRalnevanHttpClientFactory factory,
                                      String networkBootServer,
                                      String networkApplicationId,
                                      final OnCheckProfanityResponseHandler responseHandler)
            throws InvalidParameterException {


        // Null or empty text is rejected by throwing before any client is created; this is the
        // only exception the caller sees.
        if (text == null || text.length() == 0) {
            throw new InvalidParameterException();
        }

        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.addQueryParam("data", text);
        final RalnevanHttpClient client;
        try {
            client = factory.newClient(1);
            String url = RalnevanRequestHelper.getCheckProfanityRequestUrl(networkBootServer, networkApplicationId);
            client.setBaseURL(url);
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    MLog.d("RalnevanJsonHttpResponseHandler", "checkProfanity response from server:" + jsonObject);

                    try {
                        // getBoolean throws JSONException when valid is missing or cannot be read
                        // as a boolean, which leads to the 500 error below instead of onComplete.
                        boolean valid = jsonObject.getBoolean("valid");
                        responseHandler.onComplete(valid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseHandler.onError(new Error(500, "unable to parse response.", e));
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "checkProfanity request failure due to not connecting to the server: " + error.getMessage());
                    responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                }

                @Override
                public void onError(Error error, JSONObject errorJson) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "checkProfanity request failure" + error.getCode() + error.getDescription());
                    responseHandler.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
        }
    }
}

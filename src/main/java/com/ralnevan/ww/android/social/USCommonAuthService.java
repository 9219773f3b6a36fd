package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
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

/**
 * 
 * This class defines services that should be supported commonly across all Ralnevan products. 
 * The methods in this class are trying to cover the URL Scheme API for Authorization services.
 * It is required that the responseHandler should not be null. Failures, including networking
 * problems, are reported to the responseHandler with an error code.
 */
public class USCommonAuthService {
	
	
    /**
     * Authorizes the given OAuth token and hands the resulting verifier to the response handler.
     * 
     * @throws InvalidParameterException
     *             if the token is null
     */
    public static void authorizeToken(final String oauthToken, IRalnevanHttpClientFactory clientFactory,
    		String bootServer, String appKey,
            final IRalnevanHttpResponseHandler.OnAuthorizeTokenResponseHandler responseHandler) throws InvalidParameterException {

        // Only a null token is rejected by exception. Every later failure, including a bad
        // credentials configuration, goes to responseHandler instead.
        if (oauthToken == null) {
            throw new InvalidParameterException();
        }
        HttpRequest request = new HttpRequest();

        // The token is sent as a query parameter together with authorize=1 on a POST. No body is
        // set here.
        request.addQueryParam("authorize", "1");
        request.addQueryParam("oauth_token", oauthToken);
        request.setMethod("POST");

        try {
	        RalnevanHttpClient client = clientFactory.newClient(1);
	        client.setBaseURL(RalnevanRequestHelper.getAuthRequestUrl(bootServer, appKey));
	        
	        client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
	
	            @Override
	            public void onSuccess(JSONObject response) {
	            	MLog.n("RalnevanJsonHttpResponseHandler", "authorizeToken response received from server");
	                
	                try {
	                	// A missing "success" flag counts as an unparseable reply and yields error
	                	// 500.
	                	boolean success = response.getBoolean("success");
						if (success) {
		                	String verifier = response.getString("oauth_verifier");
				            responseHandler.onComplete(verifier);						
						}
						else {
		                	// optInt gives 0 when "error" is absent, but "error_msg" is required.
		                	// Without it the reply is treated as unparseable.
		                	int code = response.optInt("error");
				            String msg = response.getString("error_msg");
		                	responseHandler.onError(new Error(code, msg));
						}
	                	
					} catch (JSONException e) {
						e.printStackTrace();
                		responseHandler.onError(new Error(500, "unable to parse response.", e));
					}
	            }
	
	            @Override
	            public void onFailure(Throwable error, String content) {
	            	MLog.e("RalnevanJsonHttpResponseHandler", "authorizeToken request failure due to not connecting to the server: " + error.getMessage());
	            	responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
	            }
	
	            @Override
	            public void onError(Error error, JSONObject response) {
	            	MLog.e("RalnevanJsonHttpResponseHandler", "authorizeToken request failure" + error.getCode() + error.getDescription());
	            	responseHandler.onError(error);
	            }
	
	        });
        }
        catch (InvalidCredentialsConfigurationException e) {
        	e.printStackTrace();
            // Configuration problems from creating the client or building the URL are reported as
            // an invalid argument rather than thrown.
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
        }
    }

}

/*
 * Reads, writes and deletes a user's appdata key/value fields on the server and turns each JSON
 * reply into a callback. Each of the three public methods rejects a null collection, gets a client
 * from the factory and points it at the appdata URL built from the boot server and app key. It
 * then sends the keys, joined with commas, as one "fields" query parameter. Replies arrive
 * asynchronously in an anonymous RalnevanJsonHttpResponseHandler: success is mapped to a result
 * for the caller, transport failures become NETWORK_UNAVAILABLE, and server-reported errors are
 * passed on unchanged. No state is kept between calls.
 */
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
import com.ralnevan.ww.android.network.util.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class defines services that should be supported commonly across all Ralnevan products. 
 * The methods in this class are trying to cover the URL Scheme API for Appdata services.
 * It is required that the responseHandler should not be null. Failures, including networking
 * problems, are reported to the responseHandler with an error code.
 */
public class USCommonAppdataService {
	
    /**
     * Gets the value of one or multiple appdata items for a certain user.
     * 
     * @param userId : the user whose appdata is read
     * @param keys : the names of the appdata fields to get
     * @param clientFactory : the ralnevan http client factory
     * @param bootServer : the boot server
     * @param appKey : the app key
     * @param responseHandler The response handler, which can handle either the success response with information about the
     * fields requested, and it can also handle client connectivity issues by responding with a failed call back
     * @throws InvalidParameterException
     *             if keys is null
     */

    public static void getEntries(final String userId, List<String> keys, IRalnevanHttpClientFactory clientFactory,
    		String bootServer, String appKey,
            final IRalnevanHttpResponseHandler.OnGetAppDataResponseHandler responseHandler) throws InvalidParameterException, InvalidCredentialsConfigurationException {
    	
        // Only null is rejected, and the exception is thrown before any client is created; an
        // empty list is not checked here and goes on to the request.
        if (keys == null) {
            throw new InvalidParameterException();
        }

    	// The factory may throw InvalidCredentialsConfigurationException, which this method
    	// declares and passes to the caller instead of reporting it to the handler.
    	RalnevanHttpClient client = clientFactory.newClient(1);
        client.setBaseURL(RalnevanRequestHelper.getAppDataRequestUrl(bootServer, appKey));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        String concatKeys = RequestUtil.concatKeysWithCommas(keys);
        // All requested keys travel in this one query parameter; the GET request has no body.
        request.addQueryParam("fields", concatKeys);
        
        client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
  
        	@Override
            public void onSuccess(JSONObject response) {
                try {
                	MLog.d("RalnevanJsonHttpResponseHandler", "getEntries - response from server:" + response);

                	// The reply is expected as {"entry": {userId: {key: value, ...}}}. A missing
                	// "entry" object throws JSONException and ends in the INVALID_DATA error
                	// below.
                	JSONObject entry = response.getJSONObject("entry");           	
                	JSONObject data = entry.optJSONObject(userId);
                	HashMap<String, String> results = new HashMap<String, String>();
                	// A reply with no object for this user counts as success with an empty map,
                	// not as an error.
                	if (data == null) {
                    	MLog.d("RalnevanJsonHttpResponseHandler", "getEntries - data not found for user id: " + userId);
                    	responseHandler.onComplete(results);
                    	return;
                	}
                	
                	Iterator<String> iter = data.keys();
                    // Every key in the user's object is copied, whether or not it was among the
                    // requested keys.
                    while(iter.hasNext()){
                        String key = iter.next();
                        String value = data.getString(key);
                        results.put(key, value);
                    }
                    
                    responseHandler.onComplete(results);

                } catch(JSONException e) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "getEntries - response from server had invalid data: " + response, e);
                    // Malformed data is reported as INVALID_DATA, with the parse exception
                    // attached as the cause.
                    responseHandler.onError(new Error(ErrorMap.INVALID_DATA, e));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	MLog.e("RalnevanJsonHttpResponseHandler", "getEntries - request failure due to not connecting to the server: " + error.getMessage());
            	// Any transport failure is reported as NETWORK_UNAVAILABLE with the throwable
            	// attached; the raw content is ignored.
            	responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject response) {
            	MLog.e("RalnevanJsonHttpResponseHandler", "getEntries - request failure" + error.getCode() + " - " + error.getDescription());
            	// The server's own error is passed on as it is, so its code reaches the caller
            	// unchanged.
            	responseHandler.onError(error);
            }

        });
    }

    /**
     * Writes each map entry into a JSON object that becomes the POST body, and also lists the same
     * keys in "fields". On success it completes with the keys of the caller's map; the server
     * reply is only logged.
     */
    public static void updateEntries(final Map<String, String> entries, IRalnevanHttpClientFactory clientFactory,
    		String bootServer, String appKey,
            final IRalnevanHttpResponseHandler.OnUpdateAppDataResponseHandler responseHandler) throws InvalidParameterException, InvalidCredentialsConfigurationException {
    	
        if (entries == null) {
            throw new InvalidParameterException();
        }

    	RalnevanHttpClient client = clientFactory.newClient(1);
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        String concatKeys = RequestUtil.concatKeysWithCommas(entries);
        request.addQueryParam("fields", concatKeys);
        JSONObject jsonObject = new JSONObject();
        // A key that JSONObject refuses is printed and skipped, so the remaining entries are still
        // sent.
        for (String key : entries.keySet()) {
            try {
                jsonObject.put(key, entries.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        client.setBaseURL(RalnevanRequestHelper.getAppDataRequestUrl(bootServer, appKey));
        
		try {
			StringEntity entity = new StringEntity(jsonObject.toString());
			request.setBody(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A failure to build the body is rethrown as an unchecked exception, so it reaches the
			// caller directly and the handler is never called.
			throw new RuntimeException("Unsupported encoding exception");
		}
		
        client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {
            @Override
            public void onSuccess(JSONObject response) {
            	MLog.d("RalnevanJsonHttpResponseHandler", "updateEntries response from server:" + response);
            	
                ArrayList<String> results = new ArrayList<String>();
                // The key list is built from the captured map when the reply arrives, not from
                // anything in the response.
                for (String iter : entries.keySet()) {
                	results.add(iter);
                }                 
                responseHandler.onComplete(results);
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	MLog.e("RalnevanJsonHttpResponseHandler", "updateEntries request failure due to not connecting to the server: " + error.getMessage());
            	// A transport failure is reported the same way as in getEntries, as
            	// NETWORK_UNAVAILABLE.
            	responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject response) {
            	MLog.e("RalnevanJsonHttpResponseHandler", "updateEntries request failure" + error.getCode() + " - " + error.getDescription());
            	responseHandler.onError(error);
            }

        });
    }

    /**
     * Sends a DELETE request with the keys in "fields" and no body. On success it completes with
     * the requested keys, so the caller learns which keys were asked for, not which ones existed.
     */
    public static void deleteEntries( final List<String> keys, IRalnevanHttpClientFactory clientFactory,
    		String bootServer, String appKey,
            final IRalnevanHttpResponseHandler.OnDeleteAppDataResponseHandler responseHandler) throws InvalidParameterException, InvalidCredentialsConfigurationException {

        if (keys == null) {
            throw new InvalidParameterException();
        }

    	RalnevanHttpClient client = clientFactory.newClient(1);
        client.setBaseURL(RalnevanRequestHelper.getAppDataRequestUrl(bootServer, appKey));
        HttpRequest request = new HttpRequest();
        request.setMethod("DELETE");
        String concatKeys = RequestUtil.concatKeysWithCommas(keys);
        // With no body, the fields parameter is the only place the request names the keys to
        // delete.
        request.addQueryParam("fields", concatKeys);

        client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {
            @Override
            public void onSuccess(JSONObject response) {
            	MLog.d("RalnevanJsonHttpResponseHandler", "updateEntries response from server:" + response);
            	
                ArrayList<String> results = new ArrayList<String>();
                // The keys are copied in list order, and any duplicates in the list are kept.
                for (String iter : keys) {
                	results.add(iter);
                }                 
                responseHandler.onComplete(results);
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	MLog.e("RalnevanJsonHttpResponseHandler", "updateEntries request failure due to not connecting to the server: " + error.getMessage());
            	// A connection failure becomes NETWORK_UNAVAILABLE, with the original throwable
            	// attached.
            	responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject response) {
            	MLog.e("RalnevanJsonHttpResponseHandler", "updateEntries request failure" + error.getCode() + " - " + error.getDescription());
            	// Errors reported by the server are forwarded unchanged.
            	responseHandler.onError(error);
            }

        });

    }
    
}

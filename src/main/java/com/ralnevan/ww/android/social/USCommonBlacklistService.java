package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsEntry;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class defines services that should be supported commonly across all Ralnevan products. The methods in this class
 * are trying to cover the URL Scheme API for Blacklist services. It is required that the responseHandler should not
 * be null. Failures, including networking problems, are reported to the responseHandler with an error code.
 */
public class USCommonBlacklistService {
    /**
     * Gets the blocked list of a certain user, or checks a single target user against it.
     * 
     * @param userId
     *            : the userId whose blocked list is to be checked
     * @param targetUserId
     *            : the target user whose status are to be checked whether or not in blocked list.
     * @param pageOptions
     *            : start index and page size of the blocked list, used when no target user is given
     * @param clientFactory
     *            : the ralnevan http client factory
     * @param bootServer
     *            : the boot server
     * @param appKey
     *            : the app key
     * @param responseHandler
     *            The response handler, which can handle either the success response with information about the fields
     *            requested, and it can also handle client connectivity issues by responding with a failed call back
     */
    public static void checkBlacklist(String userId, String targetUserId, PagingOption pageOptions,
            IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey,
            final IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler responseHandler) {
        // A bad credentials configuration is reported to responseHandler as an invalid argument,
        // and nothing is thrown to the caller.
        RalnevanHttpClient client;
        try {
            client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");

            String checkBlockedUserUrl = RalnevanRequestHelper.getCheckBlacklistRequestUrl(bootServer, appKey, userId);
            // With a target user, the id becomes the last path segment (base URL + "/" +
            // targetUserId, e.g. ".../42" for id 42) and the paging options are ignored.
            if (targetUserId != null) {
                String blockedUserUrl = checkBlockedUserUrl + "/" + targetUserId;
                checkBlockedUserUrl = blockedUserUrl;
            }
            else {
                // Paging values are sent only when positive. A null pageOptions, or a count or
                // start of 0 or less, leaves that parameter out.
                if ((pageOptions != null) && (pageOptions.count > 0)) {
                    request.addQueryParam("count", Integer.toString(pageOptions.count));
                }
                if ((pageOptions != null) && (pageOptions.start > 0)) {
                    request.addQueryParam("start", Integer.toString(pageOptions.start));
                }
            }

            MLog.d(TAG, "checkBlacklist url:" + checkBlockedUserUrl);
            client.setBaseURL(checkBlockedUserUrl);

            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {
                @Override
                public void onSuccess(JSONObject response) {
                    MLog.n("RalnevanJsonHttpResponseHandler", "checkBlacklist response from server:" + response);
                    // onComplete receives null when the body parses as neither a page nor a single
                    // entry.
                    PageOptionsResult pageOptionsResult = getBlacklistResult(response);
                    responseHandler.onComplete(pageOptionsResult);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "get blacklist request failure due to not connecting to the server: "
                            + error.getMessage());
                    responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "get blacklist request failure" + error.getCode() + error.getDescription());
                    responseHandler.onError(error);
                }
            });

        }
        catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
        }
    }

    /**
     * Reads the body as a paged result. If that fails, it treats the body as one entry and wraps
     * it in a one-item page. Returns null when both attempts fail.
     */
    private static PageOptionsResult getBlacklistResult(JSONObject response) {
        PageOptionsResult resultPage = null;
        try {
            resultPage = new PageOptionsResult(response);
        }
        catch (JSONException e) {
            // The server sent a single entry back. Create Result from this object.
            try {
                List<PageOptionsEntry> list = new ArrayList<PageOptionsEntry>();
                list.add(new PageOptionsEntry(response));
                resultPage = new PageOptionsResult(list);
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return resultPage;
    }

    /**
     * Checks whether the target user is in the blocked list of a certain user.
     * A 404 response from the server is reported as not blocked.
     */
    public static void isBlockedUser(String userId, String targetUserId, IRalnevanHttpClientFactory clientFactory,
            String bootServer, String appKey, final IRalnevanHttpResponseHandler.OnIsBlockedUserResponseHandler responseHandler) {
        RalnevanHttpClient client;
        try {
            client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            String baseUrl = RalnevanRequestHelper.getIsBlockedUserRequestUrl(bootServer, appKey, userId);
            // Every "@targetUserId" in the URL is replaced. targetUserId must not be null:
            // String.replace would throw NullPointerException, which is not caught here and
            // reaches the caller.
            String updatedUrl = baseUrl.replace("@targetUserId", targetUserId);
            client.setBaseURL(updatedUrl);
            MLog.d(TAG, "isBlockedUser url:" + updatedUrl);
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {

                @Override
                public void onSuccess(JSONObject response) {
                    MLog.n("RalnevanJsonHttpResponseHandler", "isBlockedUser response from server:" + response);
                    PageOptionsResult pageOptionsResult = getBlacklistResult(response);
                    boolean isBlocked = false;
                    // Any entry at all in the result means the target is blocked.
                    if ((pageOptionsResult != null) && (pageOptionsResult.getTotal() > 0)) {
                        isBlocked = true;
                    }
                    responseHandler.onComplete(isBlocked);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The failure body is read as {"Error":{"Code":..,"Message":..}}. A Code of
                    // 404 means the target is not on the list and is reported as success with
                    // false. Any other code, or an unreadable body, falls through to
                    // NETWORK_UNAVAILABLE.
                    Error myError = new Error();
                    try {
                        JSONObject responseObject = new JSONObject(content);
                        JSONObject errorObject = responseObject.getJSONObject("Error");
                        if (errorObject != null) {
                            myError.setCode(errorObject.getInt("Code"));
                            myError.setDescription(errorObject.getString("Message"));
                            if (myError.getCode() == 404) {
                                responseHandler.onComplete(false);
                                return;
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MLog.e("RalnevanJsonHttpResponseHandler", "isBlockedUser request failure to the server response: " + error.getMessage()
                            + " & content:" + content);
                    responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "isBlockedUser failure" + error.getCode() + error.getDescription());
                    responseHandler.onError(error);
                }
            });
        }
        catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
        }
    }

    /**
     * Log tag for the URL debug lines in both public methods.
     */
    private final static String TAG = "USCommonBlacklist";

}

/*
 * Builds and sends people requests (friend invites, the current user, friend lists and a batch of
 * users) and turns the JSON replies into User lists with paging data. Every GET asks for the same
 * default field set: appendDefaultFields collects it and concatKeysWithCommas renders it as the
 * fields query value. Replies that may be either paged or a single object go through
 * getUserPageOptionsResult, and a null from it is reported as BAD_REQUEST. Only getUsers fans out
 * one request per id; it joins the replies through a bucket in HttpPendingRequest's shared map,
 * keyed by a random UUID, which its success and error callbacks both read and remove.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnGetUserResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnGetUsersResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnSendFriendInviteToEmailIfPossibleResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.social.util.PageOptionsEntry;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.us.android.data.MBUUser.Field;
import com.ralnevan.ww.android.network.HttpPendingRequest;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonEntity;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for people-related requests. Each call builds one HttpRequest, points a client
 * from the factory at a URL from RalnevanRequestHelper, and reports the outcome through
 * responseHandler. A transport failure becomes NETWORK_UNAVAILABLE; a server error is passed on
 * unchanged.
 */
public class USCommonPeopleService extends USCommonService {

    /**
     * Log tag for the URL debug lines only; the callbacks log under the handler's class name
     * instead.
     */
    private static String TAG = "USCommonPeopleImpl";


    /**
     * Invites by email address by posting the value under the key email to the friend-invite URL.
     * A null or empty email throws InvalidParameterException before any client is made.
     */
    public static void sendFriendInviteToEmailIfPossible(String email,
                                                         IRalnevanHttpClientFactory factory,
                                                         String networkBootServer,
                                                         String networkApplicationId,
                                                         OnSendFriendInviteToEmailIfPossibleResponseHandler responseHandler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {

        sendFriendInviteToEmailIfPossible("email", email, factory, networkBootServer, networkApplicationId, responseHandler);
    }

    /**
     * Invites an existing user by id through the same friend-invite URL, posting the id under
     * recipient_id instead of email; the rest of the flow is shared.
     */
    public static void sendFriendInviteToUserIfPossible(String userId,
                                                        IRalnevanHttpClientFactory factory,
                                                        String networkBootServer,
                                                        String networkApplicationId,
                                                        OnSendFriendInviteToEmailIfPossibleResponseHandler responseHandler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {

        sendFriendInviteToEmailIfPossible("recipient_id", userId, factory, networkBootServer, networkApplicationId, responseHandler);
    }

    /**
     * Shared body of both invite calls: targetKey and targetValue become a one-key JSON body, e.g.
     * key recipient_id and value 42 give {"recipient_id":"42"}. Both checks run before the client
     * is created, so bad input never opens a request, and a factory failure reaches the caller as
     * InvalidCredentialsConfigurationException.
     */
    private static void sendFriendInviteToEmailIfPossible(String targetKey,
                                                          String targetValue,
                                                          IRalnevanHttpClientFactory factory,
                                                          String networkBootServer,
                                                          String networkApplicationId,
                                                          OnSendFriendInviteToEmailIfPossibleResponseHandler responseHandler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {

        if(targetKey == null || targetKey.length() == 0) {
            throw new InvalidParameterException();
        }

        if(targetValue == null || targetValue.length() == 0) {
            throw new InvalidParameterException();
        }
        final RalnevanHttpClient client =  factory.newClient(1);

        HttpRequest request = new HttpRequest();
        request.setMethod("POST");

        JSONObject postData = new JSONObject();
        JsonEntity entity = null;
        // JSONObject.put and the JsonEntity constructor throw checked exceptions that are caught
        // and printed here instead of being passed to the caller.
        try {
            postData.put(targetKey, targetValue);
            entity = new JsonEntity(postData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setBody(entity);

        String requestUrl = RalnevanRequestHelper.getSendFriendInviteToEmailRequestUrl(networkBootServer, networkApplicationId);

        client.setBaseURL(requestUrl);
        final String url = requestUrl;
        MLog.d(TAG,"sendFriendInviteToEmailIfPossible url:" + url);
        client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MLog.d("RalnevanJsonHttpResponseHandler", "sendFriendInviteToEmailIfPossible response from server:" + jsonObject);
                responseHandler.onComplete();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                MLog.e("RalnevanJsonHttpResponseHandler", "sendFriendInviteToEmailIfPossible request failure due to not connecting to the server: " + error.getMessage());
                responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject errorJson) {
                MLog.e("RalnevanJsonHttpResponseHandler", "sendFriendInviteToEmailIfPossible request failure" + error.getCode() + error.getDescription());
                responseHandler.onError(error);
            }
        });
    }

    /**
     * Fetches the signed-in user with the default fields and builds an MBUUser from the whole
     * reply object, without the paged parsing used by the list calls. A client creation failure is
     * thrown to the caller here, unlike in getUsers and getFriendsWithGame.
     */
    public static void getCurrentUser(IRalnevanHttpClientFactory factory,
                                      String networkBootServer,
                                      String networkApplicationId,
                                      OnGetUserResponseHandler responseHandler)
            throws InvalidCredentialsConfigurationException {
        Field[] fields = null;
        RalnevanHttpClient client =  factory.newClient(1);

        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        // fields starts null, so the request asks for exactly the default set; appendDefaultFields
        // never returns null, so the fields param is always added.
        fields = appendDefaultFields(fields);
        if(fields != null)
            request.addQueryParam("fields", concatKeysWithCommas(fields));

        String url = RalnevanRequestHelper.getGetCurrentUserRequestUrl(networkBootServer, networkApplicationId);

        client.setBaseURL(url);
        final String requestUrl = url;
        MLog.d(TAG, "getCurrentUser url:"+ requestUrl);

        client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MLog.d("RalnevanJsonHttpResponseHandler", "getCurrentUser response from server:" + jsonObject);

                User user = MBUUser.createFromJson(jsonObject);
                responseHandler.onComplete(user);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                MLog.e("RalnevanJsonHttpResponseHandler", "getCurrentUser request failure due to not connecting to the server: " + error.getMessage());
                responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject errorJson) {
                MLog.e("RalnevanJsonHttpResponseHandler", "getCurrentUser request failure" + error.getCode() + error.getDescription());
                responseHandler.onError(error);
            }
        });
    }

    /**
     * Lists the friends of userId as one page. A null or empty userId throws before a client is
     * created; a null paging_option sends no paging params at all.
     */
    public static void getFriends(String userId, PagingOption paging_option,
                                  IRalnevanHttpClientFactory factory,
                                  String networkBootServer,
                                  String networkApplicationId,
                                  OnGetUsersResponseHandler responseHandler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        Field[] fields = null;
        if(userId == null || userId.length() == 0) {
            throw new InvalidParameterException();
        }
        RalnevanHttpClient client =  factory.newClient(1);

        HttpRequest request = new HttpRequest();
        request.setMethod("GET");

        fields = appendDefaultFields(fields);
        if(fields != null)
            request.addQueryParam("fields", concatKeysWithCommas(fields));

        if(paging_option != null) {
            // String concatenation turns the numeric paging values into decimal text, e.g. count
            // 20 and start 1 give count=20 and startIndex=1.
            request.addQueryParam("count", ""+paging_option.count);
            request.addQueryParam("startIndex", ""+paging_option.start);
        }

        String url = RalnevanRequestHelper.getGetFriendsRequestUrl(networkBootServer, networkApplicationId, userId);

        final String requestUrl = url;
        MLog.d(TAG, "getFriends url:"+ requestUrl);
        client.setBaseURL(requestUrl);
        client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<User> userList = new ArrayList<User>();
                PageOptionsResult pageOptionsResult = null;
                MLog.d("RalnevanJsonHttpResponseHandler", "getFriends response from server:" + jsonObject);
                try {
                    // Accepts either a paged reply or a single user object. A null result is
                    // rethrown as JSONException so that it takes the same BAD_REQUEST path as a
                    // malformed entry.
                    pageOptionsResult = getUserPageOptionsResult(jsonObject);
                    if (pageOptionsResult == null)
                        throw new JSONException("Unable to parse the response");
                    JSONArray jsonEntries = pageOptionsResult.getEntry();
                    // Entries are converted in order; one bad entry aborts the whole list, so the
                    // caller never gets a partial result.
                    for (int i = 0; i < jsonEntries.length(); i++) {
                        JSONObject j = jsonEntries.getJSONObject(i);
                        userList.add(MBUUser.createFromJson(j));
                    }
                } catch (JSONException e) {
                    // BAD_REQUEST code, with the raw reply in the description and the parse
                    // exception as cause; the return keeps onComplete from firing as well.
                    Error error = new Error();
                    error.setCode(ErrorMap.BAD_REQUEST.getCode());
                    error.setDescription(ErrorMap.BAD_REQUEST.getCustomDescription("Unable to process the response:" + jsonObject));
                    error.setCause(e);
                    responseHandler.onError(error);
                    return;
                }
                responseHandler.onComplete(userList, pageOptionsResult);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                MLog.e("RalnevanJsonHttpResponseHandler", "getFriends request failure due to not connecting to the server: " + error.getMessage());
                responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject errorJson) {
                MLog.e("RalnevanJsonHttpResponseHandler", "getFriends request failure" + error.getCode() + error.getDescription());
                responseHandler.onError(error);
            }
        });
    }

    /**
     * Sends one GET per id and merges the replies into one list and one PageOptionsResult.
     * Duplicate ids each get their own request and each count toward requestCount. If the client
     * cannot be created for an id, that id is skipped, the batch is dropped and the error is
     * reported through responseHandler; nothing is thrown for it.
     */
    public static void getUsers(final List<String> ids,
                                IRalnevanHttpClientFactory factory,
                                String networkBootServer,
                                String networkApplicationId,
                                final OnGetUsersResponseHandler responseHandler)
            throws InvalidParameterException {

        Field[] fields = null;

        if(ids == null || ids.isEmpty()) {
            throw new InvalidParameterException();
        }

        // One request object carries the fields query and is reused for every id; each send
        // differs only in the base URL set on its own client.
        HttpRequest request = new HttpRequest();

        fields = appendDefaultFields(fields);
        if(fields != null){
            request.addQueryParam("fields",concatKeysWithCommas(fields));
        }
        // A fresh UUID per call keeps this batch's bucket apart from other getUsers calls that
        // share the same map.
        final UUID callbackId = UUID.randomUUID();
        // Counts ids including duplicates; the merge waits until the bucket holds this many
        // replies.
        final int requestCount = ids.size();
        // The bucket must exist before any request is sent, because every callback looks it up by
        // callbackId and treats a missing bucket as a failed batch.
        HttpPendingRequest.getCallbackPendingRequest().put(callbackId, new Vector<>());
        for (String userId : ids) {
            final RalnevanHttpClient client;

            try {
                client =  factory.newClient(1);
            } catch (InvalidCredentialsConfigurationException e) {
                e.printStackTrace();
                HttpPendingRequest.getCallbackPendingRequest().remove(callbackId);
                responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
                continue;
            }
            String url = RalnevanRequestHelper.getGetUserRequestUrl(networkBootServer, networkApplicationId, userId);
            final String requestUrl = url;
            MLog.d(TAG, "getUsers url:"+ requestUrl);
            client.setBaseURL(requestUrl);
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(responseHandler) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    User user = null;
                    // Each single-user reply goes through the same paged-or-single parsing. Only
                    // the first entry is used, and an empty entry list leaves user null.
                    PageOptionsResult pageOptionsResult = getUserPageOptionsResult(jsonObject);
                    if(pageOptionsResult != null) {
                        JSONArray jsonArray = pageOptionsResult.getEntry();
                        JSONObject jsonObjectEntry = new JSONObject();

                        if(jsonArray.length()>0) {
                            try {
                                jsonObjectEntry = jsonArray.getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            user = User.createFromJson(jsonObjectEntry);
                        }
                    } else {
                        Error errorObject = new Error();
                        errorObject.setCode(ErrorMap.BAD_REQUEST.getCode());
                        errorObject.setDescription(ErrorMap.BAD_REQUEST.getCustomDescription("Unable to process the response:"+jsonObject));
                    }

                    // A UsersResponse is stored even when parsing failed; a null user or result is
                    // what marks it as an error during the merge.
                    UsersResponse usersResponse = new UsersResponse();
                    usersResponse.setUser(user);
                    usersResponse.setResult(pageOptionsResult);

                    // add the response to correct bucket in pending request
                    Vector<UsersResponse> usersResponses = (Vector<UsersResponse>) HttpPendingRequest.getCallbackPendingRequest().get(callbackId);
                    // The bucket is gone once a request of this batch has failed.
                    if (usersResponses == null)
                        return;
                    // Replies are appended in the order they arrive, so the merged list follows
                    // the order in which replies came back, not the order of ids.
                    usersResponses.add(usersResponse);

                    // The merge runs once, in the callback whose reply brings the bucket up to
                    // requestCount, e.g. the third reply when there are three ids.
                    if (requestCount == usersResponses.size()){
                        // no more pending request, process the result
                        boolean isError = false;
                        // start is fixed at 1, while count and total are summed over the replies,
                        // e.g. two replies that each have count 1 and total 1 raise both by 2.
                        PageOptionsResult result = new PageOptionsResult();
                        result.setStart(1);
                        ArrayList<User> userArrayList = new ArrayList<User>();
                        for (UsersResponse u:usersResponses) {
                            // A single reply without a user or result fails the whole batch, and
                            // the loop stops at the first such reply.
                            if (u.getUser() != null  && u.getResult() != null){
                                userArrayList.add(u.getUser());
                                result.setCount(result.getCount()+u.getResult().getCount());
                                result.setTotal(result.getTotal()+u.getResult().getTotal());

                            } else {
                                isError = true;
                                break;
                            }
                        }

                        // no error associated with one of the request
                        if(!isError){
                            // The bucket is removed before the handler is called, on both
                            // outcomes, so the shared map does not keep finished batches.
                            HttpPendingRequest.getCallbackPendingRequest().remove(callbackId);
                            responseHandler.onComplete(userArrayList, result);
                        } else {
                            HttpPendingRequest.getCallbackPendingRequest().remove(callbackId);
                            Error errorObject = new Error();
                            errorObject.setCode(ErrorMap.BAD_REQUEST.getCode());
                            errorObject.setDescription(ErrorMap.BAD_REQUEST.getCustomDescription("Unable to process the one of the request"));

                            responseHandler.onError(errorObject);

                        }
                    }
                }


                /**
                 * Temporary class contained the server response about user information in a group of multiple user requests in the same time
                 */
                class UsersResponse {

                    /**
                     * Parsed user, or null when the reply had no usable entry.
                     */
                    private User user;
                    /**
                     * Paging data from the reply, or null when getUserPageOptionsResult could not
                     * parse it; its count and total feed the merged result.
                     */
                    private PageOptionsResult result;


                    public User getUser() {
                        return user;
                    }

                    public void setUser(User user) {
                        this.user = user;
                    }

                    public PageOptionsResult getResult() {
                        return result;
                    }

                    public void setResult(PageOptionsResult result) {
                        this.result = result;
                    }
                }

                // Failures are reported per id as they arrive; the bucket is removed, so no merge runs.
                @Override
                public void onFailure(Throwable error, String content) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "getUsers request failure due to not connecting to the server: " + error.getMessage());
                    HttpPendingRequest.getCallbackPendingRequest().remove(callbackId);
                    responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                }

                @Override
                public void onError(Error error, JSONObject errorJson) {
                    MLog.e("RalnevanJsonHttpResponseHandler", "getUsers request failure" + error.getCode() + error.getDescription());
                    // Server errors end the batch the same way transport failures do: the bucket
                    // is removed and the error is passed on unchanged.
                    HttpPendingRequest.getCallbackPendingRequest().remove(callbackId);
                    responseHandler.onError(error);
                }
            });
        }
    }



    /**
     * Sends the same query as getFriends plus a filter of hasApp equals true. Unlike getFriends, a
     * client creation failure is reported through responseHandler as
     * COMMON_APIMETHOD_INVALID_ARGUMENT and the method returns, so only InvalidParameterException
     * is thrown.
     */
    public static void getFriendsWithGame(String userId, PagingOption paging_option,
                                          IRalnevanHttpClientFactory factory,
                                          String networkBootServer,
                                          String networkApplicationId,
                                          OnGetUsersResponseHandler responseHandler)
            throws InvalidParameterException {
        Field[] fields = null;
        if(userId == null || userId.length() == 0) {
            throw new InvalidParameterException();
        }

        RalnevanHttpClient client;

        try {
            client = factory.newClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
            return;
        }

        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        fields = appendDefaultFields(fields);
        if(fields != null)
            request.addQueryParam("fields", concatKeysWithCommas(fields));

        if(paging_option != null) {
            request.addQueryParam("count", ""+paging_option.count);
            request.addQueryParam("startIndex", ""+paging_option.start);
        }

        request.addQueryParam("filterBy", "hasApp");
        request.addQueryParam("filterOp", "equals");
        request.addQueryParam("filterValue", "true");


        String url = RalnevanRequestHelper.getGetFriendsRequestUrl(networkBootServer, networkApplicationId, userId);

        final String requestUrl = url;
        MLog.d(TAG, "getFriendsWithGame url:"+ requestUrl);
        client.setBaseURL(requestUrl);
        client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<User> userList = new ArrayList<User>();
                PageOptionsResult pageOptionsResult = null;
                MLog.d("RalnevanJsonHttpResponseHandler", "getFriendsWithGame response from server:" + jsonObject);
                try {
                    // Parses strictly as a paged reply with no single-object fallback, so a reply
                    // that is not paged throws JSONException and is reported as BAD_REQUEST.
                    pageOptionsResult = new PageOptionsResult(jsonObject);
                    JSONArray jsonEntries = pageOptionsResult.getEntry();
                    for (int i = 0; i < jsonEntries.length(); i++) {
                        JSONObject j = jsonEntries.getJSONObject(i);
                        userList.add(MBUUser.createFromJson(j));
                    }
                } catch (JSONException e) {
                    Error error = new Error();
                    error.setCode(ErrorMap.BAD_REQUEST.getCode());
                    error.setDescription(ErrorMap.BAD_REQUEST.getCustomDescription("Unable to process the response:" + jsonObject));
                    error.setCause(e);
                    responseHandler.onError(error);
                    return;
                }
                responseHandler.onComplete(userList, pageOptionsResult);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                MLog.e("RalnevanJsonHttpResponseHandler", "getFriendsWithGame request failure due to not connecting to the server: " + error.getMessage());
                responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject errorJson) {
                MLog.e("RalnevanJsonHttpResponseHandler", "getFriendsWithGame request failure" + error.getCode() + error.getDescription());
                responseHandler.onError(error);
            }
        });
    }


    /**
     * Returns a PageOptionsResult for either reply shape: a paged object as it is, or any other
     * object wrapped as a one-entry list. It returns null only when both parses throw, and callers
     * treat that as BAD_REQUEST.
     */
    private static PageOptionsResult getUserPageOptionsResult(JSONObject object){
        PageOptionsResult pageOptionsResult = null;
        try {
            pageOptionsResult = new PageOptionsResult(object);
        } catch(JSONException e){
            // not a paged response: treat the object as a single entry
            try {

                ArrayList<PageOptionsEntry> listEntry = new ArrayList<PageOptionsEntry>();
                listEntry.add(new PageOptionsEntry(object));
                pageOptionsResult = new PageOptionsResult(listEntry);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return pageOptionsResult;
    }

    /**
     * Merges the given fields into the default set, where the HashSet drops duplicates, so a
     * passed field that is already a default appears once. HashSet iteration order is not fixed,
     * so the order of the returned array, and of the fields query, is unspecified. Null input
     * yields the defaults alone, never null.
     */
    private static Field[] appendDefaultFields(Field[] fields) {
        HashSet<Field> set = new HashSet<Field>();

        // Fields always requested by default. If the param 'fields' already contains this field, no duplication is made.
        set.add(Field.ID);
        set.add(Field.USER_ID);
        set.add(Field.NICKNAME);
        set.add(Field.HAS_APP);
        set.add(Field.THUMBNAIL_URL);
        set.add(Field.DISPLAY_NAME);
        set.add(Field.HAS_APP);
        set.add(Field.AGE_RESTRICTED);
        set.add(Field.AGE);

        if(fields != null) {
            for(Field f:fields) {
                set.add(f);
            }
        }

        Field[] returnValue = set.toArray(new Field[set.size()]);
        return returnValue;
    }

    /**
     * Joins field keys with commas and rewrites user_id, in any case, to id. For keys user_id and
     * nickname the loop builds id,nickname, with a trailing comma, and the trim leaves
     * id,nickname.
     */
    private static String concatKeysWithCommas(Field[] fields) {
        String strFields = "";
        for(int i = 0; i < fields.length; i++) {
            String key = fields[i].getKey();
            if(key.equalsIgnoreCase("user_id")) {
                key = "id";
            }
            strFields += key + ",";
        }
        // The guard skips the trim when no key was added, since lastIndexOf would return -1 and
        // substring would throw.
        if(!strFields.equals(""))
            strFields = strFields.substring(0, strFields.lastIndexOf(","));
        return strFields;
    }


}

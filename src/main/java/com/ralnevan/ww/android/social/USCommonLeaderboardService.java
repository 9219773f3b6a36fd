/*
 * Wraps the leaderboard and score REST calls as static methods that each send one asynchronous
 * request and report back through a caller-supplied handler. Every method follows the same path:
 * get a new client from the factory, set the HTTP method and any query params on an HttpRequest,
 * set the URL from RalnevanRequestHelper as the client's base URL, log it, then send with an
 * anonymous RalnevanJsonHttpResponseHandler. That handler turns a JSON success body into
 * GameLeaderboard or Score objects, or list of them, for the caller. Errors reach the caller's
 * onError as a server error built from the body's "error" and "error_msg", as a 400 error carrying
 * the raw body, as an Error already built by the base handler, or as an invalid-argument error
 * when a credentials configuration exception is thrown. Nothing is shared between calls apart from
 * the log tag.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonEntity;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USCommonLeaderboardService extends USCommonService {

    /**
     * Log tag for every MLog.d call here; its text differs from the class name, so log filters
     * must use this value.
     */
    private static String TAG = "USCommonLeaderboardImpl";

    /**
     * Joins the strings with plain commas, with no spaces, quoting or escaping, e.g.
     * ["name","value"] gives "name,value", a single item gives just that item and an empty list
     * gives "". The iterator's hasNext check after each append is what keeps a trailing comma off
     * the end.
     */
    private static String _createArrayString(List<String> strings) {
        StringBuffer arr = new StringBuffer();
        for (ListIterator<String> iter = strings.listIterator(); iter.hasNext(); ) {
            arr.append(iter.next());
            if (iter.hasNext()) {
                arr.append(",");
            }
        }
        return arr.toString();
    }

    /**
     * An empty list adds no "fields" param at all rather than an empty one; a null list throws
     * NullPointerException at size().
     */
    private static void _appendFields(final HttpRequest request, final List<String> fields) {
        // append fields param if it passes in.
        if (fields.size() > 0) {
            request.addQueryParam("fields", _createArrayString(fields));
        }
    }

    // GET endpoints
    public static void getLeaderboard(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, String leaderboardId, List<String> fields, final IRalnevanHttpResponseHandler.OnGetLeaderboardResponseHandler onComplete) {
        // Fetches one leaderboard by id; the whole success body becomes a single GameLeaderboard.
        // InvalidCredentialsConfigurationException is caught around the whole setup and send, so
        // in that case onError runs synchronously before this method returns, while every other
        // result arrives later through the response handler.
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            // Query params are stored on the request while the URL goes on the client;
            // getUriRequest(url) below combines the two, so the logged line shows the URL with its
            // query string.
            _appendFields(request, fields);
            String url = RalnevanRequestHelper.getLeaderboardRequestUrl(bootServer, appKey, leaderboardId);
            client.setBaseURL(url);
            MLog.d(TAG, "getLeaderboard url:" + request.getUriRequest(url).getRequestLine());
            // The caller's handler is passed to the base handler's constructor as well as being
            // captured by the overrides below.
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    onComplete.onComplete(new GameLeaderboard(response));
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    // Tries to read a structured error body. If the content is not JSON, or lacks
                    // either "error" or "error_msg", getInt or getString throws JSONException and
                    // the catch reports code 400 with the raw content as the message, e.g. a
                    // plain-text body "Service Unavailable" becomes Error(400, "Service
                    // Unavailable", th).
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    // Forwards the Error the base handler already built; the accompanying response
                    // object is not passed on.
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            // A credentials configuration problem is reported as an invalid argument, with the
            // stack trace printed first.
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    /**
     * Fetches several leaderboards in one request by joining their ids into one comma-separated
     * string for the URL helper, e.g. ["a","b"] becomes "a,b"; an empty list passes "".
     */
    public static void getLeaderboards(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, List<String> leaderboardIds, List<String> fields, final IRalnevanHttpResponseHandler.OnGetLeaderboardsResponseHandler onComplete) {
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            _appendFields(request, fields);
            String leaderboardIdsArrayStr = _createArrayString(leaderboardIds);
            String url = RalnevanRequestHelper.getLeaderboardsRequestUrl(bootServer, appKey, leaderboardIdsArrayStr);
            client.setBaseURL(url);
            MLog.d(TAG, "getLeaderboards url:" + request.getUriRequest(url).getRequestLine());
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    // Results are read from the body's "entry" array. If "entry" is missing or not
                    // an array the caller still gets onComplete with an empty list, not an error.
                    List<GameLeaderboard> leaderboards = new ArrayList<GameLeaderboard>();
                    JSONArray entries = response.optJSONArray("entry");
                    if (entries != null) {
                        for (int i = 0; i < entries.length(); i++) {
                            // Elements that are not JSON objects are skipped, so the list can be
                            // shorter than the array: entries [obj, 5, obj] give two leaderboards.
                            JSONObject responseObj = entries.optJSONObject(i);
                            if (responseObj != null) leaderboards.add(new GameLeaderboard(responseObj));
                        }
                    }
                    onComplete.onComplete(leaderboards);
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    /**
     * Fetches every leaderboard for the app key, with no id filter; the optional fields list is
     * the only query param.
     */
    public static void getAllLeaderboards(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, List<String> fields, final IRalnevanHttpResponseHandler.OnGetAllLeaderboardsResponseHandler onComplete) {
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            _appendFields(request, fields);
            String url = RalnevanRequestHelper.getAllLeaderboardsRequestUrl(bootServer, appKey);
            client.setBaseURL(url);
            MLog.d(TAG, "getAllLeaderboards url:" + request.getUriRequest(url).getRequestLine());
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    // Same "entry" parsing as getLeaderboards: a missing array yields an empty
                    // list and non-object elements are dropped.
                    List<GameLeaderboard> leaderboards = new ArrayList<GameLeaderboard>();
                    JSONArray entries = response.optJSONArray("entry");
                    if (entries != null) {
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject responseObj = entries.optJSONObject(i);
                            if (responseObj != null) leaderboards.add(new GameLeaderboard(responseObj));
                        }
                    }
                    onComplete.onComplete(leaderboards);
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    /**
     * Fetches a page of top scores for one leaderboard. option must not be null, since its count
     * and start are read before any request is sent.
     */
    public static void getTopScoresList(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, String leaderboardId, List<String> fields, PagingOption option, final IRalnevanHttpResponseHandler.OnGetTopScoresListResponseHandler onComplete) {
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            _appendFields(request, fields);
            // Both paging values are turned into decimal text by string concatenation, e.g. count
            // 20 and start 1 give count=20 and startIndex=1; they are sent unconditionally, unlike
            // the fields param.
            request.addQueryParam("count", "" + option.count);
            request.addQueryParam("startIndex", "" + option.start);
            String url = RalnevanRequestHelper.getTopScoresListRequestUrl(bootServer, appKey, leaderboardId);
            client.setBaseURL(url);
            MLog.d(TAG, "getTopScoresList url:" + request.getUriRequest(url).getRequestLine());
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    // Each object in "entry" becomes one Score in server order; a missing "entry"
                    // array gives an empty list.
                    List<Score> scores = new ArrayList<Score>();
                    JSONArray entries = response.optJSONArray("entry");
                    if (entries != null) {
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject responseObj = entries.optJSONObject(i);
                            if (responseObj != null) scores.add(new Score(responseObj));
                        }
                    }
                    onComplete.onComplete(scores);
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    /**
     * Same request shape and parsing as getTopScoresList, but the URL helper builds the
     * friends-scores endpoint instead.
     */
    public static void getFriendsScoresList(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, String leaderboardId, List<String> fields, PagingOption option, final IRalnevanHttpResponseHandler.OnGetFriendsScoresListResponseHandler onComplete) {
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            _appendFields(request, fields);
            // Paging params are sent as decimal text on every call, even when fields is empty.
            request.addQueryParam("count", "" + option.count);
            request.addQueryParam("startIndex", "" + option.start);
            String url = RalnevanRequestHelper.getFriendsScoresListRequestUrl(bootServer, appKey, leaderboardId);
            client.setBaseURL(url);
            MLog.d(TAG, "getFriendsScoresList url:" + request.getUriRequest(url).getRequestLine());
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    // Non-object entries are skipped and a missing "entry" array still completes
                    // with an empty list.
                    List<Score> scores = new ArrayList<Score>();
                    JSONArray entries = response.optJSONArray("entry");
                    if (entries != null) {
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject responseObj = entries.optJSONObject(i);
                            if (responseObj != null) scores.add(new Score(responseObj));
                        }
                    }
                    onComplete.onComplete(scores);
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    /**
     * Fetches one user's score on one leaderboard; both ids go only into the URL helper, and the
     * whole success body becomes a single Score.
     */
    public static void getScore(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, String leaderboardId, String userId, List<String> fields, final IRalnevanHttpResponseHandler.OnGetScoreResponseHandler onComplete) {
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            _appendFields(request, fields);
            String url = RalnevanRequestHelper.getScoreRequestUrl(bootServer, appKey, leaderboardId, userId);
            client.setBaseURL(url);
            MLog.d(TAG, "getScore url:" + request.getUriRequest(url).getRequestLine());
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    onComplete.onComplete(new Score(response));
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    // PUT, DELETE endpoints
    public static void updateCurrentUserScore(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, String leaderboardId, final double value, final IRalnevanHttpResponseHandler.OnUpdateCurrentUserScoreResponseHandler onComplete) {
        // Sets the current user's score with a PUT whose body is a JSON object with one "value"
        // member. No user id is passed, so which user is updated is decided by the URL helper and
        // the client credentials.
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("PUT");
            String url = RalnevanRequestHelper.getUpdateCurrentUserScoreRequestUrl(bootServer, appKey, leaderboardId);
            client.setBaseURL(url);
            // Unlike the GET methods, the fields param is fixed to the single name "value" instead
            // of coming from the caller.
            request.addQueryParam("fields", "value");

            // The body is JSON text, so its type and charset are stated explicitly here.
            request.setHeader("Content-Type", "application/json; charset=utf-8");

            // Logging happens before the body is attached, so the logged line shows only the
            // method, URL and query string.
            MLog.d(TAG, "updateCurrentUserScore url:" + request.getUriRequest(url).getRequestLine());
            // Building the body can fail before anything is sent: org.json's put rejects NaN and
            // infinite doubles with JSONException, and the JsonEntity constructor can throw
            // UnsupportedEncodingException. Both paths report INVALID_DATA and return, so onError
            // runs once and no request is made. A finite value such as 1500.5 yields the body
            // {"value":1500.5}.
            try {
                JSONObject valObj = new JSONObject();
                valObj.put("value", value);
                JsonEntity entity = new JsonEntity(valObj.toString());
                request.setBody(entity);
            } catch (JSONException ex) {
                ex.printStackTrace();
                onComplete.onError(new Error(ErrorMap.INVALID_DATA, ex));
                return;
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                onComplete.onError(new Error(ErrorMap.INVALID_DATA, ex));
                return;
            }
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    // The success body is parsed as the stored Score, so the caller sees the
                    // server's view of the new value.
                    onComplete.onComplete(new Score(response));
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }

    /**
     * Removes the current user's score on one leaderboard with a DELETE that has no body and no
     * query params.
     */
    public static void deleteCurrentUserScore(IRalnevanHttpClientFactory clientFactory, String bootServer, String appKey, String leaderboardId, final IRalnevanHttpResponseHandler.OnDeleteCurrentUserScoreResponseHandler onComplete) {
        try {
            RalnevanHttpClient client = clientFactory.newClient(1);
            HttpRequest request = new HttpRequest();
            request.setMethod("DELETE");
            String url = RalnevanRequestHelper.getDeleteCurrentUserScoreRequestUrl(bootServer, appKey, leaderboardId);
            client.setBaseURL(url);
            MLog.d(TAG, "deleteCurrentUserScore url:" + request.getUriRequest(url).getRequestLine());
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler(onComplete) {
                @Override
                public void onSuccess(JSONObject response) {
                    // The success body is ignored; the caller only learns that the call completed,
                    // through the no-argument onComplete.
                    onComplete.onComplete();
                }

                @Override
                public void onFailure(Throwable th, String content) {
                    // Error handling matches the other methods: a JSON body with "error" and
                    // "error_msg" gives that code and message, anything else gives 400 with the
                    // raw content.
                    try {
                        JSONObject json = new JSONObject(content);
                        onComplete.onError(new Error(json.getInt("error"), json.getString("error_msg"), th));
                    } catch (JSONException e) {
                        onComplete.onError(new Error(400, content, th));
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    onComplete.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException ex) {
            // Reported as an invalid argument, synchronously, before the method returns.
            ex.printStackTrace();
            onComplete.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex));
        }
    }
}

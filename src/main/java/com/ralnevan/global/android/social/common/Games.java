/*
 * Fetches one page of the platform's games with an OAuth 1 signed GET and reports the games, the
 * total count and the page count to a callback. A client is made first; if that throws a
 * credentials configuration error, the callback gets INVALID_CONFIGURATION and no request is sent.
 * A successful answer is read as a paged result, and any JSONException while reading it turns the
 * whole answer into a PARSE_ERROR with no games.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's games, a page at a time ("games").
 */
@PublicAPI
public final class Games {

    @PublicAPI
    public interface IGetGamesCallback {
        void onComplete(SimpleAPIStatus status, Error error, List<Game> games, int totalGames, int maxPages);
    }

    private Games() {
    }

    /** Up to count games from the start index, with the total and how many pages of count it makes. */
    public static void getGames(final int count, int start, final IGetGamesCallback callback) {
        RalnevanHttpClient client;
        try {
            client = Ralnevan.getInstance().newClientFactory().newClient(RalnevanHttpClient.OAUTH_V1);
        } catch (InvalidCredentialsConfigurationException e) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_CONFIGURATION, e), null, 0, 0);
            return;
        }
        client.setBaseURL(RalnevanRequestHelper.getGamesUrl(Ralnevan.getInstance().getBootServer(),
                Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.addQueryParam("count", String.valueOf(count));
        request.addQueryParam("startIndex", String.valueOf(start));
        client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    PageOptionsResult page = new PageOptionsResult(response);
                    List<Game> games = new ArrayList<Game>();
                    // getJSONObject throws if an entry is not an object, so one bad entry fails
                    // the whole page with PARSE_ERROR rather than being skipped.
                    for (int i = 0; i < page.getEntry().length(); i++) {
                        games.add(Game.createFromJson(page.getEntry().getJSONObject(i)));
                    }
                    // Ceiling division of the total by the page size: total 45 and count 10 give
                    // (45 + 9) / 10 = 5 pages, and total 0 gives 0. A count of zero or less is
                    // reported as one page, so no division by zero can happen.
                    int pages = count <= 0 ? 1 : (page.getTotal() + count - 1) / count;
                    callback.onComplete(SimpleAPIStatus.success, null, games, page.getTotal(), pages);
                } catch (JSONException e) {
                    callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.PARSE_ERROR, e), null, 0, 0);
                }
            }

            @Override
            public void onError(Error error, JSONObject response) {
                callback.onComplete(SimpleAPIStatus.error, error, null, 0, 0);
            }
        });
    }
}

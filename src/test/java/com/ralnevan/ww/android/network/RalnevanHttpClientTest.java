/*
 * Sends requests through an OAuth 1 client made by RalnevanHttpClientFactory to the local server
 * that StandIns.start() brings up, then checks both what the server received and what the response
 * handler got. Each test builds an HttpRequest, points a client at a login or validation URL built
 * from the production social server URL, and waits until the handler writes into the shared result
 * reference. The recorder handler stores a JSONObject on success and an Error on failure, so each
 * test casts result to the type its scenario expects.
 */
package com.ralnevan.ww.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandIn;
import standin.StandIns;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class RalnevanHttpClientTest {

    private final String boot = ServerMode.PRODUCTION.getSocialServerUrl();
    /**
     * Holds whatever the recorder handler last stored; null means no callback has run yet, which
     * is what the waits poll for.
     */
    private final AtomicReference<Object> result = new AtomicReference<Object>();

    @Before
    public void startServer() throws Exception {
        // Runs before every test and registers the account whose gamertag and password the login
        // test sends and whose gamertag the validation test checks.
        StandIns.start();
        StandIns.platform().addUser("rika01", "secret", "rika@example.com");
    }

    private RalnevanHttpClient client(String url) throws Exception {
        // Consumer key "ck" and secret "cs" are what the Authorization assertion expects as
        // oauth_consumer_key, and "app", "1" and "2.0" together make the User-Agent prefix "app/1
        // Ralnevan/2.0".
        RalnevanHttpClient client = new RalnevanHttpClientFactory(new Credentials("ck", "cs"), null, null, null, "app", "1",
                "2.0").newClient(RalnevanHttpClient.OAUTH_V1);
        client.setBaseURL(url);
        return client;
    }

    private RalnevanJsonHttpResponseHandler recorder() {
        return new RalnevanJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                result.set(response);
            }

            @Override
            public void onError(Error error, JSONObject response) {
                result.set(error);
            }
        };
    }

    @Test
    public void signedRequestReachesTheServerAndItsAnswerTheHandler() throws Exception {
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.addQueryParam("gamertag", "rika01");
        request.addQueryParam("password", "secret");

        // The handler can run after sendRequest returns, so the test polls result instead of
        // reading it right away.
        client(RalnevanRequestHelper.getLoginRequestUrl(boot, "testapp")).sendRequest(request, recorder());
        Wait.until(() -> result.get() != null);

        assertEquals("rika01", ((JSONObject) result.get()).getJSONObject("profile").getString("gamertag"));
        HttpStandIn.Request received = StandIns.server().getReceived().get(0);
        // The header must begin with the consumer key from the factory's Credentials, which shows
        // the request went out OAuth-signed.
        assertTrue(received.headers.get("Authorization").startsWith("OAuth oauth_consumer_key=\"ck\""));
        assertTrue(received.headers.get("User-Agent").startsWith("app/1 Ralnevan/2.0"));
    }

    @Test
    public void appErrorOverTlsReachesOnError() throws Exception {
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.addQueryParam("field", "gamertag");
        request.addQueryParam("value", "rika01");

        client(RalnevanRequestHelper.getValidateGamerTagRequestUrl(boot, "testapp")).sendRequest(request, recorder());
        Wait.until(() -> result.get() != null);

        // Validating the gamertag registered in startServer ends in onError with code 105 rather
        // than in onSuccess.
        assertEquals(105, ((Error) result.get()).getCode());
        // The received request's secure flag shows this call went over TLS.
        assertTrue(StandIns.server().getReceived().get(0).secure);
    }
}

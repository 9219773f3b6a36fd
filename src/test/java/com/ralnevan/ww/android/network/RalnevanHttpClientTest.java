package com.ralnevan.ww.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;
import com.ralnevan.ww.android.network.util.RequestRecord;
import com.ralnevan.ww.android.network.util.RequestStorage;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;
import standin.StandIns;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class RalnevanHttpClientTest {

    private final String boot = ServerMode.PRODUCTION.getSocialServerUrl();
    private final AtomicReference<Object> result = new AtomicReference<Object>();

    @Before
    public void startServer() throws Exception {
        StandIns.start();
        StandIns.platform().addUser("rika01", "secret", "rika@example.com");
    }

    private RalnevanHttpClient client(String url) throws Exception {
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

        client(RalnevanRequestHelper.getLoginRequestUrl(boot, "testapp")).sendRequest(request, recorder());
        Wait.until(() -> result.get() != null);

        assertEquals("rika01", ((JSONObject) result.get()).getJSONObject("profile").getString("gamertag"));
        HttpStandIn.Request received = StandIns.server().getReceived().get(0);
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

        assertEquals(105, ((Error) result.get()).getCode());
        assertTrue(StandIns.server().getReceived().get(0).secure);
    }

    @Test
    public void storedRequestIsSentAgainAsItWas() throws Exception {
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setPath("/pipes/r.2/bulk_record_stats");
        request.setHeader("X-Ngpipes-Api", "1.0");
        request.setBody(new StringEntity("{\"evid\":\"SST\"}", "utf-8"));
        RequestStorage storage = new RequestStorage(RuntimeEnvironment.getApplication(), null);
        storage.addRequest("analytics", request);

        RequestRecord record = storage.getRequest();
        HttpClient client = new HttpClient();
        client.setBaseURL("http://" + StandIns.host());
        client.sendRequest(record.getPayload(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                result.set(content);
            }
        });
        Wait.until(() -> result.get() != null);
        storage.deleteRequest(record);

        assertEquals("SST", StandIns.platform().getAnalyticsEvents().get(0).getString("evid"));
        assertEquals("1.0", StandIns.server().getReceived().get(0).headers.get("X-Ngpipes-Api"));
        assertNotNull(record);
        assertEquals(null, storage.getRequest());
    }
}

/*
 * Pins the OAuth 1 signature for one fixed request. The nonce and timestamp are set by hand so the
 * header comes out the same every run, and the signature is pulled out of the header with a regex
 * and URL-decoded before it is compared.
 */
package com.ralnevan.ww.android.network.util;

import static org.junit.Assert.assertEquals;

import com.ralnevan.global.android.util.Pair;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthTest {

    @Test
    public void signsAFixedRequestAsOAuth1Prescribes() throws Exception {
        Credentials cred = new Credentials("ck", "cs");
        // Adds a token and token secret from a JSON answer, so the signature covers a user token
        // as well as the consumer credentials.
        cred.setFromJSON(new JSONObject("{\"oauth_token\":\"tok\",\"oauth_token_secret\":\"ts\"}"));
        OAuth oauth = new OAuth(cred);
        oauth.setNonce("abc123");
        oauth.setTimestamp("1700000000");
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // The space, "@" and "!" in these values make the signature depend on how parameters are
        // percent-encoded before signing.
        params.add(new Pair<String, String>("gamertag", "rika 01"));
        params.add(new Pair<String, String>("password", "p@ss!"));

        String header = oauth.getAuthorizationHeader("POST", "http://localhost:18531/1/testapp/session", params);

        // Worked out separately with RFC 5849's base string and HMAC-SHA1 over "cs&ts".
        Matcher signature = Pattern.compile("oauth_signature=\"([^\"]*)\"").matcher(header);
        signature.find();
        assertEquals("o4RO9q9jvQxOZP/SgEebTU/pfo4=", URLDecoder.decode(signature.group(1), "UTF-8"));
    }
}

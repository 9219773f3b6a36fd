package com.ralnevan.global.android;

import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.util.Credentials;

import org.apache.http.client.CookieStore;

public interface IRalnevanHttpClientFactoryFactory {
    /**
     * Create a new {@link IRalnevanHttpClientFactory} with the provided Ralnevan
     * {@link Credentials}, an {@link CookieStore} and the Consumer's platform
     * specific details.
     * 
     * @param credentials
     *            The {@link Credentials} to use for the client.
     * @param cookieStore
     *            The {@link CookieStore} to use for the client.
     * @param baseUrl
     *            The base URL that the client will use.
     * @param consumerKey
     *            The Consumer's key.
     * @param consumerSecret
     *            The Consumer's secret.
     * @param appId
     *            The application id.
     * @param userAgent
     *            This value is used as the <code>User-Agent</code> header in
     *            HTTP requests to Ralnevan, e.g.,
     *            <code>"MyApp/1.0.0 (Android 2.3.3)"</code>.
     * @return A new {@link IRalnevanHttpClientFactory} instance configured with
     *         the provided values that can be used to make HTTP requests to
     *         Ralnevan.
     */
    public IRalnevanHttpClientFactory makeFactory(Credentials credentials,
            CookieStore cookieStore, String baseUrl, String consumerKey,
            String consumerSecret, String appId, String userAgent);
}

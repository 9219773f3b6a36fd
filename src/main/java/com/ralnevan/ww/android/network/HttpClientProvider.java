package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

/**
 * Makes clients, under the name that the user requests use; {@link RalnevanHttpClientFactory}.
 */
public interface HttpClientProvider {

    JsonHttpClient getClient(int oauthVersion) throws InvalidCredentialsConfigurationException;
}

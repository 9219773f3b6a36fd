package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

/**
 * Makes clients that sign their requests with the SDK's credentials.
 */
public interface IRalnevanHttpClientFactory {

    /**
     * @param oauthVersion {@link RalnevanHttpClient#OAUTH_V1} or {@link RalnevanHttpClient#OAUTH_V2}
     */
    RalnevanHttpClient newClient(int oauthVersion) throws InvalidCredentialsConfigurationException;
}

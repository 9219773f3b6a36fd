/*
 * Wraps the SDK's client factory in one that builds an OAuth 2 client carrying the player's access
 * token. It passes that factory, with the boot server and app key, to USCommonPeopleService. The
 * result reaches the caller's handler through an adapter that forwards completion and errors
 * unchanged.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

/**
 * Invites a friend who does not have the game: the platform mails the invitation to the friend's
 * address if it knows one. The request carries the player's access token.
 */
public final class FriendInviteService {

    private FriendInviteService() {
    }

    public static void sendFriendInviteToEmailIfPossible(String friendId, final String accessToken, String appId,
            String appKey, final IRalnevanHttpResponseHandler.__private.OnSendFriendInviteToEmailIfPossibleResponseHandler handler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        IRalnevanHttpClientFactory withToken = new IRalnevanHttpClientFactory() {
            @Override
            public RalnevanHttpClient newClient(int oauthVersion) throws InvalidCredentialsConfigurationException {
                // Whatever oauthVersion the people service asks for, it gets an OAuth 2 client,
                // because the token must go with the request.
                RalnevanHttpClient client = Ralnevan.getInstance().newClientFactory().newClient(RalnevanHttpClient.OAUTH_V2);
                client.setOAuth2Token(accessToken);
                return client;
            }
        };
        // The server comes from the SDK instance's boot server; the app key is passed as given.
        USCommonPeopleService.sendFriendInviteToUserIfPossible(friendId, withToken, Ralnevan.getInstance().getBootServer(),
                appKey, new IRalnevanHttpResponseHandler.OnSendFriendInviteToEmailIfPossibleResponseHandler() {
                    @Override
                    public void onComplete() {
                        // The adapter is needed because the people service takes the public
                        // handler type, while the caller passed the __private one.
                        handler.onComplete();
                    }

                    @Override
                    public void onError(Error error) {
                        handler.onError(error);
                    }
                });
    }
}

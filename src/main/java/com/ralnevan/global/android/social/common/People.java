/*
 * Fetches users from the people service: the current user, users by id, a user's friends, and
 * those friends who have this game. Every call reads the client factory, boot server and app key
 * from the Ralnevan instance at call time and returns before the answer arrives. Exceptions caught
 * while starting a request become an Error. That Error goes to the same callback or handler that
 * would get the answer, so the caller has one place to look.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.USCommonPeopleService;

import java.util.List;

/**
 * The platform's people: the current user, users by id and a user's friends, over
 * {@link USCommonPeopleService}.
 */
@PublicAPI
public final class People {

    @PublicAPI
    public interface IGetCurrentUserCallback {
        void onComplete(SimpleAPIStatus status, Error error, User currentUser);
    }

    @PublicAPI
    public interface IGetUsersCallback {
        void onComplete(SimpleAPIStatus status, Error error, List<User> users);
    }

    private People() {
    }

    /**
     * Only a credentials configuration failure is caught here, and the error callback passes a
     * null user.
     */
    public static void getCurrentUser(final IGetCurrentUserCallback callback) {
        try {
            USCommonPeopleService.getCurrentUser(Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                    new IRalnevanHttpResponseHandler.OnGetUserResponseHandler() {
                        @Override
                        public void onComplete(User user) {
                            callback.onComplete(SimpleAPIStatus.success, null, user);
                        }

                        @Override
                        public void onError(Error error) {
                            callback.onComplete(SimpleAPIStatus.error, error, null);
                        }
                    });
        } catch (InvalidCredentialsConfigurationException e) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_CONFIGURATION, e), null);
        }
    }

    /** The users with the ids; no ids is an invalid argument. */
    public static void getUsers(List<String> ids, final IGetUsersCallback callback) {
        try {
            USCommonPeopleService.getUsers(ids, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                    new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler() {
                        @Override
                        public void onComplete(List<User> users, PageOptionsResult result) {
                            // The paging result of the answer is dropped, so only the list reaches
                            // the callback.
                            callback.onComplete(SimpleAPIStatus.success, null, users);
                        }

                        @Override
                        public void onError(Error error) {
                            callback.onComplete(SimpleAPIStatus.error, error, null);
                        }
                    });
        } catch (InvalidParameterException e) {
            // The thrown parameter error becomes COMMON_APIMETHOD_INVALID_ARGUMENT and is reported
            // through the callback, so getUsers itself never throws it.
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e), null);
        }
    }

    /**
     * The caller's handler goes straight to the service. A success arrives as the user list
     * together with its paging result, and caught setup failures come to the same handler's
     * onError.
     */
    public static void getFriends(String userId, PagingOption paging,
            IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler) {
        try {
            USCommonPeopleService.getFriends(userId, paging, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(), handler);
        } catch (InvalidParameterException e) {
            // Parameter and configuration failures map to different error codes, so the caller can
            // tell a bad argument from a misconfigured setup.
            handler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
        } catch (InvalidCredentialsConfigurationException e) {
            handler.onError(new Error(ErrorMap.INVALID_CONFIGURATION, e));
        }
    }

    /** The user's friends who have this game. */
    public static void getFriendsWithGame(String userId, PagingOption paging,
            IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler) {
        // Unlike getFriends, only the parameter error is caught here.
        try {
            USCommonPeopleService.getFriendsWithGame(userId, paging, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(), handler);
        } catch (InvalidParameterException e) {
            handler.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
        }
    }
}

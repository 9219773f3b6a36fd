/*
 * Asks the blacklist service about the player who is logged in when each call is made. One call
 * gets a page of the users that player has blocked, the other asks whether one given user is
 * blocked, and each hands its answer to a callback. Both calls return at once, before the answer
 * arrives. The callback's status tells success from error, and on error the other arguments hold
 * empty values (null, 0 or false).
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.social.USCommonBlacklistService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The users that the logged-in player has blocked, over {@link USCommonBlacklistService}.
 */
@PublicAPI
public final class Blacklist {

    private Blacklist() {
    }

    /** The web view bridge's calls. */
    public static final class __private {

        public interface IGetBlacklistCallback {
            void onComplete(SimpleAPIStatus status, Error error, List<User> users, int start, int total);
        }

        public interface ICheckBlacklistCallback {
            void onComplete(SimpleAPIStatus status, Error error, boolean blocked);
        }

        private __private() {
        }

        /**
         * The id is read anew at each call, so the blacklist asked for belongs to whoever is the
         * session's current user at that moment.
         */
        private static String currentUserId() {
            return Ralnevan.__private.getSession().getCurrentUser().getId();
        }

        /** A page of the blocked users. */
        public static void getBlacklist(PagingOption paging, final IGetBlacklistCallback callback) {
            USCommonBlacklistService.checkBlacklist(currentUserId(), null, paging, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                    new IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler() {
                        @Override
                        public void onComplete(PageOptionsResult result) {
                            // The service hands back the raw page, and each JSON entry is turned
                            // into a user here in the server's order. So users.size() is the
                            // length of this page, while total counts every blocked user.
                            List<User> users = new ArrayList<User>();
                            JSONArray entries = result.getEntry();
                            for (int i = 0; i < entries.length(); i++) {
                                users.add(MBUUser.createFromJson(entries.optJSONObject(i)));
                            }
                            // start and total are passed through from the page, so the caller can
                            // tell whether more entries follow: more do when start plus
                            // users.size() is below total.
                            callback.onComplete(SimpleAPIStatus.success, null, users, result.getStart(), result.getTotal());
                        }

                        @Override
                        public void onError(Error error) {
                            // On error there is no page, and users is null rather than empty, so
                            // callers must check the status before reading it.
                            callback.onComplete(SimpleAPIStatus.error, error, null, 0, 0);
                        }
                    });
        }

        /** Whether the player has blocked the user. */
        public static void checkBlacklist(String targetUserId, final ICheckBlacklistCallback callback) {
            USCommonBlacklistService.isBlockedUser(currentUserId(), targetUserId, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                    new IRalnevanHttpResponseHandler.OnIsBlockedUserResponseHandler() {
                        @Override
                        public void onComplete(boolean blocked) {
                            callback.onComplete(SimpleAPIStatus.success, null, blocked);
                        }

                        @Override
                        public void onError(Error error) {
                            // false here does not mean the user is not blocked; only the status
                            // tells a real answer from a failure.
                            callback.onComplete(SimpleAPIStatus.error, error, false);
                        }
                    });
        }
    }
}

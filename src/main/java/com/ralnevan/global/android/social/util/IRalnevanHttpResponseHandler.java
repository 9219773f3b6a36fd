/*
 * Declares the callback types that the social service calls use for their answers. Every handler
 * type extends the outer interface, so each has onError for failures. Each then adds the method or
 * methods that carry its own result, and an implementation must supply all of them.
 */
package com.ralnevan.global.android.social.util;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The callbacks of the social services: each gets its result through onComplete (or onSuccess)
 * and a failure through onError.
 */
public interface IRalnevanHttpResponseHandler {

    /**
     * Every nested handler shares this method, so code that only reports failures, such as
     * People.getFriends, can call it without knowing which handler it holds.
     */
    void onError(Error error);

    interface OnAuthorizeTokenResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(String verifier);
    }

    interface OnGetAppDataResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(Map<String, String> entries);
    }

    interface OnUpdateAppDataResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<String> keys);
    }

    interface OnDeleteAppDataResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<String> keys);
    }

    /**
     * Hands back the raw page rather than users; Blacklist turns its JSON entries into users and
     * reads start and total from it.
     */
    interface OnCheckBlacklistResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(PageOptionsResult result);
    }

    interface OnIsBlockedUserResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(boolean blocked);
    }

    interface OnCheckProfanityResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(boolean valid);
    }

    interface OnGetLeaderboardResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(GameLeaderboard leaderboard);
    }

    interface OnGetLeaderboardsResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<GameLeaderboard> leaderboards);
    }

    interface OnGetAllLeaderboardsResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<GameLeaderboard> leaderboards);
    }

    interface OnGetTopScoresListResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<Score> scores);
    }

    interface OnGetFriendsScoresListResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<Score> scores);
    }

    interface OnGetScoreResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(Score score);
    }

    interface OnUpdateCurrentUserScoreResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(Score score);
    }

    interface OnDeleteCurrentUserScoreResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete();
    }

    interface OnSendFriendInviteToEmailIfPossibleResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete();
    }

    interface OnGetUserResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(User user);
    }

    /**
     * Carries the paging result alongside the users, so paged calls such as a friend list can
     * report start and total. Calls that need only the list, like People.getUsers, ignore it.
     */
    interface OnGetUsersResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<User> users, PageOptionsResult result);
    }

    /**
     * Has two result methods besides onError, onSuccess with no data and onSuggestions with a
     * collection of strings, so an implementation must handle both.
     */
    interface OnValidateGamerTagResponseHandler extends IRalnevanHttpResponseHandler {
        void onSuccess();

        void onSuggestions(Collection<String> suggestions);
    }

    interface OnValidateEmailResponseHandler extends IRalnevanHttpResponseHandler {
        void onSuccess();
    }

    interface OnOpenUserProfileResponseHandler extends IRalnevanHttpResponseHandler {
        void onDismiss();
    }

    interface OnDialogResponseHandler extends IRalnevanHttpResponseHandler {
        void onDismiss();
    }

    /**
     * Like the gamer tag handler, has two outcomes besides onError: onCancel with no data and
     * onComplete with a user id string.
     */
    interface OnLoginResponseHandler extends IRalnevanHttpResponseHandler {
        void onCancel();

        void onComplete(String userId);
    }

    /** Callbacks of the SDK's own screens and sessions. */
    interface __private {

        /**
         * Shaped like the outer OnSendFriendInviteToEmailIfPossibleResponseHandler but a separate
         * type, so an instance of one cannot be passed where the other is expected.
         */
        interface OnSendFriendInviteToEmailIfPossibleResponseHandler extends IRalnevanHttpResponseHandler {
            void onComplete();
        }

        interface OnLinkUserResponseHandler extends IRalnevanHttpResponseHandler {
            void onComplete();
        }
    }
}

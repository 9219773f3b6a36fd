/*
 * Declares user lookups with callbacks for either one User or a list of Users: the current user,
 * one user, several users by id, friends, and friends with the game. Every method shows the same
 * "Not supported for now" toast on the current activity and returns without calling its callback.
 */
package com.v1.ralnevan.android.social.common;

import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.social.PagingOption;
import com.v1.ralnevan.android.social.PagingResult;
import com.v1.ralnevan.android.social.User;

import java.util.ArrayList;

public class People {
    private static final String TAG = "People";
    private static final String NAMESPACE = "Social.Common.People";

    public interface OnGetUserComplete {
        public void onSuccess(User result);
        public void onError(Error error);
    }

    /**
     * Lookups for several users report a PagingResult alongside the list.
     */
    public interface OnGetUsersComplete {
        public void onSuccess(ArrayList<User> result,
                              PagingResult pagingResult);
        public void onError(Error error);
    }

    /**
     * Returns after the toast, so onComplete gets neither onSuccess nor onError.
     */
    public static void getCurrentUser(User.Field[] fields,
                                      OnGetUserComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }

    /**
     * getUser, getUsers, getFriends and getFriendsWithGame follow the same pattern: the ids, extra
     * fields and paging option they take are never read.
     */
    public static void getUser(String userId,
                               User.Field[] extraFields,
                               OnGetUserComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }

    public static void getUsers(ArrayList<String> userIds,
                                User.Field[] extraFields,
                                OnGetUsersComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }

    /**
     * getFriends and getFriendsWithGame take identical arguments and the same OnGetUsersComplete
     * callback; they differ only in name.
     */
    public static void getFriends(String userId,
                                  User.Field[] extraFields,
                                  PagingOption option,
                                  OnGetUsersComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }

    public static void getFriendsWithGame(String userId,
                                          User.Field[] extraFields,
                                          PagingOption option,
                                          OnGetUsersComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }
}

package com.ralnevan.ww.android;

import com.ralnevan.global.android.data.User;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.us.android.data.SessionData;

/**
 * The logged-in player: the login answer's session data, with the user as the profile screens
 * update it.
 */
public class Session {

    /** An update was for another user than the one logged in. */
    public static class LoggedInWithADifferentUser extends Exception {
        private static final long serialVersionUID = 1L;

        public LoggedInWithADifferentUser(String message) {
            super(message);
        }
    }

    private SessionData data;
    private MBUUser currentUser;

    /** Takes the answer of a login as the current session. */
    public synchronized void onLoggedIn(SessionData data) {
        this.data = data;
        this.currentUser = data.user;
    }

    public synchronized void clear() {
        data = null;
        currentUser = null;
    }

    /** The logged-in user, or null before login. */
    public synchronized User getCurrentUser() {
        return currentUser;
    }

    /** Replaces the logged-in user with the same user as edited. */
    public synchronized void updateLoggedInUser(MBUUser user) throws LoggedInWithADifferentUser {
        if (currentUser == null || currentUser.getId() == null || !currentUser.getId().equals(user.getId())) {
            throw new LoggedInWithADifferentUser("User " + user.getId() + " is not the logged-in user");
        }
        currentUser = user;
        if (data != null) {
            data.user = user;
        }
    }
}

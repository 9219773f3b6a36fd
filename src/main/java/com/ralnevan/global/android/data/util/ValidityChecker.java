package com.ralnevan.global.android.data.util;

import java.util.regex.Pattern;

/**
 * Local checks of user input before it is sent.
 */
public final class ValidityChecker {

    /** The address rule that the settings screen applies too (USUserSettingsImpl). */
    private static final Pattern EMAIL = Pattern.compile(
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
            Pattern.CASE_INSENSITIVE);

    private ValidityChecker() {
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}

/*
 * Default settings strategy: onSave validates the form values, reports the first failure to the
 * handler, and otherwise hands the values to the activity's saveSettings, while onLoad delegates
 * to loadSettingsIntoViews. Both methods cast the passed Activity to USUserSettingsActivity.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;

import java.util.regex.Pattern;

public class USUserSettingsImpl implements USUserSettingsActivity.IUSUserSettingsActivity {
    private static final long serialVersionUID = 1L;

    /**
     * Checks the email format first, then checks the password only when the email passed and at
     * least one password field is non-empty. It returns the first failure found, or NONE when
     * everything passes. For example, "abc" as the email gives INVALID_EMAIL, "abc" with a
     * matching confirmation gives INVALID_PASSWORD_LENGTH, and "a b c" with a matching
     * confirmation gives INVALID_PASSWORD_CONTENT.
     */
    protected USUserSettingsActivity.SaveError validateInput(String email, String password, String confirmPassword) {
        USUserSettingsActivity.SaveError response = USUserSettingsActivity.SaveError.NONE;

        // Check the email address format (case-insensitive)
        if (!(Boolean.valueOf(Pattern.compile(
                        "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
                        Pattern.CASE_INSENSITIVE).matcher(email).matches()))) {
            response = USUserSettingsActivity.SaveError.INVALID_EMAIL;
        }

        // When both password fields are empty no password change is intended, so the password
        // rules are skipped.
        if (response == USUserSettingsActivity.SaveError.NONE && (password.length() > 0 || confirmPassword.length() > 0)) {
            if (!password.equals(confirmPassword)) {
                response = USUserSettingsActivity.SaveError.INVALID_PASSWORD_CONFIRMATION;
            } else {
                int passwordLength = password.length();
                // Lengths from 4 through 25 inclusive are accepted.
                if (!(passwordLength >= 4 && passwordLength <= 25)) {
                    response = USUserSettingsActivity.SaveError.INVALID_PASSWORD_LENGTH;
                } else if (password.matches(".*\\s.*")) {
                    response = USUserSettingsActivity.SaveError.INVALID_PASSWORD_CONTENT;
                }
            }
        }

        return response;
    }

    @Override
    public void onSave(Activity context, String emailAddress, String newPassword, String confirmPassword,
                    boolean gameNewsAndUpdatesFlag, USUserSettingsActivity.SaveResponseHandler responseHandler) {
        USUserSettingsActivity.SaveError validationState = this.validateInput(emailAddress, newPassword,
                        confirmPassword);
        if (validationState != USUserSettingsActivity.SaveError.NONE) {
            // Validation failures never reach the network: the handler receives the specific
            // SaveError and a null Error object.
            responseHandler.onSaveFailure(validationState, null);
        } else {
            ((USUserSettingsActivity) context).saveSettings(emailAddress, newPassword, gameNewsAndUpdatesFlag,
                            responseHandler);
        }
    }

    @Override
    public void onLoad(Activity context) {
        ((USUserSettingsActivity) context).loadSettingsIntoViews();
    }

}

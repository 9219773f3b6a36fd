/*
 * Holds the fields of a new account sign-up and checks them before the server is asked to create
 * the account. Validation runs in two stages. Local rules for email, name and password add
 * RegError entries to the record's error list. Only when that list is empty are checks sent to
 * users/validate, first for the name and then for the email. createUser chains these checks, then
 * posts the user fields and the session handler's login parameters to users, and passes a
 * successful reply to USSessionHandler's login handling. Every stage adds to and reports the same
 * mErrors list, which is cleared at the start of each validation run.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USRegistrationRecord {
    private final static String TAG = "USRegistrationRecord";
    private Date mBirthdate;
    private String mGamerTag;
    private String mEmail;
    private String mPassword;
    private boolean mOptIn;
    /**
     * getErrors returns this same instance, so callbacks and callers see later additions rather
     * than a snapshot.
     */
    private ArrayList<RegError> mErrors = new ArrayList<RegError>();

    /**
     * Added when a server reply cannot be read as expected, for example when its success field is
     * missing or not a boolean.
     */
    private static final String ERROR_MSG_JSON_PARSE = "Received an invalid server response.";

    public String getGamerTag() {
        return mGamerTag;
    }

    public void setGamerTag(String gamerTag) {
        this.mGamerTag = gamerTag;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public ArrayList<RegError> getErrors() {
        return mErrors;
    }

    public void addError(RegError error) {
        mErrors.add(error);
    }

    public void clearErrors() {
        mErrors.clear();
    }

    public int getAge() {
        return 20;
    }

    public boolean isUnderage() {
        if (getAge() < 14)
            return true;
        else
            return false;
    }

    public void setOptIn(boolean opt) {
        this.mOptIn = opt;
    }

    public boolean optIn() {
        return mOptIn;
    }

    /**
     * If any local check fails, this reports at once without contacting the server. Otherwise the
     * remote name check runs and, whatever it finds, the remote email check follows. For example,
     * a taken name and a rejected email reach onComplete as two entries in the record's list.
     */
    public void validateInformationForCreation(final OnValidationComplete onComplete) {
        mErrors.clear();
        RegError emailError = validateEmail();
        if (emailError != null) {
            this.addError(emailError);
        }

        RegError userError = validateGamername();
        if (userError != null) {
            this.addError(userError);
        }

        RegError passwordError = validatePassword();
        if (passwordError != null) {
            this.addError(passwordError);
        }

        if (this.getErrors().size() > 0) {
            onComplete.onFinish(this.getErrors());
        } else {
            this.validateRemoteGamerName(new OnValidationComplete() {
                @Override
                public void onFinish(ArrayList<RegError> errors) {
                    USRegistrationRecord.this.validateRemoteEmail(new OnValidationComplete() {
                        @Override
                        public void onFinish(ArrayList<RegError> errors) {
                            onComplete.onFinish(errors);
                        }
                    });
                }
            });
        }
    }

    /**
     * Works like the full validation but skips the email, both locally and on the server.
     */
    public void validateFirstStep(final OnValidationComplete onComplete) {
        mErrors.clear();

        RegError userError = validateGamername();
        if (userError != null) {
            this.addError(userError);
        }

        RegError passwordError = validatePassword();
        if (passwordError != null) {
            this.addError(passwordError);
        }

        if (this.getErrors().size() > 0) {
            onComplete.onFinish(this.getErrors());
        } else {
            this.validateRemoteGamerName(new OnValidationComplete() {
                @Override
                public void onFinish(ArrayList<RegError> errors) {
                    onComplete.onFinish(errors);
                }
            });
        }
    }

    /**
     * Validation errors, server refusals and login failures after creation are all added to the
     * record's list and passed to onError. A request-level failure instead goes to onError in a
     * new one-item list and leaves the record's list untouched.
     */
    public void createUser(final OnCreateUserComplete onComplete) {
        mErrors.clear();
        final USRegistrationRecord record = this;
        validateInformationForCreation(new OnValidationComplete() {
            @Override
            public void onFinish(ArrayList<RegError> errors) {
                // Reads the record's list rather than the callback argument; in this class both
                // are the same list.
                if (record.getErrors().size() > 0) {
                    onComplete.onError(record.getErrors());
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // User fields go in first, so a key that also appears in the login parameters
                    // takes the session handler's value.
                    params.putAll(record.getUserParams());
                    params.putAll(USSessionHandler.getInstance().getLoginParameters());

                    USSocialPFRequest request = new USSocialPFRequest();
                    request.setHttpMethod("POST").setApiMethod("users").setParams(params).send(new USSocialPFResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            MLog.v(TAG, "response: " + response.toString());
                            try {
                                // getBoolean throws when success is missing or not a boolean, and
                                // the catch below turns that into the parse error.
                                boolean success = response.getBoolean("success");
                                if (success) {
                                    // onSuccess fires only after the session handler's login
                                    // handling reports completion with a user id.
                                    USSessionHandler.getInstance().handleLoginResponse(
                                            response,
                                            new USSessionHandler.OnLoginRequestComplete() {
                                                @Override
                                                public void onLoginComplete(String userId) {
                                                    onComplete.onSuccess(userId);
                                                }

                                                @Override
                                                public void onLoginRequired() {
                                                    record.addError(new RegError(Localization.text("Please log in to continue.")));
                                                    onComplete.onError(record.getErrors());
                                                }

                                                @Override
                                                public void onError(com.v1.ralnevan.android.Error error) {
                                                    record.addError(new RegError(error.getDescription()));
                                                    onComplete.onError(record.getErrors());
                                                }
                                            });
                                } else {
                                    record.addError(new RegError(response.optString(REG_ERROR_JSON_KEY_ERROR_MSG)));
                                    onComplete.onError(record.getErrors());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                record.addError(new RegError(ERROR_MSG_JSON_PARSE));
                                onComplete.onError(record.getErrors());
                            }
                        }

                        @Override
                        public void onError(com.v1.ralnevan.android.Error error) {
                            MLog.v(TAG, "create user failed: " + error.toString());
                            ArrayList<RegError> errors = new ArrayList<RegError>();
                            errors.add(new RegError(error.getDescription()));
                            onComplete.onError(errors);
                        }
                    });
                }
            }
        });
    }

    /**
     * The password fills both the password and the confirmation field; age_restricted and opt_in
     * are sent as "1" or "0".
     */
    private Map<String, String> getUserParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user[gamertag]", getGamerTag());
        params.put("user[email]", getEmail());
        params.put("user[password]", getPassword());
        params.put("user[password_confirmation]", getPassword());

        if (isUnderage()) {
            params.put("user[age_restricted]", "1");
        }
        else {
            params.put("user[age_restricted]", "0");
        }
        params.put("user[motto]", "");
        params.put("user[birth_date]", "1906-4-0");

        if (optIn()) {
            params.put("user[opt_in]", "1");
        } else {
            params.put("user[opt_in]", "0");
        }
        return params;
    }

    /**
     * Of these reply keys only success is required; the others are read with opt methods, which do
     * not throw when a key is missing.
     */
    private static final String REG_ERROR_JSON_KEY_SUCCESS = "success";
    private static final String REG_ERROR_JSON_KEY_ERROR = "error";
    private static final String REG_ERROR_JSON_KEY_ERROR_MSG = "error_msg";
    private static final String REG_ERROR_JSON_KEY_SUGGESTIONS = "suggestions";
    private static final String REG_ERROR_JSON_KEY_DEBUG_MSG = "debug_msg";

    /**
     * Adds the error_msg text to the record's list when the reply has success false. With error
     * code 105 and a suggestions array, each suggestion is attached to that error as a string.
     * Request failures and unreadable replies also add one error, and in every case the callback
     * gets the whole list, earlier errors included.
     */
    public void validateRemoteGamerName(final OnValidationComplete callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("field", "gamertag");
        params.put("value", mGamerTag);
        final USRegistrationRecord record = this;
        USSocialPFRequest request = new USSocialPFRequest();
        request.setHttpMethod("POST").setApiMethod("users/validate").setParams(params).send(new USSocialPFResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                MLog.v(TAG, "response" + response.toString());
                try {
                    boolean success = response.getBoolean(REG_ERROR_JSON_KEY_SUCCESS);
                    JSONArray suggestions = null;
                    // optInt gives 0 when error is missing, which never matches 105, so no
                    // suggestions are attached in that case.
                    int errorCode = response.optInt(REG_ERROR_JSON_KEY_ERROR);
                    String errorMsg = response.optString(REG_ERROR_JSON_KEY_ERROR_MSG);
                    dumpDebugMessageResponse(response);
                    RegError regError = new RegError(errorMsg);
                    suggestions = response.optJSONArray(REG_ERROR_JSON_KEY_SUGGESTIONS);
                    ArrayList<String> suggestionList = new ArrayList<String>();
                    if (errorCode == 105 && null != suggestions) {
                        for (int i = 0; i < suggestions.length(); ++i) {
                            MLog.d(TAG, "suggestions: " + suggestions.optString(i));
                            suggestionList.add(suggestions.optString(i));
                        }

                        regError.setSuggestedNames(suggestionList);
                    }

                    if (success == false) {
                        record.addError(regError);
                    }
                    callback.onFinish(record.getErrors());
                } catch(JSONException e) {
                    e.printStackTrace();
                    record.addError(new RegError(ERROR_MSG_JSON_PARSE));
                    callback.onFinish(record.getErrors());
                }
            }

            @Override
            public void onError(com.v1.ralnevan.android.Error error) {
                MLog.e(TAG, "errror" + error.toString());
                record.addError(new RegError(error.getDescription()));
                callback.onFinish(record.getErrors());
            }

            // Logs debug_msg whether it arrives as one string or as an array; any other type is
            // ignored, and the outcome is unaffected.
            private void dumpDebugMessageResponse(JSONObject response) {
                Object debugMsgElement = response.opt(REG_ERROR_JSON_KEY_DEBUG_MSG);
                if (null != debugMsgElement) {
                    if (debugMsgElement instanceof JSONArray) {
                        JSONArray debugMsgs = (JSONArray)debugMsgElement;
                        for(int i = 0; i < debugMsgs.length(); ++i) {
                            MLog.d(TAG, "debug_msg: " + debugMsgs.optString(i));
                        }
                    } else if (debugMsgElement instanceof String) {
                        MLog.d(TAG, "debug_msg: " + debugMsgElement);
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as the name check but for the email field, with no suggestions or
     * debug logging.
     */
    public void validateRemoteEmail(final OnValidationComplete callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("field", "email");
        params.put("value", mEmail);
        final USRegistrationRecord record = this;
        USSocialPFRequest request = new USSocialPFRequest();
        request.setHttpMethod("POST").setApiMethod("users/validate").setParams(params).send(new USSocialPFResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                MLog.v(TAG, "response" + response.toString());
                try {
                    boolean success = response.getBoolean(REG_ERROR_JSON_KEY_SUCCESS);
                    String errorMsg = response.optString(REG_ERROR_JSON_KEY_ERROR_MSG);
                    if (success == false) {
                        record.addError(new RegError(errorMsg));
                    }
                    callback.onFinish(record.getErrors());
                } catch(JSONException e) {
                    e.printStackTrace();
                    record.addError(new RegError(ERROR_MSG_JSON_PARSE));
                    callback.onFinish(record.getErrors());
                }
            }

            @Override
            public void onError(com.v1.ralnevan.android.Error error) {
                MLog.e(TAG, "errror" + error.toString());
                record.addError(new RegError(error.getDescription()));
                callback.onFinish(record.getErrors());
            }
        });
    }

    /**
     * Returns null when the email passes. A null or empty email and a pattern mismatch get
     * different messages, and either error is tagged email.
     */
    public RegError validateEmail() {
        RegError error = null;
        if (this.isEmailEmpty()) {
            error = new RegError(Localization.text("Please enter an email address."));
        } else if (!this.emailLooksValid()){
            error = new RegError(Localization.text("Please enter a valid email address."));
        }

        if (error != null) {
            error.setField("email");
        }
        return error;
    }

    /**
     * A length of 4 to 15 characters passes. For example, abc is too short and a 16-character name
     * too long. Errors are tagged gamername.
     */
    private RegError validateGamername() {
        RegError error = null;
        if (mGamerTag == null || mGamerTag.equals("")) {
            error = new RegError(Localization.text("Please enter a Ralnevan name."));
        } else if (mGamerTag.length() < 4) {
            error = new RegError(Localization.text("Oops! Ralnevan name must be at least 4 characters."));
        } else if (mGamerTag.length() > 15){
            error = new RegError(Localization.text("Oops! Ralnevan name can't be more than 15 characters."));
        }
        if (error != null) {
            error.setField("gamername");
        }
        return error;
    }

    /**
     * Only the first failure is reported, checked in this order: empty, space, then length 4 to
     * 25. So "a b" reports the space rule, not the length rule. Only the plain space character is
     * checked.
     */
    private RegError validatePassword() {
        RegError error = null;
        if (mPassword == null || mPassword.equals("")) {
            error = new RegError(Localization.text("Please enter a password."));
        } else if (mPassword.contains(" ")) {
            error = new RegError(Localization.text("Password cannot contain spaces."));
        } else if (mPassword.length() < 4) {
            error = new RegError(Localization.text("Password must be at least 4 characters."));
        } else if (mPassword.length() > 25) {
            error = new RegError(Localization.text("Password can't be more than 25 characters."));
        }

        if (error != null) {
            error.setField("password");
        }
        return error;
    }

    private boolean isEmailEmpty(){
        if (mEmail == null || mEmail.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean emailLooksValid(){
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mEmail);
        return m.matches();
    }

    /**
     * In this class only the local checks set the field, and only the name check with code 105
     * sets suggested names; both stay null otherwise.
     */
    public class RegError {
        private String mMessage;
        private String mField;
        private ArrayList<String> mSuggestedNames;

        public RegError(String aMessage) {
            mMessage = aMessage;
            mSuggestedNames = null;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            this.mMessage = message;
        }

        public String getField() {
            return mField;
        }

        public void setField(String field) {
            this.mField = field;
        }

        public ArrayList<String> getSuggestedNames() {
            return mSuggestedNames;
        }

        public void setSuggestedNames(ArrayList<String> suggestedNames) {
            this.mSuggestedNames = suggestedNames;
        }
    }

    /**
     * Every caller in this class passes the record's own list, so an empty list means every check
     * that ran passed.
     */
    public static interface OnValidationComplete {
        public void onFinish(ArrayList<RegError> errors);
    }

    /**
     * onSuccess gets the user id from the login step; onError always gets a list with at least one
     * error.
     */
    public static interface OnCreateUserComplete {
        public void onSuccess(String userId);
        public void onError(ArrayList<RegError> errors);
    }
}

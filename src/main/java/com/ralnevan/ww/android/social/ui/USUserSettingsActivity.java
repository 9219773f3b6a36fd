/*
 * Shows a user's account settings (email, new password and news opt-in) and saves them to the
 * server. onCreate reads a user, an optional IUSUserSettingsActivity strategy and an optional
 * SaveResponseHandler from the launching intent. When the intent has no strategy it uses
 * USUserSettingsImpl, and when it has no handler it uses one that shows a MessageNotifier message.
 * A save starts either from the save button or from a "UserProfileTabChanged" local broadcast
 * whose "page" is "settings" and whose "save" is true; both hand the field values to the
 * strategy's onSave, and the default strategy validates them and then calls saveSettings. On
 * success the session's logged-in user is updated and a "User_Saved" broadcast goes out before the
 * outer handler runs, while any edit to the fields broadcasts "UserChangedSettings" unless
 * broadcastEnabled has been cleared.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.network.ApiClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.ResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsFactory;
import com.ralnevan.ww.android.network.util.RequestParams;
import com.ralnevan.ww.android.util.MessageNotifier;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings screen meant to run with a parent activity: back presses and tab-change broadcasts come
 * through that parent, and results come back through SaveResponseHandler callbacks.
 */
public class USUserSettingsActivity extends RalnevanActivity {
    private static String TAG = "USUserSettingsActivity";
    /**
     * Cleared while the tab-change receiver writes the stored values back into the views, so that
     * those changes made by the code do not fire UserChangedSettings broadcasts from the text
     * watcher or the checkbox listener.
     */
    boolean broadcastEnabled = true;
    /**
     * Read from the "currentUser" intent extra, which defaults to false when absent; it is only
     * used in the debug text built in onCreate.
     */
    Boolean currentUser;
    /**
     * Assigned near the end of onCreate, and only when the intent carried a user. saveSettings and
     * loadSettingsIntoViews require it to be non-null, the receiver ignores broadcasts while it is
     * null, and a successful server response changes its email and opt-in in place.
     */
    MBUUser user;
    /**
     * Strategy that performs save and load; it falls back to USUserSettingsImpl when the intent
     * supplies none.
     */
    IUSUserSettingsActivity settingsInterface;
    /**
     * Outer handler that reports the result to the user; the inner handlers built in onCreate
     * forward to it after updating the session.
     */
    SaveResponseHandler saveSettingsResponseHandler;
    /**
     * Non-null only from the start of saveSettings until a response arrives or onDestroy runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy unregisters exactly the receiver registered in onCreate; it stays
     * null when no application context or broadcast manager was available.
     */
    private BroadcastReceiver tabChangedReceiver;

    /**
     * Masks (obfuscates) the password entry in the passed field
     *
     * @param id - the id of EditText that must have the masking applied
     */
    private void maskPasswordField(int id) {
        EditText field = (EditText) findViewById(id);
        field.setTypeface(Typeface.DEFAULT);
        field.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the parent activity, and super is never called, so with no parent the
        // press is ignored and this activity stays open.
        if (getParent() != null)
            getParent().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The layout and every view id are looked up through Ralnevan.__private by the string
        // names shown, so those names must exist in the app's resources.
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_usersettings"));
        maskPasswordField(Ralnevan.__private.getViewId("newPassword"));
        maskPasswordField(Ralnevan.__private.getViewId("confirmPassword"));
        TextView customerSupport = (TextView) findViewById(Ralnevan.__private.getViewId("customerSupportLink"));
        // The cast requires the layout's link text to be plain, unstyled text; that text is then
        // parsed as HTML markup.
        customerSupport.setText(Html.fromHtml((String) customerSupport.getText()));
        // Tapping the support text opens the support page in whichever app handles ACTION_VIEW for
        // that URI.
        customerSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Uri uri = Uri.parse("http://support.example/home");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        Intent intent = getIntent();
        // This is a local variable that shadows the field, which is assigned only after the save
        // button has been wired, further down.
        MBUUser user = intent.getParcelableExtra("user");
        currentUser = intent.getBooleanExtra("currentUser", false);
        // Both the strategy and the handler arrive as Serializable extras, so a handler passed in
        // this way must itself implement Serializable for the cast to succeed.
        settingsInterface = (IUSUserSettingsActivity) intent.getSerializableExtra("settings_interface");

        if (settingsInterface == null)
            settingsInterface = new USUserSettingsImpl();

        saveSettingsResponseHandler = (SaveResponseHandler) intent.getSerializableExtra(
                "save_settings_response_handler");
        if (saveSettingsResponseHandler == null) {
            final Activity activity = this;
            saveSettingsResponseHandler = new SaveResponseHandler() {
                @Override
                public final void onSaveSuccess() {
                    Logger.info(TAG, "User settings saved.");
                    MessageNotifier.create(activity,
                                    activity.getString(Ralnevan.__private.getStringId("settings_saved"))).show();
                }

                @Override
                public final void onSaveFailure(SaveError err, com.ralnevan.global.android.lang.Error errorObject) {
                    Logger.error(TAG, "Error saving user settings: " + errorObject);
                    // The message starts as the generic one, and SaveError values without a case
                    // below, such as NONE, keep it.
                    int msg = Ralnevan.__private.getStringId("unknown_error");
                    // ERROR carries a server or session Error whose localized text is shown. The
                    // validation errors from USUserSettingsImpl arrive with a null errorObject and
                    // are mapped to fixed strings instead.
                    if (err == SaveError.ERROR) {
                        MessageNotifier.create(activity,
                                        errorObject.getLocalizedDescription()).show();
                    } else {
                        switch (err) {
                            case INVALID_EMAIL:
                                msg = Ralnevan.__private.getStringId("email_invalid");
                                break;
                            case INVALID_PASSWORD_LENGTH:
                                msg = Ralnevan.__private.getStringId("password_invalid_1");
                                break;
                            case INVALID_PASSWORD_CONTENT:
                                msg = Ralnevan.__private.getStringId("password_invalid_2");
                                break;
                            case INVALID_PASSWORD_CONFIRMATION:
                                msg = Ralnevan.__private.getStringId("password_confirmation_invalid");
                                break;
                            default:
                                break;
                        }

                        MessageNotifier.create(activity, activity
                                        .getString(msg)).show();
                    }
                }
            };
        }

        // Tab changes come in as local broadcasts, and this receiver acts only when the "page"
        // extra equals "settings".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UserProfileTabChanged");

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (!"settings".equals(intent.getStringExtra("page"))) {
                    return;
                }

                // Without a user from the intent the field stays null, so there is nothing to save
                // and nothing to refill.
                if (USUserSettingsActivity.this.user == null) {
                    return;
                }

                // When "save" is true the visible field values are committed. Otherwise the fields
                // are reset to the stored user's values and the password fields are emptied, which
                // discards unsaved edits.
                if (intent.getBooleanExtra("save", false)) {

                    String email = ((EditText) findViewById(Ralnevan.__private.getViewId("emailAddress"))).getText().toString();
                    String password = ((EditText) findViewById(Ralnevan.__private.getViewId("newPassword"))).getText().toString();
                    String confirmPassword = ((EditText) findViewById(Ralnevan.__private.getViewId("confirmPassword"))).getText()
                                    .toString();
                    boolean gameNewsAndUpdates = ((CheckBox) findViewById(Ralnevan.__private.getViewId("gameNewsCheckbox"))).isChecked();

                    // With the default strategy, this success callback runs after saveSettings has
                    // already copied the new email and opt-in into this.user.
                    settingsInterface.onSave(USUserSettingsActivity.this, email, password, confirmPassword,
                                    gameNewsAndUpdates, new SaveResponseHandler() {
                                        public final void onSaveSuccess() {

                                            try {
                                                // Pushes the updated user into the session. If the
                                                // session belongs to a different user, the outer
                                                // handler receives ERROR with
                                                // LOGGED_IN_WITH_A_DIFFERENT_USER, and neither
                                                // User_Saved nor onSaveSuccess follows.
                                                Ralnevan.__private.getSession().updateLoggedInUser(USUserSettingsActivity.this.user);
                                            } catch (Session.LoggedInWithADifferentUser ex) {
                                                saveSettingsResponseHandler
                                                                .onSaveFailure(
                                                                                SaveError.ERROR,
                                                                                new com.ralnevan.global.android.lang.Error(
                                                                                                ErrorMap.LOGGED_IN_WITH_A_DIFFERENT_USER));
                                                return;
                                            }

                                            // Announces the changed user to other components,
                                            // carrying the updated user and the page that the
                                            // change came from.
                                            LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).sendBroadcast(
                                                            new Intent("User_Saved").putExtra("user", USUserSettingsActivity.this.user).putExtra(
                                                                            "page", "settings"));

                                            saveSettingsResponseHandler.onSaveSuccess();
                                        }

                                        public final void onSaveFailure(SaveError err,
                                                        com.ralnevan.global.android.lang.Error errorObject) {
                                            saveSettingsResponseHandler.onSaveFailure(err, errorObject);
                                        }
                                    });

                } else {

                    // setText and setChecked below fire the text watcher and the checkbox listener
                    // synchronously, and clearing the flag first keeps this reset from being
                    // broadcast as a user edit.
                    broadcastEnabled = false;

                    ((EditText) findViewById(Ralnevan.__private.getViewId("emailAddress"))).setText(USUserSettingsActivity.this.user.getEmail());
                    ((EditText) findViewById(Ralnevan.__private.getViewId("newPassword"))).setText("");
                    ((EditText) findViewById(Ralnevan.__private.getViewId("confirmPassword"))).setText("");
                    ((CheckBox) findViewById(Ralnevan.__private.getViewId("gameNewsCheckbox"))).setChecked(USUserSettingsActivity.this.user.isGameNewsOptIn());

                    broadcastEnabled = true;
                }
            }
        };

        // The receiver is registered with the application-wide LocalBroadcastManager, which holds
        // it beyond this activity's views, so onDestroy must unregister it.
        Context context = Ralnevan.__private.getApplicationContext();
        if (context != null) {
            LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(context);
            if (localBroadcastMgr != null) {
                localBroadcastMgr.registerReceiver(broadcastReceiver, intentFilter);
                tabChangedReceiver = broadcastReceiver;
            }
        }

        // Everything below is set up only when the intent carried a user: the save button's
        // listener, this.user, the initial load and the change listeners. Without a user the save
        // button has no click listener and the fields start with the layout's own contents.
        if (user != null) {
            StringBuilder debugMessage = new StringBuilder();
            debugMessage.append("User Data").append("\n- id: ").append(user.getId()).append("\n- Nick: ")
                            .append(user.getNickname()).append("\n- Name: ").append(user.getDisplayName())
                            .append("\n- Email: ").append(user.getEmail()).append("\n- Game News: ")
                            .append(user.isGameNewsOptIn() ? "Yes" : "No").append("\n- current user: ")
                            .append(currentUser.booleanValue() ? "Yes" : "No");
            debugMessage.toString();
            Logger.log();

            // The save button uses the same path as a save broadcast. It reads the fields and
            // passes them to the strategy, and on success it updates the session and broadcasts
            // User_Saved before calling the outer handler.
            Button saveButton = (Button) findViewById(Ralnevan.__private.getViewId("saveButton"));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String email = ((EditText) findViewById(Ralnevan.__private.getViewId("emailAddress"))).getText().toString();
                    String password = ((EditText) findViewById(Ralnevan.__private.getViewId("newPassword"))).getText().toString();
                    String confirmPassword = ((EditText) findViewById(Ralnevan.__private.getViewId("confirmPassword"))).getText()
                                    .toString();
                    boolean gameNewsAndUpdates = ((CheckBox) findViewById(Ralnevan.__private.getViewId("gameNewsCheckbox")))
                                    .isChecked();

                    settingsInterface.onSave(USUserSettingsActivity.this, email, password, confirmPassword,
                                    gameNewsAndUpdates, new SaveResponseHandler() {
                                        public final void onSaveSuccess() {

                                            try {
                                                Ralnevan.__private.getSession().updateLoggedInUser(USUserSettingsActivity.this.user);
                                            } catch (Session.LoggedInWithADifferentUser ex) {
                                                saveSettingsResponseHandler
                                                                .onSaveFailure(
                                                                                SaveError.ERROR,
                                                                                new com.ralnevan.global.android.lang.Error(
                                                                                                ErrorMap.LOGGED_IN_WITH_A_DIFFERENT_USER));
                                                return;
                                            }

                                            LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).sendBroadcast(
                                                            new Intent("User_Saved").putExtra("user", USUserSettingsActivity.this.user).putExtra(
                                                                            "page", "settings"));
                                            saveSettingsResponseHandler.onSaveSuccess();
                                        }

                                        public final void onSaveFailure(SaveError err,
                                                        com.ralnevan.global.android.lang.Error errorObject) {
                                            saveSettingsResponseHandler.onSaveFailure(err, errorObject);
                                        }
                                    });
                }
            });

            // Assigned before onLoad because the default strategy's loadSettingsIntoViews reads
            // this.user.
            this.user = user;

            // onLoad runs before the text watcher and the checkbox listener are attached, so
            // filling the fields here does not broadcast UserChangedSettings.
            settingsInterface.onLoad(this);

            EditText emailAddress = (EditText) findViewById(Ralnevan.__private.getViewId("emailAddress"));
            EditText newPassword = (EditText) findViewById(Ralnevan.__private.getViewId("newPassword"));
            EditText confirmPassword = (EditText) findViewById(Ralnevan.__private.getViewId("confirmPassword"));
            CheckBox gameNewsCheckbox = (CheckBox) findViewById(Ralnevan.__private.getViewId("gameNewsCheckbox"));

            // One watcher is shared by all three text fields, so any edit, including one in a
            // password field, sends a UserChangedSettings broadcast with no extras to say that the
            // form was edited.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (broadcastEnabled) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Ralnevan.__private
                                        .getApplicationContext());
                        Intent userChangedSettingsIntent = new Intent("UserChangedSettings");
                        localBroadcastManager.sendBroadcast(userChangedSettingsIntent);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };

            emailAddress.addTextChangedListener(textWatcher);
            newPassword.addTextChangedListener(textWatcher);
            confirmPassword.addTextChangedListener(textWatcher);

            // A checkbox toggle produces the same broadcast as a text edit and is also gated by
            // broadcastEnabled.
            CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (broadcastEnabled) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Ralnevan.__private
                                        .getApplicationContext());
                        Intent userChangedSettingsIntent = new Intent("UserChangedSettings");
                        localBroadcastManager.sendBroadcast(userChangedSettingsIntent);
                    }
                }
            };

            gameNewsCheckbox.setOnCheckedChangeListener(onCheckedListener);

        }
    }

    /**
     * With no dialog, or with one already hidden, this only clears the reference, so it can be
     * called from every response path and from onDestroy.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Sends the changed settings as a PUT to "/" followed by the user id, with credentials built
     * from the server mode and the app key, and shows a progress dialog until a response arrives.
     * It requires this.user to be set, and the passed handler receives the outcome from whichever
     * response callback fires.
     */
    final void saveSettings(final String email, final String password, final boolean optIn, final SaveResponseHandler handler) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(Ralnevan.__private.getStringId("please_wait"));
        progressDialog.setMessage(getString(Ralnevan.__private.getStringId("saving")));
        progressDialog.show();
        try {
            ApiClient client = Ralnevan.__private.getNetworkManager().getClient(
                            1);
            client.setCredentials(CredentialsFactory
                            .create(Ralnevan.__private.getServerMode(),
                                            Ralnevan.getInstance().getAppKey()));
            HttpRequest request = new HttpRequest();
            request.setMethod("PUT");

            request.setPath("/" + this.user.getId());
            RequestParams params = new RequestParams();

            final boolean setEmail = (email != null && email.length() > 0 && !email.equals(this.user.getEmail()));

            if (setEmail)
                params.put("email", (email == null ? "" : email));

            // opt_in is sent on every request as the text "true" or "false".
            params.put("opt_in", String.valueOf(optIn));

            // An empty password means no password change. The single password value fills both
            // fields because USUserSettingsImpl has already checked that the confirmation matches
            // it.
            if (password != null && password.length() > 0) {
                params.put("password", password);
                params.put("password_confirmation", password);
            }

            request.setBody(params);
            Logger.debug(TAG, "Sending user settings request.");
            client.send(request,
                            new ResponseHandler() {

                                @Override
                                public final void onObjectResponse(JSONObject jsonObject) {
                                    // this.user is changed only here, after the server answers
                                    // with a JSON object, and the success handlers then push that
                                    // updated object into the session.
                                    if (setEmail) {
                                        user.setEmail(email);
                                    }

                                    user.setGameNewsOptIn(optIn);
                                    dismissProgressDialog();
                                    handler.onSaveSuccess();
                                }


                                // A JSON array is not a valid answer to this request, so it is
                                // reported as SERVER_UNEXPECTED_RESPONSE.
                                @Override
                                public final void onArrayResponse(JSONArray jsonArray) {
                                    dismissProgressDialog();
                                    handler.onSaveFailure(
                                                    SaveError.ERROR,
                                                    new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE)
                                    );
                                }

                                @Override
                                public final void onErrorResponse(com.ralnevan.global.android.lang.Error errorObj, JSONObject jsonObject) {
                                    dismissProgressDialog();
                                    handler.onSaveFailure(SaveError.ERROR, errorObj);
                                }

                                // Transport failures carry no server error object and are reported
                                // as NETWORK_UNAVAILABLE whatever the underlying cause.
                                @Override
                                public final void onRequestFailure(Throwable throwable, String response) {
                                    super.onRequestFailure(throwable, response);
                                    dismissProgressDialog();
                                    handler.onSaveFailure(SaveError.ERROR, new com.ralnevan.global.android.lang.Error(
                                                    ErrorMap.NETWORK_UNAVAILABLE));
                                }
                            });
        } catch (InvalidCredentialsConfigurationException ex) {
            ex.printStackTrace();
            dismissProgressDialog();
        }

    }

    /**
     * Copies the stored opt-in and email into the views and leaves the password fields untouched.
     * The default strategy's onLoad calls this, and it requires this.user to be non-null.
     */
    final void loadSettingsIntoViews() {
        boolean gameNewsAndUpdates = this.user.isGameNewsOptIn();
        String email = this.user.getEmail();

        ((CheckBox) findViewById(Ralnevan.__private.getViewId("gameNewsCheckbox"))).setChecked(gameNewsAndUpdates);
        ((EditText) findViewById(Ralnevan.__private.getViewId("emailAddress"))).setText(email);
    }

    /**
     * Closes any pending progress dialog before the window goes away, then unregisters the tab
     * receiver from the application-wide manager and clears the reference.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (tabChangedReceiver != null) {
            LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).unregisterReceiver(tabChangedReceiver);
            tabChangedReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Reports the outcome of a save. For validation failures, USUserSettingsImpl passes a null
     * errorObject.
     */
    public interface SaveResponseHandler {
        public void onSaveSuccess();

        public void onSaveFailure(SaveError err, com.ralnevan.global.android.lang.Error errorObject);
    }

    /**
     * NONE means validation passed, and ERROR means that errorObject holds the detail. The
     * remaining values are validation failures that the default handler maps to fixed message
     * strings.
     */
    public enum SaveError {
        NONE, ERROR, INVALID_EMAIL, INVALID_PASSWORD_LENGTH, INVALID_PASSWORD_CONTENT, INVALID_PASSWORD_CONFIRMATION
    }

    /**
     * Pluggable save and load behaviour, passed through the intent as a Serializable extra. Its
     * methods receive the activity so that an implementation can call back into saveSettings or
     * loadSettingsIntoViews.
     */
    public interface IUSUserSettingsActivity extends Serializable {
        public void onSave(Activity context, String email, String password, String confirmPassword,
                        boolean gameNewsAndUpdatesFlag, SaveResponseHandler responseHandler);

        public void onLoad(Activity context);
    }
}

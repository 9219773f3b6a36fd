/*
 * onSave casts the context to USUserProfileActivity, builds a client with a copy of the SDK's
 * credentials and sends the four profile fields as request params. On success, the returned user
 * replaces the activity's user and is broadcast locally, and a "settings_saved" message shows. A
 * server error shows its localized description, and a failed request shows the no-network message.
 * onTapIcon opens the avatar picker for a result.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.ww.android.network.ApiClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.ResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsFactory;
import com.ralnevan.ww.android.network.util.RequestParams;
import com.ralnevan.ww.android.util.MessageNotifier;

import org.json.JSONObject;

/**
 * Default profile behaviour: the icon is chosen in {@link USAvatarPickerActivity}, and the profile is
 * saved with PUT /&lt;user id&gt;, as the settings screen saves its values. A saved profile is
 * broadcast as "User_Saved" for the "profile" page.
 */
public class USUserProfileImpl implements USUserProfileActivity.IUSUserProfileActivity {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "USUserProfileImpl";

    @Override
    public void onSave(final Activity context, String firstName, String lastName, String aboutMe, String iconUrl) {
        // The cast makes onSave work only when called from USUserProfileActivity; any other
        // activity throws ClassCastException.
        USUserProfileActivity profile = (USUserProfileActivity) context;
        try {
            ApiClient client = Ralnevan.__private.getNetworkManager().getClient(1);
            // CredentialsFactory returns a clone, so setting it on this client leaves the SDK's
            // credentials store untouched.
            client.setCredentials(CredentialsFactory.create(Ralnevan.__private.getServerMode(), Ralnevan.getInstance().getAppKey()));
            HttpRequest request = new HttpRequest();
            request.setMethod("PUT");
            // For example, a user with id 42 gives the path /42.
            request.setPath("/" + profile.user.getId());
            RequestParams params = new RequestParams();
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            params.put("about_me", aboutMe);
            params.put("thumbnail_url", iconUrl);
            request.setBody(params);
            client.send(request, new ResponseHandler() {
                @Override
                public void onObjectResponse(JSONObject response) {
                    MBUParcelableUser saved = MBUParcelableUser.fromJson(response);
                    // A later "Discard" goes back to what was saved.
                    profile.user = saved;
                    // The broadcast goes through the application context's LocalBroadcastManager,
                    // and the intent carries the saved user and the page name.
                    LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).sendBroadcast(
                            new Intent("User_Saved").putExtra("user", saved).putExtra("page", "profile"));
                    MessageNotifier.create(context, context.getString(Ralnevan.__private.getStringId("settings_saved"))).show();
                }

                @Override
                public void onErrorResponse(com.ralnevan.global.android.lang.Error error, JSONObject response) {
                    MessageNotifier.create(context, error.getLocalizedDescription()).show();
                }

                @Override
                public void onRequestFailure(Throwable error, String response) {
                    // super runs first so that the base handler's own failure handling still
                    // happens before the message is shown.
                    super.onRequestFailure(error, response);
                    MessageNotifier.create(context, context.getString(Ralnevan.__private.getStringId("no_network_message"))).show();
                }
            });
        } catch (InvalidCredentialsConfigurationException e) {
            // When the client cannot be built, nothing is sent and the player sees no message;
            // only the log records it.
            Logger.error(TAG, "Profile not saved", e);
        }
    }

    @Override
    public void onTapIcon(Activity context) {
        // The picker's result returns to this activity under USAvatarPickerActivity.REQUEST_CODE,
        // with the icon URL under "url".
        context.startActivityForResult(new Intent(context, USAvatarPickerActivity.class), USAvatarPickerActivity.REQUEST_CODE);
    }
}

package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.MessageQueueController;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.c2dm.C2DMReceiver;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.net.WebviewUrlBuilder;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.ui.RalnevanWebViewActivity;
import com.ralnevan.global.android.ui.RalnevanWebViewActivityShard;
import com.ralnevan.us.android.data.RewardCampaignCode;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.us.android.data.SystemMessage;
import com.ralnevan.ww.android.bank.ui.USBalanceButton;
import com.ralnevan.ww.android.bank.ui.USBankActivity;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;
import com.ralnevan.ww.android.social.LoginController;
import com.ralnevan.ww.android.social.ui.USFriendPickerActivity;

import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

/**
 * The SDK's screens as the game calls them: login, community, friend picker, bank and the balance
 * button. Each call reports through a status-style callback.
 */
@PublicAPI
public final class Service {

    @PublicAPI
    public interface IExecuteLoginCallback {
        void onComplete(CancelableAPIStatus status, Error error);
    }

    @PublicAPI
    public interface IOpenFriendPickerCallback {
        void onComplete(DismissableAPIStatus status, Error error, List<User> selectedFriends, List<User> invitedFriends);
    }

    @PublicAPI
    public interface IOpenBankDialogCallback {
        void onComplete(SimpleAPIStatus status, Error error);
    }

    @PublicAPI
    public interface IShowCommunityUICallback {
        void onComplete(DismissableAPIStatus status, Error error);
    }

    public interface IGetBalanceButtonCallback {
        void onComplete(SimpleAPIStatus status, Error error, BalanceButton button);
    }

    private Service() {
    }

    /**
     * Logs the player in: with the session kept from an earlier login when there is one, else
     * through the login screen. The callback gets success, the error, or cancel when the player
     * leaves the screen.
     */
    public static void executeLogin(final Activity activity, final IExecuteLoginCallback callback) {
        LoginController.login(activity, new LoginController.Callback() {
            @Override
            public void onLoggedIn(SessionData sessionData, Credentials credentials, CookieStore cookieStore) {
                // The player's device now registers for push, and the login's system messages are
                // shown one after another.
                C2DMReceiver.register(activity);
                for (SystemMessage message : sessionData.messages) {
                    try {
                        MessageQueueController.getInstance().enqueue(activity, message);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                callback.onComplete(CancelableAPIStatus.success, null);
            }

            @Override
            public void onLoginError(Error error) {
                callback.onComplete(CancelableAPIStatus.error, error);
            }

            @Override
            public void onCancelled() {
                callback.onComplete(CancelableAPIStatus.cancel, null);
            }
        });
    }

    /**
     * Opens the friend picker: the player picks up to maxFriends friends who have the game and
     * invites others who do not. The callback gets both lists, or dismiss when the picker is closed.
     */
    public static void openFriendPicker(Activity activity, int maxFriends, IOpenFriendPickerCallback callback) {
        USFriendPickerActivity.start(activity, maxFriends, callback);
    }

    /**
     * Opens the bank screen, where coins are bought. The callback gets success when the screen
     * closes.
     */
    public static void openBankDialog(Activity activity, final IOpenBankDialogCallback callback) {
        openBankDialog(activity, new IRalnevanHttpResponseHandler.OnDialogResponseHandler() {
            @Override
            public void onDismiss() {
                callback.onComplete(SimpleAPIStatus.success, null);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error);
            }
        });
    }

    public static void openBankDialog(Activity activity, IRalnevanHttpResponseHandler.OnDialogResponseHandler handler) {
        openBankDialog(activity, null, handler);
    }

    /** Opens the bank screen for a visit that the analytics manager already counts. */
    public static void openBankDialog(Activity activity, IBankAnalyticsManager analytics,
            IRalnevanHttpResponseHandler.OnDialogResponseHandler handler) {
        USBankActivity.launch(activity, analytics, handler);
    }

    /**
     * Opens the community pages in the SDK's web view. The callback gets dismiss when the player
     * closes them, or the error that the web view ended with.
     */
    public static void showCommunityUI(Activity activity, final IShowCommunityUICallback callback) {
        final String responseId = "community-" + System.nanoTime();
        LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!responseId.equals(intent.getStringExtra("responseId"))) {
                    return;
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                List<String> result = intent.getStringArrayListExtra("array");
                DismissableAPIStatus status = DismissableAPIStatus.values()[Integer.parseInt(result.get(0))];
                callback.onComplete(status, status == DismissableAPIStatus.error
                        ? new Error(Integer.parseInt(result.get(1)), result.get(2)) : null);
            }
        }, new IntentFilter(RalnevanWebViewActivityShard.getResultAction()));
        HashMap<String, RalnevanWebViewActivityShard.Page> pages = new HashMap<String, RalnevanWebViewActivityShard.Page>();
        pages.put("community", new RalnevanWebViewActivityShard.Page(WebviewUrlBuilder.build("community.html?%s")));
        RalnevanWebViewActivity.launchWebView(activity, "community", pages,
                RalnevanWebViewActivityShard.PresentationStyle.FullScreen, responseId);
    }

    /** Calls of the SDK's own code. */
    public static final class __private {

        public interface RewardCampaignCallback {
            void onResult(SimpleAPIStatus status, Error error, String userId, RewardCampaignCode code, Game game);
        }

        private __private() {
        }

        /**
         * The player's invitation code of the app's reward campaign for a channel (such as
         * "facebook"), with the game that the invitations are for.
         */
        public static void getRewardCampaign(String channel, final RewardCampaignCallback callback) {
            final String userId = Ralnevan.__private.getSession().getCurrentUser().getId();
            try {
                RalnevanHttpClient client = Ralnevan.getInstance().newClientFactory().newClient(RalnevanHttpClient.OAUTH_V1);
                client.setBaseURL(RalnevanRequestHelper.getSecureUrl(Ralnevan.getInstance().getBootServer(),
                        Ralnevan.getInstance().getAppKey()) + "reward_campaign");
                HttpRequest request = new HttpRequest();
                request.setMethod("GET");
                request.addQueryParam("channel", channel);
                client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onResult(SimpleAPIStatus.success, null, userId, RewardCampaignCode.fromJson(response),
                                Game.createFromJson(response.optJSONObject("game")));
                    }

                    @Override
                    public void onError(Error error, JSONObject response) {
                        callback.onResult(SimpleAPIStatus.error, error, userId, null, null);
                    }
                });
            } catch (InvalidCredentialsConfigurationException e) {
                callback.onResult(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_CONFIGURATION, e), userId, null, null);
            }
        }
    }

    /** A button of the given size that shows the player's balance and opens the bank when tapped. */
    public static void getBalanceButton(Activity activity, int width, int height, IGetBalanceButtonCallback callback) {
        BalanceButton button = new USBalanceButton(activity);
        button.initialize(width, height);
        callback.onComplete(SimpleAPIStatus.success, null, button);
    }
}

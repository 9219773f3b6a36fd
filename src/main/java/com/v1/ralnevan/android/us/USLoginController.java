/*
 * Runs login for the US region: it shows the in-app login screen and forwards login outcomes to
 * the platform listeners. Construction creates the CredentialHost from the current activity, and
 * showLoginDialog later fetches that host to push the login screen and show it. Username/password
 * login and the existing-session check both go through the shared USSessionHandler. Each outcome
 * is broadcast over the keys of Platform's listener map, so every registered listener receives
 * every result.
 */
package com.v1.ralnevan.android.us;

import android.app.Activity;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.LoginController;
import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.us.screens.CredentialHost;
import com.v1.ralnevan.android.us.screens.LoginAndRegistrationStepOneScreen;
import com.v1.ralnevan.android.us.screens.SplashScreen;
import com.v1.ralnevan.android.utils.Credentials;
import com.v1.ralnevan.android.utils.MLog;

/**
 * US implementation of Platform Controller classes.
 *
 */
public class USLoginController extends com.v1.ralnevan.android.LoginController {
    private static String TAG = USLoginController.class.getSimpleName();
    /**
     * Builds the credential host from whatever activity ActivityStorage holds now; showLoginDialog
     * reaches that same host later through CredentialHost.getInstance().
     */
    public USLoginController() {
        MLog.v(TAG, "constructor of USLoginController called");
        Activity activity = ActivityStorage.getInstance().getCurrent();
        CredentialHost.createInstance(activity);
    }
	
	@Override
	public void handleSsoLoginResponse(String data) {
	}

	@Override
	public void handleTokenUpdateResponse(String data)	{
	}

	@Override
	public void setConsumerInfo(String consumerKey, String secret) {
	}

	@Override
	public void setAuthToken(String token, String secret, int expires) {
	}

	@Override
	public Credentials getCredentials() {
		return null;
	}
	
	/**
	 * Outcomes fan out by kind: a user id goes to onLoginComplete, a required login to
	 * onLoginRequired, and a failure to onLoginError. The listener keys are read when the callback
	 * runs, so a listener added before the response arrives is notified too.
	 */
	@Override
	public void loginWithUsernameAndPassword(String username, String password) {
		//get the sdk based sessionhandler for US
		USSessionHandler handler = USSessionHandler.getInstance();
		//make a request with the handler
		handler.loginWithUsernameAndPassword(username, password, new USSessionHandler.OnLoginRequestComplete() {
			@Override
			public void onLoginComplete(String userId) {
				for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
					listener.onLoginComplete(userId);
				}
			}
			
			@Override
			public void onLoginRequired() {
				for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
					listener.onLoginRequired();
				}
			}
			
			public void onError(com.v1.ralnevan.android.Error error) {
				for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
					listener.onLoginError(error);
				}
			}
		});
	}
	
	@Override
	public void setSDKCookies() {
	}

	/**
	 * Asks the session handler to resume an existing session instead of sending credentials;
	 * outcomes are broadcast the same way as for a username/password login.
	 */
	@Override
	public void checkLoginStatus() throws SDKException {
		USSessionHandler handler = USSessionHandler.getInstance();
		handler.loginWithExistingSession(new USSessionHandler.OnLoginRequestComplete() {
			@Override
			public void onLoginComplete(String userId) {
				for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
					listener.onLoginComplete(userId);
				}
			}
			
			@Override
			public void onLoginRequired() {
				for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
					listener.onLoginRequired();
				}
			}
			
			public void onError(com.v1.ralnevan.android.Error error) {
				for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
					listener.onLoginError(error);
				}
			}
		});
	}
	
	/**
	 * The login screen reports only completion or error, so this path never calls onLoginRequired
	 * on the listeners.
	 */
	@Override
	public void showLoginDialog() throws SDKException {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		LoginAndRegistrationStepOneScreen loginScreen =
			new LoginAndRegistrationStepOneScreen(activity, new LoginAndRegistrationStepOneScreen.OnLoginComplete() {
				@Override
				public void onLoginComplete(String userId) {
					for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
						listener.onLoginComplete(userId);
					}
				}
			
				@Override
				public void onError(com.v1.ralnevan.android.Error error) {
					for (Ralnevan.PlatformListener listener : Platform.getInstance().getListeners().keySet()) {
						listener.onLoginError(error);
					}
				}
			});

		// The screen is handed to the host's navigation controller first and the host is shown
		// after, so the screen is already in place when the host appears.
		CredentialHost.getInstance().navController().pushViewController(loginScreen);
		CredentialHost.getInstance().show();
	}
	
	/**
	 * Splash handling is left to static SplashScreen methods; resId is passed on unchanged.
	 */
	@Override
	public void showSplashScreen(int resId) {
		SplashScreen.showSplashScreen(resId);
	}

	@Override
	public void hideSplashScreen() {
		SplashScreen.hideSplashScreen();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void handleSessionResponse(String url) throws SDKException {
	}

	@Override
	public void handleOutgoingResponse(String url) {
	}

	@Override
	public void handleLaunchingResponse(String url) {
	}

	@Override
	public void handleLoginCancelResponse(String url) {
	}

	@Override
	public void onLoginComplete(String gcSession) {
	}
}

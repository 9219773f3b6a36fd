/*
 * Static entry point that the host app calls. It forwards lifecycle callbacks, listener
 * registration, tick requests and queries to the Platform singleton, and login actions to the
 * LoginController instance. It also keeps ActivityStack and ActivityStorage in step so that the
 * current activity is known. It defines the listener callbacks and the server-mode, region and
 * market-code enums with their int and string conversions. initialize must come first, because it
 * pushes the activity and sets up the Platform state that the other calls use.
 */
package com.v1.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.utils.MLog;

public class Ralnevan {
	private static final String TAG = "Ralnevan";

	public interface PlatformListener {
		public void onLoginRequired();

		public void onLoginComplete(String userId);

		public void onLoginError(Error error);

		public void onLoginCancel();

		public void onSplashComplete();
	}
	
	public interface OnLogoutComplete {
		public void onCancel();
		public void onSuccess();
	}

	public enum ServerMode {
		SANDBOX, PRODUCTION, UNKNOWN, RESERVED0, RESERVED1, RESERVED2, RESERVED3;
		/**
		 * UNKNOWN sits at ordinal 2, so the reserved modes compare against their ordinal minus
		 * one. This yields codes 2 to 5, matching toInt; for example, 4 equals RESERVED2's ordinal
		 * 5 minus one. Any other code, including the -1 that toInt gives for UNKNOWN, returns
		 * UNKNOWN with a warning.
		 */
		public static ServerMode fromInt(int code) {
			if (code == SANDBOX.ordinal()) {
				return SANDBOX;
			} else if (code == PRODUCTION.ordinal()) {
				return PRODUCTION;
			} else if (code == RESERVED0.ordinal() - 1) {
				return RESERVED0;
			} else if (code == RESERVED1.ordinal() - 1) {
				return RESERVED1;
			} else if (code == RESERVED2.ordinal() - 1) {
				return RESERVED2;
			} else if (code == RESERVED3.ordinal() - 1) {
				return RESERVED3;
			} else {
				MLog.w(TAG, "unknown server mode:" + Integer.toString(code));
				return UNKNOWN;
			}
		}

		/**
		 * UNKNOWN matches no case and keeps -1.
		 */
		public int toInt() {
			int retval = -1;
			switch (this) {
			case SANDBOX:
				retval = 0;
				break;
			case PRODUCTION:
				retval = 1;
				break;
			case RESERVED0:
				retval = 2;
				break;
			case RESERVED1:
				retval = 3;
				break;
			case RESERVED2:
				retval = 4;
				break;
			case RESERVED3:
				retval = 5;
				break;
			}
			return retval;
		}
	}

	public enum Region {
		US, JP, CN;

		/**
		 * Compares case-sensitively against toString, so "us" falls back to JP with an error log.
		 * A null argument throws NullPointerException.
		 */
		public static Region fromString(String region) {
			Region[] regions = values();
			for (Region _region : regions) {
				if (region.equals(_region.toString())) {
					return _region;
				}
			}
			MLog.e(TAG, "unknown region:" + region);
			return Region.JP;
		}

		public String toString() {
			String retval;
			switch (this) {
			case US:
				retval = "US";
				break;
			case JP:
				retval = "JP";
				break;
			case CN:
				retval = "CN";
				break;
			default:
				retval = "JP";
				MLog.e(TAG, "unknown region:" + this);
			}
			return retval;
		}
	}

	public enum MarketCode {
		RALNEVAN, GOOGLE_ANDROID_MARKET;
		/**
		 * Null or blank input gives RALNEVAN without a log. Other input is trimmed and lower-cased,
		 * so " AMKT " gives GOOGLE_ANDROID_MARKET. An unrecognized code also gives RALNEVAN, with a
		 * warning.
		 */
		public static MarketCode fromString(String code) {
			if (code == null || code.trim().length() == 0) {
				return RALNEVAN;
			}
			String normalized = code.trim().toLowerCase();
			MarketCode retval;
			if (normalized.equals("amkt")) {
				retval = GOOGLE_ANDROID_MARKET;
			} else if (normalized.equals("mbga")) {
				retval = RALNEVAN;
			} else {
				retval = RALNEVAN;
				MLog.w(TAG, "unknown market code:" + code);
			}
			return retval;
		}

		/**
		 * Gives the same strings that fromString accepts, so each code round-trips through
		 * fromString.
		 */
		public String toString() {
			String retval;
			switch (this) {
			case RALNEVAN:
				retval = "mbga";
				break;
			case GOOGLE_ANDROID_MARKET:
				retval = "amkt";
				break;
			default:
				retval = "mbga";
			}
			return retval;
		}
	}

	/**
	 * An SDKException is printed and not passed back to the caller.
	 */
	public static void loginWithUsernameAndPassword(String username,
			String password) {
		try {
			LoginController.getInstance().loginWithUsernameAndPassword(
					username, password);
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates both the stack and the current activity, so later calls such as the asset check and
	 * dialogs use this activity.
	 */
	public static void pushActivity(Activity activity) {
		ActivityStack.getInstance().push(activity);
		ActivityStorage.getInstance().setCurrent(activity);
	}

	/**
	 * Asks the stack to pop this activity, then makes whatever the stack's peek returns the
	 * current activity.
	 */
	public static void popActivity(Activity activity) {
		ActivityStack.getInstance().popIfMe(activity);
		ActivityStorage.getInstance().setCurrent(
				ActivityStack.getInstance().peek());
	}

	public static Context getCurrentActivity() {
		return ActivityStorage.getInstance().getCurrent();
	}
	
	public static void setCurrentActivity(Activity activity) {
		ActivityStorage.getInstance().setCurrent(activity);
	}

	public static void registerResources(int splashLayoutId,
			int closeButtonId, int coinBlueId, int coinWhiteId) {
		Platform.getInstance().registerResources(splashLayoutId, closeButtonId,
				coinBlueId, coinWhiteId);
	}

	public static void initialize(Region region, ServerMode server,
			String consumerKey, String consumerSecret, String appId,
			Activity activity) {
		// The activity must be current before Platform.initialize runs its asset check.
		pushActivity(activity);
		Platform.getInstance().initialize(activity, appId, region, server,
				consumerKey, consumerSecret);
	}

	/**
	 * Called once per frame by the built-in tick timer.
	 */
	public static void tick() {
	}

	/**
	 * Requests that tick() be called periodically.
	 */
	public static void registerTick() {
		// Only records the request in Platform.
		Platform.getInstance().registerTick();
	}

	public static void addPlatformListener(PlatformListener listener) {
		Platform.getInstance().addPlatformListener(listener);
	}

	public static void removePlatformListener(PlatformListener listener) {
		Platform.getInstance().removePlatformListener(listener);
	}

	/**
	 * Any exception is logged and not rethrown.
	 */
	public static void checkLoginStatus() {
		try {
			LoginController.getInstance().checkLoginStatus();
		} catch (Exception e) {
			MLog.e(TAG, "json serialize error:", e);
		}
	}

	public static void showLoginDialog() {
		try {
			LoginController.getInstance().showLoginDialog();
		} catch (Exception e) {
			MLog.e(TAG, "json serialize error:", e);
		}
	}

	/**
	 * Only shows a toast on the current activity.
	 */
	public static void showLogoutDialog(OnLogoutComplete callback) {
		Context current = ActivityStorage.getInstance().getCurrent();
		Toast toast = Toast.makeText(current, "Not supported for now", 1000);
		toast.show();
	}
	public static void hideSplashScreen() {
		try {
			LoginController.getInstance().hideSplashScreen();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The host calls these from the matching Activity callbacks; pause and resume drive session
	 * analytics, while stop and restart reach empty Platform methods.
	 */
	public static void onPause() {
		Platform.getInstance().pause();
	}

	public static void onResume() {
		Platform.getInstance().resume();
	}

	public static void onStop() {
		Platform.getInstance().stop();
	}

	public static void onDestroy() {
		Platform.getInstance().destroy();
	}

	public static void onRestart() {
		Platform.getInstance().restart();
	}

	/**
	 * 
	 * @return true : back key event is consumed. false : back key event is not
	 *         consumed.
	 */
	public static boolean onBackPressed() {
		return Platform.getInstance().onBackPressed();
	}

	/**
	 * True once initialize has finished, even if one of its setup steps threw an exception.
	 */
	public static boolean isInitialized() {
		return Platform.getInstance().isReady();
	}

	/**
	 * Returns RALNEVAN until calcMarketCode has read a different code.
	 */
	public static MarketCode getMarketCode() {
		return Platform.getInstance().getMarketCode();
	}
	
	public static String getSdkVersion() {
		return Platform.getInstance().getSdkVersion();
	}
}

/*
 * Bridges native code and the Java side of the SDK. Native code sends JSON commands to callJava,
 * whose integer method field is matched against NativeToJavaFunctions ordinals; each branch reads
 * its own fields and forwards to the registered login, confirm-dialog or web-dialog controller, to
 * Platform or PurchaseController, or to a listener fetched from CallbackRegistry. Replies go back
 * as JSON whose method is a NativeFunctions ordinal, passed to the native callNative. The
 * INITIALIZE_JAVA command, which runs initialize, has to come first, since the login and
 * confirm-dialog getters throw SDKException until their instances are set.
 */
package com.v1.ralnevan.android;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.v1.ralnevan.android.jp.JPConfirmDialogController;
import com.v1.ralnevan.android.jp.JPLoginController;
import com.v1.ralnevan.android.jp.JPServerConfig;
import com.v1.ralnevan.android.jp.JPWebDialogController;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.utils.CallbackRegistry;
import com.v1.ralnevan.android.utils.MLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JNIProxy {
	private static final String TAG = "JNIProxy";
	/**
	 * Created eagerly when the class loads; every method is static, so this instance only serves
	 * getInstance callers and the constructor's log line.
	 */
	private static JNIProxy instance = new JNIProxy();

	public static JNIProxy getInstance() {
		return instance;
	}

	private JNIProxy() {
		MLog.v(TAG, "constructor of JNIProxy called");
	}

	/**
	 * These are native methods: the library that implements them must be loaded before the first
	 * call, or Java throws UnsatisfiedLinkError.
	 */
	public static native void tick();
	public static native void sendSocialAPIRequest(final String jsonString); 

	/**
	 * Reached from the INITIALIZE_JAVA branch of callJava; region and serverMode are raw ints
	 * compared against enum ordinals, so the sender must use the same enum order. ServerConfig is
	 * set before the try block, so it stays registered even if a later controller setup fails.
	 */
	public static void initialize(int region, int serverMode,
			String consumerKey, String consumerSecret, String appId) {
		if (region == Ralnevan.Region.JP.ordinal()) {
			JPServerConfig serverConfig = new JPServerConfig();
			serverConfig.setServerMode(Ralnevan.ServerMode.fromInt(serverMode));
			ServerConfig.setInstance(serverConfig);
			// Controllers are registered in the order login, confirm dialog, web dialog; an
			// SDKException partway through leaves the later ones unregistered.
			try {
				JPLoginController loginController = new JPLoginController();
				loginController.setConsumerInfo(consumerKey, consumerSecret);
				// The splash is shown before the controller is registered, using the layout id
				// that Platform supplies.
				loginController.showSplashScreen(Platform.getInstance().getSplashLayoutId());
				LoginController.setInstance(loginController);

				JPConfirmDialogController confirm = new JPConfirmDialogController();
				ConfirmDialogController.setInstance(confirm);
				
				JPWebDialogController webDialog = new JPWebDialogController();
				webDialog.registerResources(Platform.getInstance().getCloseButtonId());
				WebDialogController.setInstance(webDialog);
			} catch (SDKException e) {
				MLog.e(TAG, "initialize error:", e);
			}

		} else if (region == Ralnevan.Region.US.ordinal()) {
		}
		// Runs for any region value, including an unmatched one, and also after a caught setup
		// error, so ready does not imply that the controllers exist.
		Platform.getInstance().setReady(true);
	}

	private static void checkResourceFilesExistence() {
		// Needs ActivityStorage to hold an activity; with none set, activity is null and the
		// getResources call throws NullPointerException.
		Activity activity = ActivityStorage.getInstance().getCurrent();
		try {
			// The asset is opened and closed at once only to test that it exists; an IOException
			// from the open shows a long toast instead.
			activity.getResources().getAssets().open("ralnevan/us/images/mobagelogotm.png").close();
		} catch (IOException e) {
			Toast.makeText(activity, "resource files for US is missing! ", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Like the other wrappers below, an SDKException from the controller lookup or call is printed
	 * and swallowed, and the verbose log line runs whether or not the call succeeded.
	 */
	public static void showLoginDialog() {
		try {
			LoginController.getInstance().showLoginDialog();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		MLog.v(TAG, "show login called");
	}

	public static void checkLoginStatus() {
		try {
			LoginController.getInstance().checkLoginStatus();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		MLog.v(TAG, "check login status called");
	}

	public static void loadUrlWebviewDialog(String url) {
		try {
			WebDialogController.getInstance().loadUrl(url, null);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		MLog.v(TAG, "show webview dialog called");
	}
	
	public static void showWebviewDialog() {
		try {
			WebDialogController.getInstance().show();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		MLog.v(TAG, "show webview dialog called");
	}
	
	public static void dismissWebviewDialog() {
		try {
			WebDialogController.getInstance().dismiss();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		MLog.v(TAG, "dismiss webview dialog called");
	}

	public static void onCompleteSocialAPIRequest(String jsonString) {
	}

	/**
	 * Any JSONException, whether from malformed text or from a missing or mistyped field in any
	 * branch, ends the dispatch and is only printed; other runtime exceptions, such as a
	 * ClassCastException from a callback cast, are not caught here.
	 */
	public static void callJava(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			int method = json.getInt("method");
			// The payload may carry consumer and token secrets, so only the method is logged.
			MLog.v(TAG, "callJava method:" + method);
			// Codes are enum ordinals counted from BEGIN at 0, so INITIALIZE_JAVA is 1,
			// ON_LOGIN_COMPLETE is 2, and so on up to ON_RESUME_LOGIN at 17.
			if (method == NativeToJavaFunctions.INITIALIZE_JAVA.ordinal()) {
				int region = json.getInt("region");
				int serverMode = json.getInt("server_mode");
				String consumerKey = json.getString("consumer_key");
				String consumerSecret = json.getString("consumer_secret");
				String appId = json.getString("app_id");
				initialize(region, serverMode, consumerKey, consumerSecret,
						appId);
			} else if (method == NativeToJavaFunctions.ON_LOGIN_COMPLETE
					.ordinal()) {
				// The request_id string keys the registry, and the cast requires the stored object
				// to be a Ralnevan.PlatformListener; the next four branches repeat this lookup for
				// the other login events.
				Object callbackObj = CallbackRegistry.getInstance().get(
						json.getString("request_id"));
				Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener) callbackObj;
				listener.onLoginComplete(json.getString("user_id"));
			} else if (method == NativeToJavaFunctions.ON_LOGIN_REQUIRED
					.ordinal()) {
				Object callbackObj = CallbackRegistry.getInstance().get(
						json.getString("request_id"));
				Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener) callbackObj;
				listener.onLoginRequired();

			} else if (method == NativeToJavaFunctions.ON_LOGIN_ERROR.ordinal()) {
				Object callbackObj = CallbackRegistry.getInstance().get(
						json.getString("request_id"));
				Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener) callbackObj;
				// The error is built from the whole command object, not from a nested field.
				listener.onLoginError(Error.createFromJson(json));

			} else if (method == NativeToJavaFunctions.ON_LOGIN_CANCEL.ordinal()) {
				Object callbackObj = CallbackRegistry.getInstance().get(
						json.getString("request_id"));
				Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener) callbackObj;
				listener.onLoginCancel();

			} else if (method == NativeToJavaFunctions.ON_SPLASH_COMPLETE
					.ordinal()) {
				Object callbackObj = CallbackRegistry.getInstance().get(
						json.getString("request_id"));
				Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener) callbackObj;
				listener.onSplashComplete();

			} else if (method == NativeToJavaFunctions.ON_LOGOUT_SUCCESS
					.ordinal()) {
				// The two logout results fetch with pop where the login events use get, and cast
				// to OnLogoutComplete.
				Object callbackObj = CallbackRegistry.getInstance().pop(
						json.getString("request_id"));
				Ralnevan.OnLogoutComplete onComplete = (Ralnevan.OnLogoutComplete) callbackObj;
				onComplete.onSuccess();

			} else if (method == NativeToJavaFunctions.ON_LOGOUT_CANCEL
					.ordinal()) {
				Object callbackObj = CallbackRegistry.getInstance().pop(
						json.getString("request_id"));
				Ralnevan.OnLogoutComplete onComplete = (Ralnevan.OnLogoutComplete) callbackObj;
				onComplete.onCancel();

			} else if (method == NativeToJavaFunctions.ON_SET_AUTH_TOKEN
					.ordinal()) {
				// All three fields must be present; getInt throws JSONException if expires_in is
				// absent or cannot be read as an int.
				String token = json.getString("token");
				String tokenSecret = json.getString("token_secret");
				int expiresIn = json.getInt("expires_in");
				try {
					LoginController.getInstance().setAuthToken(token,
							tokenSecret, expiresIn);
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.SHOW_CONFIRM_DIALOG
					.ordinal()) {
				String title = json.getString("title");
				String message = json.getString("message");
				String okText = json.getString("ok_text");
				// Declared final so the anonymous listener below can capture it.
				final String delegate = json.getString("delegate");
				try {
					ConfirmDialogController.getInstance().showConfirmOkDialog(
							title, message, okText, new ConfirmDialogController.ConfirmOnClickListener() {

								// Copied into a mutable field so it can be cleared after the first
								// click: a second tap sees null, logs a warning and returns, so at
								// most one reply is sent per dialog.
								private String mDelegate = delegate;

								@Override
								public void onClick() {
									if (mDelegate == null) {
										MLog.w(TAG, "Ignoring ConfirmDialog.onClick.  The delegate is null.  Are you double-tapped?");
										return;
									}
								
									// The reply's method is a NativeFunctions ordinal, here
									// CONFIRM_DIALOG_ON_CLICK_OK at 11 counting BEGIN as 0, and
									// the delegate string is echoed back unchanged.
									JSONObject json = new JSONObject();
									try {
										json.put("method", NativeFunctions.CONFIRM_DIALOG_ON_CLICK_OK
												.ordinal());
										json.put("delegate", mDelegate);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Sent even if a put failed, in which case the JSON lacks that
									// field.
									callNative(json.toString());
									// Cleared only after the send, so the guard above blocks any
									// repeat of this callback.
									mDelegate = null;
								}
							});
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.SHOW_CONFIRM_YES_NO_DIALOG
					.ordinal()) {
				String title = json.getString("title");
				String message = json.getString("message");
				String yesText = json.getString("yes_text");
				String noText = json.getString("no_text");
				final String delegate = json.getString("delegate");
				try {
					ConfirmDialogController.getInstance().showConfirmYesNoDialog(
							title, message, yesText, noText, new ConfirmDialogController.YesNoOnClickListener() {

								// One field serves both buttons: whichever of yes or no fires
								// first clears it, and any later call to either is ignored.
								String mDelegate = delegate;

								@Override
								public void onClickYes() {
									if (mDelegate == null) {
										MLog.w(TAG, "Ignoring ConfirmDialog.onClickYes.  The delegate is null.  Are you double-tapped?");
										return;
									}
								
									JSONObject json = new JSONObject();
									try {
										// Yes replies with ordinal 12 and no with 13, the two
										// codes after CONFIRM_DIALOG_ON_CLICK_OK.
										json.put("method", NativeFunctions.CONFIRM_DIALOG_ON_CLICK_YES
												.ordinal());
										json.put("delegate", mDelegate);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									callNative(json.toString());
									mDelegate = null;
								}

								@Override
								public void onClickNo() {
									if (mDelegate == null) {
										MLog.w(TAG, "Ignoring ConfirmDialog.onClickNo.  The delegate is null.  Are you double-tapped?");
										return;
									}
									
									JSONObject json = new JSONObject();
									try {
										json.put("method", NativeFunctions.CONFIRM_DIALOG_ON_CLICK_NO
												.ordinal());
										json.put("delegate", mDelegate);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									callNative(json.toString());
									mDelegate = null;
								}
							});
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.ON_LOGOUT.ordinal()) {
				try {
					LoginController.getInstance().logout();
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.LAUNCH_PORTAL_APP
					.ordinal()) {
				// Echoed back unchanged in the dismissal message.
				final String callback = json.getString("callback");
				try {
					Platform.getInstance().launchPortalApp(
							new Service.OnDialogComplete() {
								
								@Override
								public void onDismiss() {
									// Unlike the confirm dialogs, nothing is cleared here, so
									// every onDismiss call sends another message, with
									// LAUNCH_PORTAL_APP_ON_DISMISS at ordinal 26.
									JSONObject json = new JSONObject();
									try {
										json.put("method", NativeFunctions.LAUNCH_PORTAL_APP_ON_DISMISS.ordinal());
										json.put("callback", callback);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									callNative(json.toString());
								}
							});
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.OPEN_USER_PROFILE.ordinal()) {
				// Both fields are read before the call, so a missing one aborts the branch before
				// any profile opens.
				final String userId = json.getString("user_id");
				final String callback = json.getString("callback");
				try {
					Platform.getInstance().openUserProfile(userId,
							new Service.OnDialogComplete() {
								
								@Override
								public void onDismiss() {
									// Same shape as the portal reply, using
									// OPEN_USER_PROFILE_ON_DISMISS at ordinal 27.
									JSONObject json = new JSONObject();
									try {
										json.put("method", NativeFunctions.OPEN_USER_PROFILE_ON_DISMISS.ordinal());
										json.put("callback", callback);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									callNative(json.toString());
								}
							});
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.CHECK_ORPHANED_RECEIPT.ordinal()) {
				PurchaseController.getInstance().checkOrphanedReceipt();
			} else if (method == NativeToJavaFunctions.HANDLE_SSO_RESPONSE.ordinal()) {
				try {
					// Read inside the inner try, but a JSONException here still reaches the outer
					// catch, because the inner one handles only SDKException.
					String url = json.getString("url");
					LoginController.getInstance().handleSsoLoginResponse(url);
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else if (method == NativeToJavaFunctions.ON_RESUME_LOGIN.ordinal()) {
				try {
					LoginController.getInstance().onResume();
				} catch (SDKException e) {
					e.printStackTrace();
				}
			} else {
				// Any unmatched code lands here, including BEGIN at 0, END at 18 and values
				// outside the enum.
				Log.e(TAG, "unknown method:" + jsonString);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The string returned by callNative is ignored at each call in this class.
	 */
	public static native String callNative(String jsonString);
	public static native String callNativeJPLogin(String jsonString);

	public enum JPLoginFunctions {
		BEGIN, 
		ON_TOKEN_UPDATED, 
		ON_LOGIN_REQUIRED, 
		ON_LOGIN_COMPLETE, 
		ON_LOGIN_CANCEL,
		ON_ALREADY_LOGGED_IN, 
		PARSE_CREDENTIALS_INFO, 
		PARSE_APP_INFO, 
		SET_USER_ID,
		DELETE_USER_SESSION, 
		END
	}

	/**
	 * Ordinals are the method codes written into messages for callNative, with BEGIN at 0 and END
	 * after the last entry; inserting or reordering constants shifts every later code.
	 */
	public enum NativeFunctions {
		BEGIN, 
		GET_SDK_VERSION, 
		LOGIN_WITH_USERNAME_AND_PASSWORD, 
		REQUEST_INITIALIZE, 
		ADD_PLATFORM_LISTENER, 
		REMOVE_PLATFORM_LISTENER, 
		CHECK_LOGIN_STATUS, 
		SHOW_LOGIN_DIALOG, 
		SHOW_LOGOUT_DIALOG, 
		LOGIN_DIALOG_ON_ERROR, 
		LOGIN_DIALOG_ON_CANCEL, 
		CONFIRM_DIALOG_ON_CLICK_OK, 
		CONFIRM_DIALOG_ON_CLICK_YES, 
		CONFIRM_DIALOG_ON_CLICK_NO, 
		WEBVIEW_DIALOG_ON_NG_COMMAND,
		WEBVIEW_DIALOG_ON_ERROR,
		WEBVIEW_DIALOG_ON_DISMISS,
		GET_WEB_HOST,
		GET_WEB_URL, 
		GET_SSL_WEB_URL,
		GET_IAB_API_URL,
		SET_HOST_CONFIG, 
		ON_PAUSE,
		ON_RESUME,
		ON_STOP,
		ON_RESTART,
		LAUNCH_PORTAL_APP_ON_DISMISS,
		OPEN_USER_PROFILE_ON_DISMISS,
		IS_DEBUG_BUILD,
		SET_DEBUG_LOG_ENABLED,
		SET_VERBOSE_LOG_ENABLED,
		END
	}

	/**
	 * Ordinals are matched against the method field in callJava, so the same ordering rule applies
	 * to incoming commands.
	 */
	public enum NativeToJavaFunctions {
		BEGIN, 
		INITIALIZE_JAVA, 
		ON_LOGIN_COMPLETE, 
		ON_LOGIN_REQUIRED, 
		ON_LOGIN_ERROR, 
		ON_LOGIN_CANCEL, 
		ON_SPLASH_COMPLETE, 
		ON_LOGOUT_SUCCESS, 
		ON_LOGOUT_CANCEL, 
		ON_SET_AUTH_TOKEN, 
		SHOW_CONFIRM_DIALOG, 
		SHOW_CONFIRM_YES_NO_DIALOG,
		ON_LOGOUT,
		LAUNCH_PORTAL_APP,
		OPEN_USER_PROFILE,
		CHECK_ORPHANED_RECEIPT,
		HANDLE_SSO_RESPONSE,
		ON_RESUME_LOGIN,
		END
	}
	
	public enum SocialAPIs {
		BEGIN, 
		COMMON_APPDATA_GET_ENTRIES, 
		COMMON_APPDATA_UPDATE_ENTRIES,
		COMMON_APPDATA_DELETE_ENTRIES, 
		COMMON_AUTH_AUTHORIZE_TOKEN, 
		COMMON_BLACKLIST_CHECK_BLACKLIST,
		COMMON_CONFIG_GET_SERVER_ENVIRONMENT,
		COMMON_PEOPLE_GET_USER, 
		COMMON_PEOPLE_GET_CURRENT_USER, 
		COMMON_PEOPLE_GET_USERS, 
		COMMON_PEOPLE_GET_FRIENDS, 
		COMMON_PEOPLE_GET_FRIENDS_WITH_GAME, 
		COMMON_PROFANITY_CHECK_PROFANITY, 
		COMMON_SERVICE_OPEN_USER_PROFILE, 
		COMMON_SERVICE_OPEN_FRIEND_PICKER, 
		COMMON_SERVICE_SHOW_BANK_UI, 
		COMMON_SERVICE_SHOW_BALANCE_DIALOG,
		COMMON_SERVICE_LAUNCH_PORTAL_APP, 
		
		JP_AVATAR_GET_AVATAR, 
		JP_SERVICE_OPEN_DOCUMENT, 
		JP_TEXTDATA_GET_ENTRIES,
		JP_TEXTDATA_CREATE_ENTRY, 
		JP_TEXTDATA_UPDATE_ENTRY, 
		JP_TEXTDATA_DELETE_ENTRY, 
		
		BANK_DEBIT_CREATE_TRANSACTION, 
		BANK_DEBIT_CONTINUE_TRANSACTION, 
		BANK_DEBIT_CANCEL_TRANSACTION, 
		BANK_DEBIT_GET_TRANSACTION, 
		BANK_DEBIT_GET_PENDING_TRANSACTIONS, 
		BANK_DEBIT_OPEN_TRANSACTION, 
		BANK_DEBIT_CLOSE_TRANSACTION, 
		BANK_INVENTORY_GET_ITEM, 
		BANK_JP_BALANCE_GET_BALANCE, 
		END
	}

	private interface OnComplete {
		boolean doit(boolean hasError, JSONObject result, Object data);
	}
}

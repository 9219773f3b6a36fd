/*
 * Runs the game's startup chain and routes its later screen changes. onCreate shows the splash
 * progress and sets up config, screen, cookie and tracking helpers, then init builds the SDK,
 * sound, preferences and session handler and opens the movie. The movie's result creates the game
 * view controller and starts login; a successful login creates a session and loads the game top.
 * Each side screen is started for a result under its own request code, and onActivityResult reads
 * the returned extras to save volumes or steer the game view. Lifecycle callbacks forward to the
 * SDK and null-check the optional fields, because init can skip or abort setup.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieSyncManager;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.NoAuthWebView;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.PreferencesController;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.SoundController;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.UpdateInfoConnect;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.VideoViewActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.menuActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.settingActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;

import java.net.URLDecoder;

/**
 * Entry activity of the game. It shows the splash screen, initializes Ralnevan and sound, plays the
 * opening movie, logs in, creates a session and loads the game top into the game view. It also
 * routes results from the movie, settings, web view and menu activities.
 */
public class WebGameFrameworkActivity extends Activity {

	/**
	 * Created in init and used by the first session's onSuccess to fetch update info, so it must
	 * exist before login completes.
	 */
	public UpdateInfoConnect	updateInfoConnect;

	private final static String	TAG								= "WebGameFrameworkActivity";

	// goto_Activity
	static final int			CHANGE_ACTIVITY_MOVIE			= 1;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; each value must stay
	 * distinct or two screens' results would be handled as one.
	 */
	static final int			CHANGE_ACTIVITY_SETTING			= 2;
	static final int			CHANGE_ACTIVITY_WEBVIEW			= 3;
	static final int			CHANGE_ACTIVITY_MENU			= 4;
	
	public final int			appVersion						= 1900;
	/**
	 * Written by both session callbacks and null until the first session is created.
	 */
	public String				appSessionID;

	private boolean				isShowLoginDialogPending		= false;

	/**
	 * Assigned only in init's setup branch, so it is null when the SDK was already initialized;
	 * lifecycle methods check it before forwarding.
	 */
	private Ralnevan				ralnevan;

	private LoginSessionHandler	loginSessionHandler;
	/**
	 * Created only when the movie activity returns, so it is null during the splash and movie.
	 * Methods that use it without a null check, such as updateInfoDisp, must only run after that.
	 */
	private GameViewController	gameViewController;

	private GameSplashScreen	gameSplash;

	// Sound Volume
	private PreferencesController	preferencesController;
	/**
	 * Null until init's setup branch reaches it; stopSoundAll and the settings result use it
	 * without a check.
	 */
	public SoundController			soundController;

	// Hook
	public final String		HOOK_ID					= "id=";
	/**
	 * Start keys for the hook helpers include the '=' so the value begins right after it. For
	 * example, "loop=" in "a?id=3&loop=1" starts the value at "1".
	 */
	public final String		HOOK_CHANNNEL			= "channel=";
	public final String		HOOK_LOOP				= "loop=";
	public final String		HOOK_URL				= "url=";
	public final String		HOOK_ADDRES				= "addres=";
	public final String		HOOK_SUBJECT			= "subject=";
	public final String		HOOK_BODY				= "body=";
	public final String		HOOK_PARSE 				= "&";
	public final String		HOOK_GET_ID				= "gsid=";
	public final String		HOOK_GET_CHANNEL		= "gsch=";
	public final String		HOOK_GET_LOOP			= "gslp=";
	public final String 	HOOK_Q_PARSE			= "?";

	// Sound Parm.
	public final int		SOUND_PLAY_TYPE_PLAY			= 0;
	public final int		SOUND_PLAY_TYPE_STOP			= 1;

	// Header.
	public final int		HEADER_CONTROL_IN			= 0;
	public final int		HEADER_CONTROL_OUT			= 1;
	public final int		HEADER_CONTROL_STAY			= 2;
	
	
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate() called.");

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
			Log.d(TAG, "Received extra's");
			Bundle params = getIntent().getExtras();
			StringBuilder message = new StringBuilder();

			for (String key : params.keySet()) {
				if (key.equals("message")) {
					message.append(params.getString(key) + "\n");
				}
			}

			new AlertDialog.Builder(WebGameFrameworkActivity.this).setMessage(message.toString())
            	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
            }).show();

		}
		// A second instance that is not its task's root finishes at once and runs none of the
		// setup below, leaving the existing root instance in charge.
		if (!isTaskRoot()) {
			
			finish();
			return;
			
		} else {	
			
			// requestWindowFeature has to be called before any content view is set, so it comes
			// before the splash screen is created.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			gameSplash = new GameSplashScreen(this, R.layout.game_splash);
			gameSplash.showProgressView();

			AppConfig.init(this);
			ScreenUtils.init(this);
			
			// CookieSyncManager needs createInstance before any later getInstance call, so it is
			// created here before the web view loads.
			CookieSyncManager.createInstance(this);

			TrackingReceiver.configure(this);

			// The tracking session opened here is closed by stopSession in onDestroy.
			startSession();

			init();
			
		}
	}

	// Initialize Ralnevan, sound and session handling
	public void init() {
		// Setup runs once per process. When Ralnevan is already initialized, none of the fields
		// below are assigned and they stay null in this instance.
		if (!Ralnevan.isInitialized()) {
			try {
				String projectName = getPackageName();
				PackageInfo pkgInfo = getPackageManager().getPackageInfo(projectName, PackageManager.GET_META_DATA);
				ralnevan = Ralnevan.getInstance();
				
				ralnevan.initialize(this, ServerMode.PRODUCTION, "YOUR_APP_ID", pkgInfo.versionName, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");

				// Assigned after the SDK is initialized; if an earlier call throws, it stays null
				// and the lifecycle null checks skip it.
				analyticsReporter = Ralnevan.getInstance().newAnalyticsActivity(getComponentName().flattenToString());

				// Initialize sound controller
				soundController = new SoundController(this);
				soundController.loadSeAll();

				// Load saved sound volumes
				preferencesController = new PreferencesController(this);

				int bgVol;
				int seVol;

				// Saved volumes default to 100 when nothing is stored yet. The settings result
				// writes back to the same two keys.
				bgVol = preferencesController.loadInt("prefbgmkey", 100);
				seVol = preferencesController.loadInt("prefsekey", 100);

				// players: 0 = BGM, 1 = SE, 2 = fanfare
				soundController.playerSetVolume(0, bgVol);
				soundController.playerSetVolume(1, seVol);
				soundController.playerSetVolume(2, bgVol);

				// check update info
				updateInfoConnect = new UpdateInfoConnect(this);

				loginSessionHandler = new LoginSessionHandler(this);

				// Opening the movie is the last setup step. Its result creates the game view and
				// starts login, so every field above must be ready first.
				changeActivityMovie();

			} catch (IEventReporter.EventReportException e) {
				// Failures are logged and end in the exit dialog, and every field after the failing
				// call stays unset.
				e.printStackTrace();
				// Passing null is accepted because onLoginError ignores its argument and always
				// shows the same exit dialog.
				onLoginError(null);
	
			} catch (InvalidParameterException e) {
				e.printStackTrace();
				onLoginError(null);
	
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				onLoginError(null);
			}
		}
	}

	public void ralnevanLogin() {
		// Cancelling login finishes the activity without a dialog. An error instead shows the exit
		// dialog, whose only button also finishes it.
		Service.executeLogin(this, new Service.IExecuteLoginCallback() {

			@Override
			public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error) {
				switch (status) {
					case success:
						onLoginComplete();
						break;

					case error:
						Log.i(TAG, "The login process had an error " + error.getDescription());
						onLoginError(new WGFError(error));
						break;

					case cancel:
						Log.i(TAG, "User cancelled login");
						finish();
						break;
				}
			}
		});
	}

	// callback after login is complete
	public void onLoginComplete() {
		if (isShowLoginDialogPending) {
			gameSplash.showProgressView();
		}

		loginSessionHandler.createSession(new LoginSessionHandler.OnCreateSessionComplete() {

			@Override
			public void onSuccess(final String _sessionID) {
				// The session ID is stored before the game top loads, so code reading appSessionID
				// afterwards sees the current session.
				appSessionID = _sessionID;
				
				// 通知情報を取得
				updateInfoConnect.getUpdateInfoConnect();
				
				gameSplash.hideProgressView();
				// loadGameTopWithSessionID returns the object whose show() call displays the game
				// after the splash progress is hidden.
				getGameViewController().loadGameTopWithSessionID(_sessionID).show();

				
				// Remote notification status is only logged; neither outcome changes the login
				// flow.
				RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.IGetRemoteNotificationsEnabledCallback() {
					@Override
					public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, boolean enabled) {
						switch (status) {
							case success:
								Log.i(TAG, "Remote Notification enabled? " + enabled);
								break;
							case error:
								Log.i(TAG, "Remote Notification enabled? " + error.getDescription());
								break;
						}

					}
				});

			};

			@Override
			public void onError(WGFError error) {
				gameSplash.hideProgressView();
				Log.e(TAG, "onLoginError " + error.getDescription());
				onLoginError(error);
			}

		});

	}

	// login when resuming from background
	public void onLoginResumeComplete() {
		// Unlike onLoginComplete, this does not touch the splash progress view or fetch update
		// info; it only refreshes the session and reloads the game top.
		loginSessionHandler.createSession(new LoginSessionHandler.OnCreateSessionComplete() {

			@Override
			public void onSuccess(final String _sessionID) {
				appSessionID = _sessionID;
				getGameViewController().loadGameTopWithSessionID(_sessionID).show();
			}

			@Override
			public void onError(WGFError error) {
				Log.e(TAG, "onLoginError " + error.getDescription());
				onLoginError(error);
			}
		});
	}

	// callback after login request fails
	public void onLoginError(WGFError error) {

		String message = "Unable to connect to service. Please check your network connection settings.";

		// The dialog cannot be cancelled, so "Exit" is the only way out and it always finishes the
		// activity.
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).show();

	}

	public GameViewController getGameViewController() {
		return gameViewController;
	}

	public LoginSessionHandler getLoginSessionHandler() {
		return loginSessionHandler;
	}

	/**
	 * Stays null when init skips setup or fails before assigning it, so every lifecycle method
	 * checks it first.
	 */
	IAnalyticsActivity analyticsReporter =null;
	@Override
	public void onPause() {
		Log.i(TAG, "onPause called");
		super.onPause();
		
		Ralnevan.getInstance().onPause();
		if (analyticsReporter != null) {
			analyticsReporter.onPause();
		}
		
		if (ralnevan != null) {
			ralnevan.onPause();
		}
		if (loginSessionHandler != null) {
			// Pending session requests are cancelled on pause, so their callbacks do not run while
			// the activity is in the background.
			loginSessionHandler.cancelRequests();
		}
		if (getGameViewController() != null) {
			getGameViewController().getWebView().stopLoading();
		}
		// Pause sound controller
		if (soundController != null) {
			soundController.pause();
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume called");
		super.onResume();

		Ralnevan.getInstance().onResume();
		if (analyticsReporter != null) {
			analyticsReporter.onResume();
		}
		
		// Previous logged into game and returned
		if (getGameViewController() != null) {
			// On return from another screen the balance button is refreshed, but only once the
			// game view exists.
			getGameViewController().updateBalanceButton();
		}

		if (ralnevan != null) {
			ralnevan.onResume();
		}

		if (soundController != null) {
			soundController.resume();
		}

	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart called");
		super.onStart();
		
		if (analyticsReporter != null) {
			analyticsReporter.onStart();
		}
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop called");
		super.onStop();
		
		Ralnevan.getInstance().onStop();
		if (analyticsReporter != null) {
			analyticsReporter.onStop();
		}
		
		if (ralnevan != null) {
			ralnevan.onStop();
		}
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart called");
		super.onRestart();

		Ralnevan.getInstance().onRestart();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy called");
		// call before calling super.onDestroy()
		stopSession();

		super.onDestroy();

		Ralnevan.getInstance().onDestroy();
		
		// Exit the game
		if (gameViewController != null) {
			// The game view and sound are released only after super.onDestroy and the SDK's
			// onDestroy; each is skipped if it was never created.
			gameViewController.onDestroy();
		}

		if (ralnevan != null) {
			ralnevan.onDestroy();
		}

		// Exit sound controller
		if (soundController != null) {
			soundController.destroy();
		}
	}

	// called when back key is pressed
	public void onBackPressed() {
		// If we go back to the previous page
		if (gameViewController != null && gameViewController.getWebView().canGoBack()) {
			// Back moves through the web history first. The quit dialog appears only when there is
			// no earlier page or no game view yet.
			gameViewController.getWebView().goBack();

		} else {
			// Display exit confirmation dialog
			new AlertDialog.Builder(this).setTitle("Goodbye").setMessage("Would you like to quit?")
            		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
                		}
            		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// If user selected no, do nothing
                		}
            		}).show();
		}
	}

	// called at result of opening Activity
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

		// Moving Picture
		if (requestCode == CHANGE_ACTIVITY_MOVIE) {
			// Create game controller instance
			gameViewController = new GameViewController(this);

			// The movie result is handled whatever the resultCode is, so a movie that finishes or
			// is cancelled both lead to login. Each arrival of this code creates a fresh
			// GameViewController.
			ralnevanLogin();

		}

		// Settings
		if (requestCode == CHANGE_ACTIVITY_SETTING) {
			if (resultCode == RESULT_OK) {
				// Both volumes fall back to 100 when an extra is missing. As in init, the BGM
				// volume also drives player 2.
				int bgVol = data.getIntExtra("BGM_VOL", 100);
				int seVol = data.getIntExtra("SE_VOL", 100);

				preferencesController.saveInt("prefbgmkey", bgVol);
				preferencesController.saveInt("prefsekey", seVol);

				soundController.playerSetVolume(0, bgVol);
				soundController.playerSetVolume(1, seVol);
				soundController.playerSetVolume(2, bgVol);
			}
		}

		// webview
		if (requestCode == CHANGE_ACTIVITY_WEBVIEW) {
			if (resultCode == RESULT_OK) {
				// A RESULT_URL extra loads that page in the game view; without one the current
				// page reloads.
				String url = data.getStringExtra("RESULT_URL");
				if (url != null) {
					gameViewController.loadURL(url);
	
				} else {
					gameViewController.getWebView().reload();
				}
			}
		}

		// CHANGE_ACTIVITY_MENU
		if (requestCode == CHANGE_ACTIVITY_MENU) {
			if (resultCode == RESULT_OK) {
				// The menu's URL is loaded only when both the game view and the URL exist;
				// otherwise the result is ignored.
				String url = data.getStringExtra("URL");
	
				if (getGameViewController() != null) {
					if (url != null) {
						getGameViewController().loadURL(url);
					}
				}
			}
		}
	}

	// Opens the movie activity
	public void changeActivityMovie() {
		Log.i(TAG, "changeActivityMovie");
		Intent intent = new Intent(this, VideoViewActivity.class);
		startActivityForResult(intent, CHANGE_ACTIVITY_MOVIE);
	}

	// Opens in-app web view
	public void changeActivityWebView(String url, int type) {
		Log.i(TAG, "changeActivityWebView url = " + url);
		Log.i(TAG, "changeActivityWebView type = " + type);
		Intent intent = new Intent(this, NoAuthWebView.class);
		// The "URL" and "TYPE" extras carry the caller's arguments to the web view activity.
		intent.putExtra("URL", url);
		intent.putExtra("TYPE", type);
		startActivityForResult(intent, CHANGE_ACTIVITY_WEBVIEW);
	}

	// Opens Sound Settings
	public void changeActivitySetting() {
		// The stored volumes are passed in so the settings screen opens at the current values,
		// with 100 when nothing is saved.
		int bgVol = preferencesController.loadInt("prefbgmkey", 100);
		int seVol = preferencesController.loadInt("prefsekey", 100);

		Intent intent = new Intent(this, settingActivity.class);
		intent.putExtra("BGM_VOL", bgVol);
		intent.putExtra("SE_VOL", seVol);

		startActivityForResult(intent, CHANGE_ACTIVITY_SETTING);
	}

	// Opens Game Menu
	public void changeActivityMenu() {
		Intent intent = new Intent(this, menuActivity.class);
		startActivityForResult(intent, CHANGE_ACTIVITY_MENU);
	}

	// Opens Default Mailer
	public void changeActivityMailTo(String mail, String title, String body) {
		Intent intent;
		try {

			Log.i(TAG, "mail=" + mail);
			Log.i(TAG, "title=" + title);
			Log.i(TAG, "body=" + body);

			// Subject and body arrive URL-encoded and are decoded as UTF-8, so "%20" and "+" both
			// become spaces. A null argument or a malformed escape throws, the catch below logs
			// it, and no mailer opens.
			String titleDecord = URLDecoder.decode(title, "UTF-8").toString();
			String bodyDecord = URLDecoder.decode(body, "UTF-8").toString();

			Log.i(TAG, "subjectDecord=" + titleDecord);
			Log.i(TAG, "bodyDecord=" + bodyDecord);

			Uri uri = Uri.parse("mailto:" + mail);
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, titleDecord);
			intent.putExtra(Intent.EXTRA_TEXT, bodyDecord);

			// FLAG_ACTIVITY_NEW_TASK opens the mail app in its own task instead of this game's
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} catch (Exception ex) {
			Log.i(TAG, "changeActivityMailToError=" + ex);
		}
	}

	// Opens Device's Default Browser
	public void changeActivityBrowser(String url) {
		try {
			Log.i(TAG, "url=" + url);
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// If no installed app can handle the URI, startActivity throws
			// ActivityNotFoundException; it is caught and only logged.
			startActivity(intent);

		} catch (Exception ex) {
			Log.i(TAG, "changeActivityBrowserError=" + ex);
		}
	}

	// Stop All Sounds (channels: 0 = BGM, 1 = SE, 2 = fanfare)
	public void stopSoundAll(){
		// Each command stops one channel through its "channel=" part. Channels 0, 1 and 2 are
		// stopped one after another.
		String type = "sound:PLAY_STOP_SOUND_KEY?channel=" + 0;
		soundController.playController(type);
		type = "sound:PLAY_STOP_SOUND_KEY?channel=" + 1;
		soundController.playController(type);
		type = "sound:PLAY_STOP_SOUND_KEY?channel=" + 2;
		soundController.playController(type);

	}
	
	// Get HookParam (Integer)
	public int getIntHookParam(String hookParam, String startStrKey, String endStrKey) {
		int param = 0;
		
		// Only the first match of startStrKey counts, and the match can sit inside a longer key:
		// "id=" also matches inside "gsid=".
		int startIN = hookParam.indexOf(startStrKey);
		if (startIN != -1) {
			String pWorkStr = hookParam.substring(startIN + startStrKey.length());
			int endIN = pWorkStr.indexOf(endStrKey);
			if (endIN != -1) { 
				pWorkStr = pWorkStr.substring(0, endIN);
			}
			Log.i(TAG, "getIntHookParam parse:" + startStrKey + " ans:" + pWorkStr);
			// Trace for "s?id=12&loop=1" with keys "id=" and "&": the text after the key is
			// "12&loop=1", the end key at index 2 cuts it to "12", and the result is 12. A missing
			// start key returns 0. A slice that is not a number makes parseInt throw
			// NumberFormatException, which reaches the caller.
			param = Integer.parseInt(pWorkStr);
		}
		
		return param;
	}
	
	// Get HookParam (String)
	public static String getStringHookParam(String hookParam, String startStrKey, String endStrKey) {
		String param = null;
		
		int startIN = hookParam.indexOf(startStrKey);
		if (startIN != -1) {
			param = hookParam.substring(startIN + startStrKey.length());
			if (endStrKey != null) {
				int endIN = param.indexOf(endStrKey);
				if (endIN != -1) { 
					param = param.substring(0, endIN);
				}
			}
			Log.i(TAG, "getStringHookParam parse:" + startStrKey + " ans:" + param);
		}
		
		return param;
	}
	
	// Opens Ralnevan Community UI
	public void showCommunity (){
		
		// Every outcome of the community UI is only logged, so closing or failing it never changes
		// the game state.
		Service.showCommunityUI(this, new Service.IShowCommunityUICallback() {

			@Override
			public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error) {
				switch (status) {
				case success:
					Log.i(TAG, "showCommunity: success:");
					break;

				case error:
					Log.i(TAG, "showCommunity: error:" + error);
					break;

				case dismiss:
					Log.i(TAG, "showCommunity: dismiss");
					break;
				}
			}
		});

	}

	//////////////////////////////////////////////////////////
	// header / footer display
	public void updateInfoDisp(int gachaNum, int newsNum)
	{
		// The game view controller must already exist here, since these display methods do not
		// check it for null.
		gameViewController.updateInfoGameView(gachaNum, newsNum);
		gameViewController.reloadNewsNum(newsNum);
	}
	
	public void footerButtonDisp(int dispState)
	{
		gameViewController.footerButtonState(dispState);
	}
	
	public void headerButtonDisp(int dispState)
	{
		gameViewController.headerButtonState(dispState);
	}
	
	public void footerNumDisp(int itemNum)
	{
		gameViewController.reloadFooterNum(itemNum);
	}
	//////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////
	//TrackingReceiverを使う場合は必要な処理
	protected void startSession() 
	{
		//以下の1行は、広告トラッキング対応用。
		TrackingReceiver.sendTrackingOnLaunch(this, this.getIntent());
		//以下の1行は、セッショントラッキング。
		TrackingReceiver.startSession(this, this.getIntent());
	}

	protected void stopSession() 
	{
		// Closes the tracking session that startSession opened in onCreate; onDestroy calls this
		// before super.onDestroy.
		TrackingReceiver.stopSession(this);
	}
	//////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Log.i(TAG, "onNewIntent() called. ");
		// This runs only when an existing instance receives a new intent. The extras are handled
		// as in onCreate: only "message" keys add text, one line each, to the dialog.
		if (intent != null && intent.getExtras() != null && intent.getExtras().size() > 0) {
			Log.d(TAG, "Received extra's");
			Bundle params = intent.getExtras();
			StringBuilder message = new StringBuilder();

			for (String key : params.keySet()) {
				if (key.equals("message")) {
					message.append(params.getString(key) + "\n");
				}
			}

			new AlertDialog.Builder(WebGameFrameworkActivity.this).setMessage(message.toString())
            	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
            }).show();

		}
		
		// setIntent is not called, so getIntent() still returns the intent that first launched the
		// activity.
		super.onNewIntent(intent);
	}
	
	//////////////////////////////////////////////////////////
}

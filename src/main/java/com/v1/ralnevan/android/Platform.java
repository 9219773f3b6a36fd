/*
 * Holds the SDK's process-wide state in a lazily created singleton. That state covers device,
 * carrier and app-version identifiers, layout and resource ids, the regional handler, the market
 * code and the registered listeners. initialize fills these in a fixed sequence and then marks the
 * instance ready. Region-specific calls such as launchPortalApp, openUserProfile and purchaseItem
 * go through mRegional, which only initialize sets, so those calls need initialize first. pause
 * and resume drive the analytics session reports, and the static methods of Ralnevan forward to
 * this instance.
 */
package com.v1.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.us.AnalyticsHelper;
import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.Purchase;
import com.v1.ralnevan.android.us.USConfirmDialogController;
import com.v1.ralnevan.android.us.USLoginController;
import com.v1.ralnevan.android.us.USRegional;
import com.v1.ralnevan.android.us.USServerConfig;
import com.v1.ralnevan.android.us.USSessionHandler;
import com.v1.ralnevan.android.us.screens.CredentialHost;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.utils.CallbackRegistry;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Platform {
	private static final String TAG = "Platform";
	/**
	 * Starts as RALNEVAN and is changed only by calcMarketCode.
	 */
	private Ralnevan.MarketCode mMarketCode = Ralnevan.MarketCode.RALNEVAN;

	/* sdk */
	private static final String SDK_VERSION = "1.0";
	private int mAppVersion;
	private String mAppVersionName;
	private String mDeviceId;
	private String mCarrier;
	private String mAppId;
	private String mUserId;
	private int mSplashLayoutId;
	private int mCloseButtonId;
	private int mCoinBlueId;
	private int mCoinWhiteId;
	private boolean mIsReady;
	/**
	 * When true, the next pause sends no session-end report and the next resume sends no
	 * session-start report; resume then clears it, so exactly one pause/resume pair goes
	 * unreported.
	 */
	private boolean shouldSkipNextReport;
	private Activity mActivity;
	private String mSdkVersion;

	/**
	 * Used as a set of listeners: every value stored is "", and only the keys are ever read.
	 */
	HashMap<Ralnevan.PlatformListener, String> mListeners;
	/**
	 * Read by the built-in tick runnable, where true cancels the timer; only resume sets it false.
	 */
	boolean mOnPause = true;
	boolean mRequestedRegisterTick = false;

	public interface Regional {
		public void launchPortalApp(final Service.OnDialogComplete callback)
				throws SDKException;

		public void openUserProfile(String username,
				final Service.OnDialogComplete callback) throws SDKException;

		public void purchaseItem(Ralnevan.MarketCode marketCode, String orderId,
				String productId, String type, String unitPrice,
				Service.OnDialogComplete onDialogComplete);

		public void stop();

		public void restart();
		
		public void onBillingSupported(boolean supported);
	}

	private static Platform sInstance = null;
	private Regional mRegional;

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static Platform getInstance() {
		if (sInstance == null) {
			sInstance = new Platform();
		}
		return sInstance;
	}

	/**
	 * The ids are stored as given without checks; a getter returns 0 if this was never called.
	 */
	public void registerResources(int splashLayoutId, int closeButtonId,
			int coinblueId, int coinwhiteId) {
		mSplashLayoutId = splashLayoutId;
		mCloseButtonId = closeButtonId;
		mCoinBlueId = coinblueId;
		mCoinWhiteId = coinwhiteId;
	}

	public int getSplashLayoutId() {
		return mSplashLayoutId;
	}

	public int getCloseButtonId() {
		return mCloseButtonId;
	}

	public int getCoinBlueId() {
		return mCoinBlueId;
	}

	public int getCoinWhiteId() {
		return mCoinWhiteId;
	}

	/**
	 * The development config is read and the log level is set before anything else, so the later
	 * steps log at the chosen level. mListeners is created here, so addPlatformListener and
	 * removePlatformListener need initialize to have run first.
	 */
	public void initialize(Activity activity, String appId, Ralnevan.Region region,
			Ralnevan.ServerMode server, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mAppId = appId;
		// internal debug config
		JSONObject developmentConfig = loadDevelopmentConfig();

		setupLogLevel(developmentConfig);

		MLog.v(TAG, "developmentConfig:" + developmentConfig);

		calcDeviceId(activity);
		calcCarrier(activity);
		calcAppVersion(activity);
		mListeners = new HashMap<Ralnevan.PlatformListener, String>();

		// Needs the current activity in ActivityStorage, which Ralnevan.initialize pushes first. A
		// missing asset only shows a toast and does not stop initialization.
		checkResourceFilesExistence();

		// The server configuration and regional handler are the US implementations, and the server
		// mode is the one passed in. isJP and isUS read this configuration later.
		USServerConfig usConfig = new USServerConfig();
		usConfig.setServerMode(server);
		ServerConfig.setInstance(usConfig);
		mRegional = new USRegional();
		Utils.init(activity);
		StyleSheets.init(activity);
		Localization.init(activity);
		AnalyticsHelper.init(activity);
		// An exception at any step in this block stops the steps that follow it and is only
		// printed. mIsReady is set true anyway.
		try {
			ConfirmDialogController confirmDialogController = new USConfirmDialogController();
			ConfirmDialogController.setInstance(confirmDialogController);

			LoginController loginController = new USLoginController();
			LoginController.setInstance(loginController);

			USSessionHandler.getInstance().getCredentials()
					.setConsumerKey(consumerKey);
			USSessionHandler.getInstance().getCredentials()
					.setConsumerSecret(consumerSecret);

			Purchase purchase = Purchase.createInstance(activity);
			purchase.checkOrphanedReceipt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIsReady = true;
	}

	/**
	 * Opening and closing one known asset serves only as an existence probe; any IOException from
	 * it produces the warning toast.
	 */
	private static void checkResourceFilesExistence() {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		AssetManager assets = activity.getResources().getAssets();
		try {
			assets.open("ralnevan/us/images/mobagelogotm.png").close();
		} catch (IOException e) {
			Toast toast = Toast.makeText(activity,
					"resource files for US is missing! ", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void setShouldSkipNextReport(boolean shouldSkipNextReport) {
		this.shouldSkipNextReport = shouldSkipNextReport;
	}

	public void setReady(boolean ready) {
		this.mIsReady = ready;
	}

	public boolean isReady() {
		return mIsReady;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * Three sources are tried in order: the telephony device id, then the Wi-Fi MAC address, then
	 * a fixed fallback string. Each later source is used only if the one before it returned null.
	 */
	public void calcDeviceId(Activity activity) {
		TelephonyManager tMgr;
		tMgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tMgr.getDeviceId();
		if (deviceId != null) {
			mDeviceId = deviceId;
		} else {
			WifiManager wmgr = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			deviceId = wmgr.getConnectionInfo().getMacAddress();
			if (deviceId != null) {
				mDeviceId = deviceId;
			} else {
				MLog.e(TAG, "device has no Telephony or Wifi id");
				mDeviceId = "DEAD-BEEF";
			}
		}
	}

	public String getCarrier() {
		return mCarrier;
	}

	public void calcCarrier(Activity activity) {
		TelephonyManager teleManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = teleManager.getNetworkOperatorName();
		// A null or empty operator name, for example on a device with no SIM, is stored as
		// "unknown".
		if (carrier == null || carrier.length() <= 0) {
			mCarrier = "unknown";
		} else {
			mCarrier = carrier;
		}
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

	public int getAppVersion() {
		return mAppVersion;
	}

	public String getAppVersionName() {
		return mAppVersionName;
	}

	/**
	 * On NameNotFoundException the version fields keep their earlier values, which are 0 and null
	 * on the first call.
	 */
	public void calcAppVersion(Activity activity) {
		String packageName = activity.getPackageName();
		MLog.d(TAG, "calcAppVersion:Application's package name=" + packageName);
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_META_DATA);
			mAppVersion = info.versionCode;
			mAppVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, "AppVersion error:" + packageName, e);
		}
		MLog.d(TAG, "calcAppVersion:Application version=" + mAppVersion);
	}

	/**
	 * A null listener is rejected before either registry is touched. Adding the same listener
	 * twice pushes it twice onto CallbackRegistry but leaves a single map entry.
	 */
	public void addPlatformListener(Ralnevan.PlatformListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null.");
		}
		CallbackRegistry.getInstance().push(listener);
		mListeners.put(listener, "");
	}

	/**
	 * Pushes null onto CallbackRegistry, then drops the listener from the map. Removing a listener
	 * that was never added leaves the map unchanged.
	 */
	public void removePlatformListener(Ralnevan.PlatformListener listener) {
		CallbackRegistry.getInstance().push(null);
		mListeners.remove(listener);
	}

	/**
	 * Listeners are notified in HashMap iteration order, which does not follow the order in which
	 * they were added.
	 */
	public void onSplashComplete() {
		Iterator<Ralnevan.PlatformListener> ite = mListeners.keySet().iterator();
		while (ite.hasNext()) {
			Ralnevan.PlatformListener listener = ite.next();
			listener.onSplashComplete();
		}
	}

	/**
	 * An SDKException from the configuration lookup is reported as false, so isJP and isUS can
	 * both be false at once.
	 */
	public boolean isJP() {
		try {
			return ServerConfig.getInstance().getRegion() == Ralnevan.Region.JP ? true
					: false;
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isUS() {
		try {
			return ServerConfig.getInstance().getRegion() == Ralnevan.Region.US ? true
					: false;
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Delegates to mRegional, which is null until initialize has run.
	 */
	public void launchPortalApp(Service.OnDialogComplete callback) throws SDKException {
		mRegional.launchPortalApp(callback);
	}

	public void openUserProfile(String username, Service.OnDialogComplete callback)
			throws SDKException {
		mRegional.openUserProfile(username, callback);
	}

	public Ralnevan.MarketCode getMarketCode() {
		return mMarketCode;
	}

	/**
	 * Reads assets/billing_config.xml. Any failure to open or parse it leaves RALNEVAN. For example,
	 * "<config><marketCode> amkt </marketCode></config>" gives GOOGLE_ANDROID_MARKET. If several
	 * marketCode elements appear, the last one wins.
	 */
	public void calcMarketCode(Activity activity) {
		Ralnevan.MarketCode retval = Ralnevan.MarketCode.RALNEVAN;
		XmlPullParser parser = Xml.newPullParser();
		// Default market code is mbga
		AssetManager assets = activity.getResources().getAssets();
		InputStream is;
		try {
			is = assets.open("billing_config.xml");
		} catch (IOException e) {
			MLog.e(TAG, "Billing configuration file not found.", e);
			mMarketCode = retval;
			return;
		}
		InputStreamReader isr = new InputStreamReader(is);
		try {
			parser.setInput(isr);
		} catch (XmlPullParserException e) {
			MLog.e(TAG, "Billing configuration file parse error.", e);
			mMarketCode = retval;
			return;
		}
		// attributeName holds the most recent start tag, so each text event is matched to the
		// nearest opening tag before it. Text that is only whitespace, such as the indentation
		// between tags, is skipped.
		try {
			// Read the text of the marketCode element
			int eventType = parser.getEventType();
			String attributeName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					attributeName = parser.getName();
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					if (value.trim().length() == 0) {
						// ignore
					} else if (attributeName.equals("marketCode")) {
						mMarketCode = Ralnevan.MarketCode.fromString(value);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			MLog.e(TAG, "Billing configuration file parse error.", e);
			mMarketCode = retval;
			return;
		}

		MLog.d(TAG, "calcMarketCode:Application's market code="
				+ mMarketCode);
	}

	/**
	 * Passes the current mMarketCode, so calcMarketCode must run first for billing_config.xml to
	 * have any effect.
	 */
	public void purchaseItem(String orderId, String productId,
			String type, String unitPrice,
			Service.OnDialogComplete onDialogComplete) {
		mRegional.purchaseItem(getMarketCode(), orderId, productId,
				type, unitPrice, onDialogComplete);
	}

	/**
	 * Unless the skip flag is set, sends a session-end report; the flag is left for resume to
	 * clear.
	 */
	public void pause() {
		mOnPause = true;
		if (shouldSkipNextReport == false) {
			AnalyticsHelper.reportSessionEnd();
		}

	}

	/**
	 * Clears mOnPause, then either consumes the skip flag or sends a session-start report.
	 */
	public void resume() {
		mOnPause = false;
		if (shouldSkipNextReport == true) {
			shouldSkipNextReport = false;
		} else {
			AnalyticsHelper.reportSessionStart();
		}
	}

	public void stop() {
	}

	/**
	 * Relies on the Purchase instance that initialize creates.
	 */
	public void destroy() {
		Purchase.getInstance().onDestroy();
	}

	public void restart() {
	}

	Handler mTickHandler;

	public void registerTick() {
		mRequestedRegisterTick = true;
	}

	/**
	 * Must be called on a thread with a Looper. The Handler posts each tick back to that thread,
	 * so Ralnevan.tick runs there rather than on the Timer thread.
	 */
	private void kickBuiltInTick() {
		MLog.d(TAG, "kicking buit-in tick.");
		// The Handler binds to the calling thread's Looper, so every tick runs on that thread.
		mTickHandler = new Handler();
		// A non-daemon timer keeps running until it is cancelled inside the tick runnable.
		Timer timer = new Timer(false);
		// 33ms period, roughly 30 ticks per second
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mTickHandler.post(new Runnable() {
					@Override
					public void run() {
						// The first tick after a pause cancels the timer. A later resume does not
						// restart it, so kickBuiltInTick would have to run again.
						if (mOnPause) {
							MLog.d(TAG,
									"cancel tick because onPause is true");
							timer.cancel();
							timer.purge();
						} else {
							Ralnevan.tick();
						}
					}
				});
			}
		}, 1, 33);
	}

	/**
	 * The null check lets this be called before initialize without failing.
	 */
	public void onBillingSupported(boolean isBillingSupported) {
		if (mRegional != null) {
			mRegional.onBillingSupported(isBillingSupported);
		}
	}

	/**
	 * Returns true, meaning the event is consumed, only for a long-press menu key on one specific
	 * device model; every other event returns false.
	 */
	public static boolean dispatchKeyEventDeviceDependPatch(KeyEvent event) {

		String deviceModel = Build.MODEL;
		if (deviceModel.equals("SC-03D")) {
			/**
			 * Suppress SC-03D's long press menu key
			 */
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
					MLog.d(TAG, deviceModel
							+ ":Suppressing LONG PRESS MENU key event.");
					return true;
				}
			}
		} 
		return false;
	}

	private static boolean checkExistDebugFile() {
		File d = Environment.getExternalStorageDirectory();
		String debugFilePath = d.getAbsolutePath() + "/.ralnevan.debug";
		File f = new File(debugFilePath);
		return f.exists();
	}

	/**
	 * Returns null when the file is missing or its contents are not valid JSON; an empty file, for
	 * example, parses "" and returns null. Lines are joined without newlines, and a read error
	 * leaves a partial buffer that is still parsed.
	 */
	public static JSONObject loadDevelopmentConfig() {
		final String internalConfigFileName = "/.ralnevan.debug.internal.json";
		File d = Environment.getExternalStorageDirectory();
		String dirPathString = d.getAbsolutePath();
		String internalConfigFullPathString = dirPathString
				+ internalConfigFileName;
		JSONObject retval = null;

		File internalConfigFile = new File(internalConfigFullPathString);
		if (internalConfigFile.exists() == false) {
			MLog.v(TAG, "internal config file not found");
			return retval;
		}
		BufferedReader reader = null;

		StringBuffer buffer = new StringBuffer();

		try {
			reader = new BufferedReader(new FileReader(
					internalConfigFullPathString));

			// ready() stops the loop as soon as no more input is buffered.
			while (reader.ready()) {
				buffer.append(reader.readLine());
			}
		} catch (FileNotFoundException e) {
			MLog.v(TAG, "file read error:", e);
		} catch (IOException e) {
			MLog.v(TAG, "file read error:", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
					MLog.v(TAG, "file read error:", ignored);
				}
			}
		}

		try {
			retval = new JSONObject(buffer.toString());
		} catch (JSONException e) {
			MLog.e(TAG, "json serialize error:", e);
		}

		return retval;
	}

	/**
	 * Because isDebugBuild is fixed false, debug logging turns on only when the flag file exists,
	 * and verbose logging is left unchanged.
	 */
	private static void setupLogLevel(JSONObject developmentConfig) {
		final boolean isDebugBuild = false;
		if (isDebugBuild) {
			if (developmentConfig == null) {
				// debug build: use the debug flag file
				if (checkExistDebugFile()) {
					MLog.setDebugLogEnabled(true);
				}
			} else {
				MLog.setDebugLogEnabled(developmentConfig.optBoolean(
						"DebugLogEnabled", false));
				MLog.setVerboseLogEnabled(developmentConfig.optBoolean(
						"VerboseLogEnabled", false));
			}
		} else {
			// release build: use the debug flag file
			if (checkExistDebugFile()) {
				MLog.setDebugLogEnabled(true);
			}
		}
	}


	/**
	 * Returns the live map itself, so changes made by the caller affect which listeners get
	 * notified.
	 */
	public HashMap<Ralnevan.PlatformListener, String> getListeners() {
		return mListeners;
	}

	/**
	 * Consumes the back key only while the credential host is showing with more than one screen in
	 * its navigation stack, popping one screen. At the root it returns false, so the host app
	 * handles the key.
	 */
	public boolean onBackPressed() {
		CredentialHost host = CredentialHost.getInstance();
		if (host.isShowing() && host.navController().length() > 1) {
			host.navController().back();
			return true;
		}
		return false;
	}
}

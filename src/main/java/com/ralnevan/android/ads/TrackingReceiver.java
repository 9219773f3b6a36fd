/*
 * Receives the Play Store install-referrer broadcast and passes install, launch and session events
 * on to a set of ad-network reporter objects. configure() runs once per process and fills a static
 * map from each reporter class to an enabled flag read through Util.getBoolean. getAdvertisers()
 * then creates, configures and caches one instance per enabled class that fits the requested
 * reporter interface, and reuses it on later calls. onReceive() counts install intents in one
 * preferences file, stores the referrer in two app files, then hands the intent to install
 * reporters and the optional static callback. Launch tracking uses a second preferences file to
 * tell a first launch from later ones, and observable reporters report back through update() for
 * logging.
 */
package com.ralnevan.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralnevan.android.ads.reporter.Advertiser;
import com.ralnevan.android.ads.reporter.AppRedeemReporter;
import com.ralnevan.android.ads.reporter.ChartBoostReporter;
import com.ralnevan.android.ads.reporter.FiksuReporter;
import com.ralnevan.android.ads.reporter.FlurryReporter;
import com.ralnevan.android.ads.reporter.GreyStripeReporter;
import com.ralnevan.android.ads.reporter.InMobiReporter;
import com.ralnevan.android.ads.reporter.InstallReporter;
import com.ralnevan.android.ads.reporter.JumpTapReporter;
import com.ralnevan.android.ads.reporter.KochavaReporter;
import com.ralnevan.android.ads.reporter.LaunchReporter;
import com.ralnevan.android.ads.reporter.LeadboltReporter;
import com.ralnevan.android.ads.reporter.LifeStreetReporter;
import com.ralnevan.android.ads.reporter.MdotmUSDKReporter;
import com.ralnevan.android.ads.reporter.MillennialReporter;
import com.ralnevan.android.ads.reporter.SessionReporter;
import com.ralnevan.android.ads.reporter.SponsorPayReporter;
import com.ralnevan.android.ads.reporter.TapjoyReporter;
import com.ralnevan.android.ads.reporter.W3iReporter;
import com.ralnevan.android.ads.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Central receiver for install, session and launch intents and events, and forwards them to the appropriate reporting
 * classes.
 */
public class TrackingReceiver extends BroadcastReceiver implements Observer {
  /** Callback interface */
  public static interface ICallback {
    /**
     * Called when an install intent has been processed, with the total number of install intents received so far.
     */
    public void onInstallIntent(int installIntentsReceivedCount);
  }

  /**
   * Holds one static callback: a later call replaces an earlier one, and null turns notification
   * off because onReceive checks for null first.
   */
  public static void setCallback(ICallback cb) {
    mCallback = cb;
  }

  /**
   * Every construction, including each one Android makes for a delivered broadcast, overwrites the
   * static instance, so getInstance() returns the most recently built receiver.
   */
  public TrackingReceiver() {
    mTrackingReceiver = this;
  }

  /**
   * Builds an instance only when none exists yet, with no locking; observable reporters are
   * subscribed to whatever this returns when they are first configured.
   */
  public static TrackingReceiver getInstance() {
    if (mTrackingReceiver == null) {
      mTrackingReceiver = new TrackingReceiver();
    }
    return mTrackingReceiver;
  }

  public static boolean adsLibLoggingEnabled() {
    return mAdsLibLoggingEnabled;
  }

  /**
   * Can be called at any time; configure() overwrites this flag on its first run only.
   */
  public static void enableAdsLibLogging(boolean enableLogging) {
    mAdsLibLoggingEnabled = enableLogging;
  }

  /**
   * Determine whether an ad network is enabled.
   *
   * @return true if the ad network is enabled in the configuration.
   */
  public static boolean adNetworkIsEnabled(Class<? extends Advertiser> advertiserClass) {
    // Classes never put into the map, for example before configure() has run, count as disabled
    // instead of failing on a missing value.
    return sAdvertiserStates.containsKey(advertiserClass) ? sAdvertiserStates.get(advertiserClass) : false;
  }

  /**
   * Configure the reporter if it hasn't already been configured, using the current logging settings.
   */
  public static void configure(Context context) {
    // Passes the current static flags, so it keeps the logging settings already in place; once
    // configured, this does nothing.
    configure(context, mAdsLibLoggingEnabled, mAdvertiserLoggingEnabled);
  }

  /**
   * Configure the reporter if it hasn't already been configured. Reads which ad networks are enabled and checks the
   * INSTALL_REFERRER receiver setup.
   */
  public static void configure(Context context, boolean adsLibLoggingEnabled, boolean advertiserLoggingEnabled) {
    // Guarded by a plain static flag with no locking; after the first run, later calls with other
    // logging flags change nothing, so the first caller's settings stay.
    if (!mConfigured) {
      enableAdsLibLogging(adsLibLoggingEnabled);
      mAdvertiserLoggingEnabled = advertiserLoggingEnabled;

      // Set before the map is filled, so a nested call made during the steps below returns at
      // once.
      mConfigured = true;

      // Flurry
      sAdvertiserStates.put(FlurryReporter.class, Util.getBoolean(context, "_enable_Flurry", true));

      // ChartBoost
      sAdvertiserStates.put(ChartBoostReporter.class, Util.getBoolean(context, "_enable_ChartBoost", true));

      // GreyStripe
      sAdvertiserStates.put(GreyStripeReporter.class, Util.getBoolean(context, "_enable_GreyStripe", true));

      // Leadbolt
      sAdvertiserStates.put(LeadboltReporter.class, Util.getBoolean(context, "_enable_Leadbolt", true));

      // mdotM Universal SDK
      sAdvertiserStates.put(MdotmUSDKReporter.class, Util.getBoolean(context, "_enable_MdotmUSDK", true));

      // SponsorPay
      sAdvertiserStates.put(SponsorPayReporter.class, Util.getBoolean(context, "_enable_SponsorPay", true));

      // Millennial Media
      sAdvertiserStates.put(MillennialReporter.class, Util.getBoolean(context, "_enable_Millennial", true));

      // TapJoy
      sAdvertiserStates.put(TapjoyReporter.class, Util.getBoolean(context, "_enable_TapJoy", true));

      // Fiksu
      sAdvertiserStates.put(FiksuReporter.class, Util.getBoolean(context, "_enable_Fiksu", true));

      // LifeStreet
      sAdvertiserStates.put(LifeStreetReporter.class, Util.getBoolean(context, "_enable_Lifestreet", true));

      // AppRedeem
      sAdvertiserStates.put(AppRedeemReporter.class, Util.getBoolean(context, "_enable_AppRedeem", true));

      // W3i
      sAdvertiserStates.put(W3iReporter.class, Util.getBoolean(context, "_enable_W3i", true));

      // InMobi
      sAdvertiserStates.put(InMobiReporter.class, Util.getBoolean(context, "_enable_InMobi", true));

      // JumpTap
      sAdvertiserStates.put(JumpTapReporter.class, Util.getBoolean(context, "_enable_Jumptap", true));

      // Kochava
      sAdvertiserStates.put(KochavaReporter.class, Util.getBoolean(context, "_enable_Kochava", true));

      // Logged whether or not library logging is on.
      Log.i(TAG, String.format("NDK Ads Library %s", RALNEVAN_NDK_ADS_VERSION));

      // check Receiver setup in AndroidManifest
      checkIntentReceiverSetup(context);

      // Report status.
      if (adsLibLoggingEnabled()) {
        Log.i(TAG, "Advertisers:");

        // HashMap key order is unspecified, so the listing order need not match the order of the
        // puts above; "> " marks an enabled network.
        for (Class<? extends Advertiser> advertiser : sAdvertiserStates.keySet()) {
          Log.i(TAG, "   " + (adNetworkIsEnabled(advertiser) ? "> " : "  ") + advertiser.getSimpleName());
        }
      }

    }
  }

  /**
   * Returns enabled reporters whose class implements or extends advertiserInterface, in keySet
   * order. A cached instance is reused; otherwise the class is built with its no-argument
   * constructor, offered SDK logging, then configured, and only a true result adds it to the
   * result and the cache. A class whose configure returns false or throws is not cached and is
   * tried again on every later call. Before configure() runs, the map is empty and so is the
   * result.
   */
  private static ArrayList<Advertiser> getAdvertisers(Context ctx, Class<?> advertiserInterface) {
    ArrayList<Advertiser> advertisers = new ArrayList<Advertiser>();

    for (Class<? extends Advertiser> advertiserClass : sAdvertiserStates.keySet()) {
      // Instantiate the advertiser and store for later use.
      if (advertiserInterface.isAssignableFrom(advertiserClass)) {
        // Covers construction, configuration and observer registration; any Throwable, including
        // errors from a class that cannot load, is logged and the loop moves on to the next class.
        try {
          if (adNetworkIsEnabled(advertiserClass)) {
            if (mCachedAdvertisers.containsKey(advertiserClass)) {
              // Add the existing advertiser.
              advertisers.add(mCachedAdvertisers.get(advertiserClass));
            } else {
              // Create and configure a new advertiser.
              Advertiser advertiser = advertiserClass.newInstance();
              // Runs before configure(ctx); a true return only leads to this log line, which is
              // printed even when library logging is off.
              if (advertiser.enableAdvertiserLoggingIfAvailable(mAdvertiserLoggingEnabled)) {
                Log.i(TAG, "Advertiser " + advertiserClass.getSimpleName() + " logging enabled.");
              }
              if (advertiser.configure(ctx)) {
                if (adsLibLoggingEnabled()) {
                  Log.i(TAG,
                      "Advertiser " + advertiserClass.getSimpleName() + " (" + advertiser.getInfoString()
                          + ") configured.");
                }
                advertisers.add(advertiser);
                mCachedAdvertisers.put(advertiserClass, advertiser);
                // Only reporters that extend java.util.Observable are subscribed, and only at
                // first creation, since cached instances skip this branch; their notifications
                // arrive in update().
                if (Observable.class.isAssignableFrom(advertiserClass)) {
                  ((Observable) advertiser).addObserver(TrackingReceiver.getInstance());
                }
              } else {
                // The failed instance is dropped, so the next call builds a fresh one and tries
                // again.
                Log.e(TAG, "Advertiser " + advertiserClass.getSimpleName() + " failed to configure.");
              }
            }
          }
        } catch (Throwable e) {
          Log.e(TAG, "Error creating instance of " + advertiserClass.getSimpleName() + " : " + e.getMessage());
        }
      }
    }

    return advertisers;
  }

  /** Advertiser callback. */
  @SuppressWarnings("unchecked")
  public void update(Observable o, Object aData) {
    // Does nothing unless library logging is on.
    if (adsLibLoggingEnabled()) {
      // The unchecked cast expects a HashMap with String keys; any other object type throws
      // ClassCastException here.
      HashMap<String, Object> data = (HashMap<String, Object>) aData;

      // Only these four keys are logged, under the reporter's simple class name as the tag;
      // "error" goes to error level, the rest to info.
      List<String> attrs = Arrays.asList(new String[] { "status", "url", "name", "error" });
      String className = o.getClass().getSimpleName();
      for (Map.Entry<String, Object> e : data.entrySet()) {
        String key = e.getKey();
        if (attrs.contains(key)) {
          if ("error".equals(key)) {
            Log.e(className, "error: " + e.getValue());
          } else {
            Log.i(className, key + ": " + e.getValue());
          }
        }
      }
    }
  }

  /**
   * Adds one to the stored value, which starts at 0, so the first install intent gives 1; the read
   * and the write are separate steps with no locking, and commit() writes synchronously before the
   * count is returned.
   */
  private static int incInstallIntentsReceivedCount(Context context) {
    int count = getInstallIntentsReceivedCount(context) + 1;

    // This preferences file is separate from the getPrefsPackage() one. For package
    // "com.example.game" it is "com.ralnevan.android.ads.TrackingReceiver.com.example.game".
    SharedPreferences.Editor e = context.getSharedPreferences(TrackingReceiver.class.getName() + "."
        + context.getPackageName(), Context.MODE_PRIVATE).edit();
    e.putInt(INSTALL_INTENTS_RECEIVED, count);
    e.commit();

    return count;
  }

  /**
   * Returns 0 until an install intent has been counted.
   */
  public static int getInstallIntentsReceivedCount(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(TrackingReceiver.class.getName()
        + "." + context.getPackageName(), Context.MODE_PRIVATE);

    return prefs.getInt(INSTALL_INTENTS_RECEIVED, 0);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any broadcast other than the referrer action returns here without configuring the library.
    String action = intent.getAction();

    if (!"com.android.vending.INSTALL_REFERRER".equals(action)) {
      if (adsLibLoggingEnabled())
        Log.i(TAG, "Intent received but wasn't INSTALL_REFERRER. Ignoring.");
      return;
    }

    // Turns both library and SDK logging on, but only if no configure() call has run earlier in
    // this process; otherwise the earlier settings stay.
    configure(context.getApplicationContext(), true, true);
    if (adsLibLoggingEnabled()) {
      Log.i(TAG, "Install intent was received by " + context.getApplicationContext().getPackageName() + ".");
    }

    // Counted before the referrer is stored or reporters run, so the number given to the callback
    // includes this intent; for example, a second delivery passes 2.
    int installIntentsReceivedCount = incInstallIntentsReceivedCount(context);

    onInstall(context, intent);

    String referrer = intent.getStringExtra("referrer");
    // A missing extra only logs a warning; reporters and the callback below still run.
    if (null != referrer) {
      // The decoded referrer, or the raw value if it cannot be decoded, is what getInstallReferrer()
      // returns. onInstall() has already stored the undecoded value in a separate file.
      String freferrer;
      try {
        // For example "utm_source%3Dabc%26x%3D1" becomes "utm_source=abc&x=1", and "+" becomes a
        // space; a malformed escape such as a trailing "%" throws IllegalArgumentException and the
        // raw string is kept.
        freferrer = URLDecoder.decode(referrer);
      } catch (IllegalArgumentException e) {
        freferrer = referrer;
      }
      // Write-once: a referrer stored by an earlier intent is kept and this value is dropped.
      setInstallReferrer(context, freferrer);
    } else {
      Log.w(TAG, "Referrer not found in install intent!");
    }

    // Apps whose package name starts with this prefix still have the referrer stored, but get
    // neither reporter forwarding nor the callback.
    if (!context.getPackageName().startsWith("jp.mbga.portal")) {
      for (Advertiser advertiser : getAdvertisers(context, InstallReporter.class)) {
        if (advertiser instanceof InstallReporter) {
          if (adsLibLoggingEnabled()) {
            Log.d(TAG, "Sending TrackingOnInstall: " + advertiser.getClass().getSimpleName());
          }
          InstallReporter install = (InstallReporter) advertiser;
          // Unlike launch and session forwarding, this call has no try/catch, so an exception
          // leaves onReceive and skips the remaining reporters and the callback.
          install.sendTrackingOnInstall(context, intent);
        }
      }
      // Receives the count kept in preferences across processes, not a per-process count.
      if (mCallback != null) {
        mCallback.onInstallIntent(installIntentsReceivedCount);
      }
    }
  }

  // Writes the raw referrer extra to the "referrer" file in the app's files directory.
  private void onInstall(Context ctx, Intent intent) {
    // Any exception here is caught and only printed, so a failed write never stops onReceive.
    try {
      String referrer = intent.getStringExtra("referrer");

      // This file holds the undecoded referrer and is replaced on every install intent, unlike the
      // decoded, write-once copy that setInstallReferrer keeps.
      File file = new File(ctx.getFilesDir().getAbsolutePath() + "/referrer");
      FileWriter writer = new FileWriter(file);
      writer.write(referrer);
      writer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * If the file opens, the existing referrer is kept and nothing is written; any exception while
   * opening, such as file not found, falls through to writing the new value.
   */
  private static void setInstallReferrer(Context context, String referrer) {
    try {
      FileInputStream fin = context.openFileInput(INSTALL_REFERRER_FILENAME);
      if (adsLibLoggingEnabled())
        Log.d(TAG, "Install referrer already set. Will not override");
      fin.close();
    } catch (Exception e) {
      try {
        FileOutputStream fos = context.openFileOutput(INSTALL_REFERRER_FILENAME, Context.MODE_PRIVATE);
        fos.write(referrer.getBytes());
        if (adsLibLoggingEnabled())
          Log.d(TAG, "Set " + referrer + " to " + context.getFilesDir().getPath());
        fos.close();
      } catch (Exception e2) {
        Log.e(TAG, "Failed to write install referrer.");
      }
    }
  }

  /**
   * Makes one read call of at most 1023 bytes and decodes them with the default charset, so a
   * longer stored value comes back cut short; returns null when the file is missing or any step
   * throws.
   */
  public static String getInstallReferrer(Context context) {
    try {
      FileInputStream fin = context.openFileInput(INSTALL_REFERRER_FILENAME);
      byte[] referrerbyte = new byte[1024];
      int read = fin.read(referrerbyte, 0, 1023);
      fin.close();
      String referrer = new String(referrerbyte, 0, read);
      if (adsLibLoggingEnabled())
        Log.d(TAG, "get " + referrer + " from " + context.getFilesDir().getPath());
      return referrer;
    } catch (Exception e) {
      if (adsLibLoggingEnabled())
        Log.d(TAG, "Referrer not found");
    }
    return null;
  }

  /**
   * Reporters are gathered and, if uncached, configured on the caller's thread, but their launch
   * calls are posted to the main looper and run after this method returns.
   */
  public static void sendTrackingOnLaunch(final Context context, final Intent i) {

    // Read before setHasLaunched marks the launch; with the two lines swapped every launch would
    // look like a repeat. After this call, isFirstLaunch stays false in any later process until
    // wipeFirstLaunchInformation runs.
    final boolean isFirstLaunch = isFirstLaunch(context);
    setHasLaunched(context);

    final ArrayList<Advertiser> launchReporters = getAdvertisers(context, LaunchReporter.class);

    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      public void run() {
        for (Advertiser advertiser : launchReporters) {
          if (advertiser instanceof LaunchReporter) {
            // A reporter limited to the first launch sends only when isFirstLaunch was true;
            // others send on every call. On the first call all of them send; on the second, only
            // those whose sendLaunchEventOnFirstLaunchOnly returns false.
            if (!advertiser.sendLaunchEventOnFirstLaunchOnly() || isFirstLaunch) {
              if (adsLibLoggingEnabled()) {
                Log.d(TAG, "Sending TrackingOnLaunch: " + advertiser.getClass().getSimpleName());
              }
              LaunchReporter launch = (LaunchReporter) advertiser;
              try {
                launch.sendTrackingOnLaunch(context);
              } catch (Throwable t) {
                // Catch Throwable so that one failing advertiser does not stop the others.
                Log.e(TAG, advertiser.getClass().getSimpleName() + " threw an exception.", t);
              }
            } else {
              if (adsLibLoggingEnabled()) {
                Log.d(TAG, "Skipping TrackingOnLaunch: " + advertiser.getClass().getSimpleName() + ", not first launch.");
              }
            }
          }
        }
      }
    });
  }

  /**
   * Returns true if the given reporter is an enabled launch reporter that sends its launch event on first launch only.
   */
  public static boolean reporterSendsLaunchEventOnFirstLaunchOnly(Context context, Class<? extends Advertiser> reporter) {
    // Stays false when the class is disabled, failed to configure or is not a launch reporter.
    // Matching uses the exact runtime class, so subclasses of the given class do not match, and
    // the lookup may create and configure reporters as a side effect.
    boolean sendsOnlyFirstLaunch = false;

    // Is this a launch reporter?
    ArrayList<Advertiser> launchReporters = getAdvertisers(context, LaunchReporter.class);
    for (Advertiser l : launchReporters) {
      if (l.getClass() == reporter) {
        sendsOnlyFirstLaunch = l.sendLaunchEventOnFirstLaunchOnly();
        break;
      }
    }

    return sendsOnlyFirstLaunch;
  }

  /**
   * A first launch means the key is absent from the getPrefsPackage file; the stored value itself
   * is never checked.
   */
  public static boolean isFirstLaunch(Context context) {
    SharedPreferences mPrefs = context.getApplicationContext().getSharedPreferences(getPrefsPackage(context),
        Context.MODE_PRIVATE);
    String installTracked = mPrefs.getString(INSTALL_TRACKED, null);
    return installTracked == null;
  }

  public static void setHasLaunched(Context context) {
    SharedPreferences mPrefs = context.getApplicationContext().getSharedPreferences(getPrefsPackage(context),
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editPrefs = mPrefs.edit();
    // Stores the string "true"; only the key's presence matters to isFirstLaunch.
    editPrefs.putString(INSTALL_TRACKED, Boolean.TRUE.toString());
    editPrefs.commit();
  }

  /**
   * Wipe out all first launch information, so that the next launch counts as a first launch again.
   */
  public static void wipeFirstLaunchInformation(Context context) {
    SharedPreferences mPrefs = context.getApplicationContext().getSharedPreferences(getPrefsPackage(context),
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editPrefs = mPrefs.edit();
    // With the key removed, isFirstLaunch returns true again on the next check.
    editPrefs.remove(INSTALL_TRACKED);
    editPrefs.commit();
  }

  /**
   * Runs on the caller's thread; each reporter's start is wrapped on its own, so one failure does
   * not block the rest.
   */
  public static void startSession(Context context, Intent i) {
    for (Advertiser advertiser : getAdvertisers(context, SessionReporter.class)) {
      if (advertiser instanceof SessionReporter) {
        if (adsLibLoggingEnabled()) {
          Log.d(TAG, "Starting session: " + advertiser.getClass().getSimpleName());
        }
        SessionReporter session = (SessionReporter) advertiser;
        try {
          session.start(context);
        } catch (Throwable t) {
          // Catch Throwable so that one failing advertiser does not stop the others.
          Log.e(TAG, advertiser.getClass().getSimpleName() + " threw an exception: " + t.toString());
        }
      }
    }
  }

  /**
   * Uses the same cached instances as startSession, so each stop reaches the object that was
   * started, as long as it was configured on the first try.
   */
  public static void stopSession(Context context) {
    for (Advertiser advertiser : getAdvertisers(context, SessionReporter.class)) {
      if (advertiser instanceof SessionReporter) {
        if (adsLibLoggingEnabled()) {
          Log.d(TAG, "Stopping session: " + advertiser.getClass().getSimpleName());
        }
        SessionReporter session = (SessionReporter) advertiser;
        try {
          session.stop(context);
        } catch (Throwable t) {
          // Catch Throwable so that one failing advertiser does not stop the others.
          Log.e(TAG, advertiser.getClass().getSimpleName() + " threw an exception: " + t.toString());
        }
      }
    }
  }

  /**
   * The name is cached on the first call, so the package of any later context is ignored. For
   * "com.example.game" it is "com.ralnevan.ads.com.example.game".
   */
  private static String getPrefsPackage(Context context) {
    if (mPrefsPackage == null) {
      mPrefsPackage = PREFS_PACKAGE_PREFIX + context.getPackageName();
    }

    return mPrefsPackage;
  }

  // TapJoy
  public static void sendTapjoyActionEvent(String actionId) {
    // Checks only the enabled flag, not whether a TapjoyReporter instance was ever configured;
    // sendActionEvent is a static call. Before configure() runs, the flag reads false and the
    // event is dropped.
    if (adNetworkIsEnabled(TapjoyReporter.class)) {
      if (adsLibLoggingEnabled()) {
        Log.d(TAG, "Send TapJoy action event " + actionId);
      }
      TapjoyReporter.sendActionEvent(actionId);
    } else {
      if (adsLibLoggingEnabled()) {
        Log.w(TAG, "TapJoy ad network is not enabled. Ignoring request to send action event (" + actionId + ")");
      }
    }
  }

  /*
   * Do some test to make sure INSTALL_REFERRER has been properly set up in AndroidManifest.xml
   */
  private static void checkIntentReceiverSetup(Context context) {
    PackageManager pm = context.getPackageManager();

    if (pm != null) {
      // find receivers
      Intent checkIntent = new Intent("com.android.vending.INSTALL_REFERRER");
      // Limits the query to this app's own package, so receivers in other apps are not counted.
      checkIntent.setPackage(context.getPackageName());

      List<ResolveInfo> infos = pm.queryBroadcastReceivers(checkIntent, 0);

      int count = 0;
      boolean foundTrackingReceiver = false;

      if (infos != null && infos.size() > 0) {
        for (ResolveInfo info : infos) {
          // Entries without a component name are skipped and not counted.
          if (info == null || info.activityInfo == null || info.activityInfo.name == null)
            continue;

          count++;

          // Compares against a fixed class name, so a subclass registered in the manifest under
          // another name is not recognized.
          if (info.activityInfo.name.equals("com.ralnevan.android.ads.TrackingReceiver")) {
            foundTrackingReceiver = true;
          }
        }
      }

      // Both checks only log; configuration goes on either way.
      if (!foundTrackingReceiver) {
        Log.e(
            TAG,
            "Error: INSTALL_REFERRER receiver has not been set in AndroidManifest.xml. Please refer to the documentation to resolve this.");
      }

      // For example, this receiver plus one other gives a count of 2 and logs the error even
      // though this receiver was found.
      if (count > 1) {
        Log.e(
            TAG,
            "Error: More than one INSTALL_REFERRER receiver set in AndroidManifest.xml. Only the one can be present and should be for TrackingReceiver. Please refer to the documentation to resolve this.");
      }
    }
  }

  // Whether the ads library itself logs.
  private static boolean mAdsLibLoggingEnabled = false;

  /**
   * Static, so it is shared by every receiver instance; set only through setCallback.
   */
  private static ICallback mCallback = null;

  /**
   * The most recently constructed receiver, or one made by getInstance().
   */
  private static TrackingReceiver mTrackingReceiver = null;

  /** Whether advertiser SDK logging is requested. */
  private static boolean mAdvertiserLoggingEnabled = false;

  // Install tracked boolean tag reference.
  private static final String INSTALL_TRACKED = "INSTALL_TRACKED";

  // Indicates if this singleton has been initialized.
  private static boolean mConfigured = false;

  // Advertiser state map.
  private static final HashMap<Class<? extends Advertiser>, Boolean> sAdvertiserStates = new HashMap<Class<? extends Advertiser>, Boolean>();

  // Advertisers, cached by Class
  private static HashMap<Class<? extends Advertiser>, Advertiser> mCachedAdvertisers = new HashMap<Class<? extends Advertiser>, Advertiser>();

  // SharedPreferences file name.
  private static String mPrefsPackage = null;

  // The current Ralnevan NDK_ADS library version.
  private static final String RALNEVAN_NDK_ADS_VERSION = "2.1";
  /**
   * Prefix for the launch-state preferences file; the install count lives in a different file
   * named after this class.
   */
  private static final String PREFS_PACKAGE_PREFIX = "com.ralnevan.ads.";

  // General constants
  private static final String TAG = "TrackingReceiver";

  /**
   * Key for the install-intent count in the file named after this class.
   */
  private static final String INSTALL_INTENTS_RECEIVED = "installIntentsReceived";

  /**
   * Holds the decoded, write-once referrer; the raw copy from onInstall goes to a file named
   * "referrer".
   */
  private static final String INSTALL_REFERRER_FILENAME = "installreferrer";
}

/*
 * Wraps one static analytics reporting session for the SDK. init builds the session from the app
 * id, the package's version name and the SDK version, aimed at a sandbox or production target
 * chosen by the server mode, and login then marks the session as logged in. Session start, session
 * end and navigation events are sent only after a successful login, while startup-flow events need
 * only a session. Each report method catches and prints reporting exceptions, so callers never see
 * a failure, and with no session every report call does nothing.
 */
package com.v1.ralnevan.android.us;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.ServerConfig;
import com.v1.ralnevan.android.analytics.IEventReporter;
import com.v1.ralnevan.android.analytics.NavigationEvent;
import com.v1.ralnevan.android.analytics.internal.EventReporterSessionFactory;
import com.v1.ralnevan.android.analytics.internal.IEventReporterSession;
import com.v1.ralnevan.android.analytics.internal.IEventReporterSessionFactory;
import com.v1.ralnevan.android.analytics.internal.SessionEndEvent;
import com.v1.ralnevan.android.analytics.internal.SessionStartEvent;
import com.v1.ralnevan.android.analytics.internal.StartupFlowEvent;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.us.screens.NavigableViewController;
import com.v1.ralnevan.android.utils.MLog;

public class AnalyticsHelper {
    /**
     * Null until init succeeds with a server mode that maps to a target; every static method reads
     * this one shared session.
     */
    private static IEventReporterSession reporter;
    /**
     * Gates session and navigation events; it is set only after reporter.login returns without
     * throwing, and init resets it.
     */
    private static boolean loggedIn;
    private static String TAG = "AnalyticsHelper";

    public static void init(Activity activity) {
        try {
            String gameCode = Platform.getInstance().getAppId();
            String bundleIdentifier = activity.getPackageName();
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(bundleIdentifier,
                    PackageManager.GET_META_DATA);
            String gameVersionNumber = packageInfo.versionName;
            String sdkVersion = Platform.getInstance().getSdkVersion();

            // Server modes other than SANDBOX and PRODUCTION give null here, so no session is
            // created.
            EventReporterSessionFactory.TargetServer analyticsServer = getTargetServer(ServerConfig.getInstance().getServerMode());
            if (analyticsServer != null) {
                IEventReporterSessionFactory factory = new EventReporterSessionFactory(analyticsServer, "US", gameCode, gameVersionNumber,
                        sdkVersion, activity);
                reporter = factory.newEventReporterSession();
            }

            // Reset so that after a re-init, login must succeed again before session and
            // navigation events are sent.
            loggedIn = false;

        } catch (PackageManager.NameNotFoundException e) {
            // 想定外のエラー
            e.printStackTrace();
        } catch (SDKException e) {
            // サーバーの設定の異常
            e.printStackTrace();
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a player login on the session; on AlreadyLoggedInException the trace is printed and
     * loggedIn keeps its previous value.
     */
    public static void login(long playerId, String gamerTag) {
        // no session exists when init failed or the server mode has no analytics target
        if (reporter == null)
            return;

        try {
            reporter.login(playerId, gamerTag);
            loggedIn = true;
        } catch (IEventReporterSession.AlreadyLoggedInException e) {
            // すでにログインしている時の異常
            e.printStackTrace();
        }
    }

    /**
     * Maps the server mode to an analytics target: SANDBOX gives sandbox, PRODUCTION gives
     * production, and any other mode gives null.
     */
    public static EventReporterSessionFactory.TargetServer getTargetServer(Ralnevan.ServerMode serverMode) throws SDKException {
        EventReporterSessionFactory.TargetServer result = null;
        switch (serverMode) {
            case SANDBOX:
                result = EventReporterSessionFactory.TargetServer.sandbox;
                break;
            case PRODUCTION:
                result = EventReporterSessionFactory.TargetServer.production;
                break;
            default:
        }
        return result;
    }


    /**
     * Sent only once there is a session and login has succeeded; otherwise the call does nothing.
     */
    public static void reportSessionStart() {
        try {
            if (reporter != null && loggedIn) {
                MLog.d(TAG, "report Session Start");
                reporter.report(new SessionStartEvent());
            }
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        }
    }

    public static void reportSessionEnd() {
        try {
            if (reporter != null && loggedIn) {
                MLog.d(TAG, "report Session End");
                reporter.report(new SessionEndEvent());
            }
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        }
    }

    public static IEventReporter getReporter() {
        return reporter;
    }

    /**
     * A null controller counts as an empty name and a null buttonId becomes "". The event is sent
     * only if at least one name is non-empty, so a null from with a controller named "bank" as to
     * sends NavigationEvent("", "bank", "").
     */
    public static void reportNavEvent(NavigableViewController fromNVC, NavigableViewController toNVC, String buttonId) {
        try {
            if (reporter != null && loggedIn) {
                String from = (fromNVC == null ? "" : fromNVC.analyticsName);
                String to = (toNVC == null ? "" : toNVC.analyticsName);
                if (from.length() > 0 || to.length() > 0) {
                    MLog.d(TAG, "report NavEvent from " + from + " to " + to);
                    reporter.report(new NavigationEvent(from, to, (buttonId == null ? "" : buttonId)));
                }
            }
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike session and navigation events, this is not gated on login, so startup steps can be
     * reported before the player logs in.
     */
    public static void reportStartUpFlowEvent(String evetId) {
        try {
            if (reporter != null) {
                MLog.d(TAG, "report StarupFlowEvent:" + evetId);
                reporter.report(new StartupFlowEvent(evetId));
            }
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gating as reportStartUpFlowEvent, but the event also carries an error message.
     */
    public static void reportStartUpFlowError(String eventId, String message) {
        try {
            if (reporter != null) {
                MLog.d(TAG, "report reportStartUpFlowError:" + eventId + ":" + message);
                reporter.report(new StartupFlowEvent(eventId, message));
            }
        } catch (IEventReporter.EventReportException e) {
            e.printStackTrace();
        }
    }

}

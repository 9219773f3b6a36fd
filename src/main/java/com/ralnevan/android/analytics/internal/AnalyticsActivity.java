/*
 * Connects an activity's lifecycle callbacks to event reporter sessions. Each start or resume asks
 * the factory for a new session named after the activity, and each stop or pause begins closing
 * the current one. Reported events go to the most recently created session; before the first
 * successful start or resume they are logged and dropped. Every access to the current session is
 * synchronized on this instance, so lifecycle callbacks and reports from other threads do not
 * interleave.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.util.MLog;

/**
 * Implements the IAnalyticsActivity interface.
 */
public class AnalyticsActivity implements IAnalyticsActivity {
    final String TAG = "AnalyticsActivity";
    final String activityName;
    EventReporterSessionFactory sessionFactory;
    /**
     * Null until the factory first succeeds. It is replaced on each resume, and a pause does not
     * clear it.
     */
    IEventReporterSession currentSession;

    public AnalyticsActivity(String activityName, EventReporterSessionFactory sessionFactory) {
        this.activityName = activityName;
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        synchronized(this) {
            if (currentSession == null) {
                MLog.d(TAG, "Dropping analytics event, because onStart has not been called.");
            } else {
                currentSession.report(event);
            }
        }
    }

    // Convenience methods.
    @Override
    public void onStart() {
        // Starting is handled exactly like resuming, so each call creates a new session.
        onResume();
    }

    @Override
    public void onStop() {
        // Stopping is handled exactly like pausing.
        onPause();
    }

    @Override
    public void onPause() {
        synchronized(this) {
            try {
                if (currentSession != null) {
                    currentSession.startClosing();
                }
            } catch (Exception e) {
                // Closing errors are only logged, so this callback never throws.
                MLog.e(TAG, "Error closing session", e);
            }
        }
    }

    @Override
    public void onResume() {
        synchronized(this) {
            try {
                // If the factory throws, the error is logged and the previous session, or null,
                // stays current.
                currentSession = sessionFactory.newEventReporterSession(activityName);
            } catch (IEventReporter.EventReportException e) {
                MLog.e(TAG, "Error creating session", e);
            }
        }
    }

}

package com.ralnevan.android.analytics;

/**
 * An activity's analytics: a session opens when the activity starts or resumes and closes when it
 * pauses or stops; events reported in between go out with that session.
 */
public interface IAnalyticsActivity extends IEventReporter {

    void onStart();

    void onStop();

    void onPause();

    void onResume();
}

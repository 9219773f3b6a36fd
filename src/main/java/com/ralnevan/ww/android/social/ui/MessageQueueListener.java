package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ralnevan.global.android.ui.ActivityLifeCycleListener;

/**
 * The message queue screen's part: once the screen is created it shows the queued messages, and it
 * tells the screen to finish when they are all dismissed.
 */
public class MessageQueueListener extends ActivityLifeCycleListener {

    public interface OnFinishListener {
        void onFinish();
    }

    private final OnFinishListener finishListener;

    public MessageQueueListener(Activity activity, OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        new MessageQueueOverlay(activity, new MessageQueueOverlay.Callback() {
            public void onFinished() {
                finishListener.onFinish();
            }
        }).show();
    }
}

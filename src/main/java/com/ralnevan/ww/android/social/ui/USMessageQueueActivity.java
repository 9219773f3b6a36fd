/*
 * Hosts a message-queue screen in a ShardHostActivity, wiring a MessageQueueListener whose finish
 * callback closes this activity and broadcasts "FINISH_INTENT_FILTER" locally so other receivers
 * registered for it can close too.
 */
package com.ralnevan.ww.android.social.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.ui.ShardHostActivity;

public class USMessageQueueActivity extends ShardHostActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final MessageQueueListener statsWrapper = new MessageQueueListener(this, new MessageQueueListener.OnFinishListener() {
            @Override
            public final void onFinish() {
                USMessageQueueActivity.this.finish();
                final Intent finishIntent = new Intent("FINISH_INTENT_FILTER");
                // LocalBroadcastManager delivers only to receivers registered in this app process.
                LocalBroadcastManager.getInstance(USMessageQueueActivity.this).sendBroadcast(finishIntent);
            }
        });
        this.setListener(statsWrapper);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
    }
}

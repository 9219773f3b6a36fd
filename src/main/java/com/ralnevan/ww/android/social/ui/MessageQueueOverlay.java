package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralnevan.global.android.MessageQueueController;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ui.ActivityLifeCycleListener;
import com.ralnevan.us.android.data.Message;

/**
 * Shows the queued messages over the host activity, one dialog after another, each taken off the
 * queue when the player dismisses it; the callback hears when the queue is empty.
 */
public class MessageQueueOverlay extends ActivityLifeCycleListener {

    public interface Callback {
        void onFinished();
    }

    private final Activity activity;
    private final Callback callback;

    public MessageQueueOverlay(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Shows the next message, or ends when there is none. */
    public void show() {
        final Message message = MessageQueueController.getInstance().getMessageQueue().peek();
        if (message == null) {
            callback.onFinished();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(message.getTitle()).setMessage(message.getText())
                .setCancelable(false)
                .setPositiveButton(Ralnevan.__private.getString("ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MessageQueueController.getInstance().getMessageQueue().remove(message);
                        show();
                    }
                }).show();
    }
}

/*
 * Singleton that queues messages and starts at most one display at a time, either as a standalone
 * USMessageQueueActivity or as an overlay on the current activity. A static flag marks a display
 * in progress; a local "FINISH_INTENT_FILTER" broadcast or the overlay's finish callback clears
 * it, after which the next tryDisplayMessages call can start another display. Messages are not
 * removed here; the queue is handed out through getMessageQueue.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.us.android.data.Message;
import com.ralnevan.ww.android.social.ui.MessageQueueOverlay;
import com.ralnevan.ww.android.social.ui.USMessageQueueActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public enum MessageQueueController {
  INSTANCE;

  protected static final String TAG = "MESSAGESTACK";
  private static final AtomicBoolean displaying = new AtomicBoolean(false);
  BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

  public static MessageQueueController getInstance() {
    return INSTANCE;
  }

  /**
   * Enqueue the message and display if not already in MessageQueueActivity
   *
   * @param act flow activity from which displaying message
   * @param msg which message to display
   * @throws InterruptedException
   */
  public final void enqueue(final Activity act, Message msg) throws InterruptedException {
    // The queue is unbounded, so put does not wait for space in practice.
    messages.put(msg);
    tryDisplayMessages(act);
  }

  public final BlockingQueue<Message> getMessageQueue() {
    return messages;
  }

  public final void tryDisplayMessages(Activity activity) {
    if (messages.peek() == null) { // No messages to display
      return;
    }
    // The atomic swap lets exactly one caller start a display; the rest return and leave their
    // messages in the queue.
    if (!displaying.compareAndSet(false, true)) {
      return; // Already queueing
    }

    BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        clearDisplaying();
      }
    };

    IntentFilter intentFilter = new IntentFilter("FINISH_INTENT_FILTER");
    LocalBroadcastManager.getInstance(activity).registerReceiver(finishedReceiver, intentFilter);

    ActivityLifeCycleEmitter emitter = ActivityLifeCycleEmitter
        .getEmitterForHostActivity(activity);
    // Activities with no emitter get the standalone activity; otherwise the overlay is shown in
    // place and registered as a lifecycle listener of the host.
    if (emitter == null) { // If the hostActivity cannot be mapped to an
      // ActivityLifeCycleEmitter object, we use the default
      // QueueActivity
      Intent i = new Intent(activity, USMessageQueueActivity.class);
      activity.startActivity(i);
    } else {
      MessageQueueOverlay.Callback callback = new MessageQueueOverlay.Callback() {
        @Override public final void onFinished() {
          clearDisplaying();
        }
      };
      MessageQueueOverlay messQueueOverlay = new MessageQueueOverlay(activity, callback);
      messQueueOverlay.show();
      emitter.addListener(messQueueOverlay);
    }
  }

  private synchronized void clearDisplaying() {
    // Clearing the flag does not start another display by itself; that needs a later enqueue or
    // tryDisplayMessages call.
    displaying.set(false);
  }
}

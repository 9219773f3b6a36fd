/*
 * Robolectric tests of push messaging, driven by broadcasts built to look like C2DM ones. They
 * check that login registers the device and sends the registration id to the platform. They also
 * check that a push posts a notification, and that tapping it goes through NotificationActivity
 * back into the game, for a game that is still running and for one started again. The last tests
 * send a notification to another user through USCommonRemoteNotificationService and step through
 * the system messages that come with a login. Each test starts its own game.
 */
package com.ralnevan.global.android.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.ui.NotificationActivity;
import com.ralnevan.global.android.social.util.ISendRemoteNotificationResponseHandler;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.VideoViewActivity;
import com.ralnevan.ww.android.social.USCommonRemoteNotificationService;
import com.ralnevan.ww.android.social.ui.USMessageQueueActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;
import standin.StandIns;
import testsupport.Game;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Google's push service sends the app one of its broadcasts. */
    private static void fromPushService(Context context, Intent broadcast) {
        // C2DM addresses a broadcast to an app by its package and by a category equal to its
        // package name, so both are set before sending.
        context.sendBroadcast(broadcast.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
    }

    /** A push message as the push service delivers it: its id, URL-encoded text and collapse key. */
    private static Intent push(String id, String message, String collapseKey) {
        // The message is form-encoded; for example "Castle+siege+at+9%3A00%21" should show as
        // "Castle siege at 9:00!". The collapse key is the tag the tests later use to find the
        // notification.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", id).putExtra("message", message)
                .putExtra("collapseKey", collapseKey);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginRegistersTheDeviceAndSendsItsToken() throws Exception {
        WebGameFrameworkActivity game = Game.start();
        // Starting the game sends a REGISTER service intent that names the push sender.
        Intent register = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("push-sender@mail.example", register.getStringExtra("sender"));

        // The registration reply hands the id to the app, which sends it to the platform as the
        // user's deviceToken.
        fromPushService(game, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-77"));
        Wait.until(() -> "device-77".equals(StandIns.platform().userByGamertag(Game.PLAYER).deviceToken));

        // The push service renews the id while the game's process is gone: the id is kept.
        Game.freshProcess();
        fromPushService(game, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-78"));
        Wait.idleFor(100);
        // Only the id stored on the device is checked here; the platform's deviceToken is not
        // checked.
        assertEquals("device-78", C2DMBaseReceiver.getRegistrationId(game));
    }

    @Test
    public void aPushPostsTheNotificationWhoseTapShowsTheMessageInTheGame() throws Exception {
        // launch returns the controller, so the test can later send the running game a new intent
        // and then destroy it.
        ActivityController<WebGameFrameworkActivity> running = Game.launch(null);
        WebGameFrameworkActivity game = running.get();
        fromPushService(game, push("5", "Castle+siege+at+9%3A00%21", "raid"));
        Wait.idleFor(100);

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the collapse key "raid" as its tag and by id 1.
        Notification notification = shadowOf(manager).getNotification("raid", 1);
        assertEquals("Castle siege at 9:00!", notification.tickerText.toString());

        // The tap opens NotificationActivity, which starts the game activity with the message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent launch = shadowOf(opened).getNextStartedActivity();
        assertEquals(WebGameFrameworkActivity.class.getName(), launch.getComponent().getClassName());
        // A game that is already running gets the launch intent through newIntent and shows the
        // message, with a trailing newline, in an alert dialog.
        running.newIntent(launch);
        assertEquals("Castle siege at 9:00!\n", message(ShadowAlertDialog.getLatestAlertDialog()));

        // The game closed, the notification is tapped again: the game starts anew and shows it.
        running.pause().stop().destroy();
        opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        launch = shadowOf(opened).getNextStartedActivity();
        WebGameFrameworkActivity reopened = Robolectric.buildActivity(WebGameFrameworkActivity.class, launch).setup().get();
        // A game built from the launch intent first starts VideoViewActivity and still shows the
        // message.
        assertEquals(VideoViewActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Castle siege at 9:00!\n", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Each of the two taps logs one NOTIFICATIONOPEN analytics event, so the count reaches 2.
        Wait.until(() -> StandIns.platform().getAnalyticsEvents().stream()
                .filter(event -> "NOTIFICATIONOPEN".equals(event.optString("evid"))).count() == 2);
    }

    @Test
    public void eachShownNotificationOpensItsOwnMessage() throws Exception {
        ActivityController<WebGameFrameworkActivity> running = Game.launch(null);
        WebGameFrameworkActivity game = running.get();
        // Two pushes with different collapse keys produce two notifications, so tapping the older
        // "raid" one must show its own text and not the text of the later gift.
        fromPushService(game, push("5", "Raid+at+9", "raid"));
        fromPushService(game, push("6", "A+gift+arrived", "gift"));
        Wait.idleFor(100);

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getNotification("raid", 1).contentIntent).getSavedIntent();
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        running.newIntent(shadowOf(opened).getNextStartedActivity());
        assertEquals("Raid at 9\n", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aRemoteNotificationIsSentToAnotherUser() throws Exception {
        Game.start();
        // The recipient is a second platform user, separate from Game.PLAYER.
        PlatformServer.UserRecord friend = StandIns.platform().addUser("friend", "pw", "friend@example.com");
        RemoteNotificationPayload payload = new RemoteNotificationPayload();
        payload.setMessage("Help me in the raid");
        AtomicBoolean sent = new AtomicBoolean();
        // The recipient is given by platform id; the server, app key and client factory come from
        // the running SDK instance.
        USCommonRemoteNotificationService.send(friend.id, payload, Ralnevan.getInstance().getBootServer(),
                Ralnevan.getInstance().getAppKey(), Ralnevan.getInstance().newClientFactory(),
                new ISendRemoteNotificationResponseHandler() {
                    public void onSuccess() {
                        sent.set(true);
                    }

                    // Errors are ignored, so a failed send shows up as Wait.until never finishing.
                    public void onError(Error error) {
                    }
                });
        Wait.until(sent::get);

        assertEquals(1, friend.notifications.size());
        // The platform stores the message form-encoded, so it is decoded as UTF-8 before the
        // compare.
        assertEquals("Help me in the raid", java.net.URLDecoder.decode(friend.notifications.get(0).getString("message"), "UTF-8"));
    }

    @Test
    public void theLoginsSystemMessagesAreShownOneAfterAnother() throws Exception {
        StandIns.start();
        ActivityController<WebGameFrameworkActivity> running = Game.launch(null);
        PlatformServer.UserRecord hero = StandIns.platform().userByGamertag(Game.PLAYER);
        // The messages are added after launch but before logIn, so they are already on the
        // platform when the login happens.
        hero.messages.add(new JSONObject().put("id", "1").put("title", "Welcome").put("text", "Day one bonus"));
        hero.messages.add(new JSONObject().put("id", "2").put("title", "Maintenance").put("text", "Friday 2:00"));
        WebGameFrameworkActivity game = running.get();
        Game.endMovie(game);
        Game.logIn(game);
        Game.topUrl(game);

        // The queue shows one message per dialog; the second dialog only appears after the first
        // one's positive button, and the activity finishes after the last one.
        USMessageQueueActivity queue = Sdk.next(game, USMessageQueueActivity.class).setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Day one bonus", message(first));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idleFor(50);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Friday 2:00", message(second));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(queue::isFinishing);
    }
}

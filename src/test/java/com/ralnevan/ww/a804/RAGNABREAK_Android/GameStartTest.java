/*
 * Drives the game activity from launch to its first page and through its exits. The Game helpers
 * launch it, end the opening movie and log in, and the StandIns objects show what the servers
 * recorded. The tests check that the top page opens with the session of the logged-in player, and
 * that relaunches in one process reuse that session. They also check that cancelling login or a
 * failed session ends with the activity finishing, and how Back and a notification extra behave.
 * Wait.until polls until each asynchronous step has happened.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;
import standin.StandIns;
import testsupport.Game;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * True when a direct child of group is of the given type; only one level is searched, so a
     * matching view nested deeper is not found.
     */
    private static boolean contains(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startsToTheGameTopWithTheSessionOfTheLoggedInPlayer() throws Exception {
        WebGameFrameworkActivity game = Game.start();

        // The whole top URL must match; group 1 captures the session id, word characters only,
        // which is then looked up on the game server.
        Matcher top = Pattern.compile("^http://localhost:18531/game/top\\?session_id=(\\w+)$").matcher(Game.topUrl(game));
        assertTrue(top.matches());
        // The game server's record of that session must carry the platform user id of the player
        // that Game.PLAYER names.
        assertEquals(StandIns.platform().userByGamertag(Game.PLAYER).id,
                StandIns.game().playerOfSession(top.group(1)).userId);
        ViewGroup frame = game.getGameViewController().getFrameView();
        assertTrue(contains(frame, GameHeaderView.class));
        assertTrue(contains(frame, GameFooterView.class));
        // The update-info call must have been sent with the same session id as the top page.
        assertTrue(StandIns.server().getReceived().stream()
                .anyMatch(r -> r.path.equals("/appApi/UpdateInfoConnect/") && top.group(1).equals(r.param("session_id"))));
    }

    @Test
    public void aSecondAndThirdLaunchInTheSameProcessStartAsTheFirst() throws Exception {
        ActivityController<WebGameFrameworkActivity> running = Game.launch(null);
        Game.endMovie(running.get());
        Game.logIn(running.get());
        Game.topUrl(running.get());
        // For launches 2 and 3, Back opens the quit dialog, its positive button finishes the
        // activity, and the controller is driven through pause, stop and destroy before a new
        // activity opens in the same process.
        for (int launch = 2; launch <= 3; launch++) {
            running.get().onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(running.get()::isFinishing);
            running.pause().stop().destroy();

            running = Game.open(null);
            // Only the movie is ended here; no logIn call follows, unlike the first launch.
            Game.endMovie(running.get());
            // The session kept from the first login takes the player to the game top.
            assertTrue(Game.topUrl(running.get()).contains("/game/top?session_id="));
            ViewGroup frame = running.get().getGameViewController().getFrameView();
            assertTrue(contains(frame, GameHeaderView.class));
            assertTrue(contains(frame, GameFooterView.class));
        }
    }

    @Test
    public void cancellingTheLoginClosesTheGame() throws Exception {
        WebGameFrameworkActivity game = Game.launch(null).get();
        Game.endMovie(game);
        Game.loginScreen(game);
        // Dismissing the login dialog without logging in must be enough for the activity to
        // finish.
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(game::isFinishing);
    }

    @Test
    public void aSessionErrorLeavesOnlyTheExitDialog() throws Exception {
        // Answering the token request with status 503 makes the session set-up fail; the handler
        // returns null for every other path.
        onlyTheExitDialogAfter(request -> request.path.equals("/api/request_token")
                ? HttpStandIn.Response.status(503, "{}") : null);
    }

    @Test
    public void aSessionThatTheGameServerRefusesLeavesOnlyTheExitDialog() throws Exception {
        // Here the token step goes through, but the session call answers with success set to
        // false.
        onlyTheExitDialogAfter(request -> request.path.equals("/api/session")
                ? HttpStandIn.Response.json(new JSONObject().put("success", false)) : null);
    }

    /**
     * The fault is added after the launch, so it applies to the requests made from the movie's end
     * and the login onward.
     */
    private static void onlyTheExitDialogAfter(HttpStandIn.Handler fault) throws Exception {
        WebGameFrameworkActivity game = Game.launch(null).get();
        StandIns.server().addFault(fault);
        Game.endMovie(game);
        Game.logIn(game);
        // Waits until the latest alert has a positive button labelled Exit; the null checks cover
        // polls made before any dialog or button exists.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "Exit".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();

        // The exit dialog must not be cancelable, so its button is the only way out, and that
        // button finishes the activity.
        assertFalse(shadowOf(exit).isCancelable());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(game::isFinishing);
    }

    @Test
    public void backGoesBackInTheWebViewThenAsksToQuit() throws Exception {
        WebGameFrameworkActivity game = Game.start();
        // The player went from the top to another page: the web view has both in its history.
        shadowOf(game.getGameViewController().getWebView()).pushEntryToHistory(Game.topUrl(game));
        shadowOf(game.getGameViewController().getWebView()).pushEntryToHistory("http://localhost:18531/game/page/1");

        // With a page to return to, the first Back calls goBack once instead of asking to quit.
        game.onBackPressed();
        assertEquals(1, shadowOf(game.getGameViewController().getWebView()).getGoBackInvocations());

        game.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        // The second Back asks to quit, and the assertion pins the exact message text.
        assertEquals("Would you like to quit?", shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(game::isFinishing);
    }

    @Test
    public void aNotificationIntentShowsItsMessage() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("message", "Your raid starts now");
        // A launch whose extras carry a message shows it in an alert at start.
        Game.launch(extras);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The shown text ends with a newline added after the message.
        assertEquals("Your raid starts now\n", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The SDK must also be initialized on this launch path.
        assertTrue(Ralnevan.isInitialized());
    }
}

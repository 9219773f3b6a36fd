/*
 * Walks the game through one start with the Game helpers (launch, opening movie, login, game top)
 * and prints a line after each step. Each helper takes the intent that the step before it left
 * started, so the steps only work in this order.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game from its launcher intent under Robolectric, with the stand-in servers, and
 * prints what shows at each step (README: "Start the game"). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    private static void show(String step) {
        System.out.println("[game] " + step);
    }

    @Test
    public void run() throws Exception {
        WebGameFrameworkActivity game = Game.launch(null).get();
        show("launcher intent -> " + game.getClass().getSimpleName() + " shows the splash");
        // This only peeks at the movie intent rather than taking it, because Game.endMovie takes
        // it from the same queue with getNextStartedActivity and would otherwise find nothing.
        Intent movie = shadowOf(game).peekNextStartedActivityForResult().intent;
        show("activity on top: " + movie.getComponent().getShortClassName() + " (opening movie)");
        Game.endMovie(game);
        show("movie ended -> back to " + game.getClass().getSimpleName());
        // Again only a peek, since Game.logIn reaches Sdk.next, which takes this intent and fails
        // unless it names USLoginActivity.
        Intent login = shadowOf(game).peekNextStartedActivity();
        show("activity on top: " + login.getComponent().getShortClassName());
        Game.logIn(game);
        show("login dialog: " + Game.PLAYER + " logs in");
        show("game session created; web view URL: " + Game.topUrl(game));
        android.view.ViewGroup frame = game.getGameViewController().getFrameView();
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < frame.getChildCount(); i++) {
            views.append(i == 0 ? "" : ", ").append(frame.getChildAt(i).getClass().getSimpleName());
        }
        show("activity on top: " + game.getClass().getSimpleName() + "; views in the game's frame: " + views);
    }
}

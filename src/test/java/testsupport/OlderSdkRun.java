/*
 * Plays a game written for the older SDK. In onCreate, OldGame sets the SDK up, adds a listener
 * and asks for the login status. Its listener opens the login dialog when asked and swaps the
 * activity's content for the balance button after login. The test fills in the login form by label
 * and waits for that button.
 */
package testsupport;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ralnevan.ww.a804.RAGNABREAK_Android.R;
import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.social.common.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * A game's part for the older SDK (README: "The older SDK from a game"), run under Robolectric
 * with the stand-in servers. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderSdkRun {

    /** The README's example: a game activity that sets the older SDK up and calls it. */
    public static class OldGame extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Ralnevan.registerResources(R.layout.game_splash, R.drawable.ralnevan_btn, R.drawable.bank_coin,
                    R.drawable.ralnevan_coin_white);
            Ralnevan.initialize(Ralnevan.Region.US, Ralnevan.ServerMode.SANDBOX, "ck", "cs", "oldgame", this);
            Ralnevan.addPlatformListener(new Ralnevan.PlatformListener() {
                public void onLoginRequired() {
                    Ralnevan.showLoginDialog();
                }

                public void onLoginComplete(String userId) {
                    // Replaces the whole content view with the balance button; the test's last
                    // wait looks for exactly this as the first child of android.R.id.content.
                    setContentView(Service.getBalanceButton(240, 60));
                }

                // Errors and cancels do nothing, so a failed login leaves the test waiting until
                // Wait.until's ten-second limit fails it.
                public void onLoginError(Error error) {
                }

                public void onLoginCancel() {
                }

                public void onSplashComplete() {
                }
            });
            Ralnevan.checkLoginStatus();
        }
    }

    private static void show(String step) {
        System.out.println("[old sdk] " + step);
    }

    @Test
    public void run() throws Exception {
        StandIns.start();
        StandIns.platform().addUser("rookie7", "secret", "rookie@example.com");
        OldGame game = Robolectric.buildActivity(OldGame.class).setup().get();
        // The login screen comes from callbacks on the main looper and leaves nothing to wait on,
        // so the looper runs for 100 ms before the fields are looked up; Views.labelled throws at
        // once if they are not there yet.
        Wait.idleFor(100);
        show("no stored token -> onLoginRequired -> login screen");
        Views.labelled(game, EditText.class, "Username (new, existing or Plus+)").setText("rookie7");
        Views.labelled(game, EditText.class, "Password (min. 4 characters)").setText("secret");
        Views.labelled(game, Button.class, "Log In").performClick();
        show("rookie7 logs in");
        Wait.until(() -> game.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)
                        instanceof com.v1.ralnevan.android.social.BalanceButton);
        show("onLoginComplete -> the game shows Service.getBalanceButton");
    }
}

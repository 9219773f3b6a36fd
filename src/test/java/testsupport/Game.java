package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import com.facebook.android.FacebookStandIn;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.social.common.FacebookSession;
import com.ralnevan.ww.a804.RAGNABREAK_Android.R;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.VideoViewActivity;
import com.ralnevan.ww.android.social.ui.USLoginActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The game run as Android runs it, from its launcher intent, against the stand-in servers. */
public final class Game {

    public static final String PLAYER = "hero01";
    public static final String PASSWORD = "secret";

    private Game() {
    }

    /** A new process's view of the SDK: nothing initialized yet. */
    public static void freshProcess() throws Exception {
        FacebookSession.setFacebook(null);
        FacebookStandIn.reset();
        // The SDK, the Facebook user, and the older SDK's purchase with the observer that it registered for the market
        for (Field kept : new Field[] {Ralnevan.class.getDeclaredField("instance"), FacebookSession.class.getDeclaredField("userInfo"),
                com.v1.ralnevan.android.us.Purchase.class.getDeclaredField("sInstance"),
                com.v1.ralnevan.android.iab.ResponseHandler.class.getDeclaredField("sPurchaseObserver")}) {
            kept.setAccessible(true);
            kept.set(null, null);
        }
    }

    /** The stand-ins with a player, and the game launched up to its opening movie. */
    public static ActivityController<WebGameFrameworkActivity> launch(android.os.Bundle extras) throws Exception {
        StandIns.start();
        StandIns.platform().addUser(PLAYER, PASSWORD, "hero@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        freshProcess();
        return open(extras);
    }

    /** The launcher icon tapped in the process as it is. */
    public static ActivityController<WebGameFrameworkActivity> open(android.os.Bundle extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WebGameFrameworkActivity.class.getName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        return Robolectric.buildActivity(WebGameFrameworkActivity.class, launcher).setup();
    }

    /** The opening movie plays to its end and the game gets its result. */
    public static void endMovie(WebGameFrameworkActivity game) {
        Intent movie = shadowOf(game).getNextStartedActivity();
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, movie).setup().get();
        VideoView video = player.findViewById(R.id.videoView1);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(game).receiveResult(movie, Activity.RESULT_CANCELED, null);
    }

    /** The SDK's login screen that the game opened, with its login dialog up. */
    public static ActivityController<USLoginActivity> loginScreen(WebGameFrameworkActivity game) {
        ActivityController<USLoginActivity> screen = Sdk.next(game, USLoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return screen;
    }

    /** Logs the player in on the login screen. */
    public static void logIn(WebGameFrameworkActivity game) {
        loginScreen(game);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(Ralnevan.getResourceId("UsernameEditText"))).setText(PLAYER);
        ((EditText) login.findViewById(Ralnevan.getResourceId("PasswordEditText"))).setText(PASSWORD);
        login.findViewById(Ralnevan.getResourceId("LoginButton")).performClick();
    }

    /** The game's web view URL once the game top has loaded. */
    public static String topUrl(WebGameFrameworkActivity game) throws Exception {
        Wait.until(() -> game.getGameViewController().getWebView() != null
                && shadowOf(game.getGameViewController().getWebView()).getLastLoadedUrl() != null);
        return shadowOf(game.getGameViewController().getWebView()).getLastLoadedUrl();
    }

    /** Launch, movie and login, up to the game top. */
    public static WebGameFrameworkActivity start() throws Exception {
        WebGameFrameworkActivity game = launch(null).get();
        endMovie(game);
        logIn(game);
        topUrl(game);
        return game;
    }
}

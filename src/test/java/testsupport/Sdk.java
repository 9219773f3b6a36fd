package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** The stand-in servers running and the SDK initialized as a game does, from a host activity. */
public final class Sdk {

    private Sdk() {
    }

    public static Activity start() throws Exception {
        StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ralnevan.getInstance().initialize(host, ServerMode.PRODUCTION, "testapp", "1900", "ck", "cs");
        return host;
    }

    /** Starts the activity that the host asked for last, as Android would. */
    public static <T extends Activity> ActivityController<T> next(Activity host, Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Expected " + type.getName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent);
    }
}

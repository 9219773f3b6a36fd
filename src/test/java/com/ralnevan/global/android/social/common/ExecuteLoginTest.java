package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.ww.android.social.ui.USLoginActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ExecuteLoginTest {

    /**
     * The activity that executeLogin starts the login screen from; the tests check it for started
     * activities.
     */
    private Activity host;
    /**
     * Set by openLoginScreen, so tests can check whether the login screen finishes.
     */
    private USLoginActivity screen;
    /**
     * Null until the login callback runs; it is atomic because the callback sets it while
     * Wait.until polls it.
     */
    private final AtomicReference<CancelableAPIStatus> status = new AtomicReference<CancelableAPIStatus>();

    @Before
    public void setUp() throws Exception {
        host = Sdk.start();
        StandIns.platform().addUser("rika01", "secret", "rika@example.com");
    }

    private void executeLogin() {
        // The callback keeps only the status; the error argument is dropped.
        Service.executeLogin(host, new Service.IExecuteLoginCallback() {
            @Override
            public void onComplete(CancelableAPIStatus result, Error error) {
                status.set(result);
            }
        });
    }

    /** The game asks for login; the login screen opens and its splash gives way to the login dialog. */
    private Dialog openLoginScreen() {
        executeLogin();
        screen = Sdk.next(host, USLoginActivity.class).setup().get();
        // 1100 ms of main-looper time is enough here for the login dialog to be the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fields are found by resource name through Ralnevan.getResourceId; a view that is not an
     * EditText throws ClassCastException.
     */
    private static void type(Dialog dialog, String field, String text) {
        ((EditText) dialog.findViewById(Ralnevan.getResourceId(field))).setText(text);
    }

    /** The dialog that shows the view, once it has come up. */
    private static Dialog dialogWith(String view) throws Exception {
        // The next dialog only comes up after a server reply, so the wait polls until the latest
        // dialog holds the named view.
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(Ralnevan.getResourceId(view)) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String button) {
        dialog.findViewById(Ralnevan.getResourceId(button)).performClick();
    }

    private Dialog logIn(String gamertag, String password) {
        Dialog login = openLoginScreen();
        type(login, "UsernameEditText", gamertag);
        type(login, "PasswordEditText", password);
        click(login, "LoginButton");
        return login;
    }

    @Test
    public void logInKeepsTheSessionSoTheNextLoginNeedsNoScreen() throws Exception {
        logIn("rika01", "secret");
        Wait.until(() -> status.get() != null);

        assertEquals(CancelableAPIStatus.success, status.get());
        // The session now holds rika01 as its current user.
        assertEquals("rika01", Ralnevan.__private.getSession().getCurrentUser().getNickname());
        assertTrue(screen.isFinishing());

        // The status is cleared so the second login's result can be told apart from the first.
        status.set(null);
        executeLogin();
        Wait.until(() -> status.get() != null);
        assertEquals(CancelableAPIStatus.success, status.get());
        // The second login succeeds without starting any activity from the host, because the saved
        // session is used.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheScreenStays() throws Exception {
        Dialog login = logIn("rika01", "wrong");
        Wait.until(() -> ShadowToast.getLatestToast() != null);

        // On a wrong password the toast shows, the dialog and screen stay, and the callback is
        // never called, so status stays null.
        assertEquals("The gamertag or password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(status.get());
    }

    @Test
    public void nameAgainstTheLocalRulesIsRefusedWithoutARequest() throws Exception {
        // The underscore breaks the local name rule, so the toast comes from the
        // user_name_invalid_2 string.
        logIn("rika_01", "secret");

        assertEquals(screen.getString(Ralnevan.getResourceString("user_name_invalid_2")), ShadowToast.getTextOfLatestToast());
        // The looper runs for 200 ms first, so a /session request, if any were sent, would have
        // time to arrive before the check.
        Wait.idleFor(200);
        assertTrue(StandIns.server().getReceived().stream().noneMatch(r -> r.path.endsWith("/session")));
    }

    @Test
    public void signUpWithAFreeName() throws Exception {
        Dialog login = openLoginScreen();
        type(login, "UsernameEditText", "newcomer");
        type(login, "PasswordEditText", "secret");
        click(login, "SignMeUpButton");
        // A free name leads straight to the sign-up dialog, which asks for the mail address.
        Dialog signUp = dialogWith("SignMeUpOkButton");
        type(signUp, "SignMeUpEmailEditText", "new@example.com");
        click(signUp, "SignMeUpOkButton");
        Wait.until(() -> status.get() != null);

        assertEquals(CancelableAPIStatus.success, status.get());
        assertEquals("new@example.com", StandIns.platform().userByGamertag("newcomer").email);
    }

    @Test
    public void signUpWithATakenNamePicksASuggestion() throws Exception {
        Dialog login = openLoginScreen();
        type(login, "UsernameEditText", "rika01");
        type(login, "PasswordEditText", "secret");
        click(login, "SignMeUpButton");
        // A taken name brings up a choose-name dialog first; its first suggestion for rika01 is
        // rika011, and that name is the one registered.
        Dialog chooseName = dialogWith("ChooseName1Button");
        assertEquals("rika011", ((android.widget.Button) chooseName.findViewById(Ralnevan.getResourceId("ChooseName1Button"))).getText().toString());
        click(chooseName, "ChooseName1Button");
        Dialog signUp = dialogWith("SignMeUpOkButton");
        type(signUp, "SignMeUpEmailEditText", "other@example.com");
        click(signUp, "SignMeUpOkButton");
        Wait.until(() -> status.get() != null);

        assertEquals(CancelableAPIStatus.success, status.get());
        assertEquals("other@example.com", StandIns.platform().userByGamertag("rika011").email);
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        Dialog login = openLoginScreen();
        click(login, "ForgetPasswordLink");
        // The forgot-password dialog is read right after the click, with no wait.
        Dialog forgot = ShadowDialog.getLatestDialog();
        type(forgot, "ForgotPasswordEditText", "rika@example.com");
        click(forgot, "ForgetPasswordSendButton");
        Wait.until(() -> !StandIns.platform().getPasswordMails().isEmpty());
        // The extra idle lets the toast show after the mail request has been recorded.
        Wait.idleFor(100);

        assertEquals(screen.getString(Ralnevan.getResourceString("email_sent")), ShadowToast.getTextOfLatestToast());
        assertEquals("rika@example.com", StandIns.platform().getPasswordMails().get(0));
    }

    @Test
    public void dismissingTheLoginCancels() throws Exception {
        // Dismissing the dialog alone ends login with cancel status and finishes the screen.
        openLoginScreen().dismiss();
        Wait.until(() -> status.get() != null);

        assertEquals(CancelableAPIStatus.cancel, status.get());
        assertTrue(screen.isFinishing());
    }
}

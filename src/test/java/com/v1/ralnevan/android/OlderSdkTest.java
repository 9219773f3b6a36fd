/*
 * Exercises the older SDK on its own: setUp starts the server records, a fresh process and a plain
 * Activity, initializes the SDK for the US region in sandbox mode and records login results in
 * loggedIn and failed. Tests drive the login dialog by its visible labels, log in directly with a
 * password before the bank and debit flows, and call into Java from the native side with JSON
 * messages. The shared references loggedIn, failed and cancelled are what the waits poll, and the
 * class given to Market.install decides whether a purchase gets paid. Most checks read back the
 * server records: users, balances, credited orders, debits and password mails.
 */
package com.v1.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.find;
import static testsupport.Views.labelled;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.MarketBillingService;
import com.v1.ralnevan.android.bank.Debit;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.us.ServiceHostActivity;

import standin.HttpStandIn;
import standin.NativeGame;
import standin.StandIns;
import testsupport.Game;
import testsupport.Market;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class OlderSdkTest {

    private Activity game;
    /**
     * Set by onLoginComplete; when not null it is the id of the user who logged in.
     */
    private final AtomicReference<String> loggedIn = new AtomicReference<>();
    /**
     * Holds the error from a failed login and, in the debit tests, the error passed to the
     * transaction's onError.
     */
    private final AtomicReference<Error> failed = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Installed before the SDK is initialized; under this market the unpaid purchase test ends
        // with no coins credited.
        Market.install(MarketBillingService.class);
        // A game that sets up only the older SDK.
        StandIns.start();
        Game.freshProcess();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        StandIns.platform().addUser("rookie7", "secret", "rookie@example.com");
        // Consumer key "ck", secret "cs" and app key "oldgame", with the plain Activity passed as
        // the game.
        Ralnevan.initialize(Ralnevan.Region.US, Ralnevan.ServerMode.SANDBOX, "ck", "cs", "oldgame", game);
        Ralnevan.addPlatformListener(new Ralnevan.PlatformListener() {
            public void onLoginRequired() {
            }

            public void onLoginComplete(String userId) {
                loggedIn.set(userId);
            }

            public void onLoginError(Error error) {
                failed.set(error);
            }

            public void onLoginCancel() {
            }

            public void onSplashComplete() {
            }
        });
    }

    /**
     * Turns labelled's AssertionError into false so it can be used in Wait.until conditions that
     * poll until a view with that label shows up.
     */
    private static boolean has(Activity screen, Class<? extends TextView> type, String text) {
        try {
            labelled(screen, type, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The login screen with a name and password typed in. */
    private void loginScreen(String name, String password) throws Exception {
        Ralnevan.showLoginDialog();
        // Gives the dialog time to show before its fields are looked up by label.
        Wait.idleFor(100);
        labelled(game, EditText.class, "Username (new, existing or Plus+)").setText(name);
        labelled(game, EditText.class, "Password (min. 4 characters)").setText(password);
    }

    @Test
    public void logIn() throws Exception {
        loginScreen("rookie7", "secret");
        labelled(game, Button.class, "Log In").performClick();
        // Waits for either outcome, so a failed login ends the wait and then fails the assertion.
        Wait.until(() -> loggedIn.get() != null || failed.get() != null);

        assertEquals(StandIns.platform().userByGamertag("rookie7").id, loggedIn.get());
        // The login dialog shows again when the game asks for it.
        Ralnevan.showLoginDialog();
        Wait.idleFor(100);
        assertTrue(labelled(game, Button.class, "Log In").isShown());
        // The older SDK's analytics reach this machine's stand-in.
        Wait.until(() -> !StandIns.platform().getAnalyticsEvents().isEmpty());
    }

    @Test
    public void signUpWithATakenNamePicksASuggestionAndConfirmsTheEmail() throws Exception {
        loginScreen("rookie7", "secret");
        labelled(game, Button.class, "Sign Me Up").performClick();
        // The name "rookie7" is already taken (setUp added it), so signing up offers other names;
        // the test waits for "rookie71" and picks it.
        Wait.until(() -> has(game, Button.class, "rookie71"));
        labelled(game, Button.class, "rookie71").performClick();
        Wait.until(() -> has(game, EditText.class, "Enter email here"));
        labelled(game, EditText.class, "Enter email here").setText("rookie71@example.com");
        labelled(game, Button.class, "OK").performClick();
        Wait.until(() -> loggedIn.get() != null || failed.get() != null);

        assertEquals(StandIns.platform().userByGamertag("rookie71").id, loggedIn.get());
        assertEquals("rookie71@example.com", StandIns.platform().userByGamertag("rookie71").email);
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        loginScreen("", "");
        labelled(game, Button.class, "Forgot Password?").performClick();
        Wait.until(() -> has(game, Button.class, "Send"));
        // The last EditText in the window is taken as the email field; if the dialog's view order
        // changes this picks the wrong field.
        List<EditText> fields = find(game.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        fields.get(fields.size() - 1).setText("rookie@example.com");
        labelled(game, Button.class, "Send").performClick();
        Wait.until(() -> !StandIns.platform().getPasswordMails().isEmpty());

        assertEquals("rookie@example.com", StandIns.platform().getPasswordMails().get(0));
    }

    private String logInWithPassword() throws Exception {
        // Logs in without the dialog; the listener's onLoginComplete supplies the id returned.
        Ralnevan.loginWithUsernameAndPassword("rookie7", "secret");
        Wait.until(() -> loggedIn.get() != null);
        return loggedIn.get();
    }

    @Test
    public void theBankListsTheCoinPacksAndAnUnpaidPurchaseEndsWithoutCoins() throws Exception {
        String userId = logInWithPassword();
        // The balance of 30 and both pack prices must be shown in the bank before buying, so the
        // wait looks for "$0.99", "$4.99" and "30".
        StandIns.platform().setBalance(userId, 30);
        StandIns.platform().addCoinPack("coins_100", "$0.99", 100);
        StandIns.platform().addCoinPack("coins_550", "$4.99", 550);
        Service.showBankUi(() -> { });
        ServiceHostActivity bank = Sdk.next(game, ServiceHostActivity.class).setup().get();
        Wait.until(() -> has(bank, TextView.class, "$0.99") && has(bank, TextView.class, "$4.99") && has(bank, TextView.class, "30"));

        Button price = labelled(bank, Button.class, "$0.99");
        price.performClick();
        // The price button is disabled right after the click, and Market.until runs the market
        // until it is enabled again, which marks the end of the purchase.
        assertFalse(price.isEnabled());
        Market.until(price::isEnabled);
        // Under the market from setUp the purchase credits nothing: the balance stays at 30 and no
        // order is recorded.
        assertEquals(30, StandIns.platform().balance(userId));
        assertTrue(StandIns.platform().getCreditedOrders().isEmpty());
    }

    @Test
    public void theBankTellsTheGameItClosedOnlyWhenThePlayerLeavesIt() throws Exception {
        logInWithPassword();
        AtomicInteger dismissed = new AtomicInteger();
        // Counts dismiss callbacks, so the test can tell a pause and stop apart from the player
        // leaving.
        Service.showBankUi(dismissed::incrementAndGet);
        ActivityController<ServiceHostActivity> bank = Sdk.next(game, ServiceHostActivity.class).setup();
        // The player looks at another app and comes back.
        bank.pause().stop();
        assertEquals(0, dismissed.get());
        bank.restart().start().resume();

        // Only a back press followed by stop counts, so after it exactly one dismissal is
        // expected.
        bank.get().onBackPressed();
        bank.pause().stop();
        assertEquals(1, dismissed.get());
    }

    @Test
    public void aPaidPurchaseCreditsTheCoins() throws Exception {
        String userId = logInWithPassword();
        // Once the market that the SDK bound at its start is connected.
        Market.install(Market.Paying.class);
        StandIns.platform().addCoinPack("coins_100", "$0.99", 100);
        Service.showBankUi(() -> { });
        ServiceHostActivity bank = Sdk.next(game, ServiceHostActivity.class).setup().get();
        Wait.until(() -> has(bank, TextView.class, "$0.99"));

        labelled(bank, Button.class, "$0.99").performClick();
        // Waits until the balance reaches 100, the size of the pack bought, then expects exactly
        // one credited order.
        Market.until(() -> StandIns.platform().balance(userId) == 100);
        assertEquals(1, StandIns.platform().getCreditedOrders().size());
    }

    /**
     * Set by the debit callback's onCancel; it starts false so Wait.until(cancelled::get) can poll
     * it.
     */
    private final AtomicReference<Boolean> cancelled = new AtomicReference<>(false);

    /**
     * Runs startDebit, then waits for the first dialog, which the tests read from
     * ShadowAlertDialog.
     */
    private void continueDebit(String userId, int balance, AtomicReference<Debit.Transaction> done) throws Exception {
        startDebit(userId, balance, done);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /**
     * Sets the balance, adds item "shield" priced 40 and creates a debit of one shield for the
     * user, then continues it with callbacks that fill done, cancelled or failed; a balance of 100
     * leaves 60 after paying, while 10 is too few.
     */
    private void startDebit(String userId, int balance, AtomicReference<Debit.Transaction> done) throws Exception {
        StandIns.platform().setBalance(userId, balance);
        StandIns.platform().addItem("shield", "Shield", 40);
        String id = StandIns.platform().createDebit(userId, "shield", 1, "old game order").id;
        Debit.continueTransaction(id, new Debit.OnProcessTransactionWithDialogComplete() {
            public void onSuccess(Debit.Transaction transaction) {
                done.set(transaction);
            }

            public void onCancel() {
                cancelled.set(true);
            }

            public void onError(Error error) {
                failed.set(error);
            }
        });
    }

    @Test
    public void aDebitWithEnoughCoinsIsConfirmedAndAuthorized() throws Exception {
        String userId = logInWithPassword();
        AtomicReference<Debit.Transaction> done = new AtomicReference<>();
        continueDebit(userId, 100, done);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation ends with the balance, here the 100 set by continueDebit.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("Balance: 100 MobaCoin"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> done.get() != null);

        // 100 minus the shield's 40 leaves 60, and the transaction comes back in state
        // "authorized".
        assertEquals(60, StandIns.platform().balance(userId));
        assertEquals("authorized", done.get().getState());
    }

    @Test
    public void aDeclinedDebitIsCancelledAndTheGameTold() throws Exception {
        String userId = logInWithPassword();
        continueDebit(userId, 100, new AtomicReference<>());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(cancelled::get);

        // Declining marks the debit cancelled on the server and leaves the balance at 100.
        assertEquals("cancelled", StandIns.platform().debits().get(0).state);
        assertEquals(100, StandIns.platform().balance(userId));
    }

    @Test
    public void aDebitWithTooFewCoinsOffersCoinsAndIsCancelled() throws Exception {
        String userId = logInWithPassword();
        continueDebit(userId, 10, new AtomicReference<>());
        AlertDialog needCoins = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("You'll need some MobaCoin", shadowOf(needCoins).getTitle().toString());
        // With 10 coins against a price of 40 the debit is cancelled and onCancel called before
        // the player answers the dialog.
        Wait.until(() -> "cancelled".equals(StandIns.platform().debits().get(0).state) && cancelled.get());
        needCoins.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The positive button of the coins dialog starts ServiceHostActivity from game.
        assertEquals(ServiceHostActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBalanceThatTheBankRefusesEndsTheDebitWithItsError() throws Exception {
        String userId = logInWithPassword();
        // The fault answers any request whose path ends in /bank/balance with a failure body and
        // returns null for every other request, so only the balance lookup fails.
        StandIns.server().addFault(request -> request.path.endsWith("/bank/balance")
                ? HttpStandIn.Response.json(new JSONObject().put("success", false).put("error", 503).put("error_msg", "Bank closed")) : null);
        startDebit(userId, 100, new AtomicReference<>());
        Wait.until(() -> failed.get() != null);

        // The debit ends in onError, whose description is the error_msg from that failure body.
        assertEquals("Bank closed", failed.get().getDescription());
    }

    @Test
    public void theNativeGameOpensAProfile() throws Exception {
        NativeGame.load();
        // The method is sent as the ordinal of a NativeToJavaFunctions value, so reordering that
        // enum changes the number sent.
        NativeGame.callJava(new JSONObject().put("method", JNIProxy.NativeToJavaFunctions.OPEN_USER_PROFILE.ordinal())
                .put("user_id", "1001").put("callback", "profile-1").toString());

        // Opening a profile from native code is answered with this toast.
        assertEquals("Not supported for now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConfirmDialogThatTheNativeGameAsksForAnswersIt() throws Exception {
        NativeGame.load();
        NativeGame.callJava(new JSONObject().put("method", JNIProxy.NativeToJavaFunctions.SHOW_CONFIRM_YES_NO_DIALOG.ordinal())
                .put("title", "Leave the raid?").put("message", "Your team will miss you.").put("yes_text", "Leave")
                .put("no_text", "Stay").put("delegate", "raid-42").toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the raid?", shadowOf(dialog).getTitle().toString());
        // Pressing the negative button ("Stay") sends a reply to native code; idleFor lets it
        // arrive before it is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idleFor(50);

        // The reply text is trimmed and a leading "native " is removed before it is parsed as
        // JSON.
        JSONObject answer = new JSONObject(NativeGame.received().trim().replaceFirst("^native ", ""));
        assertEquals(JNIProxy.NativeFunctions.CONFIRM_DIALOG_ON_CLICK_NO.ordinal(), answer.getInt("method"));
        // The reply names the click by the ordinal of CONFIRM_DIALOG_ON_CLICK_NO and carries the
        // delegate given in the request.
        assertEquals("raid-42", answer.getString("delegate"));
    }
}

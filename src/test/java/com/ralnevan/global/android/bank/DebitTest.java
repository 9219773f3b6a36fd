/*
 * Robolectric tests that drive in-game purchases from start to finish. The game page's purchase
 * URL goes to the web view client, which opens the SDK's DebitTransactionActivity. Each test
 * answers that screen's alert dialog, then checks the callback URL loaded into the page and the
 * debit, balance and items held by StandIns.platform(). setUp gives every test a 50-coin sword, a
 * balance of 150, an invalidated Balance and a released TransactionLock, so tests do not share
 * purchase state. The later tests cover reauthorize, debits made straight through Debit, and the
 * lock itself.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.android.bank.ui.USBankActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HttpStandIn;
import standin.PlatformServer;
import standin.StandIns;
import testsupport.Game;
import testsupport.Market;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class DebitTest {

    /**
     * Started anew for each test; purchase URLs are fed to its controller's web view client, and
     * result URLs are read back from its web view.
     */
    private WebGameFrameworkActivity game;
    /**
     * The platform id of the Game.PLAYER user; debits, balances and owned items in StandIns are
     * looked up by it.
     */
    private String playerId;

    @Before
    public void setUp() throws Exception {
        Market.install(MarketBillingService.class);
        game = Game.start();
        playerId = StandIns.platform().userByGamertag(Game.PLAYER).id;
        StandIns.platform().addItem("sword", "Sword", 50);
        // The numbers are chosen so the checks split cleanly: one 50-coin sword leaves 100, while
        // four swords (200) or a 120-coin shield after a sword go over the balance.
        StandIns.platform().setBalance(playerId, 150);
        Balance.invalidate();
        // A new process: no purchase holds the lock.
        TransactionLock.unlock();
    }

    private String pageUrl() {
        // The SDK reports a finished purchase by loading a javascript URL that calls
        // dispatchCompleteEvent, so tests poll the last URL the Robolectric shadow saw loaded.
        return shadowOf(game.getGameViewController().getWebView()).getLastLoadedUrl();
    }

    /** The game page buys a sword; the SDK's transaction screen opens and shows its first dialog. */
    private DebitTransactionActivity purchaseSword() throws Exception {
        return purchase("sword", 1);
    }

    private DebitTransactionActivity purchase(String itemId, int quantity) throws Exception {
        game.getGameViewController().getWebViewClient().shouldOverrideUrlLoading(game.getGameViewController().getWebView(),
                "sphybrid:///purchase_item#item_id=" + itemId + "&qty=" + quantity + "&cbid=3");
        // The game starts the transaction screen through an intent, so the test waits until one is
        // queued before Sdk.next builds it.
        Wait.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        DebitTransactionActivity screen = Sdk.next(game, DebitTransactionActivity.class).setup().get();
        // The screen may show a progress dialog before the question, so the wait skips anything
        // that is not a question.
        Wait.until(DebitTest::asked);
        return screen;
    }

    /** A question dialog is up (not a progress dialog). */
    private static boolean asked() {
        // ProgressDialog extends AlertDialog, so it also counts as the latest alert dialog and has
        // to be filtered out by type.
        return dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each test that calls this makes exactly one debit, so index 0 is the purchase under test;
     * with no debit the get throws.
     */
    private PlatformServer.DebitRecord onlyDebit() {
        return StandIns.platform().debits().get(0);
    }

    @Test
    public void enoughCoinsAndConfirmBuysTheItem() throws Exception {
        purchaseSword();
        // A balance of 150 covers the 50-coin price, so the plain confirm question appears.
        assertTrue(message(dialog()).startsWith("Buy Sword for 50 MobaCoins? Your balance is 150."));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> pageUrl().contains("dispatchCompleteEvent"));

        // A null code and the text "null" mark success for callback 3.
        assertTrue(pageUrl().contains("dispatchCompleteEvent(\"3\",null,\"null\")"));
        assertEquals("closed", onlyDebit().state);
        // 150 minus the 50-coin sword leaves 100, and the player now owns one sword.
        assertEquals(100, StandIns.platform().balance(playerId));
        assertEquals(Integer.valueOf(1), StandIns.game().player(playerId).items.get("sword"));
    }

    @Test
    public void cancelAtTheDialogCancelsTheTransaction() throws Exception {
        purchaseSword();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> pageUrl().contains("dispatchCompleteEvent"));

        // A cancel is reported with code 400; the debit ends "cancelled" and the balance stays at
        // 150.
        assertTrue(pageUrl().contains("dispatchCompleteEvent(\"3\",400,\"purchasing canceled\")"));
        assertEquals("cancelled", onlyDebit().state);
        assertEquals(150, StandIns.platform().balance(playerId));
    }

    @Test
    public void tooFewCoinsOffersTheBank() throws Exception {
        // 10 is below the 50-coin price, so the insufficient-funds dialog appears instead of the
        // plain question.
        StandIns.platform().setBalance(playerId, 10);
        DebitTransactionActivity screen = purchaseSword();

        assertEquals("You'll need more MobaCoins", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The positive button opens USBankActivity from the transaction screen, and the pending
        // debit is then cancelled.
        assertEquals(USBankActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Wait.until(() -> "cancelled".equals(onlyDebit().state));
    }

    @Test
    public void theNextDebitSeesTheBalanceThatTheLastOneLeft() throws Exception {
        // At 120 coins the shield fits the starting 150 but not the 100 left after the sword, so
        // it only fails the funds check if the second purchase reads the new balance.
        StandIns.platform().addItem("shield", "Shield", 120);
        purchaseSword();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> pageUrl().contains("dispatchCompleteEvent"));
        // The lock is held until its timer ends; the player buys again after that.
        TransactionLock.unlock();

        purchase("shield", 1);
        assertEquals("You'll need more MobaCoins", shadowOf(dialog()).getTitle().toString());
        // The insufficient-funds dialog still asks the buy question and shows the updated balance
        // of 100.
        assertTrue(message(dialog()).startsWith("Buy Shield for 120 MobaCoins? Your balance is 100."));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> pageUrl().contains("400,\"purchasing canceled\""));
    }

    @Test
    public void theQuantityCountsInTheFundsCheck() throws Exception {
        // Four swords cost 4 × 50 = 200, which is more than the 150 balance.
        purchase("sword", 4);

        assertEquals("You'll need more MobaCoins", shadowOf(dialog()).getTitle().toString());
        // With a quantity above one, the count goes in front of the item name in the question.
        assertTrue(message(dialog()).startsWith("Buy 4 Sword for 200 MobaCoins? Your balance is 150."));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> pageUrl().contains("400,\"purchasing canceled\""));
    }

    @Test
    public void aTokenThatTheBankStillRefusesAfterTheNewLoginEndsThePurchase() throws Exception {
        // Every request whose path contains /bank/ gets a 401 body; returning null lets all other
        // requests through.
        StandIns.server().addFault(request -> request.path.contains("/bank/")
                ? HttpStandIn.Response.status(401, "{\"error\":401}") : null);
        game.getGameViewController().getWebViewClient().shouldOverrideUrlLoading(game.getGameViewController().getWebView(),
                "sphybrid:///purchase_item#item_id=sword&qty=1&cbid=3");
        Wait.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        // No dialog is waited for, because the purchase ends without asking anything.
        Sdk.next(game, DebitTransactionActivity.class).setup();
        Wait.until(() -> pageUrl().contains("dispatchCompleteEvent"));

        // The purchase ends with code 500 for callback 3.
        assertTrue(pageUrl().contains("dispatchCompleteEvent(\"3\",500,"));
    }

    @Test
    public void reauthorizeCancelsPendingTransactions() throws Exception {
        // A debit left open before reauthorize; the request must move it to "cancelled".
        PlatformServer.DebitRecord pending = StandIns.platform().createDebit(playerId, "sword", 1, "left over");
        game.getGameViewController().getWebViewClient().shouldOverrideUrlLoading(game.getGameViewController().getWebView(),
                "sphybrid:///reauthorize#url=" + android.net.Uri.encode("http://localhost:18531/game/page/2"));
        Wait.until(() -> "cancelled".equals(pending.state));

        // The target page is loaded again with the new session id added as a query parameter.
        assertTrue(pageUrl().startsWith("http://localhost:18531/game/page/2?session_id="));
    }

    @Test
    public void reauthorizeHandsTheNewSessionToNoOtherHost() throws Exception {
        // The URL shown before the request; it must still be the last loaded URL afterwards.
        String shown = pageUrl();
        String oldSession = game.appSessionID;
        game.getGameViewController().getWebViewClient().shouldOverrideUrlLoading(game.getGameViewController().getWebView(),
                "sphybrid:///reauthorize#url=" + android.net.Uri.encode("http://elsewhere.example/page"));
        // A changed appSessionID shows that reauthorize finished, even though no page is loaded
        // for this host.
        Wait.until(() -> !oldSession.equals(game.appSessionID));

        assertEquals(shown, pageUrl());
    }

    @Test
    public void theSdkCreatesADebitForAnItem() throws Exception {
        // Only the id is set; the name "Sword" and the 50-coin price in the dialog come from the
        // platform's item.
        ItemData sword = new ItemData();
        sword.setId("sword");
        AtomicReference<CancelableAPIStatus> status = new AtomicReference<>();
        AtomicReference<Transaction> bought = new AtomicReference<>();
        Debit.createTransactionForItem(game, sword, 2, "order-9", new Debit.ItemTransactionCallback() {
            public void onTransactionComplete(CancelableAPIStatus result, Error error, Transaction transaction) {
                status.set(result);
                bought.set(transaction);
            }
        });
        Sdk.next(game, DebitTransactionActivity.class).setup();
        Wait.until(DebitTest::asked);
        // Quantity 2 at 50 coins each gives the 100 in the question.
        assertTrue(message(dialog()).startsWith("Buy 2 Sword for 100 MobaCoins?"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> status.get() != null);

        assertEquals(CancelableAPIStatus.success, status.get());
        // This direct SDK path leaves the debit "authorized" rather than "closed" and stores
        // "order-9" as its comment; the balance drops from 150 to 50.
        assertEquals("authorized", StandIns.platform().debit(bought.get().getId()).state);
        assertEquals("order-9", StandIns.platform().debit(bought.get().getId()).comment);
        assertEquals(50, StandIns.platform().balance(playerId));
    }

    @Test
    public void theLockLetsOneTransactionRunAtATime() throws Exception {
        // The test takes the lock first, so continueTransaction finds it held.
        assertTrue(TransactionLock.lock());
        AtomicReference<Error> refused = new AtomicReference<>();
        Debit.continueTransaction(game, "1", new Debit.OnProcessTransactionWithDialogComplete() {
            public void onSuccess(Transaction transaction) {
            }

            public void onCancel() {
            }

            public void onError(Error error) {
                refused.set(error);
            }
        });

        // refused is read with no wait, so onError must already have been called before
        // continueTransaction returned.
        assertEquals(ErrorMap_BANK_ERROR_OPEN_TRANSACTION(), refused.get().getCode());
        // unlock returns true only when the lock was held, so a second unlock returns false, and
        // the lock can then be taken again.
        assertTrue(TransactionLock.unlock());
        assertFalse(TransactionLock.unlock());
        assertTrue(TransactionLock.lock());
    }

    private static int ErrorMap_BANK_ERROR_OPEN_TRANSACTION() {
        return com.ralnevan.global.android.lang.ErrorMap.BANK_ERROR_OPEN_TRANSACTION.getCode();
    }
}

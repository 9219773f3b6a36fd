/*
 * Covers the bank: the balance button, the coin pack list, purchases through the billing service
 * that Market installs, and receipts kept in the ORPHANS preferences until they are credited.
 * setUp starts the game, gives the logged-in player a balance of 150 and two coin packs, and calls
 * Balance.invalidate before any test reads the balance. Commands reach the game the way the page
 * sends them, through the web view client. Market.until and Wait.until poll while the billing
 * steps run.
 */
package com.ralnevan.ww.android.bank.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.BankCreditInventoryImpl;
import com.ralnevan.global.android.bank.DefaultBankAnalyticsFactory;
import com.ralnevan.global.android.bank.GoogleResponseHandler;
import com.ralnevan.global.android.bank.iab.PurchaseDataParser;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;
import testsupport.Game;
import testsupport.Market;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

    /**
     * Shared preferences where receipts are kept; each key is the signed data of one receipt and
     * the value is empty.
     */
    private static final String ORPHANS = "RalnevanWWNativeSdkOrphanedData";

    private WebGameFrameworkActivity game;
    private String playerId;

    @Before
    public void setUp() throws Exception {
        // Market.install chooses the billing service class; the paid-purchase test installs
        // Market.Paying instead.
        Market.install(MarketBillingService.class);
        game = Game.start();
        playerId = StandIns.platform().userByGamertag(Game.PLAYER).id;
        StandIns.platform().setBalance(playerId, 150);
        StandIns.platform().addCoinPack("coins_100", "$0.99", 100);
        StandIns.platform().addCoinPack("coins_550", "$4.99", 550);
        Balance.invalidate();
    }

    /** A sphybrid command from the game's page, as the game's web view client gets it. */
    private void command(String command) {
        game.getGameViewController().getWebViewClient()
                .shouldOverrideUrlLoading(game.getGameViewController().getWebView(), "sphybrid:///" + command);
    }

    /** The bank screen that the game's show_bank_ui opens, once its coin packs are laid out. */
    private USBankActivity openBank() throws Exception {
        command("show_bank_ui");
        // Sdk.next builds the bank activity that the command started, and the wait covers the
        // asynchronous loading of the packs.
        USBankActivity bank = Sdk.next(game, USBankActivity.class).setup().get();
        Wait.until(() -> !find(bank.getWindow().getDecorView(), BankItemView.class, new ArrayList<>()).isEmpty());
        return bank;
    }

    /** Buys the first coin pack on the bank screen and confirms. */
    private void buyFirstPack(USBankActivity bank) {
        // The first item is coins_100 at $0.99, the pack added first in setUp.
        find(bank.getWindow().getDecorView(), BankItemView.class, new ArrayList<>()).get(0).imageView.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy 100 MobaCoins for $0.99?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the balance if Balance.get reports it before returning, else -1, so Wait.until keeps
     * retrying until the callback has run.
     */
    private int keptBalance() {
        AtomicInteger kept = new AtomicInteger(-1);
        Balance.get(new Balance.OnGetBalanceComplete() {
            public void onSuccess(int balance, String currencyName, String currencyIconUrl) {
                kept.set(balance);
            }

            public void onError(Error error) {
            }
        });
        return kept.get();
    }

    @Test
    public void theBalanceButtonShowsTheBalance() throws Exception {
        // The button's position and size come from the fragment parameters.
        command("show_balance_button#left=10&top=20&width=148&height=49");
        // Waits first for the balance request to reach the server, then for Balance to report 150.
        Wait.until(() -> StandIns.server().getReceived().stream().anyMatch(r -> r.path.endsWith("/bank/balance")));
        Wait.until(() -> keptBalance() == 150);

        ViewGroup frame = game.getGameViewController().getFrameView();
        // Exactly one balance button is added to the frame, and it is visible.
        assertEquals(1, find(frame, BalanceButton.class, new ArrayList<>()).size());
        assertEquals(View.VISIBLE, find(frame, BalanceButton.class, new ArrayList<>()).get(0).getVisibility());
    }

    @Test
    public void theBankScreenListsTheCoinPacks() throws Exception {
        List<BankItemView> packs = find(openBank().getWindow().getDecorView(), BankItemView.class, new ArrayList<>());

        // Packs appear in the order they were added: coins_100, then coins_550.
        assertEquals(2, packs.size());
        assertEquals("$0.99", packs.get(0).priceLabel.getText().toString());
        assertEquals("550", packs.get(1).valueLabel.getText().toString());
    }

    @Test
    public void anUnpaidPurchaseEndsInTheCancelMessageWithoutCredit() throws Exception {
        USBankActivity bank = openBank();
        buyFirstPack(bank);
        // The default billing service does not pay, so the flow ends in the cancel message, the
        // balance stays at 150 and no order is credited.
        Market.until(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("The purchase was cancelled."));

        assertEquals(150, StandIns.platform().balance(playerId));
        assertTrue(StandIns.platform().getCreditedOrders().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsCreditedAndItsReceiptCleared() throws Exception {
        Market.install(Market.Paying.class);
        USBankActivity bank = openBank();
        buyFirstPack(bank);
        Market.until(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Thank you! Your coins have been added."));

        // 150 plus the 100 coins of the first pack makes 250.
        assertEquals(250, StandIns.platform().balance(playerId));
        assertEquals(1, StandIns.platform().getCreditedOrders().size());
        // Afterwards the purchase must be confirmed to the market and no receipt may be left
        // stored.
        Market.until(() -> !MarketBillingService.confirmed.isEmpty()
                && bank.getSharedPreferences(ORPHANS, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** Signed data of the market for a purchased order, bought on a bank screen visit. */
    private String receipt(String orderId, String sku, String visit) throws Exception {
        JSONObject order = new JSONObject().put("orderId", orderId).put("packageName", game.getPackageName())
                .put("productId", sku).put("purchaseTime", 1L).put("purchaseState", 0);
        // With a visit, developerPayload carries it under s and the pack's details under i;
        // without one, no payload is written.
        if (visit != null) {
            order.put("developerPayload", "{\"s\":\"" + visit + "\",\"i\":{\"s\":\"" + sku
                    + "\",\"d\":\"$4.99\",\"v\":\"550\",\"c\":\"MobaCoin\"}}");
        }
        // The order is wrapped in an orders array together with a nonce.
        return new JSONObject().put("nonce", 7).put("orders", new JSONArray().put(order)).toString();
    }

    private void store(String signedData) {
        // commit writes synchronously, so the receipt is stored before the next step reads it.
        game.getSharedPreferences(ORPHANS, Context.MODE_PRIVATE).edit().putString(signedData, "").commit();
    }

    private Map<String, ?> stored() {
        return game.getSharedPreferences(ORPHANS, Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void aStoredReceiptIsSentAgainWhenTheBankOpens() throws Exception {
        // A coins_550 receipt from an earlier visit is sent when the bank opens: 150 plus 550
        // gives 700.
        store(receipt("order-earlier", "coins_550", "visit"));

        openBank();
        Market.until(() -> StandIns.platform().balance(playerId) == 700);

        assertEquals("order-earlier", StandIns.platform().getCreditedOrders().get(0));
        Market.until(() -> stored().isEmpty());
    }

    @Test
    public void receiptsAreDroppedWhenRefusedOrUnreadableAndKeptWhenTheBankCannotBeReached() throws Exception {
        // The inventory is created and bound directly, without the bank screen, so
        // checkOrphanedReceipt can be called on its own.
        BankCreditInventoryImpl inventory = BankCreditInventoryImpl.createFromUIThread(game, new GoogleResponseHandler(),
                Ralnevan.__private.getBankConfig(), DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(true, false), null);
        inventory.bindToBillingService();

        store(receipt("order-never-bought", "coins_999", "visit"));
        store(receipt("order-no-payload", "coins_100", null));
        // Neither of these receipts leads to credit, and both are removed from storage.
        inventory.checkOrphanedReceipt();
        Market.until(() -> stored().isEmpty());
        assertTrue(StandIns.platform().getCreditedOrders().isEmpty());

        String kept = receipt("order-offline", "coins_100", "visit");
        store(kept);
        // With the StandIns services stopped the receipt cannot be sent, so after idling only it
        // remains stored.
        StandIns.stop();
        inventory.checkOrphanedReceipt();
        Wait.idleFor(1500);
        assertEquals(Collections.singleton(kept), stored().keySet());
    }

    @Test
    public void purchaseDataIsReadWithTheStoreVisitOfEachOrder() throws Exception {
        List<String> visits = new ArrayList<>();
        // Each parsed order adds its id and visit joined by @; an order without a payload gives an
        // empty visit.
        PurchaseDataParser.ReceiptCallback collect = (entry, visit) -> visits.add(entry.orderId + "@" + visit);

        // Data that is not JSON makes parse return false without calling the callback.
        assertFalse(PurchaseDataParser.parse("not the market's data", collect));
        assertTrue(PurchaseDataParser.parse(receipt("order-1", "coins_100", "visit-7"), collect));
        assertTrue(PurchaseDataParser.parse(receipt("order-2", "coins_100", null), collect));
        assertEquals(Arrays.asList("order-1@visit-7", "order-2@"), visits);
    }
}

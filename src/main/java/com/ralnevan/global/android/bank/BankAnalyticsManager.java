/*
 * Turns billing and purchase-flow callbacks into named analytics events and sends each one through
 * a single analytics activity, which is opened when the object is built or restored. Every public
 * report method builds an optional JSON payload and passes it to reportEvent. reportEvent
 * assembles a base payload from the credit flag, the current visit id and the replay flag, then
 * layers the persistent payload and the per-event payload over it. The visit id and persistent
 * payload are shared state: start() creates a visit if none exists, events carry it, and stop()
 * clears both. Custom writeObject and readObject keep the credit flag, visit id and persistent
 * payload across serialization.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each report method catches the checked JSON and reporting exceptions it can meet and only logs
 * them, so reporting never passes those exceptions on to callers.
 */
public class BankAnalyticsManager implements IBankAnalyticsManager {

    // This object is serialized, so the serialVersionUID is maintained manually
    private static final long serialVersionUID = 1L;

    /**
     * Set only by init and read by isReplay and reportEvent. It is not written to the serialized
     * stream, so a restored object has replay false.
     */
    protected boolean replay; // Set to true if events are being replayed
    protected boolean isCredit; // Set to true if this is a credit service, otherwise false
    /**
     * Null means no visit is running. reportEvent then omits the storvisitid key, and start()
     * takes null as the cue to create a new id.
     */
    protected String storvisitid = null; // This is the billing session ID, regenerated for every visit
    /**
     * Package-private and set through setPayloadJson; stop() resets it to null. Its keys override
     * the base fields, but each event's own payload overrides them in turn.
     */
    JSONObject persistentPayload = null; // Include this payload in all events

    /**
     * Not written by writeObject; readObject opens a fresh activity instead.
     */
    private IAnalyticsActivity analytics; // Used to send messages to analytics

    /**
     * One generator shared by all instances and used only by startVisit.
     */
    private static SecureRandom random = new SecureRandom(); // Generates session ID

    // Format for order timestamps in events
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // Set UTC timezone for event timestamps
        dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
    }

    /**
     * Constructor for credit service
     * 
     * @param replay If true, events are marked as replayed
     */
    public BankAnalyticsManager(boolean replay) {
        // This form always marks the manager as a credit service with no visit id yet, so start()
        // will create one.
        init(true, null, replay);
    }

    /**
     * Passing a non-null storvisitid makes start() keep that id rather than generate a new one.
     */
    public BankAnalyticsManager(boolean isCredit, String storvisitid, boolean replay) {
        init(isCredit, storvisitid, replay);
    }

    /**
     * Starts with no visit id, like the one-argument form, but lets the caller choose the credit
     * flag.
     */
    public BankAnalyticsManager(boolean isCredit, boolean replay) {
        init(isCredit, null, replay);
    }

    /**
     * getStorVisitId
     * 
     * @return storvisitid The id of the current analytics visit, or null if no visit is running
     */
    @Override
    public String getStorVisitId() {
        return storvisitid;
    }

    @Override
    public boolean isReplay() {
        return replay;
    }

    /**
     * Shared by all three constructors. Each call asks the Ralnevan instance for a new
     * "BankAnalytics" activity and starts it, so every constructed manager holds its own started
     * activity.
     */
    protected void init(boolean isCredit, String storvisitid, boolean replay) {
        this.isCredit = isCredit;
        this.storvisitid = storvisitid;
        this.replay = replay;
        // The activity name is fixed, so every manager reports under the same name.
        analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
        analytics.onStart();
    }

    /**
     * Adds the storvisitid field to any event this object sends. The persistent payload and then the additional
     * payload are copied into the event payload, overwriting existing fields. Errors are only logged.
     * 
     * @param eventId Name of the event, e.g. IAPSHOW
     * @param additionalPayload The additional payload, which is NOT required
     */
    protected void reportEvent(String eventId, JSONObject additionalPayload) {

        // Report the event to analytics
        try {
            // Get the string fragment containing storvisitid, or the empty string if storvisitid is not set
            String storvisitFrag = "";
            // Example: with storvisitid "k3x" the fragment is "storvisitid":"k3x", with both key
            // and value quoted. With null it stays empty, so the braces below form an empty
            // object.
            if (storvisitid != null)
                storvisitFrag = "\"storvisitid\":\"" + storvisitid + "\"";

            // Get the payload fragment and make a JSONObject from it
            JSONObject payload;

            // Credit payloads always start with storid and storver. Example: isCredit true and
            // storvisitid "k3x" give {"storid":"MobacoinBank","storver":1.0,"storvisitid":"k3x"}.
            // With a null id the leading comma is not added and only the first two fields remain.
            if (isCredit) {
                // Append storvisitid to the storid and storver
                if (storvisitid != null)
                    storvisitFrag = ", " + storvisitFrag;
                payload = new JSONObject("{\"storid\":\"MobacoinBank\", \"storver\":1.0" + storvisitFrag + "}");
            } else {
                // Create the JSON object with storvisitid
                payload = new JSONObject("{" + storvisitFrag + "}");
            }

            // Mark replayed events
            if (replay)
                payload.put("replay", true);

            // Insert the persistent payload into the event payload
            copyPayload(payload, persistentPayload);

            // Insert the additional payload into the event payload
            copyPayload(payload, additionalPayload);

            // Report the event
            if (analytics != null)
                analytics.report(new AnalyticsEvent(eventId, payload));

        } catch (IEventReporter.EventReportException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error reporting revenue event:" + e.toString());
            // A failure to send is swallowed after logging, so callers carry on as if the event
            // had been reported.
            e.printStackTrace();
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating revenue event:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level key of provider into receiver, replacing any key receiver already has;
     * a null provider leaves receiver unchanged. Because reportEvent calls it twice, persistent
     * keys override base fields and additional keys override both. For example, a per-event
     * "replay":false would replace the replay flag.
     */
    private static void copyPayload(JSONObject receiver, JSONObject provider) throws JSONException {
        if (provider != null) {
            Iterator<String> i = provider.keys();
            while (i.hasNext()) {
                String key = i.next();
                receiver.put(key, provider.get(key));
            }
        }
    }

    /**
     * Writes the credit flag, the visit id and the persistent payload as a JSON string, in that
     * order, and readObject must read them back in the same order. Neither the replay flag nor the
     * analytics activity is written.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeBoolean(isCredit);
        out.writeObject(storvisitid);
        out.writeObject(persistentPayload == null ? null : persistentPayload.toString());
    }

    /**
     * Opens and starts a new analytics activity first, since the old one is not in the stream. It
     * then reads the three values in the order writeObject wrote them. Fields not read here, such
     * as replay, keep their default values.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
        analytics.onStart();
        isCredit = in.readBoolean();
        storvisitid = (String) in.readObject();
        String json = (String) in.readObject();
        try {
            // A null string stands for a null payload. Malformed JSON is turned into an
            // IOException, so the whole deserialization fails rather than leaving a half-restored
            // object.
            persistentPayload = (json == null ? null : new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("Deserialization failed: " + e.getMessage());
        }
    }

    // BEGIN IBankAnalyticsManager methods

    /**
     * The payload to add to all events until stop() is called
     */
    @Override
    public void setPayloadJson(JSONObject payload) {
        // The reference is stored as given, so later changes to the caller's object show up in
        // later events. Passing null removes the persistent payload.
        persistentPayload = payload;
    }

    /**
     * Begin a new session, generating a new storvisitid
     */
    @Override
    public void startVisit() {
        // Draws a uniformly random non-negative 128-bit number and writes it in base 36 using
        // digits and lowercase letters. That gives at most 25 characters, since 36^25 exceeds
        // 2^128. Replaces any visit id already set, even while a visit is running.
        storvisitid = new BigInteger(128, random).toString(36);
    }

    /**
     * Start a visit if none is running and report IAPSHOW for a credit service
     */
    @Override
    public void start() {
        // An existing visit id is kept, so calling start() twice in one visit sends both IAPSHOW
        // events under the same id.
        if (storvisitid == null)
            startVisit();
        if (isCredit)
            reportIapShow();
    }

    /**
     * Report IAPCLOSE for a credit service, then clear the persistent payload and the visit id
     */
    @Override
    public void stop() {
        // IAPCLOSE is sent before the fields are cleared, so it still carries the visit id and
        // persistent payload of the visit it closes.
        if (isCredit)
            reportIapClose();
        persistentPayload = null;
        storvisitid = null;
    }

    @Override
    public void reportIapShow() {
        reportEvent("IAPSHOW", null);
    }

    @Override
    public void reportIapClose() {
        reportEvent("IAPCLOSE", null);
    }

    @Override
    public void reportIapIntentShow() {
        reportEvent("IAPINTENTSHOW", null);
    }

    @Override
    public void reportIapIntentShowFail(String err) {
        reportEventWithError("IAPINTENTSHOWFAIL", err);
    }

    /**
     * Extracts a JSONObject for the bank item. The item may be null.
     * 
     * @param item Item to purchase
     * @return JSONObject for bank item, or null if it could not be created
     */
    private static JSONObject buildItemPayload(BankCreditItem item) {
        // Stays null only if a JSONException is thrown below. reportEvent treats null as no
        // additional payload and sends the base payload alone.
        JSONObject payload = null;

        try {
            // If no item is supplied, create an empty payload and log a message
            if (item == null) {
                // A missing item is logged but still yields an event, with an empty item payload.
                Logger.e("BankAnalyticsManager", "No item available for analytics event");
                payload = new JSONObject();
            } else {
                // Create replacement values for null item props
                String sku = (item.getSku() == null ? "" : item.getSku());
                // Null item fields become empty strings so every key is present in the event.
                // Example: an item with sku "gold100" and a null price yields "sku":"gold100" and
                // "amt":"", while vcur is always the fixed "MobaCoin".
                String value = (item.getValue() == null ? "" : item.getValue());
                String price = (item.getPrice() == null ? "" : item.getPrice());
                String currency = (item.getCurrency() == null ? "" : item.getCurrency());

                // Serialize key data items about the bank item
                payload = new JSONObject().put("sku", sku)
                        .put("vcur", "MobaCoin").put("itemamt", value)
                        .put("amt", price).put("cur", currency);
            }
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }

        return payload;
    }

    @Override
    public void reportIapInterest(BankCreditItem item) {
        // Every item-based report goes through buildItemPayload, so each one carries sku, vcur,
        // itemamt, amt and cur, or no item keys when the item is null.
        reportEvent("IAPINTEREST", buildItemPayload(item));
    }

    @Override
    public void reportIapIntentCncl(BankCreditItem item) {
        reportEvent("IAPINTENTCNCL", buildItemPayload(item));
    }

    @Override
    public void reportIapSuccess(BankCreditItem item) {
        reportEvent("IAPSUCCESS", buildItemPayload(item));
    }

    @Override
    public void reportIapFail(BankCreditItem item) {
        reportEvent("IAPFAIL", buildItemPayload(item));
    }

    @Override
    public void reportIapIntentOk(BankCreditItem item) {
        reportEvent("IAPINTENTOK", buildItemPayload(item));
    }

    @Override
    public void reportIapShowFail(String err) {
        reportEventWithError("IAPSHOWFAIL", err);
    }

    @Override
    public void reportBankBalanceButtonClick() {
        reportEvent("BANKBALANCEBUTTONCLICK", null);
    }

    @Override
    public void reportBankRalnevanHomeBankClick() {
        reportEvent("MOBAGEHOMEBANKCLICK", null);
    }

    @Override
    public void reportBankNeedMobaDlgShow() {
        reportEvent("NEEDMOBADLGSHOW", null);
    }

    @Override
    public void reportBankNeedMobaSentToBank() {
        reportEvent("NEEDMOBASENTTOBANK", null);
    }

    @Override
    public void reportNgIabReceived(String orderid, Date orderts) {
        // Report the trigger to analytics
        try {
            // orderts is formatted with the shared UTC formatter as year-month-day
            // hour:minute:second, so the string does not depend on the device time zone.
            reportEvent("NGIABRECEIVED",
                    new JSONObject().put("orderid", orderid).put("orderts",
                            dateFormat.format(orderts)));
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportNgNilReceipt(String err) {
        reportEventWithError("NGNILRECEIPT", err);
    }

    @Override
    public void reportNgNilReceipt2(String err) {
        reportEventWithError("NGNILRECEIPT2", err);
    }

    @Override
    public void reportMobaReceivedTxn() {
        reportEvent("MOBARECEIVEDTXN", null);
    }

    @Override
    public void reportMobaForwardedTxn() {
        reportEvent("MOBAFORWARDEDTXN", null);
    }

    @Override
    public void reportMobaForwardedTxnOk() {
        reportEvent("MOBAFORWARDEDTXNOK", null);
    }

    @Override
    public void reportMobaCreditFailed(String err) {
        reportEventWithError("MOBACREDITFAILED", err);
    }

    @Override
    public void reportMobaRetryTxn2() {
        reportEvent("MOBARETRYTXN2", null);
    }

    @Override
    public void reportMobaForwardedTxn2() {
        reportEvent("MOBAFORWARDEDTXN2", null);
    }

    @Override
    public void reportMobaIap2Ok() {
        reportEvent("MOBAIAP2OK", null);
    }

    @Override
    public void reportMobaIap2Failed(String err) {
        reportEventWithError("MOBAIAP2FAILED", err);
    }

    @Override
    public void reportMobaIabAckValid(String orderid, Date orderts) {
        // Report the trigger to analytics
        try {
            // Same payload shape as NGIABRECEIVED: the order id plus the UTC order timestamp.
            reportEvent("MOBAIABACKVALID",
                    new JSONObject().put("orderid", orderid).put("orderts",
                            dateFormat.format(orderts)));
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportMobaIabAckInvalid(String orderid, Date orderts) {
        // Report the trigger to analytics
        try {
            reportEvent("MOBAIABACKINVALID",
                    new JSONObject().put("orderid", orderid).put("orderts",
                            dateFormat.format(orderts)));
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportMobaNilReceipt(String err) {
        reportEventWithError("MOBANILRECEIPT", err);
    }

    @Override
    public void reportMobaNilReceipt2(String err) {
        reportEventWithError("MOBANILRECEIPT2", err);
    }

    @Override
    public void reportMobaNilReceipt3(String err) {
        reportEventWithError("MOBANILRECEIPT3", err);
    }

    @Override
    public void reportMobaIapIntentOk(String pymntmd, String sku, String vcur, String itemamt) {
        try {
            // The four strings are passed through as given. Unlike buildItemPayload, null values
            // are not replaced with empty strings, and org.json's put drops a key whose value is
            // null.
            reportEvent("MOBAIAPINTENTOK",
                    new JSONObject().put("pymntmd", pymntmd).put("sku", sku)
                            .put("vcur", vcur).put("itemamt", itemamt));
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportMobaIapIntentCncl(String pymntmd, String sku, String vcur, String itemamt) {
        try {
            reportEvent("MOBAIAPINTENTCNCL",
                    new JSONObject().put("pymntmd", pymntmd).put("sku", sku)
                            .put("vcur", vcur).put("itemamt", itemamt));
        } catch (JSONException e) {
            // Do nothing - just log an error
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportOpenTransactionOk(String transactionId, String sku) {
        // The transaction helper puts transactionId and sku into the per-event payload.
        reportEventWithTransaction("OPENTRANSACTIONOK", transactionId, sku);
    }

    @Override
    public void reportAuthorizeTransactionOk(String transactionId, String sku) {
        reportEventWithTransaction("AUTHORIZETRANSACTIONOK", transactionId, sku);

    }

    @Override
    public void reportCancelTransactionOk(String transactionId, String sku) {
        reportEventWithTransaction("CANCELTRANSACTIONOK", transactionId, sku);
    }

    @Override
    public void reportCloseTransactionOk(String transactionId, String sku) {
        reportEventWithTransaction("CLOSETRANSACTIONOK", transactionId, sku);
    }

    @Override
    public void reportContinueTransactionOk(String transactionId, String sku) {
        reportEventWithTransaction("CONTINUETRANSACTIONOK", transactionId, sku);
    }

    @Override
    public void reportCreateTransactionLocked(String transactionId, BillingItem item, String comment) {
        // The transaction id key is added only when the id is non-null and non-empty; for example,
        // an id of "" yields a payload with just billingItem and comment. Both branches call
        // item.toJsonObject(), so item must not be null.
        if (transactionId != null && transactionId.length() > 0) {
            try {
                reportEvent("CREATETRANSACTIONLOCKED",
                        new JSONObject().put("transactionId", transactionId)
                                .put("billingItem", item.toJsonObject())
                                .put("comment", comment));
            } catch (JSONException e) {
                Logger.e("BankAnalyticsManager", "Error creating JSONObject");
                e.printStackTrace();
            }
        } else {
            try {
                reportEvent("CREATETRANSACTIONLOCKED",
                        new JSONObject().put("billingItem", item.toJsonObject()).put(
                                "comment", comment));
            } catch (JSONException e) {
                Logger.e("BankAnalyticsManager", "Error creating JSONObject");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportCreateTransactionOk(String transactionId, String sku) {
        reportEventWithTransaction("CREATETRANSACTIONOK", transactionId, sku);
    }

    @Override
    public void reportOpenTransactionFail(String transactionId, String sku, String err) {
        reportEventWithTransactionError("OPENTRANSACTIONFAIL", transactionId, sku, err);
    }

    @Override
    public void reportAuthorizeTransactionFail(String transactionId, String sku, String err) {
        reportEventWithTransactionError("AUTHORIZETRANSACTIONFAIL", transactionId, sku, err);
    }

    @Override
    public void reportCancelTransactionFail(String transactionId, String sku, String err) {
        reportEventWithTransactionError("CANCELTRANSACTIONFAIL", transactionId, sku, err);
    }

    @Override
    public void reportCloseTransactionFail(String transactionId, String sku, String err) {
        reportEventWithTransactionError("CLOSETRANSACTIONFAIL", transactionId, sku, err);
    }

    @Override
    public void reportContinueTransactionLocked(String transactionId) {
        try {
            reportEvent("CONTINUETRANSACTIONLOCKED",
                    new JSONObject().put("transactionId", transactionId));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportContinueTransactionFail(String transactionId, String sku, String err) {
        reportEventWithTransactionError("CONTINUETRANSACTIONFAIL", transactionId, sku, err);
    }

    @Override
    public void reportCreateTransactionFail(String transactionId, String sku, String err) {
        reportEventWithTransactionError("CREATETRANSACTIONFAIL", transactionId, sku, err);
    }

    @Override
    public void reportContinueTransactionCancel(String transactionId, String sku) {
        reportEventWithTransaction("CONTINUETRANSACTIONCANCEL", transactionId, sku);
    }

    @Override
    public void reportCreateTransactionCancel(String transactionId, String sku) {
        reportEventWithTransaction("CREATETRANSACTIONCANCEL", transactionId, sku);
    }

    @Override
    public void reportIapPurchState(String msg, String state, String payload) {
        try {
            // msg, state and payload are sent as given under those three keys.
            reportEvent("IAPPURCHSTATE", new JSONObject().put("msg", msg)
                    .put("state", state).put("payload", payload));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportIapPurchStateBlgSvc(String msg) {
        reportEventWithMsg("IAPPURCHSTATEBLGSVC", msg);
    }

    @Override
    public void reportIapPurchStateRspHndlrOk(String msg) {
        reportEventWithMsg("IAPPURCHSTATERSPHNDLROK", msg);
    }

    @Override
    public void reportIapPurchStateRspHndlrFail(String err) {
        reportEventWithError("IAPPURCHSTATERSPHNDLRFAIL", err);
    }

    @Override
    public void reportIapNotify(String notifyId) {
        // Generic single-field helper: the event gets one key whose name the caller chooses.
        reportEventWithField("IAPNOTIFY", "notifyId", notifyId);
    }

    @Override
    public void reportIapNotifyBlgSvc(String msg) {
        reportEventWithMsg("IAPNOTIFYBLGSVC", msg);
    }

    @Override
    public void reportIapRespCode(long requestId, int responseCodeIndex) {
        try {
            // requestId and responseCodeIndex are stored as JSON numbers, not strings.
            reportEvent("IAPRESPCODE",
                    new JSONObject().put("requestId", requestId).put(
                            "responseCodeIndex", responseCodeIndex));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    @Override
    public void reportIapRespCodeBlgSvc() {
        reportEvent("IAPRESPCODEBLGSVC", null);
    }

    @Override
    public void reportIapRespCodeRspHndlrOk() {
        reportEvent("IAPRESPCODERSPHNDLROK", null);
    }

    @Override
    public void reportIapRespCodeRspHndlrFail(String err) {
        reportEventWithError("IAPRESPCODERSPHNDLRFAIL", err);
    }

    @Override
    public void reportIapCheckBlg() {
        reportEvent("IAPCHECKBLG", null);
    }

    @Override
    public void reportIapCheckBlgRspHndlrOk() {
        reportEvent("IAPCHECKBLGRSPHNDLROK", null);
    }

    @Override
    public void reportIapCheckBlgRspHndlrFail(String err) {
        reportEventWithError("IAPCHECKBLGRSPHNDLRFAIL", err);
    }

    @Override
    public void reportIapReqPurch(String productId) {
        reportEventWithField("IAPREQPURCH", "productId", productId);
    }

    @Override
    public void reportIapReqPurchGooglFail(String err) {
        reportEventWithError("IAPREQPURCHGOOGLFAIL", err);
    }

    @Override
    public void reportIapReqPurchRspHndlrOk() {
        reportEvent("IAPREQPURCHRSPHNDLROK", null);
    }

    @Override
    public void reportIapReqPurchRspHndlrFail(String err) {
        reportEventWithError("IAPREQPURCHRSPHNDLRFAIL", err);
    }

    @Override
    public void reportIapReqPurchAnd2PostOk() {
        reportEvent("IAPREQPURCHAND2POSTOK", null);
    }

    @Override
    public void reportIapReqPurchAnd2PostFail(String err) {
        reportEventWithError("IAPREQPURCHAND2POSTFAIL", err);
    }

    @Override
    public void reportIapReqPurchAnd2PreOk() {
        reportEvent("IAPREQPURCHAND2PREOK", null);
    }

    @Override
    public void reportIapReqPurchAnd2PreFail(String err) {
        reportEventWithError("IAPREQPURCHAND2PREFAIL", err);
    }

    @Override
    public void reportIapReqPurchGooglOk(long requestId) {
        // These request-id events share reportEventWithRequestId, which stores the id as a number
        // under "requestId".
        reportEventWithRequestId("IAPREQPURCHGOOGLOK", requestId);
    }

    @Override
    public void reportIapConfReq(long requestId) {
        reportEventWithRequestId("IAPCONFREQ", requestId);
    }

    @Override
    public void reportIapPurchInfo(long requestId) {
        reportEventWithRequestId("IAPPURCHINFO", requestId);
    }

    @Override
    public void reportIapRestoreTrans(long requestId) {
        reportEventWithRequestId("IAPRESTORETRANS", requestId);
    }

    // BEGIN private methods

    private void reportEventWithError(String eventName, String err) {
        try {
            // The error text goes under "err". A null err leaves the key out, so the event carries
            // only the base and persistent fields.
            reportEvent(eventName, new JSONObject().put("err", err));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    private void reportEventWithMsg(String eventName, String msg) {
        try {
            // Same pattern as the error helper, but the text goes under "msg".
            reportEvent(eventName, new JSONObject().put("msg", msg));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    private void reportEventWithRequestId(String eventName, long requestId) {
        try {
            reportEvent(eventName, new JSONObject().put("requestId", requestId));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    private void reportEventWithTransaction(String eventName, String transactionId, String sku) {
        try {
            // transactionId and sku go into one per-event payload, and null values drop their keys
            // as in the other helpers.
            reportEvent(eventName, new JSONObject().put("transactionId", transactionId).put(
                    "sku", sku));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    private void reportEventWithField(String eventName, String fieldName, String fieldValue) {
        try {
            reportEvent(eventName, new JSONObject().put(fieldName, fieldValue));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }

    private void reportEventWithTransactionError(String eventName, String transactionId, String sku, String err) {
        try {
            // Combines the transaction and error helpers: transactionId, err and sku all go into
            // one per-event payload, which reportEvent then layers over the base and persistent
            // payloads.
            reportEvent(eventName, new JSONObject().put("transactionId", transactionId)
                    .put("err", err).put("sku", sku));
        } catch (JSONException e) {
            Logger.e("BankAnalyticsManager", "Error creating JSONObject");
            e.printStackTrace();
        }
    }
}

/*
 * Defines the analytics reporter used throughout the bank flows, and is Serializable so an
 * instance can be carried along with serialized objects. start, stop and startVisit control its
 * lifecycle. getStorVisitId supplies the visit id that BankCreditItem.getItems uses to choose its
 * network provider, and setPayloadJson and isReplay handle payload and replay state. The many
 * report methods each record one event: transaction create, open, close, continue, cancel and
 * authorize results; in-app purchase stages and billing-service responses; and the Moba and Ng
 * receipt and forwarding steps. The nested MobaIabAckValid shows how one such event is built: an
 * event name plus a small JSON payload.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.log.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public interface IBankAnalyticsManager extends Serializable {

    void start();

    void stop();

    /**
     * BankCreditItem.getItems passes this id to the network provider lookup, so it must be
     * available before items are fetched.
     */
    String getStorVisitId();

    void setPayloadJson(final JSONObject json);

    boolean isReplay();

    void startVisit();

    void reportBankRalnevanHomeBankClick();

    void reportBankBalanceButtonClick();

    void reportBankNeedMobaSentToBank();

    void reportBankNeedMobaDlgShow();

    void reportCreateTransactionCancel(String tag, String orderId);

    /**
     * The failure reports for create, open, close, continue, cancel and authorize share the same
     * shape: a tag, an error code and an error message.
     */
    void reportCreateTransactionFail(String tag, String errorCode, String errorMessage);

    void reportCreateTransactionOk(String tag, String orderId);

    /**
     * Debit.createTransaction calls this when TransactionLock refuses, passing the lock's current
     * tag together with the item and orderId of the refused request.
     */
    void reportCreateTransactionLocked(String tag, BillingItem item, String orderId);

    void reportOpenTransactionFail(String tag, String errorCode, String errorMessage);

    void reportOpenTransactionOk(String tag, String transactionId);

    void reportCloseTransactionFail(String tag, String errorCode, String errorMessage);

    void reportCloseTransactionOk(String tag, String transactionId);

    void reportContinueTransactionCancel(String tag, String transactionId);

    void reportContinueTransactionFail(String tag, String errorCode, String errorMessage);

    void reportContinueTransactionOk(String tag, String transactionId);

    /**
     * Unlike the other transaction reports, this one takes no tag; Debit.continueTransaction calls
     * it with only the refused transaction id.
     */
    void reportContinueTransactionLocked(String transactionId);

    void reportCancelTransactionFail(String tag, String errorCode, String errorMessage);

    void reportCancelTransactionOk(String tag, String transactionId);

    void reportAuthorizeTransactionOk(String tag, String transactionId);

    void reportAuthorizeTransactionFail(String tag, String errorCode, String errorMessage);

    void reportIapClose();

    void reportIapIntentCncl(final BankCreditItem item);

    void reportIapIntentOk(final BankCreditItem item);

    void reportIapIntentShow();

    void reportIapIntentShowFail(final String details);

    void reportIapNotify(final String nonce);

    void reportIapPurchState(final String notifyId, final String orderId, final String productId);

    void reportIapReqPurch(final String productId);

    /**
     * The purchase-request reports take a numeric request id, while the response-handler reports
     * below take it as a String.
     */
    void reportIapRespCode(final long requestId, final int code);

    void reportIapCheckBlg();

    void reportIapConfReq(final long requestId);

    void reportIapInterest(final BankCreditItem item);

    void reportIapPurchInfo(final long requestId);

    void reportIapRestoreTrans(final long requestId);

    void reportIapShow();

    void reportIapShowFail(final String details);

    void reportIapFail(final BankCreditItem item);

    void reportIapSuccess(final BankCreditItem item);

    void reportIapCheckBlgRspHndlrOk();

    void reportIapCheckBlgRspHndlrFail(final String details);

    void reportIapReqPurchRspHndlrOk();

    void reportIapReqPurchRspHndlrFail(final String details);

    void reportIapPurchStateRspHndlrOk(final String requestId);

    void reportIapPurchStateRspHndlrFail(final String requestId);

    void reportIapRespCodeRspHndlrOk();

    void reportIapRespCodeRspHndlrFail(final String requestId);

    void reportIapReqPurchGooglOk(final long purchaseRequestId);

    void reportIapReqPurchGooglFail(final String details);

    void reportIapNotifyBlgSvc(final String details);

    void reportIapPurchStateBlgSvc(final String details);

    void reportIapRespCodeBlgSvc();

    void reportIapReqPurchAnd2PreOk();

    void reportIapReqPurchAnd2PreFail(final String details);

    void reportIapReqPurchAnd2PostOk();

    void reportIapReqPurchAnd2PostFail(final String details);

    void reportMobaIapIntentOk(String requestId, String resultCode, String dataSignature, String data);

    void reportMobaIapIntentCncl(String requestId, String resultCode, String dataSignature, String data);

    void reportMobaIap2Ok();

    void reportMobaIap2Failed(String details);

    /**
     * The valid and invalid acknowledgement reports both take the order id and the order's Date.
     */
    void reportMobaIabAckValid(String orderid, Date orderts);

    void reportMobaIabAckInvalid(String orderid, Date orderts);

    void reportMobaForwardedTxn();

    void reportMobaRetryTxn2();

    void reportNgIabReceived(String orderId, Date orderDate);

    void reportNgNilReceipt(String orderId);

    void reportMobaNilReceipt(String orderId);

    void reportNgNilReceipt2(String orderId);

    void reportMobaNilReceipt2(String orderId);

    void reportMobaNilReceipt3(String orderId);

    void reportMobaReceivedTxn();

    void reportMobaForwardedTxnOk();

    void reportMobaForwardedTxn2();

    void reportMobaCreditFailed(String details);

    // MobaIabAck tracking payloads

    @PrivateAPI
    class MobaIabAckValid extends AnalyticsEvent {

        /**
         * Locale.US keeps the digits in ASCII whatever the device locale is. No time zone is set,
         * so the timestamp is written in the default zone.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        /**
         * The event name is fixed as MOBAIABACKVALID, and the payload holds the order id plus the
         * order time formatted with the shared pattern.
         */
        public MobaIabAckValid(String orderid, Date orderts) {
            super("MOBAIABACKVALID");
            try {
                // Assigns the payload field from AnalyticsEvent. A JSONException is only logged
                // and printed, so construction still succeeds and payload keeps whatever value it
                // had before.
                payload = new JSONObject().put("orderid", orderid).put("orderts", dateFormat.format(orderts));
            } catch (JSONException e) {
                Logger.error("MobaIabAckValid", "Error creating JSONObject");
                e.printStackTrace();
            }
        }
    }

}

/*
 * Parses signed purchase JSON into VerifiedPurchase records and keeps two nonce collections: a
 * stack of pregenerated unused nonces and a set of known nonces. generateNonce moves a nonce from
 * the stack into the known set, and a successful verifyPurchase removes the nonce carried in the
 * data from that set. forEachPurchase parses with a fresh instance and hands each purchase, with
 * the store visit id and credit item decoded from its developer payload, to a callback.
 */
package com.ralnevan.global.android.bank.iab;

import com.ralnevan.global.android.bank.BankCreditInventoryImpl;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.iab.Consts.PurchaseState;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.util.Pair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier implements IPurchaseVerifier {
    private static final String TAG = "PurchaseVerifier";
    
    private final SecureRandom RANDOM = new SecureRandom();
    
    /**
     * Pool of pregenerated nonces, refilled in batches of ten by loadMoreNonces; being a stack,
     * the most recently generated value is handed out first.
     */
    private Stack<Long> sUnusedNonces = new Stack<Long>();
    /**
     * Seeded with the construction time in milliseconds; supplies the 0 to 999 suffix of each
     * generated nonce.
     */
    private Random sRandom = new Random(new Date().getTime());
    
    /**
     * Holds nonces issued by generateNonce or added through setKnownNonces and addToKnownNonces;
     * entries leave only through removeNonce.
     */
    protected HashSet<Long> sKnownNonces = new HashSet<Long>();
    
    /**
     * Callback used by forEachPurchase, invoked once per parsed purchase in the order of the
     * "orders" array.
     */
    public static interface IPurchaseOperator {
        void process(VerifiedPurchase vp, String storeVisitId, BankCreditItem creditItem);
    }
    
    /**
     * One entry of the "orders" array; orderId is "" when absent, while notificationId and
     * developerPayload are null when absent.
     */
    public static class VerifiedPurchase {
        public PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;
        
        public VerifiedPurchase(PurchaseState inPurchaseState, String inNotificationId,
                String inProductId, String inOrderId, long inPurchaseTime,
                String inDeveloperPayload) {
            purchaseState = inPurchaseState;
            notificationId = inNotificationId;
            productId = inProductId;
            orderId = inOrderId;
            purchaseTime = inPurchaseTime;
            developerPayload = inDeveloperPayload;
        }
    }
    
    @Override
    public void removeNonce(long nonce) {
        // Removing a nonce that is not in the set leaves the set unchanged.
        sKnownNonces.remove(nonce);
    }

    @Override
    public boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }
    
    @Override
    public ArrayList<VerifiedPurchase> decodePurchase(String signedData) {
        MLog.e(TAG, "decoding purchase data:" + signedData);
        // Passes a null signature, so the result matches verifyPurchase, including null on empty
        // or malformed data and removal of the data's nonce from this instance's known set.
        return verifyPurchase(signedData, null);
    }
    
    /**
     * Parses the signed JSON data and returns the list of purchases it
     * contains. The data contains a nonce, which is removed from the known
     * nonces, and an array of purchase transactions, each with its
     * {@link PurchaseState} and product ID. The signature is not checked.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data
     * @return a list of purchase information parsed from the JSON data, or
     * null if the data is empty or cannot be parsed
     */
    @Override
    public ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        // Null or empty input returns null before any parsing, so callers must null-check the
        // result.
        if (signedData == null || signedData == "" || signedData.length() == 0) {
            MLog.e(TAG, "data is null");
            return null;
        }
        
        MLog.i(TAG, "signedData: " + signedData);
        long nonce = 0;
        JSONObject jObject;
        JSONArray jTransactionsArray;
        int numTransactions = 0;
        try {
            jObject = new JSONObject(signedData);

            // optLong yields 0 when "nonce" is missing or not numeric, so such data ends up
            // removing 0 from the known set.
            nonce = jObject.optLong("nonce");
            MLog.d(TAG, "nonce: " + nonce);
            // A missing or non-array "orders" leaves numTransactions at 0, which yields an empty
            // list rather than null.
            jTransactionsArray = jObject.optJSONArray("orders");
            numTransactions = 0;
            if (jTransactionsArray != null) {
                numTransactions = jTransactionsArray.length();
            }
            
            MLog.d(TAG, "numTransactions: " + numTransactions);
        } catch (JSONException e) {
            MLog.e(TAG, "Signed data decode error", e);
            return null;
        }

        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        JSONObject jElement;
        int i;
        for (i = 0; i < numTransactions; i++) {
            try {
                MLog.d(TAG, "Transaction:# " + i);
                jElement = jTransactionsArray.getJSONObject(i);

                // purchaseState, productId, packageName and purchaseTime are required; a missing
                // one throws JSONException, which discards the whole batch rather than only this
                // order.
                int response = jElement.getInt("purchaseState");
                MLog.d(TAG, "  response: " + response);
                PurchaseState purchaseState = PurchaseState.valueOf(response);
                String productId = jElement.getString("productId");
                // packageName is not kept in the result, but reading it with getString still
                // rejects orders that lack it.
                String packageName = jElement.getString("packageName");
                long purchaseTime = jElement.getLong("purchaseTime");
                String orderId = jElement.optString("orderId", "");
                String notifyId = null;
                if (jElement.has("notificationId")) {
                    notifyId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);
                
                MLog.d(TAG, "  productId: " + productId);
                MLog.d(TAG, "  packageName: " + packageName);
                MLog.d(TAG, "  purchaseTime: " + purchaseTime);
                MLog.d(TAG, "  orderId: " + orderId);
                MLog.d(TAG, "  notifyId: " + notifyId);
                MLog.d(TAG, "  developerPayload: " + developerPayload);

                purchases.add(new VerifiedPurchase(purchaseState, notifyId, productId, orderId,
                        purchaseTime, developerPayload));
            } catch (JSONException e) {
                MLog.e(TAG, "JSON exception: ", e);
                return null;
            }
        }
        
        // Reached only when every order parsed; a failure above returns null and leaves the nonce
        // in the known set.
        removeNonce(nonce);
        
        return purchases;
    }

    @Override
    public void setKnownNonces(HashSet<Long> knownNonces) {
        // Adds each given nonce to those already known; existing entries are kept and duplicates
        // collapse in the set.
        Iterator<Long> iter = knownNonces.iterator();
        while(iter.hasNext()){
            addToKnownNonces(iter.next());
        }
    }
    
    /**
     * Pushes ten nonces, each the current time in milliseconds times 1000 plus a random 0 to 999;
     * at 1,700,000 ms with random 42 the nonce is 1,700,000,042.
     */
    private void loadMoreNonces(){
        for(int i=0;i<10;i++){
            long time = new Date().getTime();
            int random = sRandom.nextInt(1000);
            long currentNonce = time *1000 + random;
            MLog.d(TAG, "Generated nonce: " + currentNonce);
            sUnusedNonces.push(currentNonce);
        }
    }
    
    /**
     * Generates a nonce (a random number used once).
     */
    @Override
    public long generateNonce() {
        // Refilling an empty pool first means the pop below always has a value to take.
        if (sUnusedNonces.size() < 1) {
            MLog.e(TAG, "Nonce pool has no available nonces");
            loadMoreNonces();
        }
        long nonce = sUnusedNonces.pop();
        addToKnownNonces(nonce);
        
        MLog.d(TAG, "Nonce pool has " + sUnusedNonces.size() + " nonces");
        // Keeps the pool topped up: a fresh instance loads 10 and pops to 9; after five more calls
        // 4 remain, which triggers another batch of ten for 14.
        if(sUnusedNonces.size() < 5){
            loadMoreNonces();
        }
        return nonce;
    }

    @Override
    public void addToKnownNonces(long knownNonce) {
        sKnownNonces.add(knownNonce);
    }
    
    /**
     * Returns the live stack itself, so callers in this package see and change the pool directly.
     */
    Stack<Long> getUnusedNonces(){
        return this.sUnusedNonces;
    }

    public static void forEachPurchase(String signedData, IPurchaseOperator op) {
        
        // A new verifier starts with an empty known-nonce set, so the removeNonce inside
        // verifyPurchase does not touch the nonces of any other instance.
        PurchaseVerifier pv = new PurchaseVerifier();
        ArrayList<VerifiedPurchase> purchases = pv.verifyPurchase(signedData, null);
        
        if (purchases != null) {
            for (VerifiedPurchase purchase : purchases) {
                // The payload passed here is null for orders without a developerPayload; the
                // pair's key is used as the store visit id and its value as the credit item.
                Pair<String,BankCreditItem> payloadData = BankCreditInventoryImpl.decodePayload(purchase.developerPayload);
                String storeVisitId = payloadData.key;
                BankCreditItem creditItem = payloadData.value;
                op.process(purchase, storeVisitId, creditItem);
            }
        } else {
            // This implies parsing of JSON data failed
            MLog.i(TAG, "purchases is null");
        }

    }
}

package com.ralnevan.global.android.bank.iab;

import android.content.Context;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.BankAnalyticsManagerFactory;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;

import java.util.ArrayList;

/**
 * The SDK's billing service: the bank screen's inventory makes one to check billing, buy and
 * acknowledge, and Android starts one for the commands of {@link BillingReceiver}.
 */
public class RalnevanBillingService extends BillingService implements BillingServiceHandle, IBillingService {

    /** The service as Android starts it. */
    public RalnevanBillingService() {
        this(null, Ralnevan.__private.getBillingConfig());
    }

    /**
     * @param factory the market to use, or null for Google's
     * @param verifier the verifier whose nonces the purchase information requests carry
     */
    public RalnevanBillingService(IMarketBillingServiceFactory factory, IPurchaseVerifier verifier) {
        this.factory = factory;
        this.verifier = verifier;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
        analytics = BankAnalyticsManagerFactory.getDefaultFactory().newManager(true, false);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean checkBillingSupported(IBankAnalyticsManager analytics) {
        this.analytics = analytics;
        new CheckBillingSupported().run();
        return true;
    }

    @Override
    public boolean requestPurchase(String productId, String developerPayload) {
        new RequestPurchase(productId, developerPayload).run();
        return true;
    }

    @Override
    public void sendOrderProcessedAck(String signedData, boolean succeeded, IBankAnalyticsManager analytics,
            boolean isRetry) {
        ArrayList<PurchaseVerifier.VerifiedPurchase> purchases = verifier.verifyPurchase(signedData, null);
        ArrayList<String> notifyIds = new ArrayList<String>();
        for (int i = 0; purchases != null && i < purchases.size(); i++) {
            if (purchases.get(i).notificationId != null) {
                notifyIds.add(purchases.get(i).notificationId);
            }
        }
        if (!notifyIds.isEmpty()) {
            new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).run();
        }
    }
}

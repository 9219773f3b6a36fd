package com.ralnevan.global.android.bank;

/**
 * {@link DefaultBankAnalyticsFactory} under the name that the balance button and the IAB response
 * handler use.
 */
public final class BankAnalyticsManagerFactory {

    private static final BankAnalyticsManagerFactory defaultFactory = new BankAnalyticsManagerFactory();

    private BankAnalyticsManagerFactory() {
    }

    public static BankAnalyticsManagerFactory getDefaultFactory() {
        return defaultFactory;
    }

    public IBankAnalyticsManager newManager(boolean isCredit, boolean replay) {
        return DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(isCredit, replay);
    }

    /** A manager for the given store visit; the visit's events are always credit events. */
    public IBankAnalyticsManager newManager(boolean isCredit, String storeVisitId, boolean replay) {
        return DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(storeVisitId, replay);
    }
}

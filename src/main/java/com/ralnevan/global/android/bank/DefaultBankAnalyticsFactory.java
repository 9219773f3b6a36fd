/*
 * Provides a lazily created shared factory whose methods each build a new BankAnalyticsManager.
 * Each method passes true as the first constructor argument except the flag-based variant, which
 * forwards isLogedIn.
 */
package com.ralnevan.global.android.bank;

public final class DefaultBankAnalyticsFactory implements BankAnalyticsFactory {
    private static BankAnalyticsFactory instance;

    @Override
    public IBankAnalyticsManager createAnalyticsManager() {
        return new BankAnalyticsManager(true);
    }

    @Override
    public IBankAnalyticsManager createAnalyticsManager(boolean isLogedIn, boolean initParams) {
        return new BankAnalyticsManager(isLogedIn, initParams);
    }

    @Override
    public IBankAnalyticsManager createAnalyticsManager(String userId, boolean initParams) {
        return new BankAnalyticsManager(true, userId, initParams);
    }

    public static BankAnalyticsFactory getInstance() {
        // The instance is made on the first call and reused after that.
        if (null == instance) {
            instance = new DefaultBankAnalyticsFactory();
        }
        return instance;
    }
}

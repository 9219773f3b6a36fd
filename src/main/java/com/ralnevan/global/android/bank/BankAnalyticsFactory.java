/*
 * Declares three ways to build an IBankAnalyticsManager: no arguments, login plus init flags, or
 * user id plus init flag.
 */
package com.ralnevan.global.android.bank;

public interface BankAnalyticsFactory {
    public IBankAnalyticsManager createAnalyticsManager();

    public IBankAnalyticsManager createAnalyticsManager(boolean isLogedIn, boolean initParams);

    public IBankAnalyticsManager createAnalyticsManager(String userId, boolean initParams);
}

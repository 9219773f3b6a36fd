/*
 * Extends IBillingService with one call that acknowledges a processed order, reporting through
 * analytics.
 */
package com.ralnevan.global.android.bank.iab;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;

public interface IRalnevanBillingService extends IBillingService {
    void sendOrderProcessedAck(String fileName, IBankAnalyticsManager analyticsManager);
}

package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.social.common.Service;

/**
 * US implementation of Platform's regional calls. The US region has no portal app or profile
 * screen of its own, so both go to the Service calls of the same name.
 */
public class USRegional implements Platform.Regional {
	@Override
	public void launchPortalApp(final Service.OnDialogComplete callback) {
		Service.launchPortalApp(callback);
	}

	@Override
	public void openUserProfile(String username, final Service.OnDialogComplete callback) {
		Service.openUserProfile(username, callback);
	}

	// Nothing in the US region buys through Platform.purchaseItem or acts on these.
	@Override
	public void purchaseItem(Ralnevan.MarketCode marketCode, String orderId, String productId, String type,
			String unitPrice, Service.OnDialogComplete onDialogComplete) {
	}

	@Override
	public void stop() {
	}

	@Override
	public void restart() {
	}

	@Override
	public void onBillingSupported(boolean supported) {
	}
}

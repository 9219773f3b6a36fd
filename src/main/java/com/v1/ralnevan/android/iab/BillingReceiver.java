package com.v1.ralnevan.android.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the market's broadcasts to this version's {@link RalnevanBillingService} as commands: the
 * purchase state and response codes as they are, a notification as a request for its purchases.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent command = new Intent(context, RalnevanBillingService.class);
        if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action) || Consts.ACTION_RESPONSE_CODE.equals(action)) {
            command.setAction(action).putExtras(intent);
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            command.setAction(Consts.ACTION_GET_PURCHASE_INFORMATION)
                    .putExtra(Consts.NOTIFICATION_ID, intent.getStringExtra(Consts.NOTIFICATION_ID));
        } else {
            return;
        }
        context.startService(command);
    }
}

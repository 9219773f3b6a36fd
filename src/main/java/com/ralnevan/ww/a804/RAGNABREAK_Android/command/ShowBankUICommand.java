/*
 * Opens the SDK's bank dialog when the page calls window.sphybrid.showBankUI(). The URL carries no
 * fragment, so execute ignores params.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.Map;

public class ShowBankUICommand implements Command {

	@Override
	public String getName() {
		return "/show_bank_ui";
	}
	
	public String getJSInterface() {
		StringBuilder sb = new StringBuilder();
		sb.append("window.sphybrid.showBankUI = function(){");
		sb.append(" location.href=\"sphybrid://"+ this.getName() +"\";");
		sb.append(" };");
		return sb.toString();
	}

	@Override
	public void execute(WebGameFrameworkActivity activity,
			Map<String, String> params) {
        // No result is passed back to the page; the completion callback takes no action for either
        // status.
        Service.openBankDialog(activity, new Service.IOpenBankDialogCallback()
        {
            public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
            {
                if (status == SimpleAPIStatus.error)
                {

                }
            }
        });

	}

}

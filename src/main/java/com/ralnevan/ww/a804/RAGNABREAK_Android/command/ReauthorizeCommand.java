package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import com.ralnevan.ww.a804.RAGNABREAK_Android.AppConfig;
import com.ralnevan.ww.a804.RAGNABREAK_Android.LoginSessionHandler;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WGFError;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

import java.util.Map;

public class ReauthorizeCommand implements Command {

	@Override
    public String getName() {
    	return "/reauthorize";
    }
    
    public String getJSInterface() {
    	return "window.sphybrid.reauthorize = function(redirectURL){" +
				"  location.href=\"sphybrid://"+ getName() +"#url=\" + encodeURIComponent(redirectURL);" +
				" };";
    }

    /*
     * Creates a new session and loads the redirect URL with it when the URL is on the game server.
     * This Command has the following input parameter
     * 1- redirectURL : the URL to be loaded by the webview 
     */
	@Override
	public void execute(final WebGameFrameworkActivity activity,
			Map<String, String> params) {

		// get redirect URL parameter and log it
		final String redirectURL = params.get("url");
		Log.d("ReauthorizeCommand", "redirectURL = " + redirectURL);
		//show progress dialog
		final ProgressDialog mDialog= new ProgressDialog(activity);
		mDialog.setCancelable(false);
		mDialog.setMessage("reauthorizing...");
		mDialog.show();
		
		activity.getLoginSessionHandler().createSession(
				new LoginSessionHandler.OnCreateSessionComplete() {

					// this method is called when the session is created
					@Override
					public void onSuccess(String session_id) {
						mDialog.dismiss();
						PurchaseItemCommand.cancelAllPendingTransaction();
						//set the app_session_id
						activity.appSessionID = session_id;
						// The session goes only to the game server's own pages.
						if (AppConfig.getGameServer().equals(Uri.parse(redirectURL).getAuthority())) {
							String url = redirectURL + (redirectURL.contains("?") ? "&" : "?") + "session_id=" + session_id;
							//load redirected URL
							activity.getGameViewController().loadURL(url);
						}

					}

					// this method is called when errors occur
					@Override
					public void onError(WGFError error) {
						mDialog.dismiss();
						Toast.makeText(activity, error.getDescription(), 1000).show();
					}

				});

	}

}

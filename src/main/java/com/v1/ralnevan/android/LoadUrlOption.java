/*
 * Mutable flag bundle whose constructor turns progress and timeout checks on and leaves web view
 * display and ng-command waiting off.
 */
package com.v1.ralnevan.android;

public class LoadUrlOption {
	public boolean showWebView;
	public boolean showProgress;
	public boolean checkTimeout;
	public boolean waitingForNgCommand;
		
	public LoadUrlOption() {
		showWebView = false;
		showProgress = true;
		checkTimeout = true;
		waitingForNgCommand = false;
	}
}

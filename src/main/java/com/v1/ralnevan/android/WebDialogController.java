package com.v1.ralnevan.android;

import com.v1.ralnevan.android.lang.SDKException;

/**
 * Abstract base with one process-wide instance. A concrete subclass must be registered through
 * setInstance before any call to getInstance.
 */
public abstract class WebDialogController {
    /**
     * Starts out null. Holds whatever setInstance last stored.
     */
    private static WebDialogController sInstance = null;
    
    /**
     * Returns an instance of WebDialogController.
     * {@link #setInstance(WebDialogController)} should be called before calling this.
     * @throws SDKException when {@link #setInstance(WebDialogController)} is not called before calling this.
     */
    public static WebDialogController getInstance() throws SDKException {
        // Null means setInstance was never called or was called with null. Both cases throw here
        // instead of returning null.
        if (sInstance == null) {
            throw new SDKException("WebDialogController is not initialized yet.");
        } else {
            return sInstance;
        }
    }

    /**
     * Sets an instance of WebDialogController.
     * @param dialog An instance of WebDialogController
     */
    public static void setInstance(WebDialogController dialog) {
        // Replaces any earlier instance without notice. Passing null makes later getInstance calls
        // throw again.
        WebDialogController.sInstance = dialog;
    }
    
    /**
     * Show if necessary and load the page at the given URL.
     * @param url URL to load
     * @param options options to be used for loading
     */
    abstract public void loadUrl(String url, LoadUrlOption options) throws SDKException;
    
    /**
     * Show the dialog.
     */
    abstract public void show() throws SDKException;
    
    /**
     * Dismiss the dialog.
     */
    abstract public void dismiss();
    
    /**
     * Pause WebView when onPause is executed.
     */
    abstract public void onPause();
    
    /**
     * Handle params to tell the result of launching other apps.
     * @param params params sent from web application. This should be a JSON String.
     */
    abstract public void handleLaunchingResponse(String params);

    /**
     * Handle params to make a callback call
     * @param params params sent from web application. This should be a JSON String.
     */
    abstract public void handleOutgoingResponse(String params);

    /**
     * Handle params to tell the result of InAppBilling events.
     * @param params params sent from web application. This should be a JSON String.
     */
    abstract public void handleInAppBillingResponse(String params);
    
    /**
     * Register resources used in this view. See {@link ISDKInfo} for detail.
     * @param versionId versionId of resources
     */
    abstract public void registerResources(int versionId);
    
    /**
     * Interface definitions of listeners which will be called to notice results of the dialog event.
     */
    static public interface WebDialogListener {
        /**
         * Called when this dialog is dismissed.
         */
        public void onDismiss();
        
        /**
         * Called when an error occured on processing this dialog.
         * @param error error informataion
         */
        public void onError(Error error);
        
        /**
         * Called when original NG commands are called.
         * @param params NG commands.
         */
        public void onNgCommand(String params);
    }
}

/*
 * Defines a pluggable confirm-dialog service: a concrete subclass is registered through
 * setInstance and then reached through getInstance, which throws SDKException until one is
 * registered. Callers pass titles, messages and button labels with one of the nested listener
 * types, which the implementation calls back when the user chooses.
 */
package com.v1.ralnevan.android;

import com.v1.ralnevan.android.lang.SDKException;

public abstract class ConfirmDialogController {

    private static ConfirmDialogController sInstance = null;

    public abstract void showConfirmDialog(String title, String message,
            String[] buttons, final ConfirmDialogListener listener);
    
    public abstract void showConfirmOkDialog(String title, String message,
            String ok, ConfirmOnClickListener listener);
    
    public abstract void showConfirmYesNoDialog(String title, String message,
            String yes, String no, YesNoOnClickListener listener);
    
    /**
     * Throws rather than returning null, so every caller must handle SDKException; calling
     * setInstance with null puts it back into the uninitialized state.
     */
    public static ConfirmDialogController getInstance() throws SDKException {
        if(sInstance == null) {
            throw new SDKException("ConfirmDialogController is not initialized yet.");
        }
        return sInstance;
    }
    
    public static void setInstance(ConfirmDialogController instance) {
        sInstance = instance;
    }

    public interface ConfirmDialogListener {
        public void onConfirm(boolean which);
    }
    
    public interface ConfirmOnClickListener {
        public void onClick();
    }
    
    public interface YesNoOnClickListener {
        public void onClickYes();
        public void onClickNo();
    }

}

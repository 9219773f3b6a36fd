package com.v1.ralnevan.android.jp;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.us.USConfirmDialogController;

/** The JP region's confirm dialogs, which look as the US region's do; they need an activity to show on. */
public class JPConfirmDialogController extends USConfirmDialogController {

    public JPConfirmDialogController() throws SDKException {
        if (ActivityStorage.getInstance().getCurrent() == null) {
            throw new SDKException("No activity to show confirm dialogs on.");
        }
    }
}

package com.v1.ralnevan.android.iab;

/** Google market billing's names and codes: the current version's, in this version's package. */
public final class Consts extends com.ralnevan.global.android.bank.iab.Consts {
    private Consts() {
    }

    /** The app's own command: confirm the notifications under "notification_id". */
    public static final String ACTION_CONFIRM_NOTIFICATION = "com.ralnevan.android.iab.CONFIRM_NOTIFICATION";
}

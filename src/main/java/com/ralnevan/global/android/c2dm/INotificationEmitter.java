/*
 * Single-method hook that receives a Context and an incoming remote Intent.
 */
package com.ralnevan.global.android.c2dm;

import android.content.Context;
import android.content.Intent;

public interface INotificationEmitter {
    void showRemote(Context context, Intent intent);
}

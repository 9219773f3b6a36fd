/*
 * Builds a short-duration Android Toast anchored at the top center of the screen, from a string
 * resource or raw text, through static factories; show() then displays the wrapped toast.
 */
package com.ralnevan.ww.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MBToast {

  Toast toast;

  /**
   * Resolves the resource id to text first, so both constructors share the placement setup.
   */
  MBToast(Context context, int resId) {
    this(context, context.getString(resId));
  }

  protected MBToast(Context context, String text) {
    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

    // toast notification at the top center of the screen.
    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  public void show() {
    toast.show();
  }

  public static MBToast makeText(Context context, int resId) {
    return new MBToast(context, resId);
  }

  /**
   * Same behavior as makeText(Context, String).
   */
  public static MBToast makeUntranslatedText(Context context, String text) {
    return new MBToast(context, text);
  }

  public static MBToast makeText(Context context, String text) {
    return new MBToast(context, text);
  }
}

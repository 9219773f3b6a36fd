/*
 * Holds one DialogProvider in a static field shared by the whole process; getProvider returns null
 * until setProvider is called, and each call replaces the previous provider.
 */
package com.ralnevan.global.android;

import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.ui.DialogProvider;

// Holds single instance of DialogProvider

public final class DialogInstance {

  private static DialogProvider provider = null;

  public static void setProvider(DialogProvider provider) {
    Logger.debug("DialogInstance", "setProvider: " + provider);
    DialogInstance.provider = provider;
  }

  public static DialogProvider getProvider() {
    return provider;
  }
}

package com.ralnevan.global.android.net;

import android.text.TextUtils;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.log.Logger;

import java.util.Locale;

/*
 * Builds the path of the html file using the locale language and checks if it
 * is available. It returns an appropriate url regardless of whether it exists
 * or it does not.
 */
public final class WebviewUrlBuilder {
  public static String build(String path) {
    boolean supportedLang = false;
    // Only the language part is used, e.g. "fr" for a fr_CA locale.
    String locale = Locale.getDefault().getLanguage();
    String supportedLanguages = Ralnevan.__private.getContext().getString(
        Ralnevan.__private.getStringResourceId("supportedLanguages"));
    // The resource is a space-separated list, matched exactly. If it is empty, the array is empty
    // and every locale falls back to "en".
    String[] langArray = TextUtils.split(supportedLanguages, " ");

    for (String lang : langArray) {
      if (lang.equals(locale)) {
        supportedLang = true;
        break;
      }
    }

    if (!supportedLang) {
      Logger.error("WebviewUrlBuilder", "Locale " + locale + " not supported");
    }

    StringBuilder uri = new StringBuilder();
    String langCode = supportedLang ? locale : "en";
    String url = uri.append(langCode).append("/pages/").append(path).toString();

    return "https://" + Ralnevan.getInstance().getServerMode().getWebviewUrl() +
        "/android/2/" + url;
  }
}

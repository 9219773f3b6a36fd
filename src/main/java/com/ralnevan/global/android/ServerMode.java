package com.ralnevan.global.android;

import com.ralnevan.annotations.proguard.PublicAPI;

@PublicAPI public enum ServerMode {
  PRODUCTION("production", "app.platform.example", "bank.platform.example",
      "assets.platform.example", "webview.platform.example"),
  SANDBOX("sandbox", "app-sandbox.platform.example", "bank-sandbox.platform.example",
      "assets-sandbox.platform.example", "webview.platform.example"),
  STAGING("staging", "app.staging.platform.example", "bank.staging.platform.example",
      "assets.staging.platform.example", "webview.staging.platform.example");

  private String name;
  private String socialServerUrl;
  private String bankServerUrl;
  private String assetsServerUrl;
  private String webviewUrl;

  ServerMode(String name, String socialServerUrl, String bankServerUrl, String assetsServerUrl,
      String webviewUrl) {
    this.name = name;
    this.socialServerUrl = socialServerUrl;
    this.bankServerUrl = bankServerUrl;
    this.assetsServerUrl = assetsServerUrl;
    this.webviewUrl = webviewUrl;
  }

  /**
   * @return the socialServerUrl
   */
  public final String getSocialServerUrl() {
    return socialServerUrl;
  }

  /**
   * @return the bankServerUrl
   */
  public final String getBankServerUrl() {
    return bankServerUrl;
  }

  /**
   * @return the assetsServerUrl
   */
  public final String getAssetsServerUrl() {
    return assetsServerUrl;
  }

  public final String getWebviewUrl() {
    return webviewUrl;
  }
}

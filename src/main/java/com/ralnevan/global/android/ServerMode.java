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
   * The host (host:port) that stands in for every server of every mode when the system property
   * "ralnevan.serverHost" is set, which points the SDK at a server on this machine; else the given
   * host.
   */
  public static String host(String host) {
    String override = System.getProperty("ralnevan.serverHost");
    return override == null || override.length() == 0 ? host : override;
  }

  /**
   * @return the socialServerUrl
   */
  public final String getSocialServerUrl() {
    return host(socialServerUrl);
  }

  /**
   * @return the bankServerUrl
   */
  public final String getBankServerUrl() {
    return host(bankServerUrl);
  }

  /**
   * @return the assetsServerUrl
   */
  public final String getAssetsServerUrl() {
    return host(assetsServerUrl);
  }

  public final String getWebviewUrl() {
    return host(webviewUrl);
  }
}

/*
 * Builds RalnevanHttpClient instances from the credentials, cookie store, session and visit ids,
 * and app and SDK identity stored at construction, plus a base URL that can be set later. Every
 * factory method calls newClient, so each call returns a new client whose constructor checks the
 * credentials at that moment.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Credentials;

import org.apache.http.client.CookieStore;

public class RalnevanHttpClientFactory implements IRalnevanHttpClientFactory, HttpClientProvider {

  private Credentials cred;
  private CookieStore cookieStore;
  private String analyticsSessionId;
  private String appId;
  private String appVersion;
  private String sdkVersion;
  private String bankStoreVisitId;
  private String baseURL;

  /**
   * No validation happens here, so null or empty credentials are accepted and only raise
   * InvalidCredentialsConfigurationException when a client is created; a null cookie store is
   * passed on and the client then skips setting one.
   */
  public RalnevanHttpClientFactory(Credentials cred, CookieStore cookieStore,
      String analyticsSessionId, String bankStoreVisitId, String appId, String appVersion,
      String sdkVersion) {
    this.cred = cred;
    this.cookieStore = cookieStore;
    this.analyticsSessionId = analyticsSessionId;
    this.appId = appId;
    this.appVersion = appVersion;
    this.sdkVersion = sdkVersion;
    this.bankStoreVisitId = bankStoreVisitId;
  }

  @Override
  public RalnevanHttpClient newClient(int oauthVersion) throws InvalidCredentialsConfigurationException {
    RalnevanHttpClient client = new RalnevanHttpClient(cred,cookieStore, oauthVersion, analyticsSessionId, bankStoreVisitId, appId, appVersion, sdkVersion);
    // The base URL is applied only after setBaseURL has been called with a non-null value;
    // otherwise the client is returned without one.
    if (baseURL != null) {
      client.setBaseURL(baseURL);
    }
    return client;
  }

  /** The base URL that new clients start with; callers that set their own URL override it. */
  public void setBaseURL(String baseURL) {
    // Affects only clients created after this call; clients already returned keep their URL.
    this.baseURL = baseURL;
  }

  /** {@link #newClient} under the names that the newer SDK code calls. */
  @Override
  public RalnevanHttpClient getClient(int oauthVersion) throws InvalidCredentialsConfigurationException {
    return newClient(oauthVersion);
  }

  public RalnevanHttpClient getHttpService(int oauthVersion) throws InvalidCredentialsConfigurationException {
    return newClient(oauthVersion);
  }

  public RalnevanHttpClient getService(int oauthVersion) throws InvalidCredentialsConfigurationException {
    return newClient(oauthVersion);
  }

  public RalnevanHttpClient createClient(int oauthVersion) throws InvalidCredentialsConfigurationException {
    return newClient(oauthVersion);
  }

  public RalnevanHttpClient create(int oauthVersion) throws InvalidCredentialsConfigurationException {
    return newClient(oauthVersion);
  }

}

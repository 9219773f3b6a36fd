package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.util.Pair;
import com.ralnevan.global.android.util.Platform;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.OAuth;

import com.ralnevan.ww.android.network.util.RequestConfigs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Represents an HttpClient which sends requests to Web services called by the app. It automatically
 * adds an OAuth authorization header to all the requests sent. This class implements the OAUTH v1
 * and 2 to communicate to the Web services.
 */
public class RalnevanHttpClient extends HttpClient
    implements NetworkClient, HttpService, ApiClient, JsonHttpClient {

  private static final String TAG = "RalnevanHttpClient";
  private Credentials cred;
  private OAuth oauth;
  private String analyticsSessionId; // The session id for analytics

  // The unique visit id for a Bank Store visit
  private String bankStoreVisitId;

  /**
   * Version 1 is the default for the constructors. It signs each request. Version 2 sends a stored
   * bearer token.
   */
  public static final int OAUTH_V1 = 1;
  public static final int OAUTH_V2 = 2;
  private int oauthVersion = OAUTH_V1;
  private String oauth2Token;
  private Map<String, String> headers = new HashMap<String, String>();

  /**
   * Class constructor. Creates an instance of RalnevanHttpClient with the provided OAuth credentials
   * 
   * @param cred OAuth credentials
   * @param oauthVersion Request signing version
   * @param analyticsSessionId The session id generated for analytics
   * @param bankStoreVisitId The unique visit id for a Bank Store visit
   * @param appId Id of the app
   * @param appVersion Version of the app
   * @param sdkVersion Version of the SDK
   * @throws InvalidCredentialsConfigurationException If the provided OAuth credentials are invalid,
   *           i.e., null or empty.
   */
  protected RalnevanHttpClient(Credentials cred, int oauthVersion, String analyticsSessionId,
      String bankStoreVisitId, String appId, String appVersion,
      String sdkVersion) throws InvalidCredentialsConfigurationException {
    this(cred, null, oauthVersion, analyticsSessionId, bankStoreVisitId, appId,
        appVersion, sdkVersion);
  }

  /**
   * Class constructor. Creates an instance of RalnevanHttpClient with the provided OAuth credentials
   * and cookie store.
   * 
   * @param cred OAuth credentials
   * @param cookieStore Cookie store to use for sessions
   * @param oauthVersion Request signing version
   * @param analyticsSessionId The session id generated for analytics
   * @param bankStoreVisitId The unique visit id for a Bank Store visit
   * @param appId Id of the app
   * @param appVersion Version of the app
   * @param sdkVersion Version of the SDK
   * @throws InvalidCredentialsConfigurationException If the provided credentials are null or empty
   */
  protected RalnevanHttpClient(Credentials cred, CookieStore cookieStore, int oauthVersion,
      String analyticsSessionId, String bankStoreVisitId, String appId,
      String appVersion, String sdkVersion)
      throws InvalidCredentialsConfigurationException {
    // Credentials are checked before any field is set, so an invalid configuration never yields a
    // usable client.
    if (!validate(cred)) {
      throw new InvalidCredentialsConfigurationException();
    }
    this.cred = cred;
    oauth = new OAuth(cred);
    this.analyticsSessionId = analyticsSessionId;
    if (cookieStore != null) {
      setCookieStore(cookieStore);
    }
    // The token is copied only for V2 and only here. After that, setOAuth2Token is the only way to
    // change it.
    if (oauthVersion == OAUTH_V2) {
      oauth2Token = cred.getOAuth2Token();
    }
    // The User-Agent looks like "<appId>/<appVersion> Ralnevan/<sdkVersion> <os>". For example, app
    // "game" 1.2 with SDK 3.0 gives "game/1.2 Ralnevan/3.0 " followed by the OS version. A null part
    // appears as "null".
    StringBuilder userAgentBuilder = new StringBuilder();
    userAgentBuilder.append(appId);
    userAgentBuilder.append("/");
    userAgentBuilder.append(appVersion);
    userAgentBuilder.append(" Ralnevan/");
    userAgentBuilder.append(sdkVersion);
    userAgentBuilder.append(" ");
    userAgentBuilder.append(Platform.getPlatformOSVersion());
    setUserAgent(userAgentBuilder.toString());
    // Any int is accepted. Unknown values are reset to V1 on first use in getOAuthHeader.
    this.oauthVersion = oauthVersion;
    this.bankStoreVisitId = bankStoreVisitId;
  }

  /**
   * A client that signs its requests with the given credentials (OAuth 1), as the older login
   * handlers make it.
   */
  public RalnevanHttpClient(Credentials cred) throws InvalidCredentialsConfigurationException {
    this(cred, OAUTH_V1, null, null, null, null, null);
  }

  /**
   * Class constructor
   * 
   * @param oauthVersion Request signing version
   * @param analyticsSessionId The session id generated for analytics
   * @param bankStoreVisitId The unique visit id for a Bank Store visit
   * @param appId Id of the app
   * @param appVersion Version of the app
   * @param sdkVersion Version of the SDK
   */
  protected RalnevanHttpClient(int oauthVersion, String analyticsSessionId, String bankStoreVisitId,
      String appId, String appVersion, String sdkVersion) {
    // This constructor sets no credentials, OAuth or cookie store. A V2 token can only arrive
    // through setOAuth2Token.
    StringBuilder userAgentBuilder = new StringBuilder();
    userAgentBuilder.append(appId);
    userAgentBuilder.append("/");
    userAgentBuilder.append(appVersion);
    userAgentBuilder.append(" Ralnevan/");
    userAgentBuilder.append(sdkVersion);
    userAgentBuilder.append(" ");
    userAgentBuilder.append(Platform.getPlatformOSVersion());
    setUserAgent(userAgentBuilder.toString());
    this.oauthVersion = oauthVersion;
    this.analyticsSessionId = analyticsSessionId;
    this.bankStoreVisitId = bankStoreVisitId;
  }

  /**
   * Checks the given Credentials object.
   * 
   * @param cred OAuth credentials
   * @return false if the credentials are null or the consumer key or secret is empty, otherwise
   *         true
   */
  private boolean validate(Credentials cred) {
    // Passing requires a non-null cred with a non-empty consumer key and a non-empty consumer
    // secret. The OAuth token and token secret may be unset.
    return ((cred != null) && (cred.getConsumerKey() != null) && (cred.getConsumerSecret() != null)
        && ((cred.getConsumerKey() != null) || (cred.getConsumerSecret() != null)
            || ((cred.getOAuthToken() != null) && (cred.getOAuthToken().length() != 0)) || ((cred
            .getOAuthTokenSecret() != null) && (cred.getOAuthTokenSecret().length() != 0))) && (cred
        .getConsumerKey().length() != 0) && (cred.getConsumerSecret().length() != 0));
  }

  /**
   * The request is not used. Every request gets the same stored token.
   */
  private String getOAuthorizationV2(HttpRequest httpRequest) {
    return oauth2Token;
  }

  private String getOAuthorization(HttpRequest httpRequest) {
    // The query params are copied into a new list, so adding body params does not change the
    // request's own list.
    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>(
        httpRequest.getQueryParams());
    // Only form-encoded bodies add their fields to the V1 signature. Other body types are signed
    // on query params alone.
    if ((httpRequest.getBody() != null) && (httpRequest.getBody() instanceof UrlEncodedFormEntity)) {

      UrlEncodedFormEntity body = (UrlEncodedFormEntity)httpRequest.getBody();
      try {
        List<NameValuePair> bodyParams = URLEncodedUtils.parse(body);
        for (NameValuePair content : bodyParams) {
          params.add(new Pair<String, String>(content.getName(),
          // In the case of no body content, the value for getValue() will be null
              (content.getValue() == null) ? "" : content.getValue()));
        }
      } catch (IOException e) {
        // catastrophic failure, so rethrow
        e.printStackTrace();
        // An IOException becomes unchecked, so getOAuthHeader and sendRequest need no throws
        // clause.
        throw new RuntimeException("Unable to read request body");
      }
    }
    // The signed URL is the base URL joined directly to the path with no separator added. It must
    // match the URL actually sent.
    return oauth.getAuthorizationHeader(httpRequest.getMethod(), getBaseURL()
        + httpRequest.getPath(), params);
  }

  /**
   * Calculates the request token used to communicate with the Web services.
   * 
   * @param httpRequest HTTP request to be sent to the Web services
   * @return Token to be used in the Authorization header
   */
  public String getOAuthHeader(HttpRequest httpRequest) {
    String authorizationHeaderString;
    switch (oauthVersion) {
      case OAUTH_V1:
        authorizationHeaderString = getOAuthorization(httpRequest);
        break;
      case OAUTH_V2:
        // The header value is the literal prefix "bearer: " followed by the token.
        authorizationHeaderString = "bearer: " + getOAuthorizationV2(httpRequest);
        break;
      default:
        MLog.e(TAG, "Unimplemented oauth version used: " + oauthVersion + ". Default to v1");
        // The field itself is reset, so the error is logged only once per client.
        oauthVersion = OAUTH_V1;
        authorizationHeaderString = getOAuthorization(httpRequest);
    }

    return authorizationHeaderString;
  }

  /**
   * Allows an OAuth 2 token to be explicitly set.
   */
  public void setOAuth2Token(String oauth2Token) {
    this.oauth2Token = oauth2Token;
  }

  /*
   * Adds the X-Stat-Session header when an analytics session id is set and the
   * X-Bank-StoreVisitId header when a Bank Store visit id is set.
   */
  @Override
  void addHeaders(HttpUriRequest uriRequest) {
    // Base headers go on first, and then the optional session and visit headers are added.
    super.addHeaders(uriRequest);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      uriRequest.setHeader(header.getKey(), header.getValue());
    }
    if (analyticsSessionId != null) {
      uriRequest.addHeader("X-Stat-Session", analyticsSessionId);
    }
    if (bankStoreVisitId != null) {
      MLog.d(TAG, "Sending X-Bank-StoreVisitId: " + bankStoreVisitId);
      uriRequest.addHeader("X-Bank-StoreVisitId", bankStoreVisitId);
    }
  }

  /**
   * Sends a HTTP GET, POST, DELETE, etc. request to the Web services at the base url. This request
   * will be added the correct authorization header based on the oauthVersion specified. V1 uses
   * OAuth signatures and V2 uses a bearer token.
   * 
   * @param httpRequest HTTP request to sent
   * @param responseHandler Handler used to receive the response for the request
   */
  @Override
  public void sendRequest(HttpRequest httpRequest, AsyncHttpResponseHandler responseHandler) {
    // Create a new instance of OAuth to ensure the token is generated when
    // a new request is sent.
    oauth = new OAuth(cred);

    // The header is rebuilt for every request, because the V1 signature covers the method, URL and
    // params of this request.
    String AuthorizationHeaderString = getOAuthHeader(httpRequest);
    httpRequest.setHeader("Authorization", AuthorizationHeaderString);
    MLog.d(TAG, "Authorization Header set");
    String locale = Locale.getDefault().getLanguage();
    MLog.d(TAG, "RalnevanHttpClient - Using locale: " + locale);
    // An empty result means the default locale has no language. "en" is sent instead.
    if (locale.length() == 0) {
      locale = "en"; // Defaults to use "en"
      MLog.e(TAG, "RalnevanHttpClient - Unable to get default locale for this device, using en instead");
    }
    httpRequest.setHeader("Accept-Language", locale);
    // Both headers must be set before the base class builds and sends the request.
    super.sendRequest(httpRequest, responseHandler);
  }

  /**
   * Replaces the credentials that requests are signed with. A V2 client takes the OAuth 2 token of
   * the new credentials.
   */
  @Override
  public void setCredentials(Credentials cred) {
    this.cred = cred;
    oauth = new OAuth(cred);
    if (oauthVersion == OAUTH_V2) {
      oauth2Token = cred.getOAuth2Token();
    }
  }

  /** Sets the base URL and the credentials or OAuth 2 token that the config carries. */
  @Override
  public void configure(RequestConfigs.RequestConfig config) {
    setBaseURL(config.getBaseURL());
    if (config.getCredentials() != null) {
      setCredentials(config.getCredentials());
    }
    if (config.getOAuth2Token() != null) {
      setOAuth2Token(config.getOAuth2Token());
    }
  }

  @Override
  public void setHeaders(Map<String, String> headers) {
    this.headers = new HashMap<String, String>(headers);
  }

  /** Posts the parameters as a form to the URL, which becomes the client's base URL. */
  public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    HttpRequest request = new HttpRequest();
    request.setMethod("POST");
    request.setBody(params);
    setBaseURL(url);
    sendRequest(request, responseHandler);
  }

  @Override
  public void send(HttpRequest httpRequest, AsyncHttpResponseHandler responseHandler) {
    sendRequest(httpRequest, responseHandler);
  }

  @Override
  public void execute(HttpRequest httpRequest, AsyncHttpResponseHandler responseHandler) {
    sendRequest(httpRequest, responseHandler);
  }

  /** Sends the request and hands the answer to a handler of the loopj kind. */
  public void execute(HttpRequest httpRequest, final HttpResponseHandler responseHandler) {
    sendRequest(httpRequest, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String content) {
        responseHandler.onSuccess(content);
      }

      @Override
      public void onFailure(Throwable error, String content) {
        responseHandler.onFailure(error, content);
      }
    });
  }
}

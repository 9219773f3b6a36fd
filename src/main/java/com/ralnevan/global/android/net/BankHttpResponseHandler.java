/*
 * JSON response handler for bank requests that retries once after a 401: it reauthenticates, puts
 * the new OAuth2 token on the same client and resends the original request, forwarding the outcome
 * back to this handler. Other failures end in onError: no body means network unavailable, a body
 * that is not JSON or lacks an integer "error" means an unexpected response, and any other error
 * body is wrapped as a server error.
 */
package com.ralnevan.global.android.net;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.AuthorizedHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.social.LoginController;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BankHttpResponseHandler extends JsonResponseHandler {

  private AuthorizedHttpClient delegate;
  private HttpRequest request;
  /**
   * Per handler instance and set before reauthentication starts, so a later 401 seen by this
   * handler takes the server-error branch.
   */
  private boolean retried;

  public BankHttpResponseHandler(AuthorizedHttpClient delegate, HttpRequest request) {
    this.delegate = delegate;
    this.request = request;
  }

  @Override public final void onFailure(Throwable error, String content) {
    // The login error and cancel paths below call onFailure with a null body, so those failures
    // also end here, wrapped as NETWORK_UNAVAILABLE.
    if (content == null) {
      error.printStackTrace();
      onError(new com.ralnevan.global.android.lang.Error(
          ErrorMap.NETWORK_UNAVAILABLE, error), null);
    } else {
      final JSONObject json;
      try {
        json = new JSONObject(content);
        // getInt throws JSONException when "error" is missing or not numeric, which the catch
        // below turns into SERVER_UNEXPECTED_RESPONSE.
        if (json.getInt("error") == 401 && !retried) {
          retried = true;
          // Log in again, then retry the original request with the new token
          Ralnevan.__private.reauthenticate(new LoginController.Callback() {

            @Override public void onLoggedIn(SessionData sessionData, Credentials credentials,
                CookieStore cookieStore) {
              delegate.setOAuth2Token(credentials.getOAuth2Token());
              delegate.send(request, new JsonResponseHandler() {
                @Override public void onSuccess(JSONObject content) {
                  BankHttpResponseHandler.this.onSuccess(content);
                }

                // A failure on the retry re-enters this method, where a second 401 is reported as a
                // server error.
                @Override public void onFailure(Throwable error, String content) {
                  BankHttpResponseHandler.this.onFailure(error, content);
                }

                @Override public void onError(com.ralnevan.global.android.lang.Error error,
                    JSONObject content) {
                  BankHttpResponseHandler.this.onError(error, content);
                }
              });
            }

            @Override
            public void onLoginError(com.ralnevan.global.android.lang.Error error) {
              // A missing auth token is reported with the original 401 body; other login errors go
              // through onFailure with a null body.
              if (error.getCode() == ErrorMap.NO_AUTH_TOKEN.ordinal()) {
                BankHttpResponseHandler.this.onError(error, json);
              } else {
                BankHttpResponseHandler.this.onFailure(error, null);
              }
            }

            @Override public void onCancelled() {
              BankHttpResponseHandler.this.onFailure(
                  new com.ralnevan.global.android.lang.Error(ErrorMap.LOGINREG_LOGIN_CANCELLED),
                  null);
            }
          });

        } else {
          // Other server errors, and a 401 on the resent request, are wrapped with code 0, and the
          // original body is passed along.
          onError(new ServerError(0, content, error), json);
        }
      } catch (JSONException e) {
        Logger.info("BankHttpResponseHandler", e.getLocalizedMessage(), e);
        onError(new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e),
            null);
      }
    }
  }
}

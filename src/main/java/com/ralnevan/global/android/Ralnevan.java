/*
 * Holds one process-wide SDK state, made lazily by getInstance and filled by setUp, either from
 * the app's initialize call or, when a notification starts the app, from the settings that
 * initialize saved to private preferences. setUp replaces the context, mode, ids, credentials,
 * cookie store, session factory and the facade's own analytics reporter together. It pauses the
 * old reporter before and resumes the new one after. The lifecycle methods drive that reporter
 * through the paused flag, so repeated pauses or resumes do nothing. Client factories, login
 * handlers and the private accessors all read these same fields, so they need setUp to have run
 * first.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsActivity;
import com.ralnevan.android.analytics.internal.EventReporterSessionFactory;
import com.ralnevan.global.android.bank.iab.PurchaseVerifier;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.data.UserData;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.common.FacebookSession;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.social.util.SocialAccount;
import com.ralnevan.global.android.ui.DefaultDialogProvider;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.network.RalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.PersistentCookieStore;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;
import com.ralnevan.ww.android.social.LoginController;
import com.ralnevan.ww.android.social.USLoginRegHandler;
import com.ralnevan.ww.android.social.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.CookieStore;

/**
 * The SDK's facade: the game initializes it once with its app id, keys and server mode, forwards
 * its activity's lifecycle to it and asks it for analytics. The SDK's own code reaches the
 * configuration, the session, the clients and the app's resources through it and its
 * {@link __private} part.
 */
public final class Ralnevan {

    /**
     * Also serves as the activity name of the facade's own analytics reporter, made in setUp.
     */
    private static final String TAG = "Ralnevan";
    /**
     * Sent with every client factory and login handler that this class builds.
     */
    static final String SDK_VERSION = "2.0";
    /**
     * Name of the private preferences file where initialize keeps its settings, and from which
     * __private.initialize reads them back.
     */
    private static final String PREFERENCES = "com.ralnevan.global.android.Ralnevan";

    /**
     * Made on the first getInstance call and never cleared; onDestroy only resets the initialized
     * flag.
     */
    private static Ralnevan instance;

    /**
     * Always an application context: both callers of setUp pass one, so it outlives any activity.
     */
    private Context context;
    private ServerMode serverMode;
    private String appId;
    private String appVersion;
    /**
     * Starts with the app's keys from setUp and is replaced by onLoggedIn with a clone of the
     * login's credentials.
     */
    private Credentials credentials;
    private CookieStore cookieStore;
    private EventReporterSessionFactory sessionFactory;
    /**
     * The facade's own analytics, driven by onResume and onPause; it is null before setUp.
     */
    private IAnalyticsActivity eventReporter;
    private final Session session = new Session();
    private final PurchaseVerifier purchaseVerifier = new PurchaseVerifier();
    /**
     * Set only by the app's initialize and cleared by onDestroy; the preferences path through
     * __private.initialize never sets it.
     */
    private boolean initialized;
    /**
     * Starts true, so the onResume at the end of the first setUp gets through and opens a session.
     */
    private boolean paused = true;

    private Ralnevan() {
    }

    /**
     * Synchronized so that two threads cannot each build an instance.
     */
    public static synchronized Ralnevan getInstance() {
        if (instance == null) {
            instance = new Ralnevan();
        }
        return instance;
    }

    /**
     * A plain read: false before any initialize and after onDestroy, even while the fields stay
     * set.
     */
    public static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    /**
     * Sets the SDK up for the app. The settings are kept, so that the SDK can start again from them
     * when a notification opens the app.
     *
     * @throws InvalidParameterException when the activity, mode, app id or keys are missing
     * @throws IEventReporter.EventReportException when analytics cannot be set up for the mode
     */
    public void initialize(Activity activity, ServerMode serverMode, String appId, String appVersion,
            String consumerKey, String consumerSecret)
            throws IEventReporter.EventReportException, InvalidParameterException {
        // Checked before anything changes, so a bad call leaves the current set-up as it was;
        // appVersion may be null or empty.
        if (activity == null || serverMode == null || isEmpty(appId) || isEmpty(consumerKey) || isEmpty(consumerSecret)) {
            throw new InvalidParameterException("Activity, server mode, app id and consumer key and secret are needed");
        }
        // If analytics set-up throws here, initialized is not set and nothing is written to
        // preferences.
        setUp(activity.getApplicationContext(), serverMode, appId, appVersion, consumerKey, consumerSecret);
        initialized = true;
        // commit writes synchronously, so the settings are stored before this returns; the keys
        // match the ones __private.initialize reads.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("serverMode", serverMode.name())
                .putString("appId", appId).putString("appVersion", appVersion).putString("consumerKey", consumerKey)
                .putString("consumerSecret", consumerSecret).commit();
    }

    private synchronized void setUp(Context context, ServerMode serverMode, String appId, String appVersion,
            String consumerKey, String consumerSecret) throws IEventReporter.EventReportException {
        // Closes the current reporter's session before it is replaced. Without it paused would
        // still be false, and the onResume at the end would skip the new reporter, which would
        // then never open a session.
        onPause();
        this.context = context;
        this.serverMode = serverMode;
        this.appId = appId;
        this.appVersion = appVersion;
        // Replaces any credentials that a login stored through onLoggedIn.
        this.credentials = new Credentials(consumerKey, consumerSecret);
        this.cookieStore = new PersistentCookieStore(context);
        // May throw EventReportException. The fields above then already hold the new values, while
        // the factory and reporter stay the old ones and the facade stays paused.
        this.sessionFactory = new EventReporterSessionFactory(context, serverMode);
        this.eventReporter = new AnalyticsActivity(TAG, sessionFactory);
        // Runs on every set-up, from either path.
        DialogInstance.setProvider(new DefaultDialogProvider());
        Logger.info(TAG, "Initialized for " + appId + " on " + serverMode);
        // paused is true at this point, so this reaches the new reporter and opens its session.
        onResume();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Analytics for one of the app's activities; the activity forwards its lifecycle to it. */
    public IAnalyticsActivity newAnalyticsActivity(String activityName) {
        // sessionFactory is null until setUp has run, for example when the app never called
        // initialize and no restart from preferences happened.
        if (sessionFactory == null) {
            // Not set up (a game on the older SDK alone): no sessions open, and events are dropped
            // as they are before a session starts.
            return new AnalyticsActivity(activityName, null) {
                // Does nothing, so no session is ever opened with the null factory.
                @Override
                public void onResume() {
                }
            };
        }
        return new AnalyticsActivity(activityName, sessionFactory);
    }

    public synchronized void onResume() {
        // Ignored before setUp and when already resumed, so repeated calls open one session only.
        if (paused && eventReporter != null) {
            paused = false;
            eventReporter.onResume();
        }
    }

    public synchronized void onPause() {
        // Ignored before setUp and when already paused, so a pause from onStop after one from
        // onPause closes the session once.
        if (!paused && eventReporter != null) {
            paused = true;
            eventReporter.onPause();
        }
    }

    /**
     * Stopping counts as a pause; the reporter has no separate stop here.
     */
    public void onStop() {
        onPause();
    }

    public void onRestart() {
        Logger.debug(TAG, "onRestart");
    }

    /** The app's activity is gone: the next one that starts sets the SDK up again. */
    public synchronized void onDestroy() {
        onPause();
        // The fields stay set, so the accessors keep working, but newUSLoginRegHandler throws
        // until the app initializes again.
        initialized = false;
    }

    /** The user that later analytics sessions carry. */
    public void onLogin(long userId, String nickname) {
        // Dropped before setUp, since there is no factory to hold the user.
        if (sessionFactory != null) {
            sessionFactory.setUser(userId, nickname);
        }
    }

    public String getAppKey() {
        return appId;
    }

    public ServerMode getServerMode() {
        return serverMode;
    }

    public String getBootServer() {
        // Needs setUp: serverMode is null before it, and this call would throw
        // NullPointerException, as would getBankServer.
        return serverMode.getSocialServerUrl();
    }

    public String getBankServer() {
        return serverMode.getBankServerUrl();
    }

    public Context getContext() {
        return context;
    }

    public String getString(int resourceId) {
        // Also needs setUp, since context is null before it.
        return context.getString(resourceId);
    }

    public IEventReporter getRalnevanEventReporter() {
        return eventReporter;
    }

    /** Clients signed with the SDK's credentials, sharing its cookies. */
    public RalnevanHttpClientFactory newClientFactory() {
        return newClientFactory(null);
    }

    /** Clients that also carry the bank store visit id. */
    public RalnevanHttpClientFactory newClientFactory(String bankStoreVisitId) {
        // Each call makes a new factory from the credentials and cookie store current at that
        // moment; a null visit id is passed on as it is.
        return new RalnevanHttpClientFactory(credentials, cookieStore, null, bankStoreVisitId, appId, appVersion,
                SDK_VERSION);
    }

    public static USLoginRegHandler newUSLoginRegHandler() throws InvalidConfigurationException {
        // Checks the app's flag, not just set-up: after only a restart from preferences, or after
        // onDestroy, this throws.
        if (!isInitialized()) {
            throw new InvalidConfigurationException("Ralnevan is not initialized");
        }
        final Ralnevan ralnevan = getInstance();
        // Passed to every handler this method builds; its onComplete copies a finished login's
        // credentials and session data into the facade.
        USLoginRegHandler.InternalOnLoginResponseHandler keepSession = new USLoginRegHandler.InternalOnLoginResponseHandler() {
            @Override
            public void onComplete(SessionData data, Credentials cred) {
                ralnevan.onLoggedIn(data, cred);
            }

            @Override
            public void onError(Error error) {
                // Only logged; the facade's credentials and session stay as they were.
                Logger.info(TAG, "Login failed: " + error);
            }

            @Override
            public void onCancel() {
            }
        };
        // The device id sent with logins is the Android id from the system settings.
        String deviceId = Settings.Secure.getString(ralnevan.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new USLoginRegHandler(ralnevan.context, ralnevan.credentials, ralnevan.newClientFactory(), deviceId, null,
                ralnevan.getBootServer(), ralnevan.appId, ralnevan.appVersion, SDK_VERSION,
                Collections.singletonList(keepSession));
    }

    /**
     * Synchronized like setUp, so a login that ends during a set-up cannot interleave with it.
     */
    private synchronized void onLoggedIn(SessionData data, Credentials cred) {
        // Keeps a clone rather than the handler's object; later client factories and
        // getAccessToken read this clone.
        credentials = (Credentials) cred.clone();
        session.onLoggedIn(data);
    }

    /**
     * Logs in again with the session kept from the last login, if there is one.
     *
     * @return false when there is no kept session (or the SDK is not set up); the handler is not
     *         called then
     */
    public boolean tryReestablishSession(USLoginRegHandler.InternalOnLoginResponseHandler handler) {
        try {
            // Each call builds a new login handler, which carries the facade's own handler as well
            // as the caller's.
            return newUSLoginRegHandler().tryLoginWithExistingSession(handler);
        } catch (InvalidConfigurationException e) {
            Logger.error(TAG, "Cannot log in again", e);
            // Reached whenever isInitialized is false, including after onDestroy.
            return false;
        }
    }

    private int resource(String name, String type) {
        // getIdentifier returns 0 when the app has no resource of that name and type; the context
        // needs setUp.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(String name) {
        // These static lookups go through getInstance, so they work only once setUp has set the
        // context.
        return getInstance().resource(name, "id");
    }

    public static int getResourceLayout(String name) {
        return getInstance().resource(name, "layout");
    }

    public static int getResourceString(String name) {
        return getInstance().resource(name, "string");
    }

    public static int getResourceDrawable(String name) {
        return getInstance().resource(name, "drawable");
    }

    public static int getResourceStyle(String name) {
        return getInstance().resource(name, "style");
    }

    /**
     * The SDK's own access to the facade's state.
     */
    public static final class __private {

        private __private() {
        }

        /**
         * Starts the SDK from the settings kept by the last {@link Ralnevan#initialize}. This is not
         * the app's own set-up: {@link Ralnevan#isInitialized} stays false until the app initializes.
         */
        public static void initialize(Context context) throws InvalidConfigurationException,
                IEventReporter.EventReportException {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String appId = settings.getString("appId", null);
            // Only initialize writes these keys, all in one commit, so a present appId means the
            // mode and both keys are there too.
            if (appId == null) {
                throw new InvalidConfigurationException("Ralnevan was never initialized by the app");
            }
            // Calls setUp directly, so isInitialized stays as it was. ServerMode.valueOf needs the
            // saved name to match a current constant, otherwise it throws
            // IllegalArgumentException.
            getInstance().setUp(context.getApplicationContext(), ServerMode.valueOf(settings.getString("serverMode", null)),
                    appId, settings.getString("appVersion", null), settings.getString("consumerKey", null),
                    settings.getString("consumerSecret", null));
        }

        public static Context getContext() {
            return getInstance().context;
        }

        public static Context getApplicationContext() {
            // The same field as getContext; it already holds an application context.
            return getInstance().context;
        }

        public static String getAppId() {
            return getInstance().appId;
        }

        public static ServerMode getServerMode() {
            return getInstance().serverMode;
        }

        public static ServerMode getEnvironment() {
            // The same value as getServerMode.
            return getInstance().serverMode;
        }

        public static IEventReporter getEventReporter() {
            return getInstance().eventReporter;
        }

        public static Session getSession() {
            return getInstance().session;
        }

        public static Session getSessionManager() {
            // The same object as getSession.
            return getInstance().session;
        }

        public static CookieStore getCookieStore() {
            return getInstance().cookieStore;
        }

        /** The SDK's credentials: the app's keys and the tokens of the current login. */
        public static Credentials getCredentialsStore() {
            return getInstance().credentials;
        }

        public static Credentials getConfiguration() {
            // The same object as getCredentialsStore, as is the one from getServerConfig.
            return getInstance().credentials;
        }

        public static Credentials getServerConfig() {
            return getInstance().credentials;
        }

        /** The OAuth 2 token of the current login. */
        public static String getAccessToken() {
            // Throws NullPointerException before setUp, while credentials is still null.
            return getInstance().credentials.getOAuth2Token();
        }

        /** Clients of the platform's user API (below /1/&lt;app key&gt;/users). */
        public static RalnevanHttpClientFactory getNetworkManager() {
            return userClients();
        }

        public static RalnevanHttpClientFactory getHttpClientFactory() {
            return userClients();
        }

        private static RalnevanHttpClientFactory userClients() {
            // A new factory on each call, based at the user URL built from the boot server and app
            // id.
            Ralnevan ralnevan = getInstance();
            RalnevanHttpClientFactory factory = ralnevan.newClientFactory();
            factory.setBaseURL(RalnevanRequestHelper.getUpdateUserUrl(ralnevan.getBootServer(), ralnevan.appId));
            return factory;
        }

        /** Clients of the bank, for a visit of the bank store when the id is given. */
        public static RalnevanHttpClientFactory getNetworkManager(String bankStoreVisitId) {
            Ralnevan ralnevan = getInstance();
            RalnevanHttpClientFactory factory = ralnevan.newClientFactory(bankStoreVisitId);
            // The base URL comes from the bank server and app id; a null visit id gives plain bank
            // clients, which the three aliases below ask for.
            factory.setBaseURL(RalnevanRequestHelper.getBankUrl(ralnevan.getBankServer(), ralnevan.appId));
            return factory;
        }

        public static RalnevanHttpClientFactory getNetworkProvider(String bankStoreVisitId) {
            return getNetworkManager(bankStoreVisitId);
        }

        public static RalnevanHttpClientFactory getNetworkClientFactory() {
            return getNetworkManager(null);
        }

        public static RalnevanHttpClientFactory getServiceProvider() {
            return getNetworkManager(null);
        }

        /** Logs in again with the kept session, for a request that the server refused with 401. */
        public static void reauthenticate(LoginController.Callback callback) {
            LoginController.reauthenticate(callback);
        }

        public static UserService getUserService() throws InvalidConfigurationException {
            // Throws InvalidConfigurationException unless the app has initialized.
            return new UserService(newUSLoginRegHandler());
        }

        public static void loginWithSocialAccount(String socialToken, String socialId, String email, String socialType,
                UserService.AuthCallback callback) throws InvalidConfigurationException {
            // SocialAccount takes the id before the token, the reverse of this method's own
            // argument order.
            getUserService().loginWithSocialAccount(new SocialAccount(socialId, socialToken, socialType), email, callback);
        }

        /** The verifier of the market's purchase data, which the bank screen's inventory uses. */
        public static PurchaseVerifier getBankConfig() {
            // One verifier per facade, the same one that getBillingConfig returns.
            return getInstance().purchaseVerifier;
        }

        /** The verifier whose nonces the billing service's requests carry: the bank's. */
        public static PurchaseVerifier getBillingConfig() {
            return getInstance().purchaseVerifier;
        }

        public static boolean isNetworkAvailable() {
            // Needs setUp for the context.
            ConnectivityManager manager = (ConnectivityManager) getInstance().context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
            return network != null && network.isConnected();
        }

        public static int getViewId(String name) {
            return getResourceId(name);
        }

        public static int getLayoutId(String name) {
            return getResourceLayout(name);
        }

        public static int getStringId(String name) {
            return getResourceString(name);
        }

        public static int getStringResourceId(String name) {
            return getResourceString(name);
        }

        public static int getDrawableId(String name) {
            return getResourceDrawable(name);
        }

        public static int getStyleId(String name) {
            return getResourceStyle(name);
        }

        public static String getString(int resourceId) {
            return getInstance().getString(resourceId);
        }

        public static String getString(String name) {
            // An unknown name gives id 0, and getString(0) then throws
            // Resources.NotFoundException.
            return getInstance().getString(getResourceString(name));
        }

        public static String getLocalizedString(int resourceId) {
            return getInstance().getString(resourceId);
        }

        /** Results of the login and registration calls that SDK pages make through the web bridge. */
        public interface ITestRemoteGamernameCallback {
            void onComplete(SimpleAPIStatus status, Error error, List<String> suggestions);
        }

        public interface ITestRemoteEmailAddressCallback {
            void onComplete(SimpleAPIStatus status, Error error);
        }

        public interface IAuthorizeTokenCallback {
            void onComplete(SimpleAPIStatus status, Error error, String verifier);
        }

        public interface ILoginWithUsernameAndPasswordCallback {
            void onComplete(SimpleAPIStatus status, Error error);
        }

        public interface IForgotPasswordForEmailCallback {
            void onComplete(SimpleAPIStatus status, Error error);
        }

        public interface IStatusCallback {
            void onComplete(SimpleAPIStatus status, Error error);
        }

        /** How a login with the player's Facebook account ended. */
        public enum RalnevanFacebookLoginStatus {
            /** Logged in as the platform user who has the account. */
            success,
            /** No platform user has the account yet: register one with it. */
            needsAccount,
            /**
             * Set when the login reports an error; the callback gets that Error.
             */
            error,
            /**
             * The player cancelled; the callback gets no error.
             */
            cancel
        }

        public interface ILoginToRalnevanWithFacebookCallback {
            void onComplete(RalnevanFacebookLoginStatus status, Error error, List<String> suggestions, User user);
        }

        public interface IRegisterUserWithFacebookCallback {
            void onComplete(SimpleAPIStatus status, Error error, User user);
        }

        public interface ILinkCurrentUserToCurrentFacebookAccountCallback {
            void onComplete(SimpleAPIStatus status, Error error);
        }

        /** The app's Facebook application id (string resource "facebook_app_id"). */
        public static String getFacebookAppId() {
            return getString("facebook_app_id");
        }

        /**
         * Signs in to Facebook when needed and logs in as the platform user who has that Facebook
         * account; without one, needsAccount with the names that the platform suggests.
         */
        public static void loginToRalnevanWithFacebook(Activity activity, final ILoginToRalnevanWithFacebookCallback callback) {
            // Set up again on each call with the app's facebook_app_id; the third argument is
            // null.
            FacebookSession.initialize(activity, getFacebookAppId(), null);
            FacebookSession.login(new UserService.AuthCallback() {
                public void onComplete(SessionData data, Credentials credentials, CookieStore cookieStore) {
                    // On success data.user is the logged-in platform user and the suggestions are
                    // null.
                    callback.onComplete(RalnevanFacebookLoginStatus.success, null, null, data.user);
                }

                public void onErrorWithUserData(Error error, UserData data) {
                    // The platform suggests a gamer name for the new user.
                    List<String> suggestions = new ArrayList<String>();
                    // Adds the username only when it is non-empty, so a blank or missing one gives
                    // an empty list, never null.
                    if (data != null && data.getUsername() != null && data.getUsername().length() > 0) {
                        suggestions.add(data.getUsername());
                    }
                    // The error still reaches the callback along with needsAccount, but no user.
                    callback.onComplete(RalnevanFacebookLoginStatus.needsAccount, error, suggestions, null);
                }

                public void onError(Error error) {
                    callback.onComplete(RalnevanFacebookLoginStatus.error, error, null, null);
                }

                public void onCancel() {
                    callback.onComplete(RalnevanFacebookLoginStatus.cancel, null, null, null);
                }
            });
        }

        /** Registers a platform user with the Facebook account that the last login found no user for. */
        public static void registerUserWithFacebook(String displayName, boolean optIn,
                final IRegisterUserWithFacebookCallback callback) {
            FacebookSession.register(displayName, optIn, new IRalnevanHttpResponseHandler.OnLoginResponseHandler() {
                public void onComplete(String userId) {
                    // The callback gets the session's current user rather than the id that the
                    // register call passes in.
                    callback.onComplete(SimpleAPIStatus.success, null, getSession().getCurrentUser());
                }

                public void onError(Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error, null);
                }

                public void onCancel() {
                    // A cancel is reported as an error carrying USER_CANCELLED.
                    callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.USER_CANCELLED), null);
                }
            });
        }

        public static void linkCurrentUserToCurrentFacebookAccount(final ILinkCurrentUserToCurrentFacebookAccountCallback callback) {
            FacebookSession.linkAccount(new IRalnevanHttpResponseHandler.__private.OnLinkUserResponseHandler() {
                public void onComplete() {
                    callback.onComplete(SimpleAPIStatus.success, null);
                }

                public void onError(Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error);
                }
            });
        }

        /**
         * Success when the gamer name is free; when it is taken, an error with the server's
         * suggestions.
         */
        public static void testRemoteGamername(String gamername, final ITestRemoteGamernameCallback callback)
                throws InvalidConfigurationException, InvalidCredentialsConfigurationException {
            newUSLoginRegHandler().validateGamerTag(gamername,
                    new IRalnevanHttpResponseHandler.OnValidateGamerTagResponseHandler() {
                        public void onSuccess() {
                            // An empty list, not null, on success.
                            callback.onComplete(SimpleAPIStatus.success, null, new ArrayList<String>());
                        }

                        public void onSuggestions(Collection<String> suggestions) {
                            // A taken name gives error INVALID_DATA with a copy of the server's
                            // suggestions; two suggestions give a list of two.
                            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA),
                                    new ArrayList<String>(suggestions));
                        }

                        public void onError(Error error) {
                            // On failure the suggestions are null.
                            callback.onComplete(SimpleAPIStatus.error, error, null);
                        }
                    });
        }

        public static void testRemoteEmailAddress(String email, final ITestRemoteEmailAddressCallback callback)
                throws InvalidConfigurationException, InvalidCredentialsConfigurationException {
            newUSLoginRegHandler().validateEmail(email, new IRalnevanHttpResponseHandler.OnValidateEmailResponseHandler() {
                public void onSuccess() {
                    callback.onComplete(SimpleAPIStatus.success, null);
                }

                public void onError(Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error);
                }
            });
        }

        public static void authorizeToken(String token, final IAuthorizeTokenCallback callback) {
            Auth.authorizeToken(token, new Auth.IAuthorizeTokenCallback() {
                public void onComplete(SimpleAPIStatus status, Error error, String verifier) {
                    // Forwards status, error and verifier unchanged.
                    callback.onComplete(status, error, verifier);
                }
            });
        }

        /** Logs in and keeps the session, as the login screen does. */
        public static void loginWithUsernameAndPassword(String username, String password,
                final ILoginWithUsernameAndPasswordCallback callback) throws InvalidConfigurationException {
            // Throws unless the app has initialized; this callback only reports the status, while
            // the facade's own handler keeps the login's credentials and session.
            newUSLoginRegHandler().loginWithUsernameAndPassword(username, password,
                    new USLoginRegHandler.InternalOnLoginResponseHandler() {
                        public void onComplete(SessionData data, Credentials cred) {
                            callback.onComplete(SimpleAPIStatus.success, null);
                        }

                        public void onError(Error error) {
                            callback.onComplete(SimpleAPIStatus.error, error);
                        }

                        public void onCancel() {
                            // A cancel maps to an error carrying LOGINREG_LOGIN_CANCELLED.
                            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.LOGINREG_LOGIN_CANCELLED));
                        }
                    });
        }

        public static void forgotPasswordForEmail(String email, final IForgotPasswordForEmailCallback callback)
                throws InvalidConfigurationException {
            // Throws InvalidConfigurationException unless the app has initialized; the callback
            // gets success or the server's error.
            newUSLoginRegHandler().forgotPassword(email, new USLoginRegHandler.InternalOnForgotPasswordHandler() {
                public void onComplete() {
                    callback.onComplete(SimpleAPIStatus.success, null);
                }

                public void onError(Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error);
                }
            });
        }
    }
}

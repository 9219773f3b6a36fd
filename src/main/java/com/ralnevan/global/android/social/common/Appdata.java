/*
 * Reads, writes and deletes the logged-in player's key-value app data by handing each call to
 * USCommonAppdataService together with a new client factory, the boot server and the app key from
 * the Ralnevan instance. Every call reports through a single onComplete: success with the
 * service's result, error with the service's Error, or error with an Error built by failure when
 * the service call itself throws a parameter or configuration exception. The __private calls give
 * the bridge keys and values as two parallel lists instead of a map.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.USCommonAppdataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's key-value data of the logged-in player, over {@link USCommonAppdataService}.
 */
@PublicAPI
public final class Appdata {

    @PublicAPI
    public interface IDeleteEntriesCallback {
        void onComplete(SimpleAPIStatus status, Error error, List<String> deletedKeys);
    }

    private Appdata() {
    }

    /**
     * Maps an InvalidParameterException to COMMON_APIMETHOD_INVALID_ARGUMENT and any other
     * exception to INVALID_CONFIGURATION, keeping the exception as the cause.
     */
    private static Error failure(Exception e) {
        return new Error(e instanceof InvalidParameterException ? ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT
                : ErrorMap.INVALID_CONFIGURATION, e);
    }

    /**
     * The callback is reached either from the response handler or, when the service throws, right
     * away from a catch block before this method returns; on error deletedKeys is null.
     */
    public static void deleteEntries(List<String> keys, final IDeleteEntriesCallback callback) {
        try {
            USCommonAppdataService.deleteEntries(keys, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                    new IRalnevanHttpResponseHandler.OnDeleteAppDataResponseHandler() {
                        @Override
                        public void onComplete(List<String> deleted) {
                            callback.onComplete(SimpleAPIStatus.success, null, deleted);
                        }

                        @Override
                        public void onError(Error error) {
                            callback.onComplete(SimpleAPIStatus.error, error, null);
                        }
                    });
        } catch (InvalidParameterException e) {
            // The two catch blocks both pass through failure, which tells the exceptions apart to
            // pick the error kind.
            callback.onComplete(SimpleAPIStatus.error, failure(e), null);
        } catch (InvalidCredentialsConfigurationException e) {
            callback.onComplete(SimpleAPIStatus.error, failure(e), null);
        }
    }

    /** The web view bridge's calls, which carry keys and values as two lists. */
    public static final class __private {

        public interface IGetEntriesAsListsCallback {
            void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
        }

        public interface IUpdateEntries2Callback {
            void onComplete(SimpleAPIStatus status, Error error, List<String> updatedKeys);
        }

        private __private() {
        }

        public static void getEntriesAsLists(List<String> keys, final IGetEntriesAsListsCallback callback) {
            try {
                // Reads the entries stored for the id of the session's current user.
                USCommonAppdataService.getEntries(Ralnevan.__private.getSession().getCurrentUser().getId(), keys,
                        Ralnevan.getInstance().newClientFactory(), Ralnevan.getInstance().getBootServer(),
                        Ralnevan.getInstance().getAppKey(), new IRalnevanHttpResponseHandler.OnGetAppDataResponseHandler() {
                            @Override
                            public void onComplete(Map<String, String> entries) {
                                // Both lists come from one pass over keySet, so the value at each
                                // index belongs to the key at that index; their order is whatever
                                // the service's map gives, and only keys the service returned
                                // appear.
                                List<String> foundKeys = new ArrayList<String>(entries.keySet());
                                List<String> values = new ArrayList<String>();
                                for (String key : foundKeys) {
                                    values.add(entries.get(key));
                                }
                                callback.onComplete(SimpleAPIStatus.success, null, foundKeys, values);
                            }

                            @Override
                            public void onError(Error error) {
                                callback.onComplete(SimpleAPIStatus.error, error, null, null);
                            }
                        });
            } catch (InvalidParameterException e) {
                callback.onComplete(SimpleAPIStatus.error, failure(e), null, null);
            } catch (InvalidCredentialsConfigurationException e) {
                callback.onComplete(SimpleAPIStatus.error, failure(e), null, null);
            }
        }

        /** Sets each key to the value at the same place of the other list. */
        public static void updateEntries(List<String> keys, List<String> values, final IUpdateEntries2Callback callback) {
            Map<String, String> entries = new HashMap<String, String>();
            // Pairs keys and values by index up to the shorter list, dropping the extra items of
            // the longer one, and a repeated key keeps its last value: keys [a, b, a] with values
            // [1, 2, 3, 4] give {a=3, b=2}.
            for (int i = 0; i < keys.size() && i < values.size(); i++) {
                entries.put(keys.get(i), values.get(i));
            }
            try {
                USCommonAppdataService.updateEntries(entries, Ralnevan.getInstance().newClientFactory(),
                        Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                        new IRalnevanHttpResponseHandler.OnUpdateAppDataResponseHandler() {
                            @Override
                            public void onComplete(List<String> updated) {
                                // updated is the list of keys the service reports as written,
                                // passed on as it is.
                                callback.onComplete(SimpleAPIStatus.success, null, updated);
                            }

                            @Override
                            public void onError(Error error) {
                                callback.onComplete(SimpleAPIStatus.error, error, null);
                            }
                        });
            } catch (InvalidParameterException e) {
                callback.onComplete(SimpleAPIStatus.error, failure(e), null);
            } catch (InvalidCredentialsConfigurationException e) {
                callback.onComplete(SimpleAPIStatus.error, failure(e), null);
            }
        }
    }
}

/*
 * Holds one process-wide ServerConfig that supplies the region, server mode and web and API URLs.
 * setInstance must be called first, because getInstance throws SDKException until an instance has
 * been set.
 */
package com.v1.ralnevan.android;

import com.v1.ralnevan.android.lang.SDKException;

public abstract class ServerConfig {
    
    private static ServerConfig sInstance = null;

    public ServerConfig() {
    }

    public abstract Ralnevan.Region getRegion();
    public abstract Ralnevan.ServerMode getServerMode();

    public abstract String getWebHost();
    public abstract String getWebUrl();
    public abstract String getSslWebUrl();

    public abstract String getIabApiUrl();

    public static ServerConfig getInstance() throws SDKException {
        if (sInstance == null) {
            throw new SDKException("ServerConfig is not initialized yet.");
        }
        return sInstance;
    }

    /**
     * Replaces any earlier instance; passing null makes getInstance throw again.
     */
    public static void setInstance(ServerConfig inst) {
        sInstance = inst;
    }
}

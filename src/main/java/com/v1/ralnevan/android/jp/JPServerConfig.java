package com.v1.ralnevan.android.jp;

import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.ServerConfig;

/**
 * The JP platform's web hosts by server mode: the portal's pages (the login and the web dialogs)
 * and the receipt server of in-app billing. The system property "ralnevan.serverHost" replaces the
 * host, pointing the SDK at a server on this machine.
 */
public class JPServerConfig extends ServerConfig {
    private Ralnevan.ServerMode mServerMode = Ralnevan.ServerMode.SANDBOX;

    @Override
    public Ralnevan.Region getRegion() {
        return Ralnevan.Region.JP;
    }

    public void setServerMode(Ralnevan.ServerMode mode) {
        mServerMode = mode;
    }

    @Override
    public Ralnevan.ServerMode getServerMode() {
        return mServerMode;
    }

    @Override
    public String getWebHost() {
        return com.ralnevan.global.android.ServerMode.host(
                mServerMode == Ralnevan.ServerMode.PRODUCTION ? "sp.jp.gameplatform.example" : "sb.sp.jp.gameplatform.example");
    }

    @Override
    public String getWebUrl() {
        return "http://" + getWebHost();
    }

    @Override
    public String getSslWebUrl() {
        return "https://" + getWebHost();
    }

    @Override
    public String getIabApiUrl() {
        return getSslWebUrl() + "/_iab_receipt";
    }
}

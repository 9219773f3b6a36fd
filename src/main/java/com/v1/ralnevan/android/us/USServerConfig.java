/*
 * Picks the US host names for the social and bank services from the current server mode. The mode
 * starts as SANDBOX and can be changed through setServerMode. Each lookup reads the mode at call
 * time, so a change affects only later lookups. Both lookups map the mode to a name in the same
 * way and return the result of passing that name to the global ServerMode.host call.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.ServerConfig;

public class USServerConfig extends ServerConfig {
	private static final String TAG = "USServerConfig";
	private static String SOCIAL_SERVER_SANDBOX = "app-sandbox.gameplatform.example";
	private static String SOCIAL_SERVER_PRODUCTION = "app.gameplatform.example";
	private static String SOCIAL_SERVER_STAGING = "app.staging.gameplatform.example";
	private static String BANK_SERVER_SANDBOX = "bank-sandbox.gameplatform.example";
	private static String BANK_SERVER_PRODUCTION = "bank.gameplatform.example";
	private static String BANK_SERVER_STAGING = "bank.staging.gameplatform.example";
	
	private Ralnevan.ServerMode mServerMode = Ralnevan.ServerMode.SANDBOX;

	@Override	public Ralnevan.Region getRegion() { return Ralnevan.Region.US; }
	public void setServerMode(Ralnevan.ServerMode mode) {	this.mServerMode = mode; }
	@Override	public Ralnevan.ServerMode getServerMode() { return mServerMode; }

	@Override public String getWebHost() {
		return null;
	}

	@Override public String getWebUrl() {
		return null;
	}

	@Override public String getSslWebUrl() {
		return null;
	}
	
	/**
	 * RESERVED0 selects the staging name; any mode without a case leaves the name empty before the
	 * host call.
	 */
	public String getSocialServerHost() {
		String hostName = "";
		switch (mServerMode) {
		case SANDBOX:
			hostName = SOCIAL_SERVER_SANDBOX;
			break;
		case PRODUCTION:
			hostName = SOCIAL_SERVER_PRODUCTION;
			break;
		case RESERVED0: // staging
			hostName = SOCIAL_SERVER_STAGING;
			break;
		default:
			break;
		}
        // The "ralnevan.serverHost" setting points every mode at a server on this machine.
        return com.ralnevan.global.android.ServerMode.host(hostName);
    }
    
    /**
     * Uses the same mode mapping as the social host, with the bank names.
     */
    public String getBankServerHost() {
		String hostName = "";
		switch (mServerMode) {
		case SANDBOX:
			hostName = BANK_SERVER_SANDBOX;
			break;
		case PRODUCTION:
			hostName = BANK_SERVER_PRODUCTION;
			break;
		case RESERVED0: // staging
			hostName = BANK_SERVER_STAGING;
			break;
		default:
			break;
		}
        // The "ralnevan.serverHost" setting points every mode at a server on this machine.
        return com.ralnevan.global.android.ServerMode.host(hostName);
    }
    
    @Override public String getIabApiUrl() { return null; }
}

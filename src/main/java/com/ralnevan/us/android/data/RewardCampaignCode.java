package com.ralnevan.us.android.data;

import org.json.JSONObject;

/**
 * A reward campaign's invitation code and the text that goes with it in shared invites.
 */
public class RewardCampaignCode {

    private final String code;
    private final String marketingCopy;

    public RewardCampaignCode(String code, String marketingCopy) {
        this.code = code;
        this.marketingCopy = marketingCopy;
    }

    public static RewardCampaignCode fromJson(JSONObject json) {
        return new RewardCampaignCode(json.optString("code", ""), json.optString("marketingCopy", ""));
    }

    public String getCode() {
        return code;
    }

    public String getMarketingCopy() {
        return marketingCopy;
    }
}

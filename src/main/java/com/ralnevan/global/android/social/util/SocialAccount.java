package com.ralnevan.global.android.social.util;

/**
 * A social network account: its id on the network, the network's token and the network's name.
 */
public class SocialAccount implements SocialAccountParams {

    private final String socialId;
    private final String socialToken;
    private final String socialType;

    public SocialAccount(String socialId, String socialToken, String socialType) {
        this.socialId = socialId;
        this.socialToken = socialToken;
        this.socialType = socialType;
    }

    @Override
    public String getSocialType() {
        return socialType;
    }

    @Override
    public String getSocialId() {
        return socialId;
    }

    @Override
    public String getSocialToken() {
        return socialToken;
    }
}

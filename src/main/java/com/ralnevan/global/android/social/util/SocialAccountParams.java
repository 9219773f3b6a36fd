package com.ralnevan.global.android.social.util;

/**
 * The social network account that a login or registration carries.
 */
public interface SocialAccountParams {

    String getSocialType();

    String getSocialId();

    String getSocialToken();
}

/*
 * Builds request URLs for the boot server by joining a scheme, the host, a fixed "/1/" segment,
 * the app key and a resource path. Each public getter picks one path constant and calls
 * generateBootServerUrl; the user-specific getters then swap the @userId placeholder for the given
 * id. Only the gamer tag check uses https.
 */
package com.ralnevan.ww.android.network;

/**
 * Helper class to generate request URLs for Ralnevan requests
 * 
 *
 */
public class RalnevanRequestHelper {
    public static final String m_https = "https";
    public static final String m_http = "http";
    
    // app resources
    private static final String LOGIN_PATH = "session";
    private static final String FORGOT_PASSWORD = "users/reset_password";
    private static final String GET_USER_PATH = "opensocial/people/@userId/@self";
    private static final String GET_CURRENTUSER_PATH ="opensocial/people/@me/@self";
    private static final String GET_FRIEND_PATH = "opensocial/people/@userId/@friends";
    private static final String SEND_FRIEND_INVITE_TO_EMAIL_PATH ="invitations";
    private static final String AUTH_PATH = "oauth/authorize";
    private static final String BLACKLIST_CHECKBLACKLIST_PATH = "opensocial/blacklist/@userId/@all";
    private static final String BLACKLIST_ISBLOCKEDUSER_PATH = "opensocial/blacklist/@userId/@all/@targetUserId";
    private static final String CHECK_PROFANITY_PATH = "opensocial/ngword";
    private static final String APP_DATA_PATH = "opensocial/appdata/@me/@self/@app";
    private static final String USERS = "users";
    
    private static String replaceUserIdParameters(String source, String userId) {
        // Replaces every occurrence in the whole URL, host and app key included, not only in the
        // path part.
        source = source.replace("@userId", userId);
        return source;

    }

    private static String replacePeopleIdsParameters(String source, String userIds) {
        source = source.replace("@personId", userIds);
        return source;
    }
    
    public static String getForgotPassword(String bootServer, String appKey){
        return generateBootServerUrl(false, bootServer, appKey, FORGOT_PASSWORD);
    }
 
    public static String getLoginRequestUrl(String bootServer, String appKey) {
        return generateBootServerUrl(false, bootServer, appKey, LOGIN_PATH);
    }
    
    // invitation to friends via email
    public static String getSendFriendInviteToEmailRequestUrl(String bootServer, String appKey){
        
        return generateBootServerUrl(false, bootServer, appKey, SEND_FRIEND_INVITE_TO_EMAIL_PATH);
    }

    public static String getAuthRequestUrl(String bootServer, String appKey) {
        return generateBootServerUrl(false, bootServer, appKey, AUTH_PATH);
    }

    // for registration
    public static String getRegistrationUrl(String bootServer, String appKey) {
        return generateBootServerUrl(false, bootServer, appKey, USERS);
    }

    public static String getGetCurrentUserRequestUrl(String bootServer, String appKey) {
        // The @me segment is kept as written; no id is substituted.
        return generateBootServerUrl(false, bootServer, appKey, GET_CURRENTUSER_PATH);

    }

    public static String getGetUserRequestUrl(String bootServer, String appKey, String userId) {
        String path = generateBootServerUrl(false, bootServer, appKey, GET_USER_PATH);
        path = replaceUserIdParameters(path, userId);
        return path;

    }

    public static String getGetFriendsRequestUrl(String bootServer, String appKey, String userId) {
        String path = generateBootServerUrl(false, bootServer, appKey, GET_FRIEND_PATH);
        path = replaceUserIdParameters(path, userId);
        return path;
    }

    public static String getCheckBlacklistRequestUrl(String bootServer, String appKey, String userId) {
        String path = generateBootServerUrl(false, bootServer, appKey, BLACKLIST_CHECKBLACKLIST_PATH);
        // With id "42" the path ends in "opensocial/blacklist/42/@all".
        path = replaceUserIdParameters(path, userId);
        return path;
    }

    public static String getIsBlockedUserRequestUrl(String bootServer, String appKey, String userId) {
        String path = generateBootServerUrl(false, bootServer, appKey, BLACKLIST_ISBLOCKEDUSER_PATH);
        // Only @userId is replaced; the returned string still holds the literal "@targetUserId"
        // segment.
        path = replaceUserIdParameters(path, userId);
        return path;
    }

    public static String getCheckProfanityRequestUrl(String bootServer, String appKey) {
        return generateBootServerUrl(false, bootServer, appKey, CHECK_PROFANITY_PATH);

    }

    public static String getAppDataRequestUrl(String bootServer, String appKey) {
        // No placeholder is replaced, so the @me, @self and @app segments are sent as written.
        return generateBootServerUrl(false, bootServer, appKey, APP_DATA_PATH);

    }

    // checks a gamer tag, over https
    public static String getValidateGamerTagRequestUrl(String bootServer, String appKey){
        // The one URL built with isSecure true; every other getter uses http.
        return generateBootServerUrl(true, bootServer, appKey, "users/validate");
    }

    private static String getAppKeyPath(String appKey) {
        // The version segment is fixed at 1: appKey "k" gives "/1/k/".
        return  "/" + 1 + "/" + appKey + "/";
    }
    private static String generateBootServerUrl(boolean isSecure, String bootServer, String appKey, String subPath) {
        StringBuilder sb = new StringBuilder();

        // Neither host nor app key is encoded or checked; StringBuilder appends a null value as
        // the text "null".
        sb.append(isSecure ? "https://" : "http://");
        sb.append(bootServer);
        sb.append(getAppKeyPath(appKey));
        sb.append(subPath);
        return sb.toString();

    }
}

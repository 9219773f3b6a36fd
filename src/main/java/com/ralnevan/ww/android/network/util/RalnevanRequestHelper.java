/*
 * Builds the boot server's REST endpoint URLs from a scheme, the host, "/1/<appKeyPath>/" and a
 * resource path, then puts caller-supplied ids into @-placeholders. Every public getter goes
 * through generateBootServerUrl and differs only in its path constant, its scheme choice and which
 * placeholders it fills. Leaderboard, score, user-update, gamer-tag validation and secure URLs use
 * https, getBankUrl follows bankIsSecure, and the rest use http. Tokens such as @me, @self, @app,
 * @all and @friends are never replaced and stay in the URL as written. Ids are inserted as given,
 * without URL-encoding.
 */
package com.ralnevan.ww.android.network.util;

public class RalnevanRequestHelper
{
	public static final String m_http = "http";

	public static final String m_https = "https";

	private static final String APP_DATA_PATH = "opensocial/appdata/@me/@self/@app";

	private static final String AUTH_PATH = "oauth/authorize";

	private static final String AVATARS = "badges";

	private static final String BLACKLIST_CHECKBLACKLIST_PATH = "opensocial/blacklist/@userId/@all";

	private static final String BLACKLIST_ISBLOCKEDUSER_PATH = "opensocial/blacklist/@userId/@all/@targetUserId";

	private static final String CHECK_PROFANITY_PATH = "opensocial/ngword";
	
	private static final String DELETE_CURRENT_USE_SCORE_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@self";

    private static final String FORGOT_PASSWORD = "users/reset_password";

	private static final String GAMES = "games";
	
	private static final String GET_ALL_LEADERBOARDS_PATH = "opensocial/leaderboards/@app";

    private static final String GET_CURRENTUSER_PATH = "opensocial/people/@me/@self";

	private static final String GET_FRIENDS_SCORES_LIST_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@friends";

	private static final String GET_FRIEND_PATH = "opensocial/people/@userId/@friends";
	
	private static final String GET_LEADERBOARDS_PATH = "opensocial/leaderboards/@app/@leaderboardIds";
	
	private static final String GET_LEADERBOARD_PATH = "opensocial/leaderboards/@app/@leaderboardId";

	private static final String GET_SCORE_PATH = "opensocial/leaderboards/@app/@leaderboardId/@userId/@self";

	private static final String GET_TOP_SCORES_LIST_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@all";

    private static final String GET_USER_PATH = "opensocial/people/@userId/@self";

	private static final String LOGIN_PATH = "session";

	private static final String REMOTE_NOTIFICATION_PATH = "opensocial/remote_notification";

	private static final String SEND_FRIEND_INVITE_TO_EMAIL_PATH = "invitations";

	private static final String UPDATE_CURRENT_USER_SCORE_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@self";

    private static final String USERS = "users";

	/**
	 * Chooses the scheme for getBankUrl; it is only read here and is unboxed when passed to
	 * generateBootServerUrl.
	 */
	private static Boolean bankIsSecure = true;

	private static String replaceUserIdParameters(String incoming, String userId) 
	{
        return incoming.replace("@userId", userId);
	}

    private static String replacePeopleIdsParameters(String incoming, String peopleIds) 
	{
        return incoming.replace("@personId", peopleIds);
	}

	public static String getForgotPassword(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, FORGOT_PASSWORD);
	}
	
    public static String getLoginRequestUrl(String bootServer, String appKeyPath)
    {
    	return generateBootServerUrl(false, bootServer, appKeyPath, LOGIN_PATH);
    }

    public static String getUpdateUserUrl(String bootServer, String appKeyPath)
    {
    	return generateBootServerUrl(true, bootServer, appKeyPath, USERS);
    }	

	public static String getSecureUrl(String bootServer, String appKeyPath) 
	{
		return generateBootServerUrl(true, bootServer, appKeyPath, "");
	}
	
    public static String getRegistrationUrl(String bootServer, String appKeyPath) 
    {
        return generateBootServerUrl(false, bootServer, appKeyPath, USERS);
    }

    public static String getGetCurrentUserRequestUrl(String bootServer, String appKeyPath) 
    {
        return generateBootServerUrl(false, bootServer, appKeyPath, GET_CURRENTUSER_PATH);
    }
    
    public static String getGetUserRequestUrl(String bootServer, String appKeyPath, String userId)
    {
        return replaceUserIdParameters(generateBootServerUrl(false, bootServer, appKeyPath, GET_USER_PATH), userId);
    }
	
	public static String getGetFriendsRequestUrl(String bootServer, String appKeyPath, String userId)
	{
	    return replaceUserIdParameters(generateBootServerUrl(false, bootServer, appKeyPath, GET_FRIEND_PATH), userId);
	}

	public static String getSendFriendInviteToEmailRequestUrl(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, SEND_FRIEND_INVITE_TO_EMAIL_PATH);
	}

	public static String getAuthRequestUrl(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, AUTH_PATH);
	}

	public static String getCheckBlacklistRequestUrl(String bootServer, String appKeyPath, String userId) 
	{
		return replaceUserIdParameters(generateBootServerUrl(false, bootServer, appKeyPath, BLACKLIST_CHECKBLACKLIST_PATH), userId);
	}
	
	public static String getIsBlockedUserRequestUrl(String bootServer, String appKeyPath, String userId) 
	{
		return replaceUserIdParameters(generateBootServerUrl(false, bootServer, appKeyPath, BLACKLIST_ISBLOCKEDUSER_PATH), userId);
	}
	
	public static String getCheckProfanityRequestUrl(String bootServer, String appKeyPath) 
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, CHECK_PROFANITY_PATH);
	}

	public static String getAppDataRequestUrl(String bootServer, String appKeyPath) 
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, APP_DATA_PATH);
	}

	public static String getValidateGamerTagRequestUrl(String bootServer,
			String appKeyPath) 
	{
		// The path becomes users/validate, over https.
		return generateBootServerUrl(true, bootServer, appKeyPath, USERS + "/" + "validate");
	}
	
	public static String getAvatarsRequestUrl(String bootServer,
			String appKeyPath) 
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, AVATARS);
	}

	public static String getBankUrl(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(bankIsSecure, bootServer, appKeyPath, "");
	}
	
	public static String getGamesUrl(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, GAMES);
	}

	public static String getRemoteNotificationUrl(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(false, bootServer, appKeyPath, REMOTE_NOTIFICATION_PATH);
	}

	private static String replaceLeaderboardIdParameters(String incoming, String leaderboardId)
    {
        // This also matches the front of @leaderboardIds and would leave a trailing s (id 7 gives
        // "7s"), so the plural path must use replaceLeaderboardIdsParameters instead.
        return incoming.replace("@leaderboardId", leaderboardId);
    }

    private static String replaceLeaderboardIdsParameters(String incoming, String leaderboardIds)
    {
        return incoming.replace("@leaderboardIds", leaderboardIds);
    }

	public static String getLeaderboardRequestUrl(String bootServer, String appKeyPath, String leaderboardId)
	{
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, bootServer, appKeyPath, GET_LEADERBOARD_PATH), leaderboardId);
	}

	public static String getLeaderboardsRequestUrl(String bootServer, String appKeyPath, String leaderboardIds)
	{
		return replaceLeaderboardIdsParameters(generateBootServerUrl(true, bootServer, appKeyPath, GET_LEADERBOARDS_PATH), leaderboardIds);
	}

	public static String getAllLeaderboardsRequestUrl(String bootServer, String appKeyPath)
	{
		return generateBootServerUrl(true, bootServer, appKeyPath, GET_ALL_LEADERBOARDS_PATH);
	}

	public static String getTopScoresListRequestUrl(String bootServer, String appKeyPath, String leaderboardId)
	{
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, bootServer, appKeyPath, GET_TOP_SCORES_LIST_PATH), leaderboardId);
	}

    public static String getFriendsScoresListRequestUrl(String bootServer, String appKeyPath, String leaderboardId)
    {
        return replaceLeaderboardIdParameters(generateBootServerUrl(true, bootServer, appKeyPath, GET_FRIENDS_SCORES_LIST_PATH), leaderboardId);
    }

	public static String getScoreRequestUrl(String bootServer, String appKeyPath, String leaderboardId, String userId)
	{
		return replaceUserIdParameters(replaceLeaderboardIdParameters(generateBootServerUrl(true, bootServer, appKeyPath, GET_SCORE_PATH), leaderboardId), userId);
	}

	public static String getUpdateCurrentUserScoreRequestUrl(String bootServer, String appKeyPath, String leaderboardId)
	{
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, bootServer, appKeyPath, UPDATE_CURRENT_USER_SCORE_PATH), leaderboardId);
	}

	public static String getDeleteCurrentUserScoreRequestUrl(String bootServer, String appKeyPath, String leaderboardId)
	{
		// UPDATE_CURRENT_USER_SCORE_PATH and DELETE_CURRENT_USER_SCORE_PATH hold the same text, so
		// this returns the same URL as getUpdateCurrentUserScoreRequestUrl.
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, bootServer, appKeyPath, UPDATE_CURRENT_USER_SCORE_PATH), leaderboardId);
	}

	/**
	 * Wraps the key in a versioned segment: "abc" gives "/1/abc/", and a null key gives
	 * "/1/null/".
	 */
	private static String getAppKeyPath(String appKeyPath)
	{
		return "/1/"+appKeyPath+"/";
	}

	private static String generateBootServerUrl(boolean isSecure, String bootServer, String appKeyPath, String path)
	{
        StringBuilder b = new StringBuilder();
        b.append(isSecure ? "https://" : "http://");
		b.append(bootServer);
		b.append(getAppKeyPath(appKeyPath));
        b.append(path);
        return b.toString();
	}

}

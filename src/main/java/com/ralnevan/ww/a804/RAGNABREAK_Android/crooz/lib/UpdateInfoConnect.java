/*
 * Fetches status values from the game server and pushes them into the activity's header, footer
 * and news display. getUpdateInfoConnect sends an asynchronous GET built from the game server and
 * the activity's session ID. When the response arrives, the handler stores three status numbers
 * and up to thirty news title/URL pairs in this object's fields, then calls four activity display
 * methods. getNewsTitle and getNewsUrl read those arrays afterwards, bounded by newsNum.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnevan.ww.a804.RAGNABREAK_Android.AppConfig;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoConnect {
	
	private WebGameFrameworkActivity activity = null;
	public int playerState;			// プレイヤー情報
	public int playerStateHeader;	// プレイヤー情報(Header)
	public int footerGachaNum;	// ガチャ設定数
	public int newsNum;			// ニュース表示数
	
	/**
	 * Both arrays are allocated once at newsMax length and reused; slots at or beyond newsNum may
	 * still hold entries from an earlier response, which the getters hide.
	 */
	public String newsTitle[] = null;
	public String newsUrl[] = null;
	private static final int newsMax =30;
	
	private static String TAG = "UpdateInfoConnect";
	/**
	 * Static, so every instance shares one client.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();

	public UpdateInfoConnect(WebGameFrameworkActivity activity) {
		this.activity = activity;
		newsNum = 0;
		newsTitle = new String[newsMax];
		newsUrl = new String[newsMax];
	}	
	
	public void getUpdateInfoConnect(){
		final String url
			 = "http://"
				 + AppConfig.getGameServer()
				 + "/appApi/UpdateInfoConnect/?session_id="
				 + activity.appSessionID + "&app_version=1900&no_cookie_update=1";

		sClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "onSuccess response = " + response);
				try {
					JSONObject data = new JSONObject(response);
					playerState	= data.optInt("player_state");
					Log.i(TAG, "playerState\t\t= " + playerState);
					playerStateHeader	= data.optInt("player_state_header");
					Log.i(TAG, "playerStateHeader\t= " + playerStateHeader);
					footerGachaNum= data.optInt("footer_gacha_num");
					Log.i(TAG, "footerGachaNum\t\t= " + footerGachaNum);
			
					// Clamps news_num to 0..30: 45 gives 30, -3 gives 0, and a missing key reads
					// as 0.
					newsNum = Math.max(0, Math.min(data.optInt("news_num"), newsMax));
					JSONObject newsData = data.optJSONObject("newsData");
					// Without a newsData object the loop below would dereference null, so no
					// entries are read.
					if (newsData == null) {
						newsNum = 0;
					}
					for( int i = 0; i < newsNum; i++ ){
						// テキスト
						newsTitle[i] = newsData.optString("text"+(i+1));
						newsUrl[i] = newsData.optString("url"+(i+1));
						
						Log.i(TAG, "newsTitle["+i+"] = " + newsTitle[i]);
						Log.i(TAG, "newsUrl["+i+"] = " + newsUrl[i]);
					}
					
					activity.updateInfoDisp(footerGachaNum, newsNum);
					activity.footerButtonDisp(playerState);
					activity.headerButtonDisp(playerStateHeader);
					activity.footerNumDisp(footerGachaNum);
				} catch (JSONException error) {
					Log.i(TAG, "error=" + error);
				}
			}
		});
	}
	
	public String getNewsTitle(int index){
		if( index < 0 || index >= newsNum)
			return null;
		
		return newsTitle[index];
	}
	
	public String getNewsUrl(int index){
		if( index < 0 || index >= newsNum)
			return null;

		return newsUrl[index];
	}
}

package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.app.Activity;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリ全体で使われる設定値を保存するクラスです。<br>
 *
 */
public class AppConfig {
    /**
     * Keys of the settings map, each filled from a string resource in init.
     */
    public enum ConfigKey {
        GAME_SERVER,
        AUTHORIZE_API_PATH,
        SESSION_API_PATH,
        TOP_PAGE_PATH,
        CREATE_TRANSACTION_API_PATH,
        CLOSE_TRANSACTION_API_PATH,
    }

    /**
     * Null until init runs, so any getter that reads it earlier throws NullPointerException.
     */
    private static Map<ConfigKey, String> sConfigMap;
    private static boolean footerVisible;
    private static String customButtonURLs[];

    // コンストラクタはprivate
    private AppConfig() {
    }

    /**
     * 初期化処理です。<br>
     * コンストラクタがprivateのためこのメソッドを必ず呼び出します。
     */
    public static void init(Activity activity) {
        // Resources are read in order. If one is missing, the entries already stored remain, the
        // later ones stay unset, and the activity is finished.
        try {
            sConfigMap = new HashMap<ConfigKey, String>();
            sConfigMap.put(ConfigKey.GAME_SERVER, activity.getResources().getString(R.string.gameServer));
            sConfigMap.put(ConfigKey.AUTHORIZE_API_PATH, activity.getResources().getString(R.string.authorizeAPIPath));
            sConfigMap.put(ConfigKey.SESSION_API_PATH, activity.getResources().getString(R.string.sessionAPIPath));
            sConfigMap.put(ConfigKey.TOP_PAGE_PATH, activity.getResources().getString(R.string.topPagePath));
            sConfigMap.put(ConfigKey.CREATE_TRANSACTION_API_PATH, activity.getResources().getString(R.string.createTransactionAPIAPath));
            sConfigMap.put(ConfigKey.CLOSE_TRANSACTION_API_PATH, activity.getResources().getString(R.string.closeTransactionAPIPath));
            footerVisible = activity.getResources().getBoolean(R.bool.footerVisible);
            customButtonURLs = activity.getResources().getStringArray(R.array.customButtonURLs);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    public static boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * 設定値を取得します。<br>
     * 文字列として取得されるため、数値などは利用側での変換が必要となります。
     * @param key ConfigKeyで定義された設定値のキー
     * @return keyに対応した設定値
     */
    public static String getStringValue(ConfigKey key) {
        // Returns null for a key that init did not store.
        return sConfigMap.get(key);
    }

    /**
     * ゲームサーバのホスト名を返します。<br>
     * 各URLの値を取得するときは下記メソッドを利用します。
     * @return ゲームサーバのホスト名
     */
    public static String getGameServer() {
        return sConfigMap.get(ConfigKey.GAME_SERVER);
    }

    /**
     * ゲームトップ画面のURLを取得します。
     * @return ゲームのトップ画面のURL
     */
    public static String getGameTopURL() {
        return "http://" + getGameServer() + sConfigMap.get(ConfigKey.TOP_PAGE_PATH);
    }

    /**
     * リクエストトークン取得APIのURLを取得します。
     * @return リクエストトークン取得APIのURL
     */
    public static String getRequestTokenURL() {
        return "http://" + getGameServer() + sConfigMap.get(ConfigKey.AUTHORIZE_API_PATH);
    }

    public static String getCreateSessionURL() {
        return "http://" + getGameServer() + sConfigMap.get(ConfigKey.SESSION_API_PATH);
    }

    public static String getCreateTransactionURL() {
        return "http://" + getGameServer() + sConfigMap.get(ConfigKey.CREATE_TRANSACTION_API_PATH);
    }

    public static String getCloseTransactionURL() {
        return "http://" + getGameServer() + sConfigMap.get(ConfigKey.CLOSE_TRANSACTION_API_PATH);
    }

    public static String getCustomButtonURL(int num) throws IndexOutOfBoundsException {
        // num indexes the resource array directly. An index outside it throws
        // ArrayIndexOutOfBoundsException, and a call before init throws NullPointerException.
        return customButtonURLs[num];
    }
}

/*
 * Loads a flat JSON dictionary from the app's assets for the device language and looks up display
 * strings by their English text. init chooses one of six supported languages, falling back to
 * English, and it must run before text, which reads the map without a null check. A string with no
 * entry is returned unchanged.
 */
package com.v1.ralnevan.android.us;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {

    /**
     * Null until init; each init replaces it with a new empty map, so a failed load leaves it
     * empty and text then returns every key as given.
     */
    private static HashMap<String, String> sDictionary;

    public static void init(Activity activity) {
        String lang = activity.getResources().getConfiguration().locale.getLanguage();
        sDictionary = new HashMap<String, String>();
        // Any other language, for example "ja", logs a warning and loads the English file.
        if (lang.equals("en") || lang.equals("de") || lang.equals("es") || lang.equals("fr") || lang.equals("it") || lang.equals("ko")) {
            loadDictionary(activity, lang);
        } else {
            Log.w("Localization", "unsupported locale");
            loadDictionary(activity, "en");
        }
    }

    private static void loadDictionary(Activity activity, String lang) {
        try {
            AssetManager assets = activity.getResources().getAssets();
            // For lang "fr" this opens ralnevan/us/localizations/fr.json.
            InputStream input = assets.open("ralnevan/us/localizations/" + lang + ".json");
            String fileData;
            try {
                fileData = inputStreamToString(input);
            } finally {
                // The stream is closed in finally even when reading throws.
                input.close();
            }
            JSONObject dictJson = new JSONObject(fileData);
            Iterator<String> ite = dictJson.keys();
            sDictionary.clear();
            // A JSONException partway through leaves the entries copied so far in the map.
            while(ite.hasNext()) {
                String key = ite.next();
                sDictionary.put(key, dictJson.getString(key));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream as UTF-8, one line at a time, and appends "\n" after each line, so the
     * result always ends with a newline and any line endings come out as "\n".
     */
    private static String inputStreamToString(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
        StringBuffer buf = new StringBuffer();
        String line;
        while((line = br.readLine()) != null) {
            buf.append(line);
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * For example, text("Buy") returns the loaded value for "Buy", or logs a warning and returns
     * "Buy" when there is none.
     */
    public static String text(String en) {
        String str;
        if (!sDictionary.containsKey(en)) {
            Log.w("Localization", "not localized:" + en);
            str = en;
        } else {
            return sDictionary.get(en);
        }
        return str;
    }

}

/*
 * Loads a named JSON style sheet from the app's assets into mJson, which subclasses read their
 * styles from. Errors are logged and not thrown.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.app.Activity;

import com.v1.ralnevan.android.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A style sheet: the JSON asset "ralnevan/us/stylesheets/&lt;name&gt;.json", whose entries the screens
 * style their views with.
 */
public class BaseStyleSheet {
    private static final String TAG = "BaseStyleSheet";

    protected JSONObject mJson;

    protected void loadStyles(Activity activity, String sheetName) {
        // For example, the name "main" reads the asset "ralnevan/us/stylesheets/main.json".
        String path = "ralnevan/us/stylesheets/" + sheetName + ".json";
        try {
            InputStream in = activity.getAssets().open(path);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the asset in 4 KB chunks until read returns -1 at the end, so a sheet of
                // any size is read whole before parsing.
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8 only after the whole file is read, so a
                // multi-byte character split across two chunks is still decoded correctly.
                mJson = new JSONObject(bytes.toString("UTF-8"));
            } finally {
                // The finally block closes the stream even when the JSON fails to parse.
                in.close();
            }
        } catch (IOException e) {
            // On either failure mJson keeps its earlier value, which is null on a first load, so
            // callers must expect a sheet with no styles.
            MLog.e(TAG, "Style sheet missing: " + path, e);
        } catch (JSONException e) {
            MLog.e(TAG, "Style sheet unreadable: " + path, e);
        }
    }
}

/*
 * Loads the CommonElements sheet through loadStyles and hands out StyleElement wrappers for its
 * named entries, each built fresh on every call.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.app.Activity;

public class CommonElements extends BaseStyleSheet {
	
	private static String TAG = "CommonElements";
	private static String COMMON_SHEET_NAME = "CommonElements";
	
	public CommonElements(final Activity activity) {
		loadStyles(activity, COMMON_SHEET_NAME);
	}
    
    public StyleElement standardButton() {
    	return new StyleElement("standardButton", mJson.optJSONObject("standardButton"));
    }
    
    public StyleElement textBox() {
    	return new StyleElement("textBox", mJson.optJSONObject("textBox"));
    }
    
    public StyleElement textBoxError() {
    	// Reads the textBox entry; only the name textBoxError makes StyleElement.applyTo draw the
    	// error outline.
    	return new StyleElement("textBoxError", mJson.optJSONObject("textBox"));
    }
}

/*
 * Wraps one named style sheet loaded by loadStyles, handing out an OldStyleElement per style name
 * and reading loose numeric values.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.app.Activity;

public class OldStyleSheet extends BaseStyleSheet {
    
    public OldStyleSheet(final Activity activity, final String bundleName) {
        loadStyles(activity, bundleName);
    }
    
    public OldStyleElement get(String styleName) {
    	return new OldStyleElement(styleName, mJson.optJSONObject(styleName));
    }
    
    public float getFloat(String floatName) {
        // A missing or non-numeric key gives NaN.
        return (float) mJson.optDouble(floatName);
    }
}

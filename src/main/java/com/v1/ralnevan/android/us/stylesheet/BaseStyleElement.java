/*
 * Shared helpers that turn a style's JSON values into typefaces, text sizes, corner radii, outline
 * strokes and gradient colour arrays; subclasses keep the style name and JSON object and call
 * these while building drawables.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseStyleElement {
	protected String mStyleName;
	protected JSONObject mJson;
	
	protected static String TAG = "StyleElement";
	
	public BaseStyleElement(String name, JSONObject json) {
		mStyleName = name;
		mJson = json;
	}
	
	protected float getDynamicTextSize(float size) {
    	return Utils.getDynamicFontSize(size);
    }
    
    protected float getDynamicCornerSize(double cornerRadius) {
    	// NaN, which optDouble yields for a missing or non-numeric value, becomes 0; any other
    	// radius is just narrowed to float.
    	float cornerRad = Double.isNaN(cornerRadius) ? 0 : (float)cornerRadius;
        return cornerRad;
    }
    
    protected Typeface getTypeface(String typeFaceName) {
    	Typeface typeFace = null;
    	// Only the exact name defaultBoldFontFace is bold; any other name, including the empty
    	// string from optString, gives the default face.
    	if(typeFaceName.equals("defaultBoldFontFace"))
    		typeFace = Typeface.DEFAULT_BOLD;
    	else
    		typeFace = Typeface.DEFAULT;
    	
    	return typeFace;
    }
    
    protected void applyOuterLineStroke(GradientDrawable drawable, String outerLine) {
        // Expects "colour width": a line like "X 2.5" sets a 2-pixel stroke with the fraction
        // truncated, while null or a single token leaves the drawable without a stroke.
        if(outerLine != null && outerLine.indexOf(" ") != -1) {
            String[] parsedOuterLine = outerLine.split(" ");
            int width = (int) Float.parseFloat(parsedOuterLine[1]);
            int color = Utils.colorFromString(parsedOuterLine[0]);
            drawable.setStroke(width, color);
        }
    }
    
    protected int[] parseGradientColors(JSONArray gradient) throws JSONException {
    	int[] colors = new int[gradient.length()];

    	for(int i = 0; i < gradient.length(); i++) {
    	    String colorPositions[] = gradient.getString(i).split(" ");
    	    float position = Float.parseFloat(colorPositions[1]);
    	    
    	    // Positions are only checked, not applied: colours are spread in array order, and 0.5
    	    // becomes 500 and logs a warning. Each entry needs two space-separated tokens.
    	    int positionToCompare = (int)(position * 1000);
    	    
    	    if(positionToCompare != 0 && positionToCompare != 1000)
    	        MLog.w(TAG, "currently supported gradient position is only 0.0 and 1.0");
    
    	    colors[i] = Utils.colorFromString(colorPositions[0]);
    	}
    	
    	return colors;
    }
}

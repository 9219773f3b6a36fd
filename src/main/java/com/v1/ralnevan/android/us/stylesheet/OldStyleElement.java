/*
 * Applies styles from older JSON sheets to buttons, UIViews and text views. applyTo picks a method
 * by view type, and each method reads mJson. The button and UIView methods build top-to-bottom
 * GradientDrawables with the shared gradient, corner and outline helpers and set them as
 * backgrounds, while text views get only colour, size and typeface. JSON lookup failures are
 * caught in applyTo.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ngmoco.gamejs.ui.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldStyleElement extends BaseStyleElement {

    public OldStyleElement(String name, JSONObject json) {
		super(name, json);
	}
    
    public void applyTo(View view) {
        try {
            // Button is tested before TextView because a Button is also a TextView; any other view
            // type is left unchanged.
            if(view instanceof Button)
                applyButtonStyle((Button)view);
            else if (view instanceof UIView)
            	applyUIViewStyle((UIView)view);
            else if (view instanceof TextView)
            	applyTextViewStyle((TextView)view);
        } catch (JSONException e) {
            // Settings made before the failing lookup stay on the view, so a style can end up
            // partly applied.
            e.printStackTrace();
        }
    }
    
    public void applyUIViewStyle(UIView uiView) throws JSONException {
    	//TODO exception handling
		JSONObject normalGradient = mJson.getJSONObject("gradient");
		// Needs a gradient object holding a gradient array; a missing one throws JSONException,
		// which applyTo catches.
		JSONArray gradient = normalGradient.getJSONArray("gradient");
        int[] colors = parseGradientColors(gradient);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        if(normalGradient.has("corners")) {
            // A numeric corners value, or a numeric string such as "6", gives one radius for all
            // corners; a multi-value string like "6 0" yields NaN and goes to parseCornerRadii.
            double cornerRadius = normalGradient.optDouble("corners", Double.NaN);
            if(Double.isNaN(cornerRadius)) {
                gradientDrawable.setCornerRadii(parseCornerRadii(normalGradient.optString("corners")));
            } else {
                gradientDrawable.setCornerRadius(getDynamicCornerSize(cornerRadius));
            }
        }
        String outerLine = normalGradient.optString("outerLine");
        applyOuterLineStroke(gradientDrawable, outerLine);
        uiView.setBackgroundDrawable(gradientDrawable);
    }
    
    public void applyButtonStyle(Button button) throws JSONException {
    	
    	button.setTypeface(getTypeface(mJson.optString("textFont")));
        // optInt truncates and defaults to 0, so 14.5 gives 14 and a missing textSize gives 0
        // before scaling.
        button.setTextSize(getDynamicTextSize(mJson.optInt("textSize")));
        
        int textColor = Utils.colorFromString(mJson.optString("textColor"));
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);

        StateListDrawable stateList = new StateListDrawable();
        
        JSONObject normalGradient = mJson.optJSONObject("normalGradient");
        // A sheet without normalGradient falls back to the plain gradient object, the same key the
        // UIView method reads.
        if(normalGradient == null)
            normalGradient = mJson.getJSONObject("gradient");
        JSONArray gradient = normalGradient.getJSONArray("gradient");
        int[] colors = parseGradientColors(gradient);
        GradientDrawable gradientNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        if(normalGradient.has("corners")) {
            double cornerRadius = normalGradient.optDouble("corners", Double.NaN);
            if(Double.isNaN(cornerRadius)) {
                gradientNormal.setCornerRadii(parseCornerRadii(normalGradient.optString("corners")));
            } else {
                gradientNormal.setCornerRadius(getDynamicCornerSize(cornerRadius));
            }
        }
        String outerLine = normalGradient.optString("outerLine");
        applyOuterLineStroke(gradientNormal, outerLine);
        stateList.addState(new int[] { -android.R.attr.state_pressed }, gradientNormal);
        
        JSONObject highlightedGradient = mJson.optJSONObject("highlightedGradient");
        // Without highlightedGradient, only the unpressed state is registered.
        if(highlightedGradient != null) {
            gradient = highlightedGradient.getJSONArray("gradient");
            colors = parseGradientColors(gradient);
            GradientDrawable gradientPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            if(highlightedGradient.has("corners")) {
                double cornerRadius = highlightedGradient.optDouble("corners");
                if(Double.isNaN(cornerRadius)) {
                    gradientPressed.setCornerRadii(parseCornerRadii(highlightedGradient.optString("corners")));
                } else {
                    gradientPressed.setCornerRadius(getDynamicCornerSize(cornerRadius));
                }
            }
            outerLine = highlightedGradient.optString("outerLine");
            applyOuterLineStroke(gradientPressed, outerLine);
            stateList.addState(new int[] { android.R.attr.state_pressed }, gradientPressed);
        }
        button.setBackgroundDrawable(stateList);
    }
    
    private float[] parseCornerRadii(String spec) {
        // GradientDrawable takes eight values, an x and y radius for each corner starting top-left
        // and going clockwise; each pair gets the same value.
        float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
        String[] radii = spec.split(" ");
        for(int i = 0; i < 4; i++) {
            int idx = i * 2;
            // Tokens repeat cyclically: "4 0" gives 4, 0, 4, 0 for the four corners, "4" rounds
            // all four, and tokens past the fourth are ignored.
            float parseFloat = Float.parseFloat(radii[i % radii.length]);
            cornerRadii[idx + 1] = parseFloat;
            cornerRadii[idx] = parseFloat;
        }
        return cornerRadii;
    }
	
    public void applyTextViewStyle(TextView textView) throws JSONException {
    	
    		String textColor = mJson.optString("textColor");
            String textSize = mJson.optString("textSize");
            String textFont = mJson.optString("textFont");
            
            try {
                textView.setTextColor(Utils.colorFromString(textColor));

                // optString returns an empty string for a missing key, so only a present size is
                // parsed; a non-numeric one throws NumberFormatException and also skips the
                // typeface.
                if(textSize != null && !textSize.equals(""))
                    textView.setTextSize(getDynamicTextSize(Float.parseFloat(textSize)));

                // textFont is never null from optString, so the typeface is always set, falling
                // back to the default face.
                if(textFont != null)
                    textView.setTypeface(getTypeface(textFont));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
    	
    }
}

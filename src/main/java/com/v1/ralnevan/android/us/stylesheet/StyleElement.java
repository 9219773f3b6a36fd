/*
 * Applies common-sheet styles to buttons and edit texts. applyTo chooses a method by view type,
 * and for edit texts by style name. The button method reads only text settings and the corner
 * radius from mJson, while gradients, strokes and all edit-text settings are fixed in code.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.v1.ngmoco.gamejs.ui.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleElement extends BaseStyleElement {

    public StyleElement(String name, JSONObject json) {
		super(name, json);
	}
    
    public void applyTo(View view) {
        try {
            // Only Button and EditText views are styled; anything else is left as is.
            if(view instanceof Button)
                applyButtonStyle((Button)view);
            else if(view instanceof EditText) {
            	// The error look is chosen by name alone, since CommonElements builds textBoxError
            	// from the textBox entry.
            	if(mStyleName.equals("textBoxError"))
            		applyEditTextError((EditText)view);
                else 
                	applyEditTextStyle((EditText)view); 	
            }	
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void applyButtonStyle(Button button) throws JSONException {
        // Needs a style object; without it JSONException is thrown before anything is set, and
        // applyTo catches it.
        JSONObject style = mJson.getJSONObject("style");
    	
    	button.setTypeface(getTypeface(style.optString("textFont")));
        button.setTextSize(getDynamicTextSize(style.optInt("textSize")));
        
        JSONObject gradientJson = style.optJSONObject("gradient");
        
        int textColor = Utils.colorFromString(style.optString("textColor"));
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        
        //TODO: read color from strings, radius from JSON
        GradientDrawable gradientNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff5ab0e2, 0xff2b76bc});
        // corners is read as an int, so 6.5 becomes 6, and a missing gradient object or key gives
        // 0.
        float cornerRadius = getDynamicCornerSize(gradientJson != null ? gradientJson.optInt("corners") : 0);
        
        gradientNormal.setCornerRadius(cornerRadius);
        // Both states use a 2-pixel outline with different fixed colours.
        gradientNormal.setStroke(2, 0x4484c3e9);
        
        GradientDrawable gradientPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff3682c3, 0xff1c61a8});
        gradientPressed.setCornerRadius(cornerRadius);
        gradientPressed.setStroke(2, 0x2b003366);
        
        StateListDrawable stateList = new StateListDrawable();
        // A press selects gradientPressed and any other state selects gradientNormal; the two
        // states do not overlap, so their order does not decide the choice.
        stateList.addState(new int[] { android.R.attr.state_pressed }, gradientPressed);
        stateList.addState(new int[] { -android.R.attr.state_pressed }, gradientNormal);
        
        button.setBackgroundDrawable(stateList);
    }
    
    public void applyEditTextStyle(EditText editText) throws JSONException {
    	// Radius, colours and text size here are fixed and do not depend on mJson.
    	float cornerRadius = 8.0f;
        
        //TODO: read color from strings, radius from JSON
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.LTGRAY});
        gradient.setCornerRadius(cornerRadius);
        gradient.setStroke(2, 0xff666666);
        
        editText.setBackgroundDrawable(gradient);
        editText.setTextSize(getDynamicTextSize(12));
        editText.setHintTextColor(Color.LTGRAY);
    }
    
    public void applyEditTextError(EditText editText) throws JSONException {
    	float cornerRadius = 8.0f;
        
        //TODO: read color from strings, radius from JSON
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.LTGRAY});
        gradient.setCornerRadius(cornerRadius);
        // Same background as applyEditTextStyle except for the red outline.
        gradient.setStroke(2, Color.RED);
        
        editText.setBackgroundDrawable(gradient);
        editText.setTextSize(getDynamicTextSize(12));
        editText.setHintTextColor(Color.LTGRAY);
    }
}

/*
 * Lets the page toggle the game view's enter button by assigning
 * window.sphybrid.enterButton.enabled; the setter navigates to a sphybrid URL and execute applies
 * the value.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.Map;

public class SetEnterButtonEnabledCommand implements Command {

	@Override
	public String getName() {
		return "/set_enter_button_enabled";
	}

	@Override
	public String getJSInterface() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("window.sphybrid.enterButton = document.createElement('div');");
		// __defineSetter__ turns a plain assignment into navigation, and the value is stringified
		// into the fragment.
		sb.append("window.sphybrid.enterButton.__defineSetter__(\"enabled\", function(value){");
		sb.append("  location.href=\"sphybrid://"+ this.getName() +"#enabled=\" + value;");
		sb.append(" });");
		
		return sb.toString();
	}

	@Override
	public void execute(WebGameFrameworkActivity activity,
			Map<String, String> params) {

		boolean enabled;
		
		String strValue = params.get("enabled");
		
		// Only the exact text true enables the button; false, 1 or TRUE all disable it.
		if(strValue.equals("true")){
			enabled = true;
		}else{
			enabled = false;
		}
		
		activity.getGameViewController().setEnterButtonEnabled(enabled);
		
	}

}

/*
 * Lets the page place the balance button. showBalanceButton takes a four-element array [left, top,
 * width, height] and encodes it in a sphybrid URL fragment; execute parses the numbers into a
 * WGFViewRect for the game view controller.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;

import java.util.Map;

public class ShowBalanceButtonCommand implements Command {

	@Override
	public String getName() {
		return "/show_balance_button";
	}

	@Override
	public String getJSInterface() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("window.sphybrid.showBalanceButton = function(rect){");
			// A non-array, or an array of any other length, only logs to the console and sends
			// nothing.
			sb.append(" if(rect instanceof Array && rect.length == 4){");
			sb.append("   location.href=\"sphybrid://"+ this.getName() +"#left=\" + rect[0] + \"&top=\" + rect[1] + \"&width=\" + rect[2] + \"&height=\" + rect[3];");
			sb.append(" }else{");
			sb.append("  console.log(\"error, invalid rect parameter\");");
			sb.append("  }");
		sb.append("};");
		
		return sb.toString();
	}

	@Override
	public void execute(WebGameFrameworkActivity activity,
			Map<String, String> params) {

		Log.d("ShowBalanceButton", "input" + params.toString());

		int left, top, width, height;
		// Integer.parseInt throws NumberFormatException on a missing, fractional or non-numeric
		// value; for example, a left of 10.5 sent from the page arrives as "10.5" and throws.
		left = Integer.parseInt(params.get("left"));
		top = Integer.parseInt(params.get("top"));
		width = Integer.parseInt(params.get("width"));
		height = Integer.parseInt(params.get("height"));		
		
		activity.getGameViewController().showBalanceButton(new WGFViewRect(left, top, width, height));
	}

}

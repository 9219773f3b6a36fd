/*
 * Builds a vertical list of tappable news titles inside a ScrollView, which the constructor
 * creates and exposes as a public field. createView fills it from a count plus parallel title and
 * URL arrays. Each entry becomes a text row that hands its URL to the controller's newsLoadURL,
 * followed by a one-pixel separator. Sizes scale design units by the controller's WS and HS
 * factors. removeLayout empties the scroll view so it can be filled again.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;

public class GameScrollView extends WGFAbsoluteLayout {
	
	private static String TAG = "GameScrollView";
	
	private LinearLayout layout;	
	public ScrollView scrollView;

	private GameViewController dashboardVC;

	public GameScrollView(Context context, GameViewController vc) {
		super(context);
		dashboardVC = vc;
		scrollView = new ScrollView(context);
	}
	
	/**
	 * newsNum must not exceed either array's length, or indexing throws; zero yields an empty
	 * list. Call removeLayout first when refilling, since a ScrollView accepts only one direct
	 * child and a second addView throws IllegalStateException.
	 */
	protected void createView(Context context, int newsNum, String[] newsTitle, final String[] newsUrl){
		layout = new LinearLayout(context);
		// The container measures 405 by 368 design units; for example, WS 1.5 gives (int) 607.5 =
		// 607 pixels wide.
		int scrollViewW = (int) (405 * dashboardVC.WS);
		int scrollViewH = (int) (368 * dashboardVC.HS);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollViewW, scrollViewH);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(0xFFFFFF);
		layout.setOrientation(LinearLayout.VERTICAL);

		int paddingX = (int)(10 * dashboardVC.WS);
		int paddingY = (int)(10 * dashboardVC.HS);

		int paddingW = (int)(30 * dashboardVC.WS);
		int paddingH = (int)(0 * dashboardVC.HS);

		// Font size scales by the width factor only.
		int fontSize = (int)(12 * dashboardVC.WS);

		for (int i = 0; i < newsNum; i++) {

			TextView textview = new TextView(context);			
			textview.setWidth(20);
			textview.setHeight(20);
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(fontSize);
			textview.setPadding(paddingX, paddingY, paddingW, paddingH);
			textview.setText(newsTitle[i]);
			textview.setGravity(Gravity.LEFT);
			textview.setBackgroundResource(R.drawable.bar_bg);
			textview.setClickable(true);
			// Copied into a final local on each pass so every listener keeps its own entry's URL.
			final String url = newsUrl[i];
			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i(TAG, url);
					dashboardVC.newsLoadURL(url);
				}
			});			
			setLLParams(textview);
			layout.addView(textview);

			
			TextView sptextview = new TextView(context);
			sptextview.setHeight(1);
			sptextview.setTextColor(0xFFFFFF);
			sptextview.setBackgroundColor(0xFFFFFF);
			setLLParams(sptextview);
			layout.addView(sptextview);
		}

		scrollView.addView(layout);
		// With false, the list keeps its own height instead of being stretched to fill the scroll
		// view.
		scrollView.setFillViewport(false);
		
}
	
	private static void setLLParams(View view) {
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public GameViewController dashboardVC() {
		return dashboardVC;
	}

	/**
	 * Detaches the list container so a later createView can add a fresh one.
	 */
	public void removeLayout() {
		scrollView.removeAllViews();
		layout = null;
		System.gc();
	}

}

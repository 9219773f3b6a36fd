package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnevan.ww.a804.RAGNABREAK_Android.AppConfig;

/**
 * The game menu as a screen of its own: the pages of the in-view menu's buttons; choosing one ends
 * with RESULT_OK and its "URL", back cancels.
 */
public class menuActivity extends Activity {

	/** The custom button URLs of the in-view menu (GameMenuView), in its order. */
	private static final int[] MENU_BUTTONS = { 2, 5, 4, 7, 15, 6, 20, 9, 12 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] urls = new String[MENU_BUTTONS.length];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = AppConfig.getCustomButtonURL(MENU_BUTTONS[i]);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, urls));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("URL", urls[position]));
				finish();
			}
		});
		setContentView(list);
	}
}

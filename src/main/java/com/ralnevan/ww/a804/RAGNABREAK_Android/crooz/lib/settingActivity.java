package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sound settings: the BGM and SE volumes (0-100) from the "BGM_VOL" and "SE_VOL" extras on two
 * sliders; OK ends with RESULT_OK and the chosen volumes under the same names, back cancels.
 */
public class settingActivity extends Activity {

	private SeekBar bgmBar;
	private SeekBar seBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		bgmBar = addVolume(layout, "BGM", getIntent().getIntExtra("BGM_VOL", 100));
		seBar = addVolume(layout, "SE", getIntent().getIntExtra("SE_VOL", 100));
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("BGM_VOL", bgmBar.getProgress())
						.putExtra("SE_VOL", seBar.getProgress()));
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	private SeekBar addVolume(LinearLayout layout, String label, int volume) {
		TextView text = new TextView(this);
		text.setText(label);
		layout.addView(text);
		SeekBar bar = new SeekBar(this);
		bar.setMax(100);
		bar.setProgress(volume);
		layout.addView(bar);
		return bar;
	}
}

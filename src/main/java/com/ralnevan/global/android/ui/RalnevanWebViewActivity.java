/*
 * Shows a web view shard either inside the caller's own activity or inside this activity.
 * launchWebViewWithStyles checks whether the caller has a registered ActivityLifeCycleEmitter: if
 * it does, the shard is built there, started on the UI thread and subscribed to that emitter's
 * lifecycle events; if not, the arguments go into intent extras and this activity is started,
 * rebuilding the shard in onCreate and getting lifecycle calls through ShardHostActivity. Both
 * paths publish the shard to WebViewShardHolder, so its static calls reach the newest shard.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.ui.RalnevanWebViewActivityShard.Page;
import com.ralnevan.global.android.ui.RalnevanWebViewActivityShard.PresentationStyle;
import com.ralnevan.global.android.ui.RalnevanWebViewActivityShard.ShardListener;

import java.util.HashMap;

public class RalnevanWebViewActivity extends ShardHostActivity {
	private RalnevanWebViewActivityShard shard;
	
	public static void launchWebView(Activity activity, String defaultKey, HashMap<String, Page> pageList, PresentationStyle style, String responseId) {
		// One style is used for both orientations, and touching outside the view does not dismiss
		// it.
		launchWebViewWithStyles(activity, defaultKey, pageList, style, style, responseId, false);
	}

	public static void launchWebViewWithStyles(Activity activity, String defaultKey, HashMap<String, Page> pageList, PresentationStyle landscapeStyle, PresentationStyle portraitStyle, String responseId, boolean touchOutsideToDismiss) {
		ActivityLifeCycleEmitter emitter = ActivityLifeCycleEmitter.getEmitterForHostActivity(activity);
		if(emitter != null) {
			Logger.debug("RalnevanWebViewActivity", "Creating Ralnevan WebView in host activity.");
			// The embedded shard gets no ShardListener and no transparent background, because the
			// host activity's own window stays in place.
			RalnevanWebViewActivityShard shard = new RalnevanWebViewActivityShard(activity, defaultKey, pageList, landscapeStyle, portraitStyle, false, responseId, touchOutsideToDismiss, null);
			WebViewShardHolder.setShard(shard);
			shard.startOnUiThread();
			// The shard gets the host activity's lifecycle events only from here on, so it misses
			// any event the host sent before this call.
			emitter.addListener(shard);
		} else {
			Logger.debug("RalnevanWebViewActivity", "Creating Ralnevan WebView in our own activity.");		
			// Start the activity
			Intent i = new Intent(activity, RalnevanWebViewActivity.class);
			// The map goes through the Serializable overload of putExtra and is read back with
			// getSerializableExtra in onCreate.
			i.putExtra("page_list", pageList);
			i.putExtra("default_key", defaultKey);
			i.putExtra("response_id", responseId);
			// Styles travel as enum constant names and are parsed back by getPresentationStyle;
			// both styles must be non-null here, because name() is called on them.
			i.putExtra("presentation_style_portrait", portraitStyle.name());
			i.putExtra("presentation_style_landscape", landscapeStyle.name());
			i.putExtra("canceled_on_touch_outside", touchOutsideToDismiss);
			activity.startActivity(i);
		}
	}
	
	@Override
	public void onResume() {
		Logger.info("RalnevanWebViewActivity", "RalnevanWebViewActivity onResume()");
		// Publishing the shard again on resume makes the holder point back at this activity's
		// shard after another shard took its place while this one was in the background.
		WebViewShardHolder.setShard(this.shard);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		Logger.info("RalnevanWebViewActivity", "RalnevanWebViewActivity onBackPressed()");
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		Logger.info("RalnevanWebViewActivity", "RalnevanWebViewActivity onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.info("RalnevanWebViewActivity", "RalnevanWebViewActivity onStop()");
		super.onStop();
	}
	
	@Override
	public void onStart() {
		Logger.info("RalnevanWebViewActivity", "RalnevanWebViewActivity onStart()");
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug("RalnevanWebViewActivity", "RalnevanWebViewActivity onSaveInstanceState()");
		
		super.onSaveInstanceState(outState);
		// Keeps the saved instance state from being empty.
		if(outState.isEmpty()) {
			outState.putBoolean("PleaseMagicallyFixAllBuggedAndroids", true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info("RalnevanWebViewActivity", "RalnevanWebViewActivity onCreate()");

		Intent intent = this.getIntent(); 
		String defaultKey = intent.getStringExtra("default_key");
		@SuppressWarnings("unchecked")
		HashMap<String, Page> pageList = (HashMap)intent.getSerializableExtra("page_list");
		PresentationStyle landscapeStyle = getPresentationStyle(intent, "presentation_style_landscape");
		PresentationStyle portraitStyle = getPresentationStyle(intent, "presentation_style_portrait");
		// launchWebViewWithStyles never sets this extra, so on that path the background is not
		// transparent.
		boolean transparentBackground = intent.getBooleanExtra("transparent_background", false);
		String responseId = intent.getStringExtra("response_id");
		// Defaults to true when the extra is missing, although the launcher always sets it.
		boolean touchOutsideToDismiss = intent.getBooleanExtra("canceled_on_touch_outside", true);
			
		final Activity activity = this;
		shard = new RalnevanWebViewActivityShard(this, defaultKey, pageList, landscapeStyle, portraitStyle, transparentBackground, responseId, touchOutsideToDismiss, new ShardListener() {
			@Override
			public void onOpen() {
				Logger.debug("RalnevanWebViewActivity", "IRalnevanWebViewShardCallback onCreate()");

				// Passing zero for both animations makes the activity appear without a transition.
				RalnevanWebViewActivity.this.overridePendingTransition(0, 0);
				
				// The content is an empty transparent View used to catch layout changes, for
				// example after a rotation, and pass the new orientation to the shard.
				View view = new View(activity) {
					@Override
					protected void onLayout(boolean changed, int l, int t, int r, int b) {
						super.onLayout(changed, l, t, r, b);
						
						// shard is null once onClose has run, so a layout pass after closing does
						// nothing.
						if(changed && shard != null) {
							shard.fixLayout(getResources().getConfiguration().orientation);
						}
					}
				};
				view.setBackgroundColor(Color.TRANSPARENT);					
				RalnevanWebViewActivity.this.setContentView(view);
			}

			@Override
			public void onClose() {
				// The isFinishing check makes a second close do nothing instead of finishing the
				// activity twice.
				if(!activity.isFinishing()){
					Logger.debug("RalnevanWebViewActivity", "IRalnevanWebViewShardCallback onFinish()");
	
		            RalnevanWebViewActivity.this.finish();
					RalnevanWebViewActivity.this.overridePendingTransition(0, 0);
	
					// Clearing the field stops the layout view from calling fixLayout; after this,
					// onResume would publish null to the holder.
					shard = null;				
				}
			}
		});
		// The shard becomes the single ShardHostActivity listener, so every lifecycle call
		// forwarded by the base class reaches it.
		super.setListener(shard);
		
		WebViewShardHolder.setShard(shard);
		// The listener has to be set before super.onCreate forwards the call to it.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns null when the extra is missing or is not a constant name; for example "FOO" is
	 * logged as invalid and yields null.
	 */
	private static PresentationStyle getPresentationStyle(Intent intent, String styleName) {
		String styleString = intent.getStringExtra(styleName);

		PresentationStyle style = null;
		if(styleString != null) {
			try {
				style = PresentationStyle.valueOf(styleString);
			} catch(IllegalArgumentException e) {
				Logger.error("RalnevanWebViewActivity", styleName + ": Invalid presentation style requested: " + styleString);
			}
		}
		
		return style;
	}
}

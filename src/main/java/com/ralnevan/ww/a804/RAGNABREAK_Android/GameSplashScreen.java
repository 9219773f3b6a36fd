/*
 * Shows a splash layout over the activity's content and fades it in. Its background comes from a
 * bundled asset image, and it has a progress area that can be shown or hidden. The constructor
 * inflates and displays it at once. View ids are resolved by name at run time, so the layout must
 * contain views named gamesplashbg and BootProgressArea.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class GameSplashScreen {
	
	private Activity activity;
	private View baseView;
	
	public GameSplashScreen(Activity act, int resId) {
		activity = act;
		loadView(resId);
	}
	
	public void loadView(int layoutResId) {
		baseView = activity.getLayoutInflater().inflate(layoutResId, null);
		loadImage();
		// addContentView layers the splash over existing content instead of replacing it.
		activity.addContentView(baseView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Fades alpha from 0 to 1 over 500 ms.
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		baseView.startAnimation(animation);
	}
	
	private void loadImage() {
		try {
			// Only IOException is caught, so a missing gamesplashbg view is not handled here.
			int resId = activity
					.getResources()
					.getIdentifier("gamesplashbg", "id",activity.getPackageName());
			View view = baseView.findViewById(resId);
			InputStream istr = activity.getResources().getAssets().open("sphybrid/game_splash.png");
			try {
				Bitmap bm = BitmapFactory.decodeStream(istr);
				BitmapDrawable drawable = new BitmapDrawable(bm);
				view.setBackgroundDrawable(drawable);
			} finally {
				istr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressView() {
		int resId = activity.getResources()
				.getIdentifier("BootProgressArea", "id",
						activity.getPackageName());
		baseView.findViewById(resId).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressView() {
		int resId = activity.getResources()
		.getIdentifier("BootProgressArea", "id",
						activity.getPackageName());
		// INVISIBLE hides the area but keeps its space in the layout.
		baseView.findViewById(resId).setVisibility(View.INVISIBLE);
	}
}

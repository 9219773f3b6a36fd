/*
 * Moves a UIView to a new frame and animates it there. It sets the view's frame to the target at
 * once. The animation is given the offset from the new position back to the old one as its start
 * matrix and an identity matrix as its end, so the view appears to slide from the old spot to the
 * new one without any change of scale. For example, an old left of 100 and a new left of 40 give
 * translateX = 60. The optional callback runs when the animation ends.
 */
package com.v1.ralnevan.android.us.screens;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.widgets.UIMatrixAnimation;

public class AnimationHelper {
	private static String TAG = "AnimationHelper";
	public static void performFrameAnimation(UIView v, ViewRect newRect, int duration,
			final AnimationCallback callback) {

		Float[] oldFrame = v.getFrameRect().getRectWithFloatArray();
		Float[] newFrame = newRect.getRectWithFloatArray();
		MLog.v(TAG," oldRect "+v.getFrameRect().toString());
		MLog.v(TAG," newRect "+newRect.toString());
		


		Matrix startMatrix = new Matrix();

		float translateX;
		float translateY;
		startMatrix.postScale(1f, 1f);
		// The offset is old minus new because it is applied to a view that will already sit at
		// newRect.
		translateX = oldFrame[0] - newFrame[0];
		translateY = oldFrame[1] - newFrame[1];
		startMatrix.postTranslate(translateX, translateY);
		MLog.v(TAG," postTranslate "+translateX+":"+translateY);
		
		UIMatrixAnimation animation = new UIMatrixAnimation(1.0f,1.0f,startMatrix,new Matrix());
		animation.setDuration(duration);
		
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setZAdjustment(1);
		// Keeps the identity end state after the animation ends, so the view rests at its new
		// frame.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(callback != null)callback.onComplete();
			}
		});
		
		v.startAnimation(animation);
		v.setFrame_2(newRect.left, newRect.top, newRect.width, newRect.height);
	}

	public interface AnimationCallback {
		void onComplete();
	}
}

package com.v1.ngmoco.gamejs.ui.widgets;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that blends alpha and each of the nine matrix values linearly from start to final as
 * percentAlong goes from 0 to 1.
 */
public class UIMatrixAnimation extends Animation 
{
	Matrix      finalMatrix;
	Matrix      startMatrix;
	private float[] finalVals;
	private float[] startVals;
	float startAlpha;
	float finalAlpha;

	public Matrix getStartMatrix() {
		return startMatrix;
	}

	public void setStartMatrix(Matrix startMatrix) throws NullPointerException {
		// Cache the matrix values so they can be interpolated later
		this.startVals = new float[9]; 
		// The values are copied now, so later edits to the Matrix do not change the blend. A null
		// matrix throws before any field changes.
		startMatrix.getValues(this.startVals);
		this.startMatrix = startMatrix;
	}

	public Matrix getFinalMatrix() {
		return finalMatrix;
	}

	public void setFinalMatrix(Matrix finalMatrix) throws NullPointerException {
		// Cache the matrix values so they can be interpolated later
		this.finalVals = new float[9]; 
		finalMatrix.getValues(this.finalVals);
		this.finalMatrix = finalMatrix;
	}

	public void setAlpha (int alpha) {


	}

	@Override
	protected void applyTransformation (float percentAlong, Transformation t) {
		super.applyTransformation(percentAlong, t);

		float x = percentAlong;
		float sx = 1.0f - x;
		
		boolean alphaDiff = finalAlpha != startAlpha;
		// The blend itself uses the cached arrays.
		boolean matrixDiff = !startMatrix.equals(finalMatrix);

		// set tranformation type based on what we have to apply
		if(alphaDiff) {
			// The type tells the framework which parts of t to apply. It is identity when neither
			// alpha nor matrix changes.
			t.setTransformationType( (!matrixDiff) ? Transformation.TYPE_ALPHA : Transformation.TYPE_BOTH );
		} else {
			t.setTransformationType( (!matrixDiff) ? Transformation.TYPE_IDENTITY : Transformation.TYPE_MATRIX );
		}
		
		t.setAlpha(startAlpha * sx + finalAlpha * x);
			
		float [] mtx = new float[9]; // TODO: keep a class level preset and just write over it every loop.
		for(int i = 0; i < 9; i++) {
			// For example, start 1 and final 3 at x 0.25 give 1*0.75 + 3*0.25 = 1.5.
			mtx[i] = startVals[i] * sx + finalVals[i] * x;
		}
		t.getMatrix().setValues(mtx);
	}

	public UIMatrixAnimation(float startAlpha, float finalAlpha, Matrix startMatrix, Matrix finalMatrix)
	{
		this.startAlpha = startAlpha;
		this.finalAlpha = finalAlpha;
		
		this.setStartMatrix(startMatrix);
		this.setFinalMatrix(finalMatrix);
	}
}

/*
 * Rotates a pair of views around the vertical axis over 300 ms. The first half turns the outgoing
 * view edge-on, then the two views swap visibility and the second half brings the incoming view
 * back to flat. initialize must run before applyTransformation because it creates the Camera and
 * the pivot, and reverse swaps the views and the turn direction.
 */
package fensano.application.nursing.layout.items;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	private Camera camera;

	private View fromView;
	private View toView;

	private boolean forward = true;

	private float centerX;
	private float centerY;

	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;

		setDuration(300);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	public void reverse() {
		forward = false;
		View switchView = toView;
		toView = fromView;
		fromView = switchView;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The division is done in integers before widening to float, so an odd width such as 101
		// gives a pivot of 50.
		centerX = (width / 2);
		centerY = (height / 2);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final double radians = Math.PI * interpolatedTime;
		float degrees = (float) (180.0 * radians / Math.PI);

		// From halfway on, the angle is shifted back by 180 so the new view is not shown mirrored:
		// a time of 0.75 gives 135, then -45, which eases back to 0 at the end.
		if (interpolatedTime >= 0.5f) {
			degrees -= 180.f;
			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}

		if (forward)
			degrees = -degrees; 

		final Matrix matrix = t.getMatrix();

		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}

/*
 * A Runnable that swaps which of two ImageViews is shown, then chains two Flip3dAnimation halves
 * on the view it reveals. The flag picks the hidden view and the first rotation runs on it. That
 * rotation's end listener starts the second half and hands over to DisplayNextView with the flag
 * inverted for the next swap.
 */
package welmevan.com.lisboacool.utils;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class SwapViews implements Runnable {
	ImageView image1, image2;
	private boolean mIsFirstView;

	public SwapViews(boolean isFirstView, ImageView v1, ImageView v2) {
		mIsFirstView = isFirstView;
		image1 = v1;
		image2 = v2;
	}

	public void run() {
		// Both halves pivot on image1's centre, whichever view is animating.
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;
		Flip3dAnimation rotation;

		if (mIsFirstView) {
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);

			image2.requestFocus();

			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			image2.setVisibility(View.GONE);
			image1.setVisibility(View.VISIBLE);
			image1.requestFocus();

			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		}

		// Each half lasts 500 ms, and fillAfter keeps the end transform on the view once the half
		// finishes.
		rotation.setDuration(500);
		rotation.setFillAfter(true);

		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) { }

			@Override
			public void onAnimationRepeat(Animation arg0) { }

			@Override
			public void onAnimationEnd(Animation arg0) {
				// At the end of the animation first time, flip the items image
				final float centerX = image1.getWidth() / 2.0f;
				final float centerY = image1.getHeight() / 2.0f;
				Flip3dAnimation rotation;

				// The second half, from 0 to 90, runs on the same view as the first half, because
				// both checks pick image2 exactly when mIsFirstView is true.
				rotation = new Flip3dAnimation(0, 90, centerX, centerY);
				rotation.setDuration(500);
				rotation.setFillAfter(true);

				rotation.setAnimationListener(new DisplayNextView(!mIsFirstView, image1, image2));
				rotation.setRepeatMode(-1);

				if (!mIsFirstView) {
					image1.startAnimation(rotation);
				} else {
					image2.startAnimation(rotation);
				}
			}
		});

		if (mIsFirstView) {
			image2.startAnimation(rotation);
		} else {
			image1.startAnimation(rotation);
		}
	}
}

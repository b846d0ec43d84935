/*
 * Runnable that, when run, puts a fixed drawable on the given image view, starts a 200 ms fade-in
 * animation on it and makes the view visible.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvivel.android.R;

class FadeInImageRunnable implements Runnable {

	final TourAnimationScheduler host;
	final ImageView imageView;

	FadeInImageRunnable(TourAnimationScheduler host, ImageView imageView) {
		this.host = host;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		imageView.setImageResource(R.drawable.tour_time_28);

		YoYo.AnimationComposer builder = YoYo.with(Techniques.FadeIn);
		// The duration is in milliseconds, and playOn starts the fade on this view.
		builder.duration(200L);
		builder.playOn(imageView);

		imageView.setVisibility(View.VISIBLE);
	}
}

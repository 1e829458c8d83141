package com.zalnovio.app.views.Particles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * A small particle emitter: a burst of copies of a drawable that fly out from a point over the activity's content,
 * fading out until their time to live ends (the API of the Leonids library, which no registry serves).
 */
public class ParticleSystem {

	private final Activity mActivity;
	private final int mMaxParticles;
	private final int mDrawableRes;
	private final long mTimeToLive;
	private final Random mRandom = new Random();
	private float mSpeedMin;
	private float mSpeedMax;
	private int mMinAngle;
	private int mMaxAngle;

	public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
		mActivity = activity;
		mMaxParticles = maxParticles;
		mDrawableRes = drawableRes;
		mTimeToLive = timeToLive;
	}

	/** Speeds in pixels per millisecond, angles in degrees (0 to the right, clockwise) */
	public void setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
		mSpeedMin = speedMin;
		mSpeedMax = speedMax;
		mMinAngle = minAngle;
		mMaxAngle = maxAngle;
	}

	/** Emits particlesPerSecond particles for emittingTime ms (at most the system's maximum) from the screen point x, y */
	public void emit(int x, int y, int particlesPerSecond, int emittingTime) {
		final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		int[] origin = new int[2];
		content.getLocationOnScreen(origin);
		int count = Math.max(1, Math.min(mMaxParticles, particlesPerSecond * emittingTime / 1000));
		for (int i = 0; i < count; i++) {
			final ImageView particle = new ImageView(mActivity);
			particle.setImageResource(mDrawableRes);
			content.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			particle.setX(x - origin[0]);
			particle.setY(y - origin[1]);
			double angle = Math.toRadians(mMinAngle + mRandom.nextInt(Math.max(1, mMaxAngle - mMinAngle + 1)));
			float distance = (mSpeedMin + mRandom.nextFloat() * (mSpeedMax - mSpeedMin)) * mTimeToLive;
			particle.animate().translationXBy((float) (Math.cos(angle) * distance))
					.translationYBy((float) (Math.sin(angle) * distance)).alpha(0).setDuration(mTimeToLive)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							content.removeView(particle);
						}
					});
		}
	}
}

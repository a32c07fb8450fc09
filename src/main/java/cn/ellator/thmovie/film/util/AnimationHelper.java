/*
 * Builds ready-made view animations: two 300 ms alpha fades and two 500 ms sets that pair a fade
 * with a vertical slide of one full view height. Each call returns a new object, so callers can
 * start them independently.
 */
package cn.ellator.thmovie.film.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

	/**
	 * Used only by the two slide sets; the plain fades set 300 ms directly.
	 */
	private static final long DURATION_MS = 500;

	public static AlphaAnimation fadeOut() {
		AlphaAnimation fade = new AlphaAnimation(1.0F, 0.1F);
		fade.setDuration(300);
		return fade;
	}

	public static AlphaAnimation fadeIn() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
		alphaAnimation.setDuration(300);
		return alphaAnimation;
	}

	public static AnimationSet fadeInSlideDown() {
		AnimationSet animation = new AnimationSet(true);
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		animation.addAnimation(anim);
		// Y runs from -1.0 to 0 of the view's own height, so the view drops from one height above
		// into its laid-out place.
		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.addAnimation(anim);
		animation.setDuration(DURATION_MS);
		// Keeps the end state after the animation, so the view stays visible instead of snapping
		// back.
		animation.setFillAfter(true);
		return animation;
	}

	public static AnimationSet fadeOutSlideUp() {
		AnimationSet animation = new AnimationSet(true);
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		animation.addAnimation(anim);
		// Y runs from 0 to -1.0 of its own height, so the view ends one full height above where it
		// started.
		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		animation.addAnimation(anim);
		animation.setDuration(DURATION_MS);
		// The faded, raised end state is held, so the view stays hidden until another animation or
		// a clearAnimation call.
		animation.setFillAfter(true);
		return animation;
	}

}

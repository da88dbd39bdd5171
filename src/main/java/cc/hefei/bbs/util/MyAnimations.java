package cc.hefei.bbs.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * "Composer" menu animations: the buttons of the wrapper fly out of the toggle button in the
 * bottom left corner to their places, and back into it. Each button is placed in the wrapper by
 * its left and bottom margins, the toggle button sits TOGGLE_MARGIN_DP from that corner.
 */
public class MyAnimations {
	/**
	 * Distance of the toggle button from the bottom left corner, in dp; initOffset turns it into
	 * pixels.
	 */
	private static final int TOGGLE_MARGIN_DP = 8;

	private static int xOffset;
	private static int yOffset;

	/**
	 * Turns the toggle button's offset from the corner into pixels; call before the other two.
	 */
	public static void initOffset(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 8 dp at density 1.33 is 10.64,
		// stored as 11.
		xOffset = (int) (TOGGLE_MARGIN_DP * density + 0.5f);
		yOffset = (int) (TOGGLE_MARGIN_DP * density + 0.5f);
	}

	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View button = viewgroup.getChildAt(i);
			// Every child must have MarginLayoutParams, or this cast throws ClassCastException.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button
					.getLayoutParams();
			// The button starts over the toggle: leftMargin 100, bottomMargin 60 and offsets 12
			// start it at (-88, +48), left and down of its place.
			Animation animation = buttonAnimation(xOffset - mlp.leftMargin, 0,
					mlp.bottomMargin - yOffset, 0, 0f, 1f, durationMillis);
			animation.setInterpolator(new OvershootInterpolator(2f));
			button.startAnimation(animation);
		}
	}

	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View button = viewgroup.getChildAt(i);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button
					.getLayoutParams();
			Animation animation = buttonAnimation(0, xOffset - mlp.leftMargin, 0,
					mlp.bottomMargin - yOffset, 1f, 0f, durationMillis);
			// Anticipate pulls back slightly before flying in; Overshoot, used above, passes the
			// place and settles.
			animation.setInterpolator(new AnticipateInterpolator(2f));
			button.startAnimation(animation);
		}
	}

	private static Animation buttonAnimation(float fromX, float toX, float fromY, float toY,
			float fromAlpha, float toAlpha, int durationMillis) {
		// True shares the set's interpolator, so the one set by the caller drives both the move
		// and the fade.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(durationMillis);
		return set;
	}

}

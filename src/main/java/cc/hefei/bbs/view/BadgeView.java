package cc.hefei.bbs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Small text badge over the top right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place, and the badge is hidden until show() is called.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTypeface(Typeface.DEFAULT_BOLD);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		setTextColor(Color.WHITE);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup; the container takes its index and layout
		// params.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// Removed first because a view can have only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// siblings that place themselves by the target's id now find the container
		container.setId(target.getId());
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Added after the target, so the badge is drawn over it in the top right corner.
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		parent.addView(container, index, lp);
	}

	public void setBadgeBackgroundColor(int color) {
		// Eight values, an x and a y radius for each of the four corners, all 8 dp.
		float[] radii = new float[8];
		Arrays.fill(radii, dip(8));
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(color);
		setBackgroundDrawable(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(int dp) {
		// The cast truncates: 4 dp at density 1.33 gives 5 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}

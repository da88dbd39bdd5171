package cc.hefei.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid meant for nesting inside a scrolling parent; it reports the full height of all its rows
 * instead of scrolling itself.
 */
public class UnableScrollGridView extends GridView {

	public UnableScrollGridView(Context context) {
		super(context);
	}

	public UnableScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnableScrollGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// measure with the largest possible height so all rows are shown and the grid never scrolls
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// Only the height spec is replaced, so the caller's width constraint still sets the column
		// layout.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}

/*
 * Extends the support pager so that setOnPageChangeListener accepts this package's listener and
 * adapts it to the support one. The last selected index is kept in selectedPosition and reported
 * alongside each new selection.
 */
package cc.hefei.bbs.mutitouch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's pager, whose page-change listener is also told the page that was current
 * before the newly selected one.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position, int preposition);

		void onPageScrollStateChanged(int state);
	}

	private int selectedPosition;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		// Seeded from the current item at registration, so the first selection reports the page
		// shown when the listener was set. For example, with item 2 current, a swipe to 3 gives
		// onPageSelected(3, 2).
		selectedPosition = getCurrentItem();
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			public void onPageSelected(int position) {
				int preposition = selectedPosition;
				// Updated before the listener runs, so a selection made from inside the callback
				// sees the new page as its previous one.
				selectedPosition = position;
				listener.onPageSelected(position, preposition);
			}

			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

}

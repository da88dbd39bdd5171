package cc.hefei.bbs.util;

import android.content.Context;

/**
 * Paging state of the home screen and the screen size in pixels.
 */
public class Configure {

	/** index of the home page shown */
	public static int currentPage;

	/** number of home pages */
	public static int countPages;

	/**
	 * Sizes are in pixels from the resources' display metrics, not in dp.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

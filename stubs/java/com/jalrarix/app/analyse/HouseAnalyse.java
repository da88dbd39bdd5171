// Stand-in for the HouseAnalyse analytics client (analytics service): it sends nothing and only
// logs each event.
package com.jalrarix.app.analyse;

import android.content.Context;
import android.util.Log;

public class HouseAnalyse {

	private static final String TAG = "HouseAnalyse";

	public static void onCallAPI(Context context, String apiName, String extra) {
		Log.d(TAG, "api " + apiName + " " + extra);
	}

	public static void onViewClick(Context context, String viewName, String pageName, String extra) {
		Log.d(TAG, "click " + viewName + " on " + pageName + " " + extra);
	}
}

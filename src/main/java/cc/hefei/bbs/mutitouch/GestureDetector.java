package cc.hefei.bbs.mutitouch;

import android.content.Context;

/**
 * The platform gesture detector under the name the picture viewer uses; its listener types are
 * the platform's (GestureDetector.SimpleOnGestureListener is inherited).
 */
public class GestureDetector extends android.view.GestureDetector {

	/**
	 * Adds no behavior; the listener and events go straight to the platform detector.
	 */
	public GestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}

}

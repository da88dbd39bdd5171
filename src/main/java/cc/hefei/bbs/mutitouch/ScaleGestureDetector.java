/*
 * Wraps the platform ScaleGestureDetector and relays its three callbacks to this package's
 * listener, passing this wrapper instead of the platform detector and adding the focus coordinates
 * to every onScale call. Touch events must be fed in through onTouchEvent, while getScaleFactor
 * and isInProgress read the wrapped detector's state.
 */
package cc.hefei.bbs.mutitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detector over the platform's, whose listener is also told the focal point of the pinch
 * in onScale.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector, float focusX, float focusY);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	/**
	 * Default listener: it accepts every pinch start and consumes no scale step, so subclasses
	 * override only the callbacks they need.
	 */
	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			// Returning false tells the platform detector the step was not handled, so it keeps
			// measuring the factor from the last accepted event.
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the platform detector carry on with this pinch; returning false
			// would make it ignore the rest of the gesture.
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector detector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					public boolean onScale(android.view.ScaleGestureDetector d) {
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(),
								d.getFocusY());
					}

					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	public boolean isInProgress() {
		return detector.isInProgress();
	}

}

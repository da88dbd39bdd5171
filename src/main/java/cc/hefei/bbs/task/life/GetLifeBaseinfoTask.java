/*
 * Loads the life base info in the background and reports the outcome to an optional listener, set
 * with setOnFinishListener. A non-null result goes to onSuccess and a null result goes to onFail.
 */
package cc.hefei.bbs.task.life;

import android.content.Context;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.LifeBaseInfo;

import com.jalrarix.core.task.CommonAsyncTask;

public class GetLifeBaseinfoTask extends CommonAsyncTask<LifeBaseInfo> {

	public GetLifeBaseinfoTask(Context context, int publishType) {
		super(context);
	}

	public GetLifeBaseinfoTask(Context context, int resId, int publishType) {
		super(context, resId);
	}

	private LifeBaseinfoLoadOnFinish onFinishListener;

	public LifeBaseinfoLoadOnFinish getOnFinishListener() {
		return onFinishListener;
	}

	public void setOnFinishListener(
			LifeBaseinfoLoadOnFinish onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	@Override
	public void onAfterDoInBackgroup(LifeBaseInfo result) {
		// The listener is optional, and without one the outcome is dropped; it must be set before
		// the task completes to receive a callback.
		if (result != null) {
			if (onFinishListener != null)
				onFinishListener.onSuccess(result);
		} else {
			if (onFinishListener != null)
				onFinishListener.onFail();
		}
	}
	
	@Override
	public LifeBaseInfo onDoInBackgroup() {
		LifeBaseInfo result;
		try {
			result = ((BBSApplication) mApplication).getApi().getLifeBaseinfo(0);
		} catch (Exception e) {
			// Any failure is turned into null, which onAfterDoInBackgroup then reports as onFail.
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	

	public interface LifeBaseinfoLoadOnFinish {
		public void onSuccess(LifeBaseInfo result);

		public void onFail();
	}
}

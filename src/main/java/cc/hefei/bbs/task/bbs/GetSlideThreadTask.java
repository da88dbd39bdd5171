/*
 * Loads the slide threads in the background through the application API's getSlide(true). When the
 * fetch finishes, it replaces the ad adapter's contents with the result, shows the pager layout
 * and hides the placeholder image. A failed fetch is logged and yields null, which leaves the
 * views as they were. The five-argument constructor supplies the views that onAfterDoInBackgroup
 * updates.
 */
package cc.hefei.bbs.task.bbs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.hefei.bbs.adapter.AdAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Ad;
import cc.hefei.bbs.model.Thread;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.CommonAsyncTask;

import java.util.List;

public class GetSlideThreadTask extends CommonAsyncTask<List<Thread>> {
	private CallBack callBack;
	private int ad_type;
	AdAdapter adAdapter;
	ImageView no_ad_img;
	View viewpager_layout;
	
	public GetSlideThreadTask(Context context, int ad_type,AdAdapter adAdapter, View viewpager_layout,ImageView no_ad_img) {
		super(context);
		this.viewpager_layout = viewpager_layout;
		this.adAdapter = adAdapter;
		this.ad_type = ad_type;
		this.no_ad_img = no_ad_img;
	}

	public GetSlideThreadTask(Context context, int ad_type, CallBack callBack){
		super(context);
		this.ad_type = ad_type;
		this.callBack = callBack;
	}

	@Override
	public void onAfterDoInBackgroup(List<Thread> result) {
		// A null result (a failed fetch) or an empty list skips the update, so the placeholder
		// keeps its current visibility.
		if(result!=null&&result.size()>0){
			viewpager_layout.setVisibility(View.VISIBLE);
			no_ad_img.setVisibility(View.GONE);
			// The adapter is cleared before addAll so it holds only this fetch's threads, not
			// duplicates from an earlier load.
			adAdapter.clear();
			adAdapter.addAll(result);
			adAdapter.notifyDataSetChanged();
		 }
	}

	@Override
	public List<Thread> onDoInBackgroup() {
		List<Thread> listSlide = null;
		try {
			listSlide =  ((BBSApplication) mApplication).getApi().getSlide(true);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		return listSlide;
	}

	public interface CallBack {
		public void onSuccess(Ad generalAdvertiseInfo);
	}

}

/*
 * Shows picture threads in a pull-to-refresh list. Pulling the header reloads and pulling the
 * footer loads more, and both paths start GetImgThreadTask, which asks the API for threads of type
 * "img" using the page and refresh flag in the shared RefreshInfo. ImgThreadAdapter sizes each
 * row's image from the thread's width and height before loading it through the image cache. A tap
 * passes the Thread itself, tagged "beautiful_img", to the viewer.
 */
package cc.hefei.bbs.ui.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.BigImgActivity2;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Home cell "美图": picture threads, ten a page, each shown as its image at the image's own
 * proportions with the subject below. A tap opens the thread's pictures in BigImgActivity2.
 */
public class ImgActivity extends BaseSwipeBackCommonActivity {
	private static final int IMG_PAGE_SIZE = 10;

	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	private ImgThreadAdapter adapter;
	/**
	 * Shared by every GetImgThreadTask. refreshData and getMoreData set its refresh flag just
	 * before starting a task, and the task reads page and refresh from it.
	 */
	private RefreshInfo refreshInfo;
	private BBSApplication hfbbs;

	/**
	 * Dereferences refreshInfo, listview and adapter, so it must not run before initView has set
	 * them.
	 */
	public void refreshData() {
		refreshInfo.refresh = true;
		new GetImgThreadTask(thisInstance, listview, refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetImgThreadTask(thisInstance, listview, refreshInfo, adapter).execute();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list_thread_with_title);
		// Set before any task runs, since GetImgThreadTask reaches the API through this field.
		hfbbs = (BBSApplication) mApplication;
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getTv_center().setText(R.string.img_title);
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		refreshInfo = new RefreshInfo();
		refreshInfo.setAvgpage(IMG_PAGE_SIZE);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ImgThreadAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(thisInstance, BigImgActivity2.class);
				intent.putExtra("fromType", "beautiful_img");
				// The whole Thread object goes into the intent as an extra, which compiles only
				// because Thread is Serializable or Parcelable.
				intent.putExtra("thread", adapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		refreshData();
	}

	private class GetImgThreadTask extends BaseListAsyncTask<Thread> {

		public GetImgThreadTask(Context context, PullToRefreshListView pullToRefreshListView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, pullToRefreshListView, listRefresh, adapter);
		}

		@Override
		public List<Thread> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			try {
				// The page and refresh flag come straight from listRefresh, as refreshData or
				// getMoreData left them.
				return hfbbs.getApi().getThreadByType("img", listRefresh.page,
						listRefresh.refresh);
			} catch (Exception e) {
				// Any failure of the call, API and parse errors included, is rethrown as
				// NetworkUnavailableException, so every failure is handled as an unavailable
				// network.
				throw new NetworkUnavailableException();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			showToast(R.string.load_error_pulltorefresh);
		}

	}

	/**
	 * One picture thread a row; the image is as wide as the screen and as high as the thread's
	 * width/height make it.
	 */
	private static class ImgThreadAdapter extends BaseCacheListAdapter<Thread> {
		private LayoutInflater inflater;

		public ImgThreadAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_img_thread, null);
				holder = new ViewHolder();
				holder.pic = (ImageView) convertView.findViewById(R.id.img_thread_pic);
				holder.subject = (TextView) convertView.findViewById(R.id.img_thread_subject);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Thread t = getItem(position);
			// The row's existing params are changed in place and set back, so the image keeps its
			// other layout settings.
			ViewGroup.LayoutParams lp = holder.pic.getLayoutParams();
			// Both sizes must be positive: a zero width would divide by zero, and a missing size
			// falls back to wrapping the loaded image.
			if (t.getWidth() > 0 && t.getHeight() > 0) {
				int tileWidth = context.getResources().getDisplayMetrics().widthPixels;
				// Integer arithmetic on the screen width: a 600×400 image on a 1080 px wide screen
				// gives 1080 × 400 / 600 = 720 px, keeping its 3:2 proportion.
				lp.height = tileWidth * t.getHeight() / t.getWidth();
			} else {
				// Reset on every bind, because a recycled row would otherwise keep the height
				// computed for an earlier thread.
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			holder.pic.setLayoutParams(lp);
			setCacheImage(holder.pic, t.getAttachment(), R.drawable.img_default_big, 1);
			holder.subject.setText(Html.fromHtml(t.getSubject()));
			return convertView;
		}

		private static class ViewHolder {
			ImageView pic;
			TextView subject;
		}
	}

}

/*
 * Shows all forum groups in an expandable list where only one group is open at a time, and a
 * tapped board opens its thread view. Forums come from the static SubscribableInfo cache when it
 * already has entries. Otherwise a background request fetches them, rebuilds that cache and
 * refills the list. The current user's local subscriptions are passed to the adapter at startup
 * and reloaded after a login result. Closing the screen asks for local subscriptions to be
 * submitted when the application reports it is ready.
 */
package cc.hefei.bbs.ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import cc.hefei.bbs.adapter.bbs.AllForumAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.view.HeadNavigateView;

import java.util.ArrayList;
import java.util.List;

public class AllForumActivity extends BaseCommonActivity {
	public static final int REQUEST_CODE_TO_SUBSCRIBE_LOGIN = 101;
	
	private BBSApplication hfbbs;
	
	private HeadNavigateView head_view;
	private ExpandableListView listView;
	private AllForumAdapter listAdapter;
	/**
	 * Handed to the adapter at construction and later filled in place with clear and addAll, each
	 * time followed by notifyDataSetChanged; the field is never reassigned.
	 */
	private List<Forum> list;
	private View progressbar_layout;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.allforum);
		hfbbs = (BBSApplication) getApplication();

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText("版块");

		progressbar_layout = findViewById(R.id.progressbar_layout);
		
		list = new ArrayList<Forum>();
		listView = (ExpandableListView) findViewById(R.id.allforum_list);
		listView.setIndicatorBounds(0, 0); // 这句代码是将左边的图标和背景颜色隐藏掉

		// getUid is called on getCurrentUser() without a null check, so a current user must exist
		// when this screen opens.
		List<SubscribeBean> subsLocal =  hfbbs.getUserSubscribeLocal(hfbbs
				.getCurrentUser().getUid());
		
		listAdapter = new AllForumAdapter(this, list, subsLocal);
		listView.setAdapter(listAdapter);

		listView.setOnGroupClickListener(new OnGroupClickListener() {

			// groups without boards consume the click and do not expand
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return list.get(groupPosition).getBoards() == null
						|| list.get(groupPosition).getBoards().size() == 0;
			}
		});

		listView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Marks the opened group in the adapter, then collapses every other group; with
				// five groups and group 2 expanded, groups 0, 1, 3 and 4 are collapsed.
				listAdapter.setSelectedPosition(groupPosition);
				listAdapter.notifyDataSetChanged();

				for (int i = 0, count = listAdapter.getGroupCount(); i < count; i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});

		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				listAdapter.setCollapsePosition(groupPosition);
				listAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Intent intent = new Intent(AllForumActivity.this,ThreadsActivity.class);
				// groupPosition picks the forum group and childPosition picks the board inside it.
				intent.putExtra("forum", list.get(groupPosition).getBoards().get(childPosition));
				startActivity(intent);
				return false;
			}
		});

		// With a filled cache, the network is skipped and the progress view is hidden at once;
		// otherwise it stays until the task ends.
		if (SubscribableInfo.getForums()!=null && SubscribableInfo.getForums().size() > 0){
			list.addAll(SubscribableInfo.getForums());
			listAdapter.notifyDataSetChanged();
			progressbar_layout.setVisibility(View.GONE);
		}else{
			// The task's only argument is whether Wi-Fi is connected, and it is passed unchanged
			// to the API call.
			if (DeviceUtil.isWifiConnect(thisInstance)){
				new GetAllSubscribableInfo().execute(true);
			}else{
				new GetAllSubscribableInfo().execute(false);
			}
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
			case REQUEST_CODE_TO_SUBSCRIBE_LOGIN:
				// Reloads the current user's local subscriptions so the adapter redraws with them.
				List<SubscribeBean> subsLocal =  hfbbs.getUserSubscribeLocal(hfbbs
										.getCurrentUser().getUid());
				listAdapter.setSubs(subsLocal);
				listAdapter.notifyDataSetChanged();
				
				break;
			}
		}
	}

	@Override
	public void finish() {
		// finish is also called when loading fails, so this broadcast can run on that path too.
		if (hfbbs.isReady()){
			sendBroadcast(new Intent("cc.hefei.bbs.intent.action.SUBMIT_SUBS_LOCAL"));
		}
		
		super.finish();
	}
	
	private class GetAllSubscribableInfo extends AsyncTask<Boolean, Void, CommonResultInfo> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected CommonResultInfo doInBackground(Boolean... params) {
			// Stays null if the call throws, and onPostExecute treats that as a failure.
			CommonResultInfo response = null;

			try{
				response = hfbbs.getApi().getAllSubcribableInfo(params[0]);
			}catch (Exception e){
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(CommonResultInfo result) {
			try{
				// Only result code 1 is accepted; a null response, any other code, or a parse
				// error closes the screen.
				if (result != null && result.getResult() == 1){
					JSONObject json = new JSONObject(result.getData());
					// The new object is not kept; the list is refilled from the static
					// SubscribableInfo.getForums() right after, which replaces any earlier
					// entries.
					new SubscribableInfo(json);
					list.clear();
					list.addAll(SubscribableInfo.getForums());
					listAdapter.notifyDataSetChanged();
				}else{
					finish();
				}
			}catch (Exception e){
				e.printStackTrace();
				finish();
			}

			// Runs after both success and failure, so the progress view is hidden even when finish
			// was just requested.
			progressbar_layout.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

}

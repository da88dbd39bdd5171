/*
 * An activity that lists subscribable boards and topics on two levels of ExpandableListView. The
 * top list gets two groups built from SubscribableInfo's static getters, a board group and a topic
 * group, and it fetches that data in an AsyncTask when it is still empty. Clicking the board group
 * copies its boards into the second-level list and slides that list in. The header's left button
 * or the back key slides it out again. Both adapters share one list of the user's local
 * subscriptions, which is reloaded after a login result, and finish() sends a broadcast when the
 * application reports it is ready.
 */
package cc.hefei.bbs.ui.subscribe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;

import cc.hefei.bbs.adapter.bbs.AllForumAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.thread.TopicThreadListActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.view.HeadNavigateView;

import java.util.ArrayList;
import java.util.List;

// 订阅
public class SubscribeActivity extends BaseSwipeBackCommonActivity {
	public static final String TAG = "AllForumActivity";
	/**
	 * onActivityResult reloads local subscriptions for this request code, but only when the result
	 * is RESULT_OK.
	 */
	public static final int REQUEST_CODE_TO_SUBSCRIBE_LOGIN = 101;

	private BBSApplication hfbbs;
	/**
	 * listView shows the two top groups; listView_level2 shows the boards of the board group and
	 * is hidden except while level two is active.
	 */
	private ExpandableListView listView, listView_level2;
	private AllForumAdapter listAdapter, listLevel2Adapter;
	private HeadNavigateView head_view;
	/**
	 * The adapters are given these same list objects, so the code changes them in place and then
	 * calls notifyDataSetChanged instead of replacing them.
	 */
	private List<Forum> list, listLevel2;
	private View progressbar_layout;
	/**
	 * True while the second-level list is showing; the header's left button and onKeyDown both
	 * read it to choose between sliding back and leaving.
	 */
	private boolean isLevel_2 = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.allforum);
		hfbbs = (BBSApplication) getApplication();
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On level two the button returns to the top list, whose visibility is restored
				// before the slide-out so it can animate back in.
				if (isLevel_2) {
					isLevel_2 = false;
					listView.setVisibility(View.VISIBLE);
					startOutAnimation();
				} else {
					finish();
				}
			}
		});
		head_view.getTv_center().setText("订阅");
		progressbar_layout = findViewById(R.id.progressbar_layout);

		list = new ArrayList<Forum>();
		listLevel2 = new ArrayList<Forum>();
		listView = (ExpandableListView) findViewById(R.id.allforum_list);
		listView_level2 = (ExpandableListView) findViewById(R.id.allforum_list_level2);

		// One list instance goes to both adapters, so subscription state shown on either level
		// comes from the same source.
		List<SubscribeBean> subsLocal = hfbbs.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
		// 第一层的展示
		listAdapter = new AllForumAdapter(this, list, subsLocal, true);
		listView.setAdapter(listAdapter);
		// 第二层的展示
		listLevel2Adapter = new AllForumAdapter(this, listLevel2, subsLocal);

		// SubscribableInfo is read through static getters, so data loaded earlier is reused and no
		// network request is made.
		if (SubscribableInfo.getForums() != null && SubscribableInfo.getForums().size() > 0) {// 获取到全部可以订阅的信息。
			List<Forum> groups = new ArrayList<Forum>(2);
			// 将订阅的重新进行分组。
			Forum forumGroup = new Forum("版块");
			forumGroup.setBoards(SubscribableInfo.getForums());
			// The "topic" type on this group is what the top-level child click checks to open a
			// topic list instead of a board.
			Forum topicGroup = new Forum("", "话题", "topic");
			topicGroup.setBoards(SubscribableInfo.getTopics_like_forum());
			groups.add(forumGroup);
			groups.add(topicGroup);
			list.clear();
			list.addAll(groups);
			listAdapter.notifyDataSetChanged();
			// 如果已经加载了数据，就把进度条隐藏。
			progressbar_layout.setVisibility(View.GONE);
		} else {// 如果没有订阅的信息，就判断网络是否Wi-Fi,
			// The Wi-Fi state is passed as the task's only parameter and handed to
			// getAllSubcribableInfo unchanged.
			if (DeviceUtil.isWifiConnect(thisInstance)) {// 如果监测到是wifi连接
				// 就先刷新一次全部的订阅信息
				new GetAllSubcribableInfo().execute(true);
			} else {
				// 就先刷新一次全部的订阅信息
				new GetAllSubcribableInfo().execute(false);
			}
		}
		// 监听
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Group 0 is the board group. Returning true consumes the click, so it opens level
				// two instead of expanding in place. Other groups return false and expand
				// normally.
				if (groupPosition == 0) {
					listView_level2.setAdapter(listLevel2Adapter);
					listLevel2.clear();
					listLevel2.addAll(list.get(groupPosition).getBoards());
					listLevel2Adapter.notifyDataSetChanged();
					isLevel_2 = true;
					startInAnimation();
					return true;
				} else {
					isLevel_2 = false;
				}

				return false;

			}
		});
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				listAdapter.setSelectedPosition(groupPosition);
				listAdapter.notifyDataSetChanged();
				// Collapsing every other group keeps at most one group expanded; the adapter is
				// told which one through setSelectedPosition.
				for (int i = 0; i < listAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				listAdapter.setCollapsePosition(groupPosition);
				listAdapter.notifyDataSetChanged();
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Forum f = list.get(groupPosition).getBoards().get(childPosition);
				Intent intent = new Intent(SubscribeActivity.this, ThreadsActivity.class);
				// Children of the topic group open TopicThreadListActivity with the topic looked
				// up by fid; all other children open ThreadsActivity with the Forum itself.
				if ("topic".equals(f.getType())) {
					intent = new Intent(SubscribeActivity.this, TopicThreadListActivity.class);

					intent.putExtra("topic", SubscribableInfo.getTopic(f.getFid()));
				} else {
					intent.putExtra("forum", f);
				}

				startActivity(intent);
				return false;
			}
		});
		listView_level2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true swallows the click, so a group with no boards (null or size 0)
				// never expands; groups with boards expand and trigger the accordion listener
				// below.
				return listLevel2.get(groupPosition).getBoards() == null || listLevel2.get(groupPosition).getBoards().size() == 0;
			}
		});
		listView_level2.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				listLevel2Adapter.setSelectedPosition(groupPosition);
				listLevel2Adapter.notifyDataSetChanged();
				for (int i = 0; i < listLevel2Adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView_level2.collapseGroup(i);
					}
				}
			}
		});
		listView_level2.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				listLevel2Adapter.setCollapsePosition(groupPosition);
				listLevel2Adapter.notifyDataSetChanged();
			}
		});
		listView_level2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(SubscribeActivity.this, ThreadsActivity.class);
				// On level two every child is a board, so no topic check is needed here.
				intent.putExtra("forum", listLevel2.get(groupPosition).getBoards().get(childPosition));
				startActivity(intent);
				return false;
			}
		});

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// After login the local subscriptions are read again for the new uid and given to both
			// levels' adapters.
			case REQUEST_CODE_TO_SUBSCRIBE_LOGIN:// 登陆之后，重新获取本地订阅信息
				List<SubscribeBean> subsLocal = hfbbs.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
				listAdapter.setSubs(subsLocal);
				listAdapter.notifyDataSetChanged();
				listLevel2Adapter.setSubs(subsLocal);
				listLevel2Adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private class GetAllSubcribableInfo extends AsyncTask<Boolean, Void, CommonResultInfo> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected CommonResultInfo doInBackground(Boolean... params) {
			// Stays null if the API call throws; onPostExecute treats null the same as a failed
			// result.
			CommonResultInfo result = null;
			try {
				result = hfbbs.getApi().getAllSubcribableInfo(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResultInfo result) {
			try {
				// Only result code 1 counts as success; anything else leaves the current lists
				// untouched.
				if (result != null && result.getResult() == 1) {// 访问的数据
					JSONObject json = new JSONObject(result.getData());
					// The new instance is discarded; the rebuild below reads only
					// SubscribableInfo's static getters.
					new SubscribableInfo(json);
					list.clear();
					List<Forum> groups = new ArrayList<Forum>(2);
					// 将订阅的重新进行分组。
					Forum forumGroup = new Forum("版块");
					forumGroup.setBoards(SubscribableInfo.getForums());
					Forum topicGroup = new Forum("", "话题", "topic");
					topicGroup.setBoards(SubscribableInfo.getTopics_like_forum());
					groups.add(forumGroup);
					groups.add(topicGroup);
					list.addAll(groups);
					listAdapter.notifyDataSetChanged();
					listLevel2Adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress bar is hidden on every path, so a failed load leaves an empty list with
			// no spinner.
			progressbar_layout.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press; repeated back events fall through to
		// return true and are consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isLevel_2) {
				isLevel_2 = false;
				listView.setVisibility(View.VISIBLE);
				startOutAnimation();
				// The superclass is skipped here, so this press only returns to the top level.
				return false;
			}
			// The superclass result is ignored and true is returned, so back counts as handled
			// either way.
			super.onKeyDown(keyCode, event);
		} else if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Level two is made visible before the animation. slideIn starts when slideOut starts, so both
	 * lists move at once, and the top list is hidden only when its slide-out ends.
	 */
	public void startInAnimation() {
		final Animation slideOut = AnimationUtils.loadAnimation(thisInstance, R.anim.default_toleft);// 左边滑出去

		final Animation slideIn = AnimationUtils.loadAnimation(thisInstance, R.anim.default_fromright);// 右边滑进来
		listView_level2.setVisibility(View.VISIBLE);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {
				listView_level2.startAnimation(slideIn);
			}
		});
		listView.startAnimation(slideOut);
	}

	/**
	 * Mirror of startInAnimation. Callers set listView back to VISIBLE first, and level two is
	 * hidden when its slide-out ends.
	 */
	public void startOutAnimation() {
		final Animation slideOut = AnimationUtils.loadAnimation(thisInstance, R.anim.default_toright);// 右边滑出去
		final Animation slideIn = AnimationUtils.loadAnimation(thisInstance, R.anim.default_fromleft);// 左边滑进来
		listView_level2.setVisibility(View.VISIBLE);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				listView_level2.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {
				listView.startAnimation(slideIn);
			}
		});
		listView_level2.startAnimation(slideOut);
	}

	@Override
	public void finish() {
		// finish() is also reached from the header's left button, so the broadcast is sent
		// whichever way the user leaves, but only while the application reports ready.
		if (hfbbs.isReady()) {
			sendBroadcast(new Intent("cc.hefei.bbs.intent.action.SUBMIT_SUBS_LOCAL"));
		}
		super.finish();
	}
}

/*
 * Runs the home launcher screen: a paged ScrollLayout whose first page is a fixed eight-cell menu
 * and whose later pages each show up to eight of the signed-in user's subscriptions, over a
 * background image that pans back and forth. refreshCoustomCellView reconciles local and server
 * subscription lists by timestamp, and excRefreshView splits the chosen list into pages built by
 * addTestView. addTestView fills shared lists and maps that link each cell to its delete icon and
 * SubscribeBean, which onClick and onLongClick read to open, edit and delete entries. Broadcasts
 * for login changes, submitted subscriptions and background changes reach a Handler or
 * setImageBgAndRun.
 */
package cc.hefei.bbs.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.model.Topic;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.task.bbs.SubmitSubscribeInfoTask;
import cc.hefei.bbs.ui.forum.AllForumActivity;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.life.event.CampaignActivity;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.search.SearchActivity;
import cc.hefei.bbs.ui.setting.SettingActivity;
import cc.hefei.bbs.ui.subscribe.SubscribeActivity;
import cc.hefei.bbs.ui.thread.FocusActivity;
import cc.hefei.bbs.ui.thread.ImgActivity;
import cc.hefei.bbs.ui.thread.TopicThreadListActivity;
import cc.hefei.bbs.ui.thread.TypeThreadListActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.ui.user.ProfileActivity;
import cc.hefei.bbs.util.Configure;
import cc.hefei.bbs.view.MarqueeText;
import cc.hefei.bbs.view.ScrollLayout;
import cc.hefei.bbs.view.ScrollLayout.PageListener;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.anim.AnimBean;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.core.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页主菜单
 */

public class Menu2Activity extends BaseCommonActivity implements
		OnLongClickListener, OnClickListener {

	/**
	 * Request code used when quick post needs a login first; onActivityResult matches it to open
	 * WriteActivity after a successful login.
	 */
	private static final int REQUEST_CODE_TO_WRITE_THREAD = 100;

	private BBSApplication hfbbs;

	/**
	 * Holds page 0, the fixed menu, followed by one child per group of up to eight subscriptions;
	 * refresh code removes every child from index 1 on and rebuilds them.
	 */
	private ScrollLayout hexagon_root_view;// 页卡
	/**
	 * Avatar view shown instead of the plain user icon while the application reports a ready
	 * session; refreshUserIcon swaps their visibility.
	 */
	private ImageView user_login_ed;
	private ImageView user;
	private View subscribe;
	private View setting;
	private View search;
	private View quickpost;

	/**
	 * Shows the 1-based current page over the total, such as "2/3", kept in step with
	 * Configure.currentPage and Configure.countPages.
	 */
	private TextView pageNo;

	private ImageView runImage;// 跑动的背景图

	/**
	 * After setImageBgAndRun these hold the scaled bitmap's size, which runAnimation uses to
	 * compute the pan distance.
	 */
	private float bitmap_width;// 跑动背景图片的宽度
	private float bitmap_height;// 跑动背景图片的高度

	// 页面是否显示in front status
	private boolean front;
	/**
	 * True while delete icons are visible; addTestView reads it so pages rebuilt during editing
	 * keep their icons shown.
	 */
	private boolean editMode;// 编辑状态
	/**
	 * Set when a subscription was removed in edit mode, so leaving edit mode starts
	 * SubmitSubscribeInfoTask once and then clears it.
	 */
	private boolean hasDelOper;// 是否有删除操作

	/**
	 * Subscription cells and their delete icons from every subscription page, filled by
	 * addTestView; click handlers use contains to tell which kind of view was tapped.
	 */
	private ArrayList<View> cell_view_all = new ArrayList<View>();
	private ArrayList<ImageView> del_img_all = new ArrayList<ImageView>();

	/**
	 * Delete icon to its cell, and cell to its bean; a delete click follows both maps to find the
	 * SubscribeBean to remove.
	 */
	private HashMap<ImageView, View> del_img_MAP_cell_view = new HashMap<ImageView, View>();
	private HashMap<View, SubscribeBean> cell_view_MAP_cell_bean = new HashMap<View, SubscribeBean>();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		// Receivers are registered right after the layout is set and unregistered in onDestroy
		// with the same instances, so the fields must still hold them then.
		setContentView(R.layout.layout_milaucher);
		hfbbs = (BBSApplication) getApplication();

		registerReceiver(mLogStatusChangeReceiver, new IntentFilter(
				"cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS"));
		registerReceiver(mSubmitSubsLocalReceiver, new IntentFilter(
				"cc.hefei.bbs.intent.action.SUBMIT_SUBS_LOCAL"));
		registerReceiver(mChangeBgReceiver, new IntentFilter(
				"cc.hefei.bbs.intent.action.CHANGE_BG"));

		runImage = (ImageView) findViewById(R.id.run_image);
		// Needs runImage from the line above, since the scaled bitmap is placed into it and its
		// pan animation is started immediately.
		setImageBgAndRun();
		new UpgradeTask(this, true).execute();
		// Built without id or type, so this run only loads subscribable forums and topics and
		// opens nothing.
		new GetAllSubscribableInfo().execute(false);
	}

	@Override
	protected void initView() {
		hexagon_root_view = (ScrollLayout) findViewById(R.id.views);

		user = (ImageView) findViewById(R.id.user);
		user_login_ed = (ImageView) findViewById(R.id.user_login_ed);
		subscribe = findViewById(R.id.subscribe);
		quickpost = findViewById(R.id.quickpost);
		search = findViewById(R.id.search);
		setting = findViewById(R.id.setting);
		pageNo = (TextView) findViewById(R.id.pageNo);

		// One listener serves the six toolbar views and picks the target activity by view id; a
		// null intent means nothing is started.
		OnClickListener aOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.user:
				case R.id.user_login_ed:
					// With a ready session the user icon opens the current user's profile;
					// otherwise it opens LoginActivity with request_login_type 1.
					if (hfbbs.isReady()) {
						intent = new Intent(Menu2Activity.this,
								ProfileActivity.class);
						intent.putExtra("user", hfbbs.getCurrentUser());
						intent.putExtra("isfuser", false);
					} else {
						intent = new Intent(Menu2Activity.this,
								LoginActivity.class);
						intent.putExtra("request_login_type", 1);
					}
					break;
				case R.id.subscribe:
					intent = new Intent(Menu2Activity.this,
							SubscribeActivity.class);
					break;
				case R.id.setting:
					intent = new Intent(Menu2Activity.this,
							SettingActivity.class);
					break;
				case R.id.search:
					intent = new Intent(Menu2Activity.this,
							SearchActivity.class);
					break;
				case R.id.quickpost:
					// Users in Preferences.FORBIDEN_GROUP get a toast instead of the writer;
					// logged-out users go to LoginActivity for a result so the writer opens after
					// login.
					if (hfbbs.isReady()) {
						if (hfbbs.getCurrentUser() != null
								&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
							showToast(R.string.user_inactive_text);
							return;
						}
						intent = new Intent(Menu2Activity.this,
								WriteActivity.class);
					} else {
						Intent startIntent = new Intent(Menu2Activity.this,
								LoginActivity.class);
						startActivityForResult(startIntent,
								REQUEST_CODE_TO_WRITE_THREAD);
						return;
					}
				// The ready quick post case falls into this default, which only breaks, so its
				// WriteActivity intent is started below.
				default:
					break;
				}
				if (null != intent) {
					startActivity(intent);
				}
			}
		};
		user.setOnClickListener(aOnClickListener);
		user_login_ed.setOnClickListener(aOnClickListener);
		subscribe.setOnClickListener(aOnClickListener);
		setting.setOnClickListener(aOnClickListener);
		search.setOnClickListener(aOnClickListener);
		quickpost.setOnClickListener(aOnClickListener);

		// Page 0 must exist before the task below rebuilds pages, since refresh code keeps child 0
		// and replaces only the rest.
		initFirstView();
		new refreshCoustomCellViewTask().execute();
		// Each page change stores the 0-based page in Configure.currentPage and shows it 1-based;
		// page 1 of 3 shows "2/3".
		hexagon_root_view.setPageListener(new PageListener() {
			public void page(int page) {
				Configure.currentPage = page;
				pageNo.setText((page + 1) + "/" + Configure.countPages);
			}
		});
	}

	@Override
	protected void initData() {
		// Auto login runs only when enabled and no session is ready yet; on success Login
		// broadcasts the account change this activity also receives.
		if (hfbbs.getAutoLogin() && !hfbbs.isReady()) {
			new Login().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		front = false;
		CorePreferences.DEBUG("onPause front:" + front);
	}

	@Override
	protected void onResume() {
		super.onResume();
		front = true;
		CorePreferences.DEBUG("onResume front:" + front);
		// Updated on every resume so the icon matches a login or logout done in another screen.
		refreshUserIcon();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the quick post login request is handled; any result other than RESULT_OK leaves the
		// user here.
		if (requestCode == REQUEST_CODE_TO_WRITE_THREAD) {
			switch (resultCode) {
			case RESULT_OK:
				// success
				if (hfbbs.getCurrentUser() != null
						&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
					showToast(R.string.user_inactive_text);
					return;
				}
				Intent intent = new Intent(Menu2Activity.this,
						WriteActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds a fade-in from transparent to opaque plus a slide measured in multiples of the view's
	 * own size, ending at the given offset; with alpha_duration 0 the fade completes at once. Both
	 * children share the set's interpolator because of the true argument.
	 */
	private AnimationSet getAniSet(int alpha_duration, int move_duration,
			float fromXValue, float toXValue, float fromYValue, float toYValue) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(alpha_duration);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
				Animation.RELATIVE_TO_SELF, fromYValue,
				Animation.RELATIVE_TO_SELF, toYValue);
		animation.setDuration(move_duration);
		set.addAnimation(animation);
		return set;
	}

	/** 添加第一页刷新界面 **/
	private void initFirstView() {

		// Page 0 never reads its subscription list, so null is passed; the count is reset to one
		// page showing "1/1".
		hexagon_root_view.addView(addTestView(0, null));
		pageNo.setText("1/1");
		Configure.countPages = 1;
		Configure.currentPage = 0;
	}

	private void refreshUserIcon() {
		if (hfbbs.isReady()) {

			user.setVisibility(View.GONE);
			user_login_ed.setVisibility(View.VISIBLE);

			// The no-image flag on the application is turned on only around this one avatar load
			// and turned back off straight after.
			hfbbs.setEnableNoImgModeUnact(true);
			setImage(user_login_ed, hfbbs.getCurrentUser().getAvatar(),
					R.drawable.img_default_small, 1);
			hfbbs.setEnableNoImgModeUnact(false);
		} else {
			user.setVisibility(View.VISIBLE);
			user_login_ed.setVisibility(View.GONE);
		}
	}

	// 动态生成订阅控件并刷新页面数据以及第一页重新绘制
	private void refreshCoustomCellView() {
		// Read once at the start; both branches that reset to page 0 remove children from index 1
		// on using this count.
		int hexagon_root_viewChildCount = hexagon_root_view.getChildCount();
		if (hfbbs.isReady()) {
			// 清空缓存
			cell_view_all.clear();
			cell_view_MAP_cell_bean.clear();
			del_img_all.clear();
			del_img_MAP_cell_view.clear();
			System.gc();

			// 先用uid查询本地订阅信息，有则刷新
			List<SubscribeBean> subsLocal0 = hfbbs
					.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());

			// The local copy for this uid is shown first when it exists; without one the screen
			// drops to the fixed menu page until a list is chosen below.
			if (subsLocal0 != null) {
				excRefreshView(subsLocal0);
			} else {

				if (hexagon_root_viewChildCount > 1) {
					hexagon_root_view.removeViews(1,
							hexagon_root_viewChildCount - 1);
				}
				Configure.countPages = 1;
				Configure.currentPage = 0;
				hexagon_root_view.snapToScreen(Configure.currentPage);
				pageNo.setText("1/1");
				System.gc();
			}

			List<SubscribeBean> subs = hfbbs.getCurrentUser().getServerSubs();
			// With an empty server list the local state is not overwritten;
			// SubmitSubscribeInfoTask is started instead, and any exception it throws on start is
			// printed and ignored.
			if (subs.size() == 0) {

				try {
					new SubmitSubscribeInfoTask(this).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				List<SubscribeBean> subsLocal = hfbbs
						.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
				if (subsLocal != null) {
					long serverTimeStamp = hfbbs.getCurrentUser().getServer_sub_timestamp();
					long localTimeStamp = hfbbs.getUserSubscribeLocalTimeStamp(hfbbs
							.getCurrentUser().getUid());

					// The newer side wins: a later server timestamp replaces both the view and the
					// stored local string with the server list, otherwise SubmitSubscribeInfoTask
					// is started.
					if (serverTimeStamp > localTimeStamp) {
						excRefreshView(subs);
						hfbbs.setUserSubscribeLocalInfo(hfbbs.getCurrentUser()
								.getUid(), hfbbs.getCurrentUser().getServerSubsStr());
					} else {
						try {
							new SubmitSubscribeInfoTask(this).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// No local copy yet, so the server list is stored as the local copy for this
					// uid and then shown.
					hfbbs.setUserSubscribeLocalInfo(hfbbs.getCurrentUser().getUid(),
							hfbbs.getCurrentUser().getServerSubsStr());
					excRefreshView(subs);

				}
			}
		} else {
			// Logged out: only the fixed menu page remains and paging resets to "1/1".
			if (hexagon_root_viewChildCount > 1) {
				hexagon_root_view.removeViews(1,
						hexagon_root_viewChildCount - 1);
			}
			Configure.countPages = 1;
			Configure.currentPage = 0;
			hexagon_root_view.snapToScreen(Configure.currentPage);
			pageNo.setText("1/1");
			System.gc();
		}
		// Keeps the shown page in range after the count shrinks; currentPage 2 with countPages now
		// 2 gives 3 > 2, so the layout snaps to page 1.
		if ((Configure.currentPage + 1) > Configure.countPages) {

			hexagon_root_view.snapToScreen(Configure.countPages - 1);
		}
	}

	// 执行view 创建view
	private void excRefreshView(List<SubscribeBean> subsLocal) {
		// Rebuilds every subscription page from scratch, keeping only child 0, and resets the
		// total page count to the subscription pages plus the fixed menu page.
		int childSize = hexagon_root_view.getChildCount();
		int dataSize = subsLocal.size();
		if (childSize > 1) {
			hexagon_root_view.removeViews(1, childSize - 1);
		}
		System.gc();
		// Ceiling of dataSize / 8: 13 entries give 13 % 8 = 5, so 2 subscription pages and
		// countPages 3; 16 entries give exactly 2; 0 entries give none and countPages 1.
		int customCountPages = dataSize % 8 == 0 ? dataSize / 8
				: dataSize / 8 + 1;
		Configure.countPages = customCountPages + 1;
		int start = 0;
		int end = 0;
		int p = 0;
		// Every page but the last takes eight entries starting at start; with 13 entries page 1
		// gets indices 0 to 7, then start becomes 8, and the last page ends at 1 * 8 + 5 = 13 and
		// gets 8 to 12.
		for (int i = 0; i < customCountPages; i++) {
			p++;
			if (i == customCountPages - 1) {
				end = (dataSize % 8 == 0) ? ((i + 1) * 8) : (i * 8 + dataSize
						% 8);
				// p runs from 1, so addTestView treats each of these as a subscription page and
				// never as the fixed menu.
				hexagon_root_view.addView(addTestView(p,
						subsLocal.subList(start, end)));
			} else {
				end = start + 8;
				hexagon_root_view.addView(addTestView(p,
						subsLocal.subList(start, end)));
				start = end;
			}
		}

		// Only the label is updated here; any out-of-range current page is corrected by the
		// caller.
		pageNo.setText((Configure.currentPage + 1) + "/" + Configure.countPages);

	}

	// 创建view
	public View addTestView(final int page, final List<SubscribeBean> subs) {
		// Page 0 uses the test layout as the fixed menu; every other page uses test2. For pages
		// other than 0, subs must be non-null and hold at most eight entries, because entry i
		// fills cell i.
		View view = LayoutInflater.from(this).inflate(R.layout.test, null);
		if (!(page == 0)) {
			view = LayoutInflater.from(this).inflate(R.layout.test2, null);
		}
		// 定义8个正常item
		View b1 = view.findViewById(R.id.b1);
		ImageView b1_imgv = (ImageView) view.findViewById(R.id.b1_imgv);
		MarqueeText b1_txtv = (MarqueeText) view.findViewById(R.id.b1_txtv);
		ImageView b1_del = (ImageView) view.findViewById(R.id.b1_del);
		View b2 = view.findViewById(R.id.b2);
		ImageView b2_imgv = (ImageView) view.findViewById(R.id.b2_imgv);
		MarqueeText b2_txtv = (MarqueeText) view.findViewById(R.id.b2_txtv);
		ImageView b2_del = (ImageView) view.findViewById(R.id.b2_del);
		View b3 = view.findViewById(R.id.b3);
		ImageView b3_imgv = (ImageView) view.findViewById(R.id.b3_imgv);
		MarqueeText b3_txtv = (MarqueeText) view.findViewById(R.id.b3_txtv);
		ImageView b3_del = (ImageView) view.findViewById(R.id.b3_del);
		View b4 = view.findViewById(R.id.b4);
		ImageView b4_imgv = (ImageView) view.findViewById(R.id.b4_imgv);
		MarqueeText b4_txtv = (MarqueeText) view.findViewById(R.id.b4_txtv);
		ImageView b4_del = (ImageView) view.findViewById(R.id.b4_del);
		View b5 = view.findViewById(R.id.b5);
		ImageView b5_imgv = (ImageView) view.findViewById(R.id.b5_imgv);
		MarqueeText b5_txtv = (MarqueeText) view.findViewById(R.id.b5_txtv);
		ImageView b5_del = (ImageView) view.findViewById(R.id.b5_del);
		View b6 = view.findViewById(R.id.b6);
		ImageView b6_imgv = (ImageView) view.findViewById(R.id.b6_imgv);
		MarqueeText b6_txtv = (MarqueeText) view.findViewById(R.id.b6_txtv);
		ImageView b6_del = (ImageView) view.findViewById(R.id.b6_del);
		View b7 = view.findViewById(R.id.b7);
		ImageView b7_imgv = (ImageView) view.findViewById(R.id.b7_imgv);
		MarqueeText b7_txtv = (MarqueeText) view.findViewById(R.id.b7_txtv);
		ImageView b7_del = (ImageView) view.findViewById(R.id.b7_del);
		View b8 = view.findViewById(R.id.b8);
		ImageView b8_imgv = (ImageView) view.findViewById(R.id.b8_imgv);
		MarqueeText b8_txtv = (MarqueeText) view.findViewById(R.id.b8_txtv);
		ImageView b8_del = (ImageView) view.findViewById(R.id.b8_del);

		// The four parallel lists keep cell i, its icon, its label and its delete icon at the same
		// index for the binding loop below.
		ArrayList<View> b_list = new ArrayList<View>(8);
		ArrayList<ImageView> b_imgv_list = new ArrayList<ImageView>(8);
		ArrayList<MarqueeText> b_txtv_list = new ArrayList<MarqueeText>(8);
		ArrayList<ImageView> b_del_list = new ArrayList<ImageView>(8);

		b_list.add(b1);
		b_list.add(b2);
		b_list.add(b3);
		b_list.add(b4);
		b_list.add(b5);
		b_list.add(b6);
		b_list.add(b7);
		b_list.add(b8);

		b_imgv_list.add(b1_imgv);
		b_imgv_list.add(b2_imgv);
		b_imgv_list.add(b3_imgv);
		b_imgv_list.add(b4_imgv);
		b_imgv_list.add(b5_imgv);
		b_imgv_list.add(b6_imgv);
		b_imgv_list.add(b7_imgv);
		b_imgv_list.add(b8_imgv);

		b_txtv_list.add(b1_txtv);
		b_txtv_list.add(b2_txtv);
		b_txtv_list.add(b3_txtv);
		b_txtv_list.add(b4_txtv);
		b_txtv_list.add(b5_txtv);
		b_txtv_list.add(b6_txtv);
		b_txtv_list.add(b7_txtv);
		b_txtv_list.add(b8_txtv);

		b_del_list.add(b1_del);
		b_del_list.add(b2_del);
		b_del_list.add(b3_del);
		b_del_list.add(b4_del);
		b_del_list.add(b5_del);
		b_del_list.add(b6_del);
		b_del_list.add(b7_del);
		b_del_list.add(b8_del);

		// Tapping the page outside a cell leaves edit mode, hides every delete icon and submits
		// pending deletions once.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				for (ImageView aImageView : del_img_all) {
					aImageView.setVisibility(View.GONE);
					editMode = false;
				}
				if (hasDelOper) {
					new SubmitSubscribeInfoTask(Menu2Activity.this)
							.execute();
					hasDelOper = false;
				}
			}
		});
		// Fixed menu: each cell starts four of its widths to the right and a few of its heights
		// below, sliding in over 500 to 1700 ms, so b1 lands first and b7 last.
		if (page == 0) {

			AnimationSet setF1 = getAniSet(0, 500, 4f, 0f, 10f, 0);
			AnimationSet setF2 = getAniSet(0, 800, 4f, 0f, 7f, 0);
			AnimationSet setF4 = getAniSet(0, 800, 4f, 0f, 6f, 0);
			AnimationSet setF5 = getAniSet(0, 1100, 4f, 0f, 5f, 0);
			AnimationSet setF8 = getAniSet(0, 1100, 4f, 0f, 4f, 0);
			AnimationSet setF3 = getAniSet(0, 1400, 4f, 0f, 7f, 0);
			AnimationSet setF6 = getAniSet(0, 1400, 4f, 0f, 6f, 0);
			AnimationSet setF7 = getAniSet(0, 1700, 4f, 0f, 10f, 0);
			b1.setAnimation(setF1);
			b2.setAnimation(setF2);
			b4.setAnimation(setF4);
			b5.setAnimation(setF5);
			b8.setAnimation(setF8);
			b3.setAnimation(setF3);
			b6.setAnimation(setF6);
			b7.setAnimation(setF7);

			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					CorePreferences.DEBUG("onClicked");
					// Cell ids b1 to b8 map to fixed destinations; b2, b5 and b8 all open
					// TypeThreadListActivity and differ only by the type extra hot, new or event.
					if (front) {
						Intent intent = null;
						switch (v.getId()) {
						case R.id.b1:
							intent = new Intent(thisInstance,
									FocusActivity.class);
							break;
						case R.id.b2:
							intent = new Intent(thisInstance,
									TypeThreadListActivity.class);
							intent.putExtra("type", "hot");
							break;
						case R.id.b3:
							intent = new Intent(thisInstance,
									ShopListFilterActivity.class);
							intent.putExtra("search_type", 1);
							break;
						case R.id.b4:
							intent = new Intent(thisInstance,
									AllForumActivity.class);
							break;
						case R.id.b5:
							intent = new Intent(thisInstance,
									TypeThreadListActivity.class);
							intent.putExtra("type", "new");
							break;
						case R.id.b6:
							intent = new Intent(thisInstance,
									ImgActivity.class);
							break;
						case R.id.b7:
							intent = new Intent(thisInstance,
									CampaignActivity.class);
							break;
						case R.id.b8:
							intent = new Intent(thisInstance,
									TypeThreadListActivity.class);
							intent.putExtra("type", "event");
							break;

						default:
							break;
						}
						if (intent != null) {
							startActivity(intent);
						}

					}
				}
			};

			for (View v : b_list) {
				v.setOnClickListener(onClickListener);
			}

		} else {
			// Binds entry i to cell i and records the cell and its delete icon in the shared lists
			// and maps; this activity handles their clicks and long clicks.
			int size = subs.size();
			if (size > 0) {
				int i = 0;
				for (i = 0; i < size; i++) {
					b_txtv_list.get(i).setText(subs.get(i).getName());
					b_imgv_list.get(i).setImageResource(
							subs.get(i).getIcon_id());
					cell_view_all.add(b_list.get(i));
					cell_view_MAP_cell_bean.put(b_list.get(i), subs.get(i));
					del_img_all.add(b_del_list.get(i));
					del_img_MAP_cell_view.put(b_del_list.get(i), b_list.get(i));
					b_list.get(i).setOnClickListener(this);
					b_list.get(i).setOnLongClickListener(this);
					b_del_list.get(i).setOnClickListener(this);
				}
				// Cells beyond the entry count are made INVISIBLE, which keeps their space so
				// filled cells stay in their grid positions.
				for (i = size; i < 8; i++) {
					b_list.get(i).setVisibility(View.INVISIBLE);
				}
				// Shows this page's delete icons when edit mode is on, so a rebuild after a delete
				// keeps icons visible.
				for (ImageView imageView : del_img_all) {
					if (editMode)
						imageView.setVisibility(View.VISIBLE);
				}
			}
		}

		// Only the local helper lists are cleared; the views themselves stay referenced through
		// the shared lists and maps.
		b_list.clear();
		b_imgv_list.clear();
		b_txtv_list.clear();
		b_del_list.clear();
		System.gc();
		return view;
	}

	@Override
	public boolean onLongClick(View v) {
		// Long press on a subscription cell toggles edit mode; turning it off submits any pending
		// deletions. The method returns true in every case, so the long press is always consumed.
		if (front && cell_view_all.contains(v)) {

			if (!editMode) {
				for (ImageView imgv_del : del_img_all) {
					imgv_del.setVisibility(View.VISIBLE);
				}

				editMode = true;
			} else {
				for (ImageView imgv_del : del_img_all) {
					imgv_del.setVisibility(View.GONE);
				}
				editMode = false;
				if (hasDelOper) {
					new SubmitSubscribeInfoTask(this).execute();
					hasDelOper = false;
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// 删除点击事件
		if (front && del_img_all.contains(v)) {
			for (ImageView imgv_del : del_img_all) {
				if (imgv_del.equals(v)) {
					SubscribeBean sub = cell_view_MAP_cell_bean.get(del_img_MAP_cell_view
							.get(imgv_del));

					List<SubscribeBean> subs = hfbbs
							.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
					if (subs != null && subs.size() > 0) {
						if(sub!=null){
							// Removal goes through List.remove, which matches by equals, and the
							// toast and hasDelOper flag are set only when a bean was found for the
							// icon.
							subs.remove(sub);
							showToast("取消订阅成功");
							hasDelOper = true;
						}
						
					}
					hfbbs.setUserSubscribeLocalInfo(hfbbs.getCurrentUser().getUid(),
							subs);

					// The rebuild reads the list just saved, so the deleted entry disappears and
					// the page count can shrink.
					refreshCoustomCellView();

					break;
				}

			}
		} else if (del_img_all.contains(v)) {

			for (ImageView imgv_del : del_img_all) {
				imgv_del.setVisibility(View.GONE);
				editMode = false;
			}
		}

		// 点击进入每个子项
		if (cell_view_all.contains(v)) {
			for (View cell_view : cell_view_all) {
				if (cell_view.equals(v)) {
					SubscribeBean sub = cell_view_MAP_cell_bean.get(v);
					if (sub != null) {
						if ("forum".equals(sub.getType())) {
							Forum f = SubscribableInfo.getForum(sub.getId());
							if (f != null) {
								Intent intent = new Intent(this,
										ThreadsActivity.class);
								intent.putExtra("forum", f);
								startActivity(intent);
							} else {

								// 先获取可订阅信息再进入
								new GetAllSubscribableInfo(sub.getId(),
										sub.getType())
										.execute(false);
								continue;
							}
						} else if ("topic".equals(sub.getType())) {
							Topic t = SubscribableInfo.getTopic(sub.getId());
							if (t != null) {
								Intent intent = new Intent(this,
										TopicThreadListActivity.class);
								intent.putExtra("topic", t);
								startActivity(intent);
							} else {
								new GetAllSubscribableInfo(sub.getId(),
										sub.getType())
										.execute(false);
							}
						}
					}

				}
			}
		}

	}

	/**
	 * 获取可订阅的信息
	 * */
	private class GetAllSubscribableInfo extends
			AsyncTask<Boolean, Void, CommonResultInfo> {

		/**
		 * Both stay null for the no-argument form, which then only loads data; when set,
		 * onPostExecute opens that forum or topic once the data arrives.
		 */
		String id;
		String type;

		public GetAllSubscribableInfo() {
		}

		public GetAllSubscribableInfo(String id, String type) {
			this.id = id;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected CommonResultInfo doInBackground(Boolean... params) {
			CommonResultInfo com = null;
			try {
				// The boolean argument is passed straight to the API; any exception leaves the
				// result null, which onPostExecute skips.
				com = hfbbs.getApi().getAllSubcribableInfo(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return com;
		}

		@Override
		protected void onPostExecute(CommonResultInfo result) {
			try {
				// Only result code 1 is used. The SubscribableInfo built from the data is not
				// kept; the lookups that follow go through its static getForum and getTopic.
				if (result != null && result.getResult() == 1) {
					JSONObject json = new JSONObject(result.getData());
					new SubscribableInfo(json);
					// Navigation happens only when both id and type are non-empty; a type other
					// than forum or topic shows an error toast, and a missing entry opens nothing.
					if (!(TextUtils.isEmpty(id) || TextUtils.isEmpty(type))) {
						if ("forum".equals(type)) {
							Forum f = SubscribableInfo.getForum(id);
							if (f != null) {
								Intent intent = new Intent(
										Menu2Activity.this,
										ThreadsActivity.class);
								intent.putExtra("forum", f);
								startActivity(intent);
							}
						} else if ("topic".equals(type)) {
							Topic t = SubscribableInfo.getTopic(id);
							if (t != null) {
								Intent intent = new Intent(
										Menu2Activity.this,
										TopicThreadListActivity.class);
								intent.putExtra("topic", t);
								startActivity(intent);
							}
						} else {
							showToast("数据错误，操作失败");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers are unregistered before setReferenceNull clears their fields, because
		// unregisterReceiver needs the same instances registerReceiver was given.
		unregisterReceiver(mLogStatusChangeReceiver);
		unregisterReceiver(mSubmitSubsLocalReceiver);
		unregisterReceiver(mChangeBgReceiver);
		setReferenceNull();
	}

	public void setImageBgAndRun() {
		// A custom background is read from cc_bg.jpg under the app temp path; if that decode
		// returns null the bundled bg_home image is used instead.
		boolean coustom = hfbbs.getBgCoustom();
		Bitmap bitmap = null;

		if (coustom) {

			bitmap = BitmapFactory
					.decodeFile(CorePreferences.getAppTmpSDPath()
							+ "/cc_bg.jpg");
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_home);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_home);
		}
		if (bitmap != null) {
			bitmap_width = bitmap.getWidth();
			bitmap_height = bitmap.getHeight();

			CorePreferences.DEBUG("bitmap_width : " + bitmap_width);
			CorePreferences.DEBUG("bitmap_height : " + bitmap_height);

			Matrix matrix = new Matrix();
			float scaleW = 1, scaleH = 1;

			// The width is scaled to 1.3 times the screen width to leave room for panning: a 480
			// px wide image on a 720 px screen gets scaleW 936 / 480 = 1.95. A custom image keeps
			// its aspect ratio; the bundled one is also stretched to the screen height.
			if (coustom) {
				scaleW = (Configure.getScreenWidth(Menu2Activity.this) * 1.3f)
						/ bitmap_width;
				matrix.postScale(scaleW, scaleW);
			} else {
				scaleW = (Configure.getScreenWidth(Menu2Activity.this) * 1.3f)
						/ bitmap_width;
				scaleH = Configure.getScreenHeight(Menu2Activity.this)
						/ bitmap_height;
				matrix.postScale(scaleW, scaleH);
			}
			CorePreferences.DEBUG("scaleW : " + scaleW);
			CorePreferences.DEBUG("scaleH : " + scaleH);

			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			if (newbmp != null) {
				// The size is updated to the scaled bitmap before runAnimation, which computes its
				// pan distance from these fields.
				bitmap_width = newbmp.getWidth();
				bitmap_height = newbmp.getHeight();
				runImage.setImageBitmap(newbmp);
				runAnimation();
			}

		}

	}

	public void runAnimation() {

		// Pans the image left by its width minus the screen width and back again: a 936 px wide
		// image on a 720 px screen moves 216 px over 25 seconds each way.
		TranslateAnimation right = new TranslateAnimation(
				Animation.ABSOLUTE,
				0,
				Animation.ABSOLUTE,
				-bitmap_width + Configure.getScreenWidth(Menu2Activity.this), 0,
				0, 0, 0);
		TranslateAnimation left = new TranslateAnimation(
				Animation.ABSOLUTE,
				-bitmap_width + Configure.getScreenWidth(Menu2Activity.this),
				Animation.ABSOLUTE, 0, 0, 0, 0, 0);

		Animation del_down = AnimationUtils.loadAnimation(
				Menu2Activity.this, R.anim.griditem_del_down);
		AnimationUtils.loadAnimation(Menu2Activity.this,
				R.anim.griditem_del_up);
		del_down.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		right.setDuration(25000);
		left.setDuration(25000);
		// Fill-after keeps the image at each leg's end position until the next leg starts, and
		// each leg's end listener starts the other, so the panning repeats.
		right.setFillAfter(true);
		left.setFillAfter(true);
		right.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(left);
			}
		});
		left.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(right);
			}
		});
		runImage.startAnimation(right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the exit dialog; held-key repeats are ignored.
		// Activity's own onKeyDown is never reached from here, and every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityUtil.exitDialog(this, R.string.app_name);
		}
		return false;
	}

	/** 本地订阅信息提交后的广播，刷新首页子项 */
	private BroadcastReceiver mSubmitSubsLocalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Message 2 only rebuilds the subscription pages; the null check matters because
			// setReferenceNull clears the handler.
			Message msg = new Message();
			msg.what = 2;
			if (refresh_Handler != null) {
				refresh_Handler.sendMessage(msg);
			}
		}
	};

	private BroadcastReceiver mChangeBgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setImageBgAndRun();
		}
	};

	private BroadcastReceiver mLogStatusChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Message 1 refreshes the avatar and rebuilds the pages, since a login change swaps
			// whose subscriptions are shown.
			Message msg = new Message();
			msg.what = 1;
			if (refresh_Handler != null) {
				refresh_Handler.sendMessage(msg);
			}

		}
	};

	private Handler refresh_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each rebuild is started through refreshCoustomCellViewTask. Case 3 only refreshes
			// the avatar and then falls into default, which just breaks.
			switch (msg.what) {
			case 1:
				refreshUserIcon();
				new refreshCoustomCellViewTask().execute();
				break;

			case 2:
				new refreshCoustomCellViewTask().execute();
				break;
			case 3:
				refreshUserIcon();
			default:
				break;
			}
		}
	};

	@Override
	public AnimBean getFinishAnim() {
		return null;
	}

	private void setReferenceNull() {
		runImage.clearAnimation();
		hexagon_root_view = null;
		user = null;
		user_login_ed = null;
		subscribe = null;
		quickpost = null;
		search = null;
		setting = null;
		runImage.clearAnimation();
		runImage = null;
		cell_view_all = null;
		del_img_all = null;
		del_img_MAP_cell_view = null;
		cell_view_MAP_cell_bean = null;
		// Pending handler messages are dropped before the handler is cleared, so no queued rebuild
		// runs afterwards.
		refresh_Handler.removeCallbacksAndMessages(null);
		refresh_Handler = null;
		mLogStatusChangeReceiver = null;
		mSubmitSubsLocalReceiver = null;
	}

	private class Login extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			return hfbbs.getApi().login(hfbbs.getUsername(),
					hfbbs.getPassword());
		}

		@Override
		protected void onPostExecute(User user) {
			// Result 1 means success: the saved username and password are copied onto the returned
			// user before it is stored, and the change is broadcast so the receiver above
			// refreshes this screen.
			if (1 == user.getResult()) {
				user.setUsername(hfbbs.getUsername());
				user.setPassword(hfbbs.getPassword());
				hfbbs.setUser(user);
				sendBroadcast(new Intent(
						"cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS"));
			}
			super.onPostExecute(user);
		}
	}

	private class refreshCoustomCellViewTask extends AsyncTask<Void, Void, Void> {

		/**
		 * No background work is done; onPostExecute runs refreshCoustomCellView on the UI thread
		 * after the task completes.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After onDestroy the views are gone and there is nothing to refresh.
			if (hexagon_root_view != null) {
				refreshCoustomCellView();
			}
			super.onPostExecute(result);
		}

	}

}

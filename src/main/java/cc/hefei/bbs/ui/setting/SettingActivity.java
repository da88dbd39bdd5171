/*
 * Presents the settings screen: font size, posts per page, image display, push notifications,
 * upload quality, home background, cache clearing, reset to defaults, update check, and links to
 * feedback, about and an app list. Each choice is written straight into BBSApplication, and
 * resetUi syncs the widgets back from it. onClick dispatches row taps by opening a dialog,
 * starting a task, or building an intent that is launched at its end. Cache clearing runs on a
 * worker thread and reports through handler. The background flow chains album pick, crop and a
 * CHANGE_BG broadcast through onActivityResult.
 */
package cc.hefei.bbs.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.hefei.bbs.apn.PushServiceUtil;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.constants.ActionCode;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.util.Configure;

import com.jalrarix.app.analyse.HouseAnalyse;
import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.helper.VersionUpgradeHelper;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.DialogUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.Switch;

import java.io.File;

public class SettingActivity extends BaseSwipeBackCommonActivity implements
		View.OnClickListener {
	/**
	 * Message codes sent from the cache-clearing thread to handler.
	 */
	private static final int CLEAR_CACHE_OK = 1;
	private static final int CLEAR_CACHE_FAIL = 2;
	private BBSApplication hfbbs;

	/**
	 * Fixed file that cropped background images are written to; preparedCreate wraps it in
	 * tempfile.
	 */
	private String filename = CorePreferences.getAppTmpSDPath() + "/cc_bg.jpg";

	private File tempfile;

	private View update_layout;

	private View clear_layout;

	private View feedback_layout;

	private View about_layout;
	
	private View recommapp_layout;

	private View bg_setting_layout;

	private View upload_quality_layout;

	private View recover_layout;

	private HeadNavigateView head_view;

	private Button post_font_size;

	private Button post_show_num_perpage;

	private Switch switch_show_img;
	
	private Switch switch_notify;

	private int postnum;

	private float fontsize;

	private boolean isshowimg;

	/**
	 * Labels and sizes are parallel arrays: index 0 shows 大 and stores 18, and index 2 shows 小 and
	 * stores 14.
	 */
	private static final String[] array_size = { "大", "中", "小" };
	private static final float[] array_size_value = { 18, 16, 14 };

	/**
	 * Each entry is parsed with Integer.parseInt when chosen, so it must be a plain number.
	 */
	private static final String[] array_num = { "10", "20", "30", "40" };

	private TextView tv_versionName;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting);
		hfbbs = (BBSApplication) getApplication();
		tempfile = new File(filename);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);

		// 返回
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		// 标题
		head_view.getTv_center().setText("设置");

		post_font_size = (Button) findViewById(R.id.post_font_size);
		post_font_size.setOnClickListener(this);
		post_show_num_perpage = (Button) findViewById(R.id.post_show_num_perpage);
		post_show_num_perpage.setOnClickListener(this);

		upload_quality_layout = findViewById(R.id.upload_quality_layout);
		upload_quality_layout.setOnClickListener(this);

		update_layout = findViewById(R.id.update_layout);
		update_layout.setOnClickListener(this);

		clear_layout = findViewById(R.id.clear_layout);
		clear_layout.setOnClickListener(this);

		feedback_layout = findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(this);

		about_layout = findViewById(R.id.about_layout);
		about_layout.setOnClickListener(this);
		
		recommapp_layout = findViewById(R.id.recommapp_layout);
		recommapp_layout.setOnClickListener(this);

		recover_layout = findViewById(R.id.recover_layout);
		recover_layout.setOnClickListener(this);

		bg_setting_layout = findViewById(R.id.bg_setting_layout);
		bg_setting_layout.setOnClickListener(this);
		switch_show_img = (Switch) findViewById(R.id.switch_show_img);
		switch_notify = (Switch) findViewById(R.id.switch_notify);

		tv_versionName = (TextView) findViewById(R.id.tv_version_name);
		tv_versionName.setText("v"
				+ new VersionUpgradeHelper(this).getCurrentVersion()
						.getVersionName());

		postnum = hfbbs.getPostShowNum();
		fontsize = hfbbs.getFontSize();
		isshowimg = hfbbs.isEnableImg();
		// The switch is inverted: on means images are hidden. It is therefore checked when
		// isEnableImg is false, and isshowimg is set to the negation of its state.
		switch_show_img.setChecked(!hfbbs.isEnableImg());
		switch_notify.setChecked(hfbbs.getNotify());
		switch_show_img
				.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(Switch switchView,
							boolean isChecked) {
						if (isChecked) {
							HouseAnalyse.onViewClick(thisInstance, "无图", "设置",
									null);
						} else {
							HouseAnalyse.onViewClick(thisInstance, "有图", "设置",
									null);
						}

						isshowimg = !isChecked;
						hfbbs.enableImg(isshowimg);
					}
				});
		// Turning notify on starts the push service. Turning it off removes the pull service
		// manager when the stored notify flag reads false.
		switch_notify
				.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(Switch switchView, boolean isChecked) {
						hfbbs.setNotify(isChecked);
						if (isChecked) {
							PushServiceUtil ps = new PushServiceUtil();
							ps.startPNService(thisInstance, hfbbs, 1, null, null);
							
						}else {
							if (!hfbbs.getNotify()) {
								hfbbs.removePullServiceManager();
							}
						
						}
					}
				});
		
		resetUi();
	}

	@Override
	public void onClick(View v) {
		// Only the cases that open another activity assign intent. It stays null for the dialog,
		// task and reset cases, so the final check launches nothing for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.post_font_size:
			new AlertDialog.Builder(thisInstance).setItems(array_size,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row index and indexes both parallel arrays; for
							// example, row 1 gives 16 and 中.
							fontsize = array_size_value[which];
							post_font_size.setText(array_size[which]);
							hfbbs.setFontSize(fontsize);
						}
					}).create().show();

			break;
		case R.id.clear_layout:
			DialogUtil.showConfrimDialog(thisInstance,
					R.string.text_clear_dialog_msg, R.string.dialog_button_ok,
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							cleanCache();
							HouseAnalyse.onViewClick(thisInstance, "清除缓存",
									"设置", null);
						}

						@Override
						public void onNegative(DialogInterface dialog) {

						}
					});

			break;
		case R.id.post_show_num_perpage:
			new AlertDialog.Builder(thisInstance).setItems(array_num,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							postnum = Integer.parseInt(array_num[which]);
							post_show_num_perpage.setText(array_num[which]);
							hfbbs.setPostShowNum(postnum);
						}
					}).create().show();

			break;
		case R.id.update_layout:
			new UpgradeTask(thisInstance, false).execute();
			break;
		case R.id.feedback_layout:
			intent = new Intent(thisInstance, FeedbackActivity.class);
			break;
		case R.id.about_layout:
			intent = new Intent(thisInstance, AboutActivity.class);
			break;
		case R.id.upload_quality_layout:
			intent = new Intent(thisInstance, UploadQualityActivity.class);
			break;
		case R.id.bg_setting_layout:
			// Row 0 starts the album picker, whose result goes through onActivityResult. Row 1
			// clears the custom flag and broadcasts CHANGE_BG at once.
			String[] items = { "从相册选择", "恢复默认" };
			ActivityUtil.showSingleChooseDialog(this, "首页背景设置", items,
					new ActivityUtil.ItemDialogOnChooseListener() {

						@Override
						public void onChoose(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								startActivityForResult(
										IntentUtil.getAlbumIntent(),
										ActionCode.PHOTO_ALBUM);
								break;
							case 1:
								hfbbs.setBgCoustom(false);
								sendBroadcast(new Intent(
										"cc.hefei.bbs.intent.action.CHANGE_BG"));
								break;

							default:
								break;
							}
						}
					});

			break;
		case R.id.recover_layout:
			// setDefaultValue reports success, and only then is resetUi called to show the
			// restored values.
			if (hfbbs.setDefaultValue()) {
				resetUi();
				showToast("恢复成功");
			} else {
				showToast("恢复失败");
			}
			break;
		case R.id.recommapp_layout:
			intent = new Intent(thisInstance, RecomAppActivity.class);
			intent.putExtra(RecomAppActivity.INTENT_TITLE,getResources().getString(R.string.text_more_app));
			intent.putExtra(RecomAppActivity.INTENT_LOADFILE,"http://app.jalrarix.com/client/?app=hfbbs&type=android");
			
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
	}

	/**
	 * Rereads the font size, posts per page, and image and notify flags from the application,
	 * updating fontsize and postnum as well as the widgets.
	 */
	private void resetUi() {
		fontsize = hfbbs.getFontSize();
		postnum = hfbbs.getPostShowNum();
		post_font_size.setText(this.getFontText(hfbbs.getFontSize()));
		post_show_num_perpage
				.setText(String.valueOf(hfbbs.getPostShowNum()));
		switch_show_img.setChecked(!hfbbs.isEnableImg());
		switch_notify.setChecked(hfbbs.getNotify());
	};

	/**
	 * Matches the exact float against the stored sizes. A value not in the table, such as 15,
	 * falls back to index 1 and shows 中.
	 */
	private String getFontText(float fontSize) {
		for (int i = 0; i < array_size_value.length; i++) {
			if (fontSize == array_size_value[i]) {
				return array_size[i];
			}
		}
		return array_size[1];
	}

	/**
	 * Shows a loading dialog and clears the cache on a new thread; handler dismisses the dialog
	 * for either result.
	 */
	private void cleanCache() {
		showLoadingDialog(R.string.text_more_cache_clearing);
		new Thread() {

			public void run() {
				// The login details are read before clearCache and written back after it, together
				// with the font size, posts per page and image flag held in this activity's
				// fields, so a successful clear keeps those settings.
				String username = hfbbs.getUsername();
				String password = hfbbs.getPassword();
				if (hfbbs.clearCache()) {
					hfbbs.setFontSize(fontsize);
					hfbbs.setPostShowNum(postnum);
					hfbbs.enableImg(isshowimg);
					hfbbs.setUserPass(username, password);
					Message msg = new Message();
					msg.what = CLEAR_CACHE_OK;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(CLEAR_CACHE_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * there, where the toast and dialog calls must happen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_CACHE_OK:
				showToast(R.string.text_clear);
				dismissLoadingDialog();
				break;
			case CLEAR_CACHE_FAIL:
				showToast("清除失败");
				dismissLoadingDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only RESULT_OK results are handled. A camera result is cropped in place into tempfile. An
	 * album result is cropped from the picked image into tempfile, with the screen size and twice
	 * it passed to startPhotoZoom. A crop result marks the background as custom and broadcasts
	 * CHANGE_BG.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
			if (requestCode == ActionCode.PHOTO_CAMERA) {
				startActivityForResult(IntentUtil.startPhotoZoom(
						Uri.fromFile(tempfile), Uri.fromFile(tempfile), -1, -1,
						480, 800),
						ActionCode.PHOTO_RESULT);

			} else if (data != null) {
				// Album and crop results both need data, so a null data skips both branches.
				if (requestCode == ActionCode.PHOTO_ALBUM) {
					startActivityForResult(IntentUtil.startPhotoZoom(
							data.getData(), Uri.fromFile(tempfile),
							Configure.getScreenWidth(this), Configure
									.getScreenHeight(this), Configure
									.getScreenWidth(this) * 2, Configure
									.getScreenHeight(this) * 2),
							ActionCode.PHOTO_RESULT);
				}
				if (requestCode == ActionCode.PHOTO_RESULT) {

					hfbbs.setBgCoustom(true);
					sendBroadcast(new Intent(
							"cc.hefei.bbs.intent.action.CHANGE_BG"));
				}

			}
		}
	}

}

/*
 * Shows one shop's details and the actions on it. initData reads the shop id and flags from the
 * launching intent, then starts GetShopInfoTask to fetch the shop record and
 * GetLastCommentStatusTask to fill the latest-comment views. onResume starts both again, so the
 * screen is refreshed whenever it comes back to the foreground. A successful fetch stores the
 * record in shop_detail and calls initInfo, which binds it to the views and shows or hides the
 * optional rows. The click handlers set up in initView read shop_detail and s_id to dial, open a
 * map, share, add a favourite, or open the comment, correction, member-card and campaign screens.
 */
package cc.hefei.bbs.ui.life.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.CommonListResultInfo;
import cc.hefei.bbs.task.life.GetLastCommentStatusTask;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.event.CampaignAssociatedActivity;
import cc.hefei.bbs.ui.life.shop.comment.ShopCommentActivity;
import cc.hefei.bbs.ui.life.shop.comment.ShopCommentListActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.HeadNavigateView;

import java.io.File;

public class ShopDetailActivity extends BaseSwipeBackCommonActivity {
	private HeadNavigateView head_view;
	private ImageView shop_pic; // / 商店图片
	private RatingBar shop_detail_rating; // /评分星号
	private TextView title_name; // 商店名称
	private TextView txt_shop_address, txt_shop_phone, txt_categories, txt_shop_instruct, txt_averprice; // /商店分类、地址、电话、简介、人均消费
	private Button btn_favourite;
	/**
	 * Taken from the intent extra "s_id"; sent with the shop-info, favourite and comment requests
	 * and forwarded to each child screen.
	 */
	private String s_id; // /商店id
	/**
	 * Null until the first GetShopInfoTask succeeds; each later successful fetch replaces it.
	 */
	private CommonListResultInfo shop_detail; // /商店信息
	/**
	 * Read from the intent extra "u_isfaved", keeping 0 when the extra is absent.
	 */
	private int u_isfaved = 0; // /收藏状态
	/**
	 * Sent as the third argument of getShopInfoBys_id.
	 */
	private String app = "nearshop";
	private BBSApplication hfbbs;
	private String s_name;
	private Button btn_rec_error;
	private String s_category;
	/**
	 * Forwarded to MemberCardDetailActivity as "is_vip"; 0 when the intent lacks it.
	 */
	private int is_vip;
	private int is_vip_member;
	private View renjun_layout;
	private View fenlei_layout;
	private View s_isunion_layout;
	private View s_event_layout;
	private Button btn_share;

	private View no_comment_layout;
	private View username_comment_layout;

	private RatingBar rating_usename;
	private TextView txt_usename;
	private TextView txt_dateline;
	private TextView txt_com_content;
	private TextView txt_total_comment;

	/**
	 * Holds the "fromActivity" extra; the value "CardDetail" changes what the member-card row
	 * does.
	 */
	private String fromActivity;
	private View shop_address_layout;
	private View phone_layout;
	private TextView discount_des;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_detail_layout);
		// Cached so the favourite button can call isReady() without casting each time.
		hfbbs = (BBSApplication) mApplication;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the latest-comment and shop-info requests each time the activity resumes, so
		// edits made in screens opened from here show up on return.
		new GetLastCommentStatusTask(this, 0, txt_usename, rating_usename,
				txt_dateline, txt_com_content, txt_total_comment, s_id,
				username_comment_layout, no_comment_layout).execute();

		// /重新请求一下商店信息数据
		new GetShopInfoTask(this, 0).execute();

	}

	@Override
	protected void initView() {
		renjun_layout = findViewById(R.id.renjun_layout);
		fenlei_layout = findViewById(R.id.fenlei_layout);
		btn_share = (Button) findViewById(R.id.btn_share);
		no_comment_layout = findViewById(R.id.no_com_content_layout);
		shop_address_layout = findViewById(R.id.shop_address_layout);
		phone_layout = findViewById(R.id.phone_layout);
		s_isunion_layout = findViewById(R.id.s_isunion_layout);
		username_comment_layout = findViewById(R.id.username_conment_layout);
		btn_favourite = (Button) findViewById(R.id.btn_favourite);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_rec_error = (Button) findViewById(R.id.btn_rec_error);
		shop_pic = (ImageView) findViewById(R.id.shop_pic);
		shop_detail_rating = (RatingBar) findViewById(R.id.shop_detail_rating);
		rating_usename = (RatingBar) findViewById(R.id.rating_usename);
		txt_shop_address = (TextView) findViewById(R.id.txt_shop_address);
		txt_shop_phone = (TextView) findViewById(R.id.txt_shop_phone);
		txt_categories = (TextView) findViewById(R.id.txt_categories);
		txt_shop_instruct = (TextView) findViewById(R.id.txt_shop_instruct);
		txt_averprice = (TextView) findViewById(R.id.txt_averprice);
		txt_total_comment = (TextView) findViewById(R.id.txt_total_comment);
		txt_usename = (TextView) findViewById(R.id.txt_usename);
		txt_com_content = (TextView) findViewById(R.id.txt_com_content);
		txt_dateline = (TextView) findViewById(R.id.txt_dateline);
		title_name = (TextView) findViewById(R.id.title_name);
		s_event_layout = findViewById(R.id.s_event_layout);
		discount_des = (TextView) findViewById(R.id.discount_des);
		// Read here rather than in initData because only the member-card click handler below uses
		// it.
		fromActivity = getIntent().getStringExtra("fromActivity");

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopDetailActivity.this.finish();
			}
		});

		s_isunion_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from the card screen, the tap closes this screen instead of stacking
				// another card screen on top of it.
				if ("CardDetail".equals(fromActivity)) {
					ShopDetailActivity.this.finish();
				} else {
					if (DeviceUtil.isNetConnect(ShopDetailActivity.this)) {
						Intent intent = new Intent(ShopDetailActivity.this,
								MemberCardDetailActivity.class);
						intent.putExtra("s_id", s_id);
						intent.putExtra("is_vip", is_vip);
						intent.putExtra("s_category", s_category);
						// The union flag and member info come from the fetched record, so this
						// relies on shop_detail having been loaded.
						intent.putExtra("s_isunion",
								shop_detail.getData().getS_isunion());
						intent.putExtra("memberid_info", shop_detail.getData()
								.getMemberid_info());
						intent.putExtra("fromActivity", "ShopDetail");
						startActivity(intent);
					} else {
						showToast(R.string.neterror_data_loading_error);
					}
				}
			}

		});

		s_event_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DeviceUtil.isNetConnect(ShopDetailActivity.this)) {
					Intent intent = new Intent(ShopDetailActivity.this,
							CampaignAssociatedActivity.class);
					intent.putExtra("s_id", s_id);
					intent.putExtra("type", "store");
					intent.putExtra("fromActivity",
							ShopDetailActivity.class.getName());
					startActivity(intent);
				} else {
					showToast(R.string.neterror_data_loading_error);
				}
			}
		});

		// Splits the phone field on single spaces. For example, "1234 5678" gives two entries and
		// opens a chooser, while "1234" gives one and dials directly. A lone " " gives an empty
		// array, so nothing happens.
		phone_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shop_detail != null && shop_detail.getData() != null
						&& !TextUtils.isEmpty(shop_detail.getData().getS_tel())) {
					final String[] tels = shop_detail.getData().getS_tel()
							.split(" ");
					if (tels != null && tels.length > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShopDetailActivity.this);
						builder.setTitle(R.string.call_shop_tel);
						// Index 0 preselects the first number; tapping any entry dismisses the
						// dialog and dials that entry.
						builder.setSingleChoiceItems(tels, 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String tel = tels[which];
										dialog.dismiss();
										// Failure to launch the dialer is logged through
										// CorePreferences.ERROR instead of propagating out of the
										// click.
										try {
											startActivity(IntentUtil
													.getDialIntent(tel));
										} catch (Exception e) {
											CorePreferences.ERROR(e);
										}
									}
								});
						builder.create().show();
					} else {
						if (tels != null && tels.length == 1) {
							try {
								startActivity(IntentUtil.getDialIntent(tels[0]));
							} catch (Exception e) {
								CorePreferences.ERROR(e);
							}
						}
					}
				}
			}
		});

		// A shown latest comment opens the full comment list, while the empty-state layout below
		// opens the screen for writing one.
		username_comment_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopCommentListActivity.class);
				intent.putExtra("s_id", s_id);
				intent.putExtra("s_name", s_name);
				startActivity(intent);
			}
		});
		// 还没评论时
		no_comment_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopCommentActivity.class);
				intent.putExtra("s_id", s_id);
				intent.putExtra("s_name", s_name);
				startActivity(intent);
			}
		});
		// 添加收藏
		btn_favourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When hfbbs.isReady() is false the user goes to LoginActivity instead, and the
				// favourite request is not sent afterwards.
				if (hfbbs.isReady()) {
					// Sends operate "1" for the current s_id, using the loading string as the
					// task's resource id.
					new GetFavShopTask(ShopDetailActivity.this,
							R.string.loading, "1").execute();
				} else {
					Intent intent = new Intent();
					intent.setClass(ShopDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// 纠错
		btn_rec_error.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopRecovery_errorActivity.class);
				intent.putExtra("s_id", s_id);
				intent.putExtra("s_name", s_name);
				startActivity(intent);
			}

		});

		shop_address_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shop_detail != null && shop_detail.getData() != null) {
					// Opens the map only if both coordinates are non-empty and parse to values
					// above 0. For example, lat "31.8" with long "117.2" opens ShopMapActivity,
					// while "0" for either shows the unknown-coordinate toast.
					if (!TextUtils.isEmpty(shop_detail.getData().getS_lat())
							&& !TextUtils.isEmpty(shop_detail.getData()
									.getS_long())
							&& Double.valueOf(shop_detail.getData().getS_lat()) > 0
							&& Double.valueOf(shop_detail.getData().getS_long()) > 0) {
						CorePreferences.DEBUG("shop_detail lat,long:"
								+ shop_detail.getData().getS_lat() + ","
								+ shop_detail.getData().getS_long());
						// The whole data object goes to the map screen as the "shop" extra.
						Intent intent = new Intent(ShopDetailActivity.this,
								ShopMapActivity.class);
						intent.putExtra("shop", shop_detail.getData());
						startActivity(intent);
					} else {
						showToast(R.string.unkown_coordinate);
					}
				}
			}
		});

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing does nothing until the shop record has loaded.
				if (shop_detail != null && shop_detail.getData() != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "发现一家不错的店，");
					String shopName = shop_detail.getData().getS_name();
					String shopAbstract = "";
					String shopAddr = "";
					// A null abstract or address becomes "" so the formatted share text shows no
					// "null".
					if (shop_detail.getData().getCa_abstract() != null) {
						shopAbstract = shop_detail.getData().getCa_abstract();
					}
					if (shop_detail.getData().getS_address() != null) {
						shopAddr = shop_detail.getData().getS_address();
					}
					String shopUrl = shop_detail.getData().getShop_url();
					// Fills detail_text_share with name, abstract, address, and the shop URL
					// followed by a fixed suffix; the chooser is titled with the shop name.
					String shareString = TextUtil
							.getString(ShopDetailActivity.this,
									R.string.detail_text_share, shopName,
									shopAbstract, shopAddr, shopUrl
											+ " http://share.example/ ");

					intent.putExtra(Intent.EXTRA_TEXT, shareString);
					startActivity(Intent.createChooser(intent, shopName));
				}
			}
		});
	}

	/**
	 * Tests whether the app data directory for packageName exists under /data/data.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Builds a one-sentence recommendation around the shop name; it needs shop_detail and its data
	 * to be non-null.
	 */
	private String getShareContent(CommonListResultInfo shop_detail) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("我正在生活宝发现");
		sbf.append(shop_detail.getData().getS_name());
		sbf.append("是很不错的地方");
		return sbf.toString();
	}

	/**
	 * Adds the shop to favourites in the background through getFavShop. A result code of 1 shows
	 * the server's message, and null (including a caught exception) shows the generic load error.
	 * Any other code shows nothing.
	 */
	public class GetFavShopTask extends CommonAsyncTask<CommonResultInfo> {

		private String operate;

		public GetFavShopTask(Context context, int resid, String operate) {
			super(context, resid);
			this.operate = operate;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo resultInfo) {
			if (resultInfo != null && resultInfo.getResult() == 1) {
				showToast(resultInfo.getMsg());
			} else if (resultInfo == null) {
				showToast(R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() {
			CommonResultInfo resultInfo = null;
			try {
				resultInfo = ((BBSApplication) mApplication).getApi()
						.getFavShop(s_id, operate);
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
			return resultInfo;
		}

		/**
		 * Cancelling the progress dialog takes no action here, unlike GetShopInfoTask, which
		 * closes the screen.
		 */
		@Override
		protected void onDialogCancel() {

		}
	}

	@Override
	protected void initData() {
		// The int extras default to the fields' current values, which are 0 at this point.
		s_id = getIntent().getStringExtra("s_id");
		u_isfaved = getIntent().getIntExtra("u_isfaved", u_isfaved);

		s_category = getIntent().getStringExtra("s_category");
		is_vip = getIntent().getIntExtra("is_vip", is_vip);
		is_vip_member = getIntent().getIntExtra("is_vip_member", is_vip_member);

		// Both requests use the views found in initView, so those fields must already be assigned
		// when this runs.
		new GetShopInfoTask(this, R.string.shopdetail_loading).execute();
		new GetLastCommentStatusTask(this, 0, txt_usename, rating_usename,
				txt_dateline, txt_com_content, txt_total_comment, s_id,
				username_comment_layout, no_comment_layout).execute();

	}

	/**
	 * Reads the shop_detail field rather than the detail argument. GetShopInfoTask assigns the
	 * field just before calling this, so both refer to the same object.
	 */
	public void initInfo(CommonListResultInfo detail) {
		if (shop_detail != null && shop_detail.getData() != null) {
			s_name = shop_detail.getData().getS_name();

			head_view.getTv_center().setText(R.string.shop_detail_title);
			title_name.setText(s_name);
			txt_shop_address.setText(shop_detail.getData().getS_address());
			shop_detail_rating.setRating(shop_detail.getData().getS_grade());
			txt_averprice.setText(shop_detail.getData().getS_averprice());
			// A null phone shows the placeholder "暂无", but an empty string is shown as is.
			if (shop_detail.getData().getS_tel() == null) {
				txt_shop_phone.setText("暂无");
			} else {
				txt_shop_phone.setText(shop_detail.getData().getS_tel());
			}
			txt_shop_instruct.setText(shop_detail.getData().getS_introd());
			txt_categories.setText(shop_detail.getData().getS_category());
			setImage(shop_pic, shop_detail.getData().getS_pic(), R.drawable.img_default_big, 1);
			// A price of "0" hides the per-person row. Any other value overwrites the plain text
			// set above with a "￥" prefix, so "35" shows as "￥35".
			if (shop_detail.getData().getS_averprice().equals("0")) {
				renjun_layout.setVisibility(View.GONE);
			} else {
				renjun_layout.setVisibility(View.VISIBLE);
				txt_averprice.setText("￥"
						+ shop_detail.getData().getS_averprice());
			}
			// An empty category hides its row; otherwise the category text is set again and the
			// row shown.
			if (shop_detail.getData().getS_category().equals("")) {
				fenlei_layout.setVisibility(View.GONE);
			} else {
				fenlei_layout.setVisibility(View.VISIBLE);
				txt_categories.setText(shop_detail.getData().getS_category());
			}
			// Only the value 1 shows the union and event rows; every other value hides them.
			if (shop_detail.getData().getS_isunion() == 1) {
				s_isunion_layout.setVisibility(View.VISIBLE);
			} else {
				s_isunion_layout.setVisibility(View.GONE);
			}
			if (shop_detail.getData().getHas_event() == 1) {
				s_event_layout.setVisibility(View.VISIBLE);
			} else {
				s_event_layout.setVisibility(View.GONE);
			}
			
			// With no discount the plain vip_detail text is used; otherwise the discount fills the
			// vip_detail_1 format.
			String discount = shop_detail.getData().getDiscount();
			if (TextUtils.isEmpty(discount)) {
				discount_des.setText(R.string.vip_detail);
			} else {
				discount_des.setText(getResources().getString(
						R.string.vip_detail_1, discount));
			}
		}
	}

	/**
	 * Fetches the shop record through getShopInfoBys_id(2, s_id, app). Exceptions are logged and
	 * turn into a null result.
	 */
	private class GetShopInfoTask extends
			CommonAsyncTask<CommonListResultInfo> {

		public GetShopInfoTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(CommonListResultInfo result) {
			// A null result closes the screen after the toast, whether it came from initData or
			// from a refresh in onResume.
			if (result == null) {
				showToast(R.string.msg_load_error);
				finish();
			} else {
				shop_detail = result;
				initInfo(shop_detail);
			}
		}

		@Override
		public CommonListResultInfo onDoInBackgroup() {
			CommonListResultInfo shopInfoBys_id = null;
			try {
				shopInfoBys_id = ((BBSApplication) mApplication).getApi()
						.getShopInfoBys_id(2, s_id, app);
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
			return shopInfoBys_id;
		}

		@Override
		protected void onDialogCancel() {
			// Cancelling the loading dialog closes the screen, because it cannot show anything
			// without the record.
			ShopDetailActivity.this.finish();
		}
	}
}

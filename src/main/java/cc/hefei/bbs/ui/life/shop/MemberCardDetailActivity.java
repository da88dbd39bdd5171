/*
 * Shows a member card's shop, discount, description, picture and member id. preparedCreate sets
 * the layout and application, initView binds the views, and initData reads the card fields from
 * the intent. When the caller is "MyCardListItem", the card is rendered at once from those extras.
 * Every onResume runs GetCardInfoTask to fetch the card for s_id and re-render it through
 * initInfo, so returning from LoginActivity refreshes the login-dependent member id row.
 */
package cc.hefei.bbs.ui.life.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.CardInfo;
import cc.hefei.bbs.model.CardListResultInfo;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.HeadNavigateView;

/**
 * 
 * Title:会员卡详情页
 */
public class MemberCardDetailActivity extends BaseSwipeBackCommonActivity{
	private HeadNavigateView head_view;
	private TextView txt_ca_shop,txt_ca_discount,txt_ca_des,txt_enjoy_when_show,txt_userid_info;
	private ImageView ico_card_detail_vip,ca_picImgV;
	private BBSApplication hfbbs;
	private String s_id,s_category,ca_pic,ca_shop,ca_abstract,ca_des,ca_discount,memberid_info,u_ismember;//ca_abstract是会员卡摘要
	/**
	 * These start at 0 and are used as their own defaults in initData, so a missing extra leaves
	 * 0.
	 */
	private int is_vip,enjoy_when_show,s_isunion;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.member_card_detail_layout);
		hfbbs = (BBSApplication) getApplication();
	}
	private CardListResultInfo card_detail;
	private String fromActivity;
	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MemberCardDetailActivity.this.finish();
			}
		});
		txt_ca_shop = (TextView) findViewById(R.id.ca_shop);
		txt_ca_discount = (TextView) findViewById(R.id.ca_discount);
		txt_ca_des = (TextView) findViewById(R.id.ca_des);
		txt_enjoy_when_show = (TextView) findViewById(R.id.txt_enjoy_when_show);
		ico_card_detail_vip = (ImageView) findViewById(R.id.ico_card_detail_vip);
		ca_picImgV = (ImageView) findViewById(R.id.ca_pic);
		txt_userid_info = (TextView) findViewById(R.id.txt_userid_info);
	}
	@Override
	protected void initData() {
		s_category = getIntent().getStringExtra("s_category");
		s_id = getIntent().getStringExtra("s_id");
		// The default is the field's current value, which is 0 on the first call.
		is_vip = getIntent().getIntExtra("is_vip",is_vip);
		ca_pic = getIntent().getStringExtra("ca_pic");
		ca_shop =getIntent().getStringExtra("ca_shop");
		ca_abstract = getIntent().getStringExtra("ca_abstract");
		ca_des = getIntent().getStringExtra("ca_des");
		enjoy_when_show = getIntent().getIntExtra("enjoy_when_show",enjoy_when_show);
		ca_discount = getIntent().getStringExtra("ca_discount");
		u_ismember = getIntent().getStringExtra("u_ismember");
		s_isunion = getIntent().getIntExtra("s_isunion",s_isunion);
		memberid_info = getIntent().getStringExtra("memberid_info");
		
		fromActivity = getIntent().getStringExtra("fromActivity");
		// Only this caller gets an immediate display. The CardInfo takes the intent values and
		// null for the fields not passed, and the network result replaces it later.
		if("MyCardListItem".equals(fromActivity)){
			card_detail = new CardListResultInfo();
			CardInfo cardInfo = new CardInfo(s_id, ca_pic, ca_shop, ca_discount, ca_abstract, ca_des, enjoy_when_show, null
					, u_ismember, null, null, null, s_isunion, memberid_info);
			card_detail.setData(cardInfo);
			initInfo(card_detail);
		}
		txt_userid_info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCardDetailActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the card is re-fetched each time the
		// screen returns to the foreground.
		GetCardInfoTask task = new GetCardInfoTask(this,R.string.loading);
		task.execute();
	}
	/*****更新会员卡信息显示区域******/
	public void initInfo(CardListResultInfo card_detail){
		if(card_detail!=null&&card_detail.getData()!=null){
			txt_ca_shop.setText(card_detail.getData().getCa_shop());
			if(!TextUtils.isEmpty(card_detail.getData().getCa_discount())){
				txt_ca_discount.setVisibility(View.VISIBLE);
				txt_ca_discount.setText(getResources().getString(R.string.card_discount,card_detail.getData().getCa_discount()));
			}else{
				txt_ca_discount.setVisibility(View.GONE);
			}
			txt_ca_des.setText(card_detail.getData().getCa_des());
			txt_enjoy_when_show.setVisibility(card_detail.getData().getEnjoy_when_show()==1?View.VISIBLE:View.GONE);
			setImage(ca_picImgV, card_detail.getData().getCa_pic(), R.drawable.img_default_big, 1);
			ico_card_detail_vip.setVisibility(1==s_isunion?View.VISIBLE:View.GONE);
			memberid_info = card_detail.getData().getMemberid_info();
			if(hfbbs.isReady()){//已登录
				txt_userid_info.setText(memberid_info);
				txt_userid_info.setEnabled(false);
			}else{//未登录
				txt_userid_info.setText("未登录，点击登录");
				txt_userid_info.setEnabled(true);
			}
		}
	}
	/**
	 * 获取会员卡信息
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            对话框提示语资源id
	 */
	private class GetCardInfoTask extends
			CommonAsyncTask<CardListResultInfo> {

		public GetCardInfoTask(Context context, int resId) {
			super(context, resId);

		}

		@Override
		public CardListResultInfo onDoInBackgroup() {// 子线程中执行的业务
			CardListResultInfo result = null;
			try {
				// Any exception is logged and leaves result null, which onAfterDoInBackgroup turns
				// into an error toast while keeping the earlier display.
				result = ((BBSApplication) this.mApplication).getApi()
				.getCardInfoByS_id(2,s_id);
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
			return result;
		}

		@Override
		public void onAfterDoInBackgroup(CardListResultInfo result) {
			if (result == null) {
				ActivityUtil.showToast(this.context,
						R.string.neterror_data_loading_error);
			} else {
				// Keeps the latest fetched card in the field so it replaces any copy built from
				// intent extras.
				card_detail = result;
				// 设置TextView
				initInfo(card_detail);
			}
		}
		@Override
		protected void onDialogCancel() {
			MemberCardDetailActivity.this.finish();
		}
	}
}

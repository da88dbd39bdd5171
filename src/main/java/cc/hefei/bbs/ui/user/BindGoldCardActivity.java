/*
 * Collects a gold card binding request: a mobile number, a birthday picked from a date dialog, a
 * card ID and a photo of the card. It then uploads them in the background through the
 * application's API. The photo comes from the camera or the album, passes through a crop step, and
 * ends up at the fixed path picFileName, which tempfile points to once the upload button is used.
 * A click on the birthday field posts a message to dateandtimeHandler, which opens a managed date
 * dialog; its listener writes the chosen date into mYear, mMonth and mDay and into the birthday
 * text. On success the mobile number is stored per user id so onResume can prefill it, and the
 * activity finishes with RESULT_OK.
 */
package cc.hefei.bbs.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.constants.ActionCode;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.MemberCardDetailActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.inter.DialogOnPositiveListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.util.RegexUtil;
import com.jalrarix.core.view.HeadNavigateView;

import java.io.File;
import java.util.Calendar;

public class BindGoldCardActivity extends BaseSwipeBackCommonActivity {

	private HeadNavigateView head_view;
	private TextView btn_apply, member_name,birthday;
	private EditText mobile_txt, card_ID;
	private Button upload_pic;
	private BBSApplication hfbbs;
	private File tempfile;
	/**
	 * Fixed location for the card photo; the camera capture and the crop output are both written
	 * here.
	 */
	private String picFileName=CorePreferences.getAppTmpSDPath()+"/gcard.jpg";
	
	/**
	 * Dialog ids passed to showDialog are separate from the SHOW_* codes, which serve only as
	 * Handler message codes.
	 */
	private static final int DATE_DIALOG_ID = 1;   //设置日期对话框
	private static final int TIME_DIALOG_ID = 3;   //设置时间对话框
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	/**
	 * Date and time fields shared by the pickers, the dialogs and the display methods; mMonth is
	 * zero-based, as in Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay; 
	private int mHour;
	private int mMinute;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_card_layout);
		hfbbs = (BBSApplication) getApplication();
		
		// Seeds the date fields with today, so the first date dialog opens on the current day.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText(R.string.text_bind_goldcard);
		member_name=(TextView)findViewById(R.id.member_name);
		mobile_txt=(EditText)findViewById(R.id.mobile);
		card_ID=(EditText)findViewById(R.id.card_ID);
		upload_pic=(Button)findViewById(R.id.upload_pic);
		btn_apply=(TextView)findViewById(R.id.btn_apply);
		birthday=(TextView)findViewById(R.id.birthday);
		birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// msg.what starts at 0, which equals SHOW_DATAPICK, so the date dialog is
				// requested whether or not the check below matches.
				Message msg = new Message();
				if (birthday.equals(v)) {
					msg.what = BindGoldCardActivity.SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
				
			}
		});
		upload_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Environment.getExternalStorageDirectory().exists()){
					// tempfile is set here, before the chooser, so the camera intent and the later
					// crop step both target picFileName.
					tempfile = new File(picFileName);
					ActivityUtil.showPhotoChooseDialog(BindGoldCardActivity.this, new ActivityUtil.PhotoDialogOnChooseListener() {
						@Override
						public void choosePhoto(DialogInterface dialog) {
							// The camera and album requests both go on to the crop step,
							// PHOTO_RESULT, in onActivityResult.
							startActivityForResult(IntentUtil.getCameraIntent(tempfile), ActionCode.PHOTO_CAMERA);
						}
						@Override
						public void chooseAlbum(DialogInterface dialog) {
							startActivityForResult(IntentUtil.getAlbumIntent(), ActionCode.PHOTO_ALBUM);
						}
					});
				}else{
					showToast(R.string.no_sdcard);
				}
			}
		});
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order and stop at the first failure, each showing its own
				// toast.
				if(!RegexUtil.isMobileNumber(mobile_txt.getText().toString())){
					showToast(R.string.text_validate_mobile);
					return;
				}
				if(TextUtils.isEmpty(birthday.getText().toString())){
					showToast(R.string.text_validate_birthday);
					return;
				}
				if(TextUtils.isEmpty(card_ID.getText().toString())){
					showToast(R.string.text_validate_goldcard_id);
					return;
				}
				// tempfile stays null until the upload button is used, and the file can still be
				// missing if the capture or the crop was cancelled.
				if(tempfile==null ||!tempfile.exists()){
					showToast(R.string.text_validate_goldcard_pic);
					return;
				} 
				ActivityUtil.showConfrimDialog(BindGoldCardActivity.this, R.string.bind_card_info_confirm, new DialogOnPositiveListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						new JoinTask(BindGoldCardActivity.this, R.string.applying_bind).execute();
					}
				});
			}
		});
		// Removes a photo left over from an earlier visit and clears tempfile, so the apply check
		// demands a new photo every time the screen opens.
		tempfile =new File(picFileName);
		if(tempfile.exists()){
			tempfile.delete();
		}
		tempfile=null;
	}

	@Override
	protected void initData() {
		member_name.setText(((BBSApplication)getApplication()).getCurrentUser().getUsername());
	}
	
	
	/**
	 * Sends the bind request with the four form values; context is kept so the task can set the
	 * result on the activity and finish it.
	 */
	public class JoinTask extends CommonAsyncTask<CommonResultInfo> {
		private Context context;
		public JoinTask(Context context, int resid) {
			super(context, resid);
			this.context = context;
		}
		@Override
		protected void onDialogCancel() {
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// Result codes 1 and 2 both count as success; any other code shows the server message,
			// and a null result means the call threw or returned nothing.
			if(result!=null && (result.getResult()==1 |  result.getResult()==2)){
				// Stores the mobile number under the current uid so onResume can prefill it next
				// time.
				hfbbs.setApplyEventMobile(hfbbs.getCurrentUser().getUid(), mobile_txt.getText().toString());
				showToast(result.getMsg());
				Intent intent=new Intent(BindGoldCardActivity.this,MemberCardDetailActivity.class);
				((Activity)context).setResult(Activity.RESULT_OK, intent);
				((Activity)context).finish();
			}else{
				if(result==null)
					showToast(R.string.neterror_operate_error);
				else
				showToast(result.getMsg());
			}
		}
		@Override
		public CommonResultInfo onDoInBackgroup() {
			CommonResultInfo result = null;
			try {
				// The fields are read when the task runs; any exception is logged through
				// CorePreferences.ERROR and turns into a null result.
				result = ((BBSApplication) mApplication).getApi().bindGoldCard(mobile_txt.getText()
						.toString(), birthday.getText().toString(), card_ID.getText().toString(), tempfile);
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
			return result;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK moves on. The camera case crops the captured file in place, and the album
		// case crops the picked URI with tempfile's URI as the second argument; both request the
		// crop under PHOTO_RESULT.
		if(resultCode == RESULT_OK && resultCode != RESULT_CANCELED){
			if(requestCode==ActionCode.PHOTO_CAMERA){
            	startActivityForResult(IntentUtil.startPhotoZoom(Uri.fromFile(tempfile), Uri.fromFile(tempfile),7,6,210,180),ActionCode.PHOTO_RESULT);
            }else if(data!=null && requestCode == ActionCode.PHOTO_ALBUM){
            	startActivityForResult(IntentUtil.startPhotoZoom(data.getData(), Uri.fromFile(tempfile),7,6,210,180),ActionCode.PHOTO_RESULT);
            }
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Prefills the mobile number that a successful bind stored for this uid, and moves the
		// cursor to its end.
		String mobile = hfbbs.getApplyEventMobile(hfbbs.getCurrentUser().getUid());
		if(!TextUtils.isEmpty(mobile)){
			mobile_txt.setText(mobile);
			mobile_txt.setSelection(mobile_txt.getEditableText().length());
		}
		
	}
	
	/**
	 * 初始化并设置日期
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}
	
	/**
	 * 更新日期
	 */
	private void updateDateDisplay() {
		// Formats the date as year-month-day with the month and day padded to two digits; the
		// month is shifted up from zero-based, e.g. mYear 1990, mMonth 2, mDay 5 gives 1990-03-05.
		birthday.setText(
        new StringBuilder()
                .append(mYear).append("-")
                .append((mMonth + 1)<10?"0"+(mMonth + 1):(mMonth + 1)).append("-")
                .append(mDay<10?"0"+mDay:mDay));
	}
	
	/**
	 * 初始化并设置时间
	 */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}
	
	/**
	 * 更新时间
	 */
	private void updateTimeDisplay() {
		// Writes hour:minute into the same birthday view; only the minutes are padded, e.g. 9 and
		// 5 give 9:05.
		birthday.setText(
					new StringBuilder()
					.append(mHour).append(":")
					.append(mMinute<10?"0"+mMinute:mMinute));
			}
	
	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				  int monthOfYear, int dayOfMonth) {
			// Keeps the picked date so onPrepareDialog reopens the dialog on it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
			}
		};
		/**
		 * 时间控件事件
		 */
		private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener(){
		public void onTimeSet(TimePicker view, int hourOfDay, int minute){
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
			}
		};
		
		@Override
		protected Dialog onCreateDialog(int id) {
			// showDialog calls this only the first time an id is shown; an id other than the two
			// handled here yields null.
			Dialog dialog = null;
			switch (id) {
			case DATE_DIALOG_ID:            //日期
				dialog = new DatePickerDialog(this,
										mDateSetListener,
										mYear, mMonth, mDay);
			break;
			case TIME_DIALOG_ID:           //时间
				dialog = new TimePickerDialog(this,
											mTimeSetListener,
											mHour, mMinute, true);
			break;
			}
			return dialog;
		}
		
		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {         
	             // Runs before every showing of a managed dialog, so a reused picker is resynced
	             // with the current fields.
	             switch (id) {                   
	             case DATE_DIALOG_ID:
	                     ((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);                      
	                       break;
	             case TIME_DIALOG_ID:                    
	                     ((TimePickerDialog)dialog).updateTime(mHour, mMinute);                      
	                     break;                   
	              }             
	     }
		//弹出日期或时间选择对话框的Handler
		Handler dateandtimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes other than SHOW_DATAPICK and SHOW_TIMEPICK are ignored.
				switch (msg.what) {
				case SHOW_DATAPICK:
					showDialog(DATE_DIALOG_ID);
					break;
				case SHOW_TIMEPICK:
					showDialog(TIME_DIALOG_ID);
					break;
				}
			}
		};
		
		
	
	}

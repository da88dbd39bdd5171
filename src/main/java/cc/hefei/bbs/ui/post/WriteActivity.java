/*
 * Composes a new forum thread or a reply. The intent extras pick the mode: a thread gives a reply,
 * a forum gives a post with an optional tag chooser, and with neither a forum and category picker
 * is filled by a background load. The user can insert face codes, and can add photos that are
 * cropped, shrunk, recompressed and uploaded one at a time into upPics; AddPost then sends the
 * title, content, chosen ids and picture JSON. Camera, crop and compression all share the single
 * temp file at filename, and the ids, picture list and panel flags are shared by the click
 * handlers and both tasks.
 */
package cc.hefei.bbs.ui.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cc.hefei.bbs.adapter.bbs.FacesAdapter;
import cc.hefei.bbs.adapter.bbs.PicGalleryAdapter;
import cc.hefei.bbs.adapter.bbs.RecommForumExpandableListAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.Post;
import cc.hefei.bbs.model.Tag;
import cc.hefei.bbs.model.Topic;
import cc.hefei.bbs.model.UploadPicture;
import cc.hefei.bbs.model.UploadPictures;
import cc.hefei.bbs.task.bbs.UploadPicTask;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.util.TextUtil;
import cc.hefei.bbs.view.MyGallery;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.view.ConfirmDialog;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteActivity extends BaseSwipeBackCommonActivity {

	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * PHOTONONE and PHOTOHRAPH also select the action in startPhoto, while PHOTOHRAPH, PHOTOZOOM
	 * and PHOTORESOULT serve as request codes: PHOTOHRAPH for the camera result, PHOTOZOOM for the
	 * album result and PHOTORESOULT for the crop result.
	 */
	public static final int PHOTONONE = 0; // 拍摄
	public static final int PHOTOHRAPH = 1; // 拍摄
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3; // 结果
	private HeadNavigateView head_view;
	private EditText post_title;// 发表标题
	private EditText post_content;// 发表的内容
	private Button button_photo;// 调用相机
	private Button button_album;// 获取图像
	private Button button_face;// 获取表情
	private Forum forum; // 版块对象
	private Topic topic;// 话题版块
	private cc.hefei.bbs.model.Thread thread; // 帖子对象
	private Post post;// 回复回复
	private Button button_pic_show_controler; // 控制显示图片
	private TextView post_quote; // 回复内容
	private RelativeLayout post_quote_layout;// 回复的帖子
	private LinearLayout face_layout;
	private View faceView;
	private LoadingDialog loadingDialog;
	private LoadingDialog loadingForumDialog;
	private MyGallery gallery_pic;
	private PicGalleryAdapter gallery_pic_adapter;
	private View button_photo_layout;
	private View button_album_layout;
	private RelativeLayout multiple_image_layout; // 图片以及表情面板
	private InputMethodManager imm;
	/**
	 * Starts true although the face view is not attached yet, so the first focus change or click
	 * on the title or content runs the hide branch, shows the keyboard and clears the flag.
	 */
	private boolean isface = true;
	private BBSApplication hfbbs;
	/**
	 * The camera output, the crop output and the compressed upload file all use this one path, so
	 * each step overwrites the previous step's image.
	 */
	private File tempfile;
	private String filename;
	/**
	 * Holds the last decoded crop; the back handlers also check it to decide whether to ask before
	 * leaving.
	 */
	private Bitmap photo;
	private TextView tag_great;// 大号分类提示
	private TextView tag_text;// 显示分类标题
	private TextView forum_text;// 显示版块名称
	private View tag_layout;// 版块框
	private String toast;// 填写内容的tips
	private View list_view;
	private ExpandableListView forumsExListView;
	private Dialog exListViewDialog;
	/**
	 * Face panel height in dp, scaled by the app density when the panel is built; with density 2.0
	 * this gives 400 px.
	 */
	private int inputSoftHeight = 200;
	private String typeid;
	private TextView img_tips;
	private int i = 0;
	/**
	 * The four lists are parallel and are filled together by GetRecommForum: group index g in
	 * listGroup matches listGroupIds(g), and its category names and ids are listChild(g) and
	 * listChildIds(g).
	 */
	List<String> listGroup = new ArrayList<String>(); // 版块名
	List<String> listGroupIds = new ArrayList<String>(); // 版块ids
	List<List<String>> listChild = new ArrayList<List<String>>();// 分类名
	List<List<String>> listChildIds = new ArrayList<List<String>>();// 分类ids
	/**
	 * -1 means no group has been chosen yet; otherwise the picker dialog expands this group when
	 * it is reopened.
	 */
	private int preSelectedGroupIndex = -1;
	/**
	 * Sent with the post; it is set from the forum's tag dialog or from a child click in the
	 * picker, and stays null when no category is chosen.
	 */
	private String selectedTypeId; // 选中的分类ID
	private String selectedFid; // 选中的版块ID
	/**
	 * Holds every picture uploaded so far; the gallery is rebuilt from it and AddPost sends its
	 * JSON string.
	 */
	private UploadPictures upPics = new UploadPictures(); // 所有上传的照片对象
	private boolean showMultiImage = true;
	/**
	 * Becomes true only after a successful forum load, so taps on the picker do nothing before
	 * then.
	 */
	private boolean loaded = false; // 数据是否加载完成标识
	/**
	 * PicGalleryAdapter receives this handler, and a message's arg1 carries the index of the
	 * picture to drop; the gallery is then rebuilt so thumbnails and button states match upPics.
	 */
	private Handler picHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int idx = msg.arg1;
			upPics.removePic(idx);
			resetPicGallery();
		}
	};
	
	/**
	 * Copied from the views in doSubmit before AddPost starts, so the background thread reads
	 * plain strings rather than the EditTexts.
	 */
	private String postTitle;
	private String postContent;
	private FacesAdapter gridAdapter;
	private GridView face_grid;
    
	/**
	 * Sets up the screen for the mode chosen by the extras, wires the header, photo, face and
	 * gallery controls, and, when neither a thread nor a forum was passed, starts loading the
	 * forum list for the picker.
	 */
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.write);		
		hfbbs = (BBSApplication) this.getApplication();
		filename = CorePreferences.getAppSDPath() + "cc.jpg";
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tempfile = new File(filename);
		// Any of these extras may be absent. The if chain below gives a thread priority over a
		// forum, and a forum priority over a topic.
		forum = (Forum) getIntent().getSerializableExtra("forum");
		thread = (cc.hefei.bbs.model.Thread) getIntent().getSerializableExtra("thread");
		post = (Post) getIntent().getSerializableExtra("post");
		topic = (Topic) getIntent().getSerializableExtra("topic");
		head_view = (HeadNavigateView) super.findViewById(R.id.head_view);		
		toast = "请输入发帖内容";
		tag_layout = super.findViewById(R.id.tag_layout);
		forum_text = (TextView) super.findViewById(R.id.forum_text);// 标题栏分类
		tag_great = (TextView) super.findViewById(R.id.tag_great);// 大号分类提示
		tag_text = (TextView) super.findViewById(R.id.tag_text);// 显示分类
		img_tips = (TextView) super.findViewById(R.id.img_tips);
		if (thread != null) {			
			head_view.getTv_center().setText("回复");
			toast = "您还没有输入内容哦";
			tag_layout.setVisibility(View.GONE);
		} else if (forum != null) {
			head_view.getTv_center().setText("版块发帖");
			forum_text.setText(Html.fromHtml(forum.getName()));
			selectedFid = forum.getFid();
			if (forum.getTags() != null&& forum.getTags().size() != 0) {			
				tag_great.setVisibility(View.VISIBLE);
				tag_text.setVisibility(View.VISIBLE);			
				tag_text.setText("请选择分类");
				// Built once from the forum's tags, so the index a user picks in the dialog maps
				// back to the same position in forum.getTags() for the name and type id.
				final Spanned[] tags = new Spanned[forum.getTags().size()];
				for (int i = 0; i < tags.length; i++) {
					tags[i] = Html.fromHtml(forum.getTags().get(i).getTypename());					
				}
				tag_text.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(WriteActivity.this)
						.setTitle("请选择分类")
						.setItems(tags,new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which) {
								tag_text.setText(Html.fromHtml(forum.getTags().get(which).getTypename()));
								selectedTypeId = forum.getTags().get(which).getTypeid();
							}})
					       .create().show();
					}
				});
			} else {
				tag_great.setVisibility(View.GONE);
				tag_text.setVisibility(View.GONE);	
			}

		} else {
			if (topic != null) {
				head_view.getTv_center().setText("话题发帖");
			} else {
				head_view.getTv_center().setText("热门版块发帖");
			}
			head_view.getTv_center().setTextSize(16);
			// Each tap rebuilds the dialog, but only after the forum list has loaded and while no
			// earlier dialog is showing; the last chosen group is expanded again.
			tag_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(loaded){
						if((exListViewDialog == null) || (exListViewDialog!=null && !exListViewDialog.isShowing())){
							createExpandableListViewDialog();
							if(preSelectedGroupIndex!=-1)
								forumsExListView.expandGroup(preSelectedGroupIndex);
							exListViewDialog.show();
						}
					}
				}
			});
		}
		loadingDialog = new LoadingDialog(this, R.style.dialog,
				R.string.post_sending);
		loadingForumDialog = new LoadingDialog(this, R.style.dialog,
				R.string.loading_forum_info);
		face_layout = (LinearLayout) super.findViewById(R.id.face_layout);
		post_quote_layout = (RelativeLayout) super
				.findViewById(R.id.post_quote_layout);
		post_title = (EditText) super.findViewById(R.id.post_title);		
		post_content = (EditText) super.findViewById(R.id.post_content);
		post_content.setHint(toast);
		post_quote = (TextView) super.findViewById(R.id.post_quote);
		button_photo = (Button) super.findViewById(R.id.button_photo);
		button_album = (Button) super.findViewById(R.id.button_album);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing typed and no decoded photo the header's left button leaves at once;
				// otherwise it asks for confirmation first.
				if (post_content.getText().length() <= 0 && photo == null) {
					finish();
				} else {
					closeDialog();
				}
			}
		});
		head_view.getBtn_right().setText("发送");
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSubmit();		
			}
		});

		// 拍照
		button_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the picture panel and sets its flag to match, so the next toggleMultiImage
				// call hides the panel instead of showing it again.
				multiple_image_layout.setVisibility(View.VISIBLE);
				showMultiImage = true;
				startPhoto(PHOTONONE);
			}
		});

		// 相册
		button_album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				multiple_image_layout.setVisibility(View.VISIBLE);
				showMultiImage = true;
				startPhoto(PHOTOHRAPH);
			}
		});

		// A reply keeps a fixed "回复：" + subject title; making the field non-focusable stops it
		// being edited.
		if (thread != null) {
			post_title.setText("回复：" + thread.getSubject());
			post_title.setFocusable(false);
		}
		if (post != null) {
			post_quote_layout.setVisibility(View.VISIBLE);
			// The quoted post is shown with its img tags filtered out by TextUtil before HTML
			// rendering.
			post_quote.setText(Html.fromHtml(TextUtil.fiterHtmlTag(
					post.getMessage(), "img")));
		}	

		button_face = (Button) findViewById(R.id.button_face);

		button_face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleFace();
			}
		});

		faceView = super.getLayoutInflater().inflate(R.layout.face, null);
		// Gives the face panel a fixed height from inputSoftHeight times the app density.
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				(int) (inputSoftHeight * hfbbs.getDensity()));
		faceView.setLayoutParams(lp);	
		face_grid = (GridView) faceView.findViewById(R.id.face_grid);
		gridAdapter = new FacesAdapter(this);
		gridAdapter.addAll(hfbbs.getFaceList());
		gridAdapter.notifyDataSetChanged();
		face_grid.setAdapter(gridAdapter);
		face_grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				// Inserts the face key at the cursor, then replaces the whole text with TextUtil's
				// image-rendered version. Because setText moves the cursor, it is put back after
				// the key: cursor 5 with a 4-character key gives selection 9.
				String key = gridAdapter.getItem(position).getKey();
				int index = post_content.getSelectionStart();
				post_content.getText().insert(index, key);
				post_content.setText(TextUtil.getTextWithImage(WriteActivity.this, post_content.getText().toString()));
				post_content.setSelection(key.length() + index);	
			}
		});

		button_pic_show_controler = (Button) findViewById(R.id.button_pic_show_controler);

		button_pic_show_controler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleMultiImage();
			}
		});

		// The focus listeners on the title and content, and the content click, close an open face
		// panel, restore the face button image and bring back the keyboard.
		post_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (isface == true) {
					button_face.setBackgroundResource(R.drawable.button_face);
					face_layout.removeView(faceView);
					face_layout.setVisibility(View.GONE);
					imm.showSoftInput(post_title, 0);
					isface = false;
				}
			}
		});

		post_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (isface == true) {	
					button_face.setBackgroundResource(R.drawable.button_face);
					face_layout.removeView(faceView);
					face_layout.setVisibility(View.GONE);
					imm.showSoftInput(post_content, 0);
					isface = false;
				}
			}
		});
		
		post_content.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (isface == true) {
					button_face.setBackgroundResource(R.drawable.button_face);
					face_layout.removeView(faceView);
					face_layout.setVisibility(View.GONE);
					imm.showSoftInput(post_content, 0);
					isface = false;
				}
			}
		});

		gallery_pic = (MyGallery) findViewById(R.id.gallery_pic);
		// The adapter gets picHandler so that removing a thumbnail reports its index back to the
		// activity.
		gallery_pic_adapter = new PicGalleryAdapter(this, picHandler);
		gallery_pic.setAdapter(gallery_pic_adapter);
		
		gallery_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});

		// The gallery is left-aligned using the fixed item width from the length70 dimension.
		int itemWidth = this.getResources().getDimensionPixelSize(
				R.dimen.length70);
		ActivityUtil.alignGalleryToLeft(this, gallery_pic, itemWidth);
		button_photo_layout = super.findViewById(R.id.button_photo_layout);
		button_album_layout = super.findViewById(R.id.button_album_layout);
		multiple_image_layout = (RelativeLayout) super
				.findViewById(R.id.multiple_image_layout);
		// With neither a thread nor a forum, the send button is only made visible by
		// GetRecommForum after a successful load; in the other modes it is shown here at once.
		if (thread == null && forum == null) {
			new GetRecommForum().execute();
		} else {			
			head_view.getBtn_right().setVisibility(View.VISIBLE);

		}

	}	 
	@Override
	protected void initView() {		
	}

	@Override
	protected void initData() {		
	}
	
	// 展开框
	private void createExpandableListViewDialog() {
		list_view = this.getLayoutInflater().inflate(
				R.layout.recomm_forum_expandablelist, null);
		exListViewDialog = new Dialog(this);
		exListViewDialog.setContentView(list_view);
		exListViewDialog.setTitle("选择版块和分类");
		forumsExListView = (ExpandableListView) list_view
				.findViewById(R.id.forumsExListView);
		// 用于往ExpandableListView中添加列表项数据的Adapter
		RecommForumExpandableListAdapter mAdapter = new RecommForumExpandableListAdapter(
				this, listGroup, listChild);
		forumsExListView.setAdapter(mAdapter);
		// 设定分组项的点击监听器(仅对无子项的分组项生效)
		forumsExListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Only a group without categories is chosen by a tap, which also clears the
					// category display. Returning false lets the list carry on with its normal
					// expand or collapse; an exception is only logged.
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) throws java.lang.RuntimeException {
						try {
							if (listChild.get(groupPosition).size() == 0) {
								preSelectedGroupIndex = groupPosition;
								selectedFid = listGroupIds.get(groupPosition);								
								forum_text.setText(Html.fromHtml(listGroup.get(groupPosition)));
								tag_great.setVisibility(View.GONE);
								tag_text.setVisibility(View.GONE);
								exListViewDialog.dismiss();
							}
						} catch (Exception e) {
							Log.v("LH", "ERROR@onCreate: " + e.toString());
						}
						return false;
					}
				});
		// 设定单项的点击监听器
		forumsExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// A category tap sets both ids from the parallel lists at the same group and
					// child index, shows both names and closes the dialog.
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) throws java.lang.RuntimeException {
						preSelectedGroupIndex = groupPosition;
						selectedFid = listGroupIds.get(groupPosition);
						selectedTypeId = listChildIds.get(groupPosition).get(childPosition);
						forum_text.setText(Html.fromHtml(listGroup.get(groupPosition)));
						tag_great.setVisibility(View.VISIBLE);
						tag_text.setVisibility(View.VISIBLE);
						tag_text.setText(Html.fromHtml(listChild.get(groupPosition).get(childPosition)));
						exListViewDialog.dismiss();
						return false;
					}
				});
		// 设定分组项展开事件监听器(实现分组项单选)
		forumsExListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Collapses every other group, so only one group is open at a time.
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < listGroup.size(); i++) {
							if (groupPosition != i) {
								forumsExListView.collapseGroup(i);
							}
						}
					}
				});
	}

	// 发送
	private void doSubmit() {
		postTitle = post_title.getText().toString();
		postContent = post_content.getText().toString();
		if (thread == null) {
			if (forum == null) {
				
				if (TextUtils.isEmpty(selectedFid)
						&& TextUtils.isEmpty(selectedTypeId)) {
					showToast("您还没有选择版块哦");
					return;
				} else if (TextUtils.isEmpty(selectedFid)) {
					showToast("请选择版块");
					return;
				} else if (TextUtils.isEmpty(selectedTypeId)
						&& listChild.get(listGroupIds.indexOf(selectedFid))!=null
						&& listChild.get(listGroupIds.indexOf(selectedFid)).size()>0) {
					showToast("请选择分类");
					return;
				}
			} else {
				if (forum.getTags() != null && forum.getTags().size() > 0
						&& TextUtils.isEmpty(selectedTypeId)) {
					showToast("请选择分类");
					return;
				}
			}
			if (TextUtils.isEmpty(postTitle)) {
				showToast("您还没有输入标题哦");
				return;
			}
		}
		// Empty content is allowed only when quoting a post; otherwise the mode-specific hint from
		// toast is shown.
		if (TextUtils.isEmpty(postContent) && post == null) {
			showToast(toast);
		} else {
			new AddPost().execute();
		}
	}

	// 切换表情
	private void toggleFace() {
		if (isface == true) {
			button_face.setBackgroundResource(R.drawable.button_face);
			face_layout.removeView(faceView);
			face_layout.setVisibility(View.GONE);
			imm.showSoftInput(post_content, 0);
			isface = false;
		} else {
			button_face
					.setBackgroundResource(R.drawable.btn_insert_keybord);
			post_content.requestFocus();
			face_layout.addView(faceView);
			face_layout.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
			isface = true;
		}
	}

	// 切换图片显示
	private void toggleMultiImage() {
		if (showMultiImage) {
			button_pic_show_controler
					.setBackgroundResource(R.drawable.btn_keyboard_hide);
			multiple_image_layout.setVisibility(View.GONE);
			post_content.requestFocus();
			imm.showSoftInput(post_content, 0);
			showMultiImage = false;
		} else {
			button_pic_show_controler
					.setBackgroundResource(R.drawable.btn_keyboard_show);
			post_content.requestFocus();
			multiple_image_layout.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
			showMultiImage = true;
		}
		// 关闭表情
		if (isface == true) {
			button_face.setBackgroundResource(R.drawable.button_face);
			face_layout.removeView(faceView);
			face_layout.setVisibility(View.GONE);
			isface = false;
		}
	}

	/**
	 * @param which
	 *            PHOTONONE 表示拍照 PHOTOHRAPH表示从相册选
	 */

	private void startPhoto(int which) {
		switch (which) {
		case PHOTONONE: // sd存在的话
			if (tempfile != null) {
				Intent intentPhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempfile));
				startActivityForResult(intentPhoto, PHOTOHRAPH);
			} else {
				showToast(R.string.no_sd_info);
			}
			break;
		case PHOTOHRAPH:
			Intent intentAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
			intentAlbum
					.setDataAndType(
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
			startActivityForResult(intentAlbum, PHOTOZOOM);
			break;
		}
	}

	/**
	 * Chains the photo flow: a camera result crops tempfile onto itself, an album result crops the
	 * picked Uri into tempfile, and a crop result decodes the file, shrinks and recompresses it
	 * and uploads it. A cancel at any step ends the chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户点击取消操作
		if (resultCode == RESULT_CANCELED)
			return;
		// This check comes before the null-data test because a camera given EXTRA_OUTPUT may
		// return no Intent.
		if (requestCode == PHOTOHRAPH) {
			// 让用户裁剪
			startPhotoZoom(Uri.fromFile(tempfile), Uri.fromFile(tempfile));
		}
		if (data == null)
			return;
		if (requestCode == PHOTOZOOM) { // 读取相册缩放图片
			startPhotoZoom(data.getData(), Uri.fromFile(tempfile));
		}

		if (requestCode == PHOTORESOULT) {
			// The decoded crop stays in photo until the upload finishes; both callbacks then
			// recycle it.
			photo = BitmapFactory.decodeFile(filename);

			// The application's upload quality is passed as the level for bitmapToFile's
			// recompression choice.
			UploadPicTask uploadPicTask = new UploadPicTask(this,
					R.string.uploading,
					bitmapToFile(photo, hfbbs.getUloadQuality()),
					new UploadPicTask.UploadPicListener() {
						@Override
						public void onSuccess(String data) {
							showToast(R.string.upload_success);
							try {
								// The upload response is parsed as a JSON object into an
								// UploadPicture. If parsing fails, the error is only printed and
								// no picture is added.
								upPics.addPic(new UploadPicture(new JSONObject(
										data)));
								resetPicGallery();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (photo != null) {
								photo.recycle();
							}
						}

						@Override
						public void onError() {
							showToast(R.string.upload_error);
							if (photo != null) {
								photo.recycle();
							}
						}
					});
			// 启动上传图片异步线程
			uploadPicTask.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the thumbnails from upPics. The camera and album buttons are hidden once three or
	 * more pictures exist, and the hint is shown only when there are none.
	 */
	private void resetPicGallery() {
		// 刷新图片选择
		gallery_pic_adapter.clear();
		gallery_pic_adapter.addAll(upPics.getPicThumbUrls());
		gallery_pic_adapter.notifyDataSetChanged();
		// 刷新拍照按钮状态
		if (upPics.getPicThumbUrls().size() >= 3) {
			button_photo_layout.setVisibility(View.GONE);
			button_album_layout.setVisibility(View.GONE);
		} else {
			button_photo_layout.setVisibility(View.VISIBLE);
			button_album_layout.setVisibility(View.VISIBLE);
		}
		if (upPics.getPicThumbUrls().size() > 0) {
			img_tips.setVisibility(View.GONE);
		} else {
			img_tips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks a crop activity for the input image, passing the output Uri as the "output" extra; the
	 * result comes back under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri input, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		intent.putExtra("crop", "true");
		// 允许剪裁，输出
		intent.putExtra("output",output);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Scales the bitmap to fit 600x800 using the larger of the two ratios, then writes a JPEG at
	 * quality 90 to filename. For example, 1200x1200 gives ratios 2.0 and 1.5, so it is divided by
	 * 2.0 to 600x600; a bitmap already inside the box is written unscaled.
	 */
	private File bitmapToFile(Bitmap photo) {
		File f = null;
		if (photo != null) {
			
			int maxWidth = 600;
			int maxHeight = 800;
		
			try {
				double ratio = 0D; // 宽高比率
				double ratioWidth = photo.getWidth() * 1.0D / maxWidth; // 宽比率
				double ratioHeight = photo.getHeight() * 1.0D / maxHeight; // 高比率
				Bitmap bitmap = null;
				if (ratioWidth > ratioHeight)
					ratio = ratioWidth;
				else
					ratio = ratioHeight;
				if (ratio > 1.0D) {
					bitmap = Bitmap.createScaledBitmap(photo,
							(int) Math.round(photo.getWidth() / ratio),
							(int) Math.round(photo.getHeight() / ratio), false);
				} else {
					bitmap = photo;
				}
				FileOutputStream out = new FileOutputStream(filename);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			f = new File(filename);
		}
		return f;
	}

	/**
	 * Shrinks the bitmap to fit 600x800 and writes it at JPEG quality 100 over the crop file. It
	 * then picks a quality and rewrites the file at that quality only when the file is over 50 KB
	 * and the quality is below 100. Returns null for a null bitmap.
	 */
	private File bitmapToFile(Bitmap photo, int level) {
		File f = null;
		if (photo != null) {
			
			File cropFile = new File(filename);
			if (cropFile.exists()) {
				CorePreferences.DEBUG("at first component crop length:"+cropFile.length());
			}
			
			int maxWidth = 600;
			int maxHeight = 800;
		
			double ratio = 0D; // 宽高比率
			double ratioWidth = photo.getWidth() * 1.0D / maxWidth; // 宽比率
			double ratioHeight = photo.getHeight() * 1.0D / maxHeight; // 高比率
			if (ratioWidth > ratioHeight)
				ratio = ratioWidth;
			else
				ratio = ratioHeight;

			CorePreferences.DEBUG("width:"+photo.getWidth());
			CorePreferences.DEBUG("height:"+photo.getHeight());
			boolean demiensProcess = false;
			// For example, 3000x4000 gives both ratios 5.0, so the image becomes 600x800; 1200x800
			// gives 2.0 and 1.0, so it is divided by 2.0 to 600x400.
			if (ratio > 1.0D) {
				demiensProcess = true;
				CorePreferences.DEBUG("deimens exceed");
				int newWidth = (int) Math.round(photo.getWidth() / ratio);
				int newHeight = (int) Math.round(photo.getHeight() / ratio );
				CorePreferences.DEBUG("new width:"+newWidth);
				CorePreferences.DEBUG("new height:"+newHeight);
				photo = Bitmap.createScaledBitmap(photo, newWidth, newHeight, false);
			}			
			
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(
						filename);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				CorePreferences.DEBUG("at first compress 100 "+(!demiensProcess?"demiens processed":"")+" length:"+cropFile.length());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out=null;
				}
			}
			
			int quality;
			
			// Wi-Fi together with the Wi-Fi original setting keeps quality 100; otherwise level 1
			// gives 50, level 3 gives 100, and level 2 or any other value gives 75.
			if(DeviceUtil.isWifiConnect(this) && hfbbs.getUloadQualityWifi()){// wifi连接且设置为wifi时，选择原图上传
				quality = 100;
			}else{
				switch (level) {// 简单上传质量
					case 1:
						quality = 50;
						break;
					case 2:// 普通上传质量
						quality = 75;
						break;
					case 3:// 原图上传
						quality = 100;
						break;
					default:
						quality = 75;
				}
			}
			
			f= new File(filename);
			// For example, an 80 KB first pass at level 1 is rewritten at quality 50, while a 40
			// KB file is kept as written at 100.
			if (f.exists()&&f.length() > 50 * 1024&&quality!=100) {
				try {
					out = new FileOutputStream(filename);
					photo.compress(Bitmap.CompressFormat.JPEG, quality, out);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(out!=null){
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}					
				}
			}
			
			f = new File(filename);		
			
			CorePreferences.DEBUG("at last to upload length:"+f.length());
			
		}
		return f;
	}

	/**
	 * Confirms before leaving; only the positive button finishes the activity.
	 */
	public void closeDialog() {
		new ConfirmDialog.Builder(WriteActivity.this)
				.setTitle(R.string.app_name).setMessage("您确定要取消发布吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Loads the picker's forums, for the topic when one was passed and otherwise the recommended
	 * or favourite list, and fills the parallel lists. A failed or empty load hides the send
	 * button and closes the activity.
	 */
	private class GetRecommForum extends AsyncTask<Void, Void, List<Forum>> {
		@Override
		protected void onPreExecute() {
			loadingForumDialog.show();
			loaded = false;
		}

		@Override
		protected List<Forum> doInBackground(Void... params) {
			// An exception here only prints, so the result stays null and onPostExecute treats it
			// as a load error.
			List<Forum> data = null;
			try {
				if (topic != null) {
					data = hfbbs.getApi().getTopicForums(topic
							.getId());
				} else {
					data = hfbbs.getApi()
							.getRecommOrWithFavForum();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<Forum> data) {
			loadingForumDialog.dismiss();
			if (data == null || data.size() == 0) {
				showToast(R.string.load_error);
				head_view.getBtn_right().setVisibility(View.GONE);
				finish();
			} else {
				// The loop variable shadows the forum field; the check after the loop reads the
				// activity's field.
				for (Forum forum : data) {
					listGroupIds.add(forum.getFid());
					listGroup.add(forum.getName());
					// Every forum gets its child lists (empty without tags), so listChild and
					// listChildIds stay in index step with listGroup.
					List<String> types = new ArrayList<String>();
					List<String> typeNames = new ArrayList<String>();
					if (forum.getTags() != null) {
						for (Tag tag : forum.getTags()) {
							types.add(tag.getTypeid());
							typeNames.add(tag.getTypename());
						}
					}
					listChildIds.add(types);
					listChild.add(typeNames);
				}
				head_view.getBtn_right().setVisibility(View.VISIBLE);
				loaded = true;
			}
			// When the activity has a forum, its group is preselected by id; indexOf gives -1 when
			// that id is not in the loaded list.
			if (forum != null) {
				preSelectedGroupIndex = listGroupIds.indexOf(forum.getFid());
				selectedFid = forum.getFid();
			}
			super.onPostExecute(data);
		}
	}

	/**
	 * Sends the post in the background. A missing user, thread or quoted post is passed as null.
	 */
	private class AddPost extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String data = null;
			try {
				data = hfbbs.getApi().addMultiImagePost(hfbbs
						.getCurrentUser() != null ? hfbbs.getCurrentUser().getUid()
						: null, selectedTypeId, selectedFid, thread == null ? null
						: thread.getTid(), post == null ? null : post.getPid(),
						postTitle, postContent,
						upPics.getPicsJsonString());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String data) {
			loadingDialog.dismiss();
			if (data == null) {
				showToast(R.string.neterror);
			} else {
				JSONArray json = null;
				try {
					json = new JSONArray(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Element 0 of the response array is the status: "1" is success, "3" means the
					// picture is too large, and anything else is a failure. If the array did not
					// parse, json is null and the exception thrown here is caught below with the
					// failure toast.
					if ("1".equals(json.get(0).toString())) {
						// Refresh broadcasts go out only for a new thread in a passed forum, never
						// for replies.
						if (forum != null && thread == null) {
							Intent threadListRefresh = new Intent("cc.hefei.bbs.intent.action.FORUM_THREAD_LIST_REFRESH");
							Intent topThreadRefresh = new Intent("cc.hefei.bbs.intent.action.TOP_CATAGORY_THREAD_REFRESH");
							threadListRefresh.putExtra("forum", forum);
							topThreadRefresh.putExtra("forum", forum);
							sendBroadcast(threadListRefresh);// 发送回来刷新通知
							sendBroadcast(topThreadRefresh);
						}
						showToast("发布成功");
						Intent intent = new Intent();
						// Elements 1 and 2 are parsed as integers and returned to the caller as
						// "replys" and "position" with RESULT_OK.
						intent.putExtra("replys",Integer.parseInt(json.get(1).toString()));
						intent.putExtra("position",Integer.parseInt(json.get(2).toString()));
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else if("3".equals(json.get(0).toString())){
						showToast("图片过大，最大");
					}else {
						showToast("发布失败，请重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("发布失败，请重试");
				}
			}
		}
	}

	/**
	 * The first back press closes an open face panel and consumes the key. Otherwise it confirms
	 * or finishes, following the same rule as the header's left button. Other keys go to the
	 * superclass, but this method still returns false for them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isface) {
				face_layout.removeView(faceView);
				face_layout.setVisibility(View.GONE);
				isface = false;
				ret = true;
			} else {
				if (post_content.getText().length() > 0 || photo != null) {
					closeDialog();
				} else {
					finish();
				}
			}
		} else {
			super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}

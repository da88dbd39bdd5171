/*
 * Lets the user change their bio and avatar and saves both in one background update. The User
 * arrives as the serializable extra "user", and its uid and original bio are kept for the save and
 * for the change check. A new avatar comes from the camera, which writes the full image to
 * filename, or from the album. Either source goes through a square crop that returns a bitmap,
 * which is displayed and sets isChange. Saving starts only when the avatar changed or the trimmed
 * bio differs. The update task writes the cropped bitmap back to filename as a JPEG before sending
 * it with the uid and the bio.
 */
package cc.hefei.bbs.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.view.HeadNavigateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditProfileActivity extends BaseSwipeBackCommonActivity {

    //定义相册请求和拍照请求
    public static final int PHOTONONE = 0;
    /**
     * Request codes for startActivityForResult: camera capture, album pick and crop result.
     */
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
    public static final int USERBIO = 4;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private HeadNavigateView head_view;
    private EditText bio;
    private Bitmap photo;
    private String filename;
    private File tempfile;
    private View update_avatar_layout;
    private ImageView user_avatar;
    private String uid;
    private User user;
    private BBSApplication hfbbs;
    /**
     * Set only when a cropped avatar comes back; together with the bio comparison it decides
     * whether saving is allowed.
     */
    private boolean isChange;
    private String user_Bio;
    private String[] uploadWay = new String[]{"拍照","相册"};
    
    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edit_profile);
        this.isChange = false;
        hfbbs = (BBSApplication) getApplication();
        filename = CorePreferences.getAppSDPath() + "avatar.jpg";
        // The "user" extra is required; without it user.getUid() throws.
        user = (User) getIntent().getSerializableExtra("user");
        uid = user.getUid();
        user_Bio = user.getBio();

        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        bio = (EditText) findViewById(R.id.bio);

        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileActivity.this.finish();
            }
        });
        head_view.getBtn_right().setText("保存");
        head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes ahead if the avatar changed or the trimmed bio differs; a null
                // original bio counts as empty.
                if (!(isChange |
                        !(user_Bio == null ? "" : user_Bio).equals(bio.getText().toString().trim()))) {
                    showToast(R.string.profile_info_confirm);
                } else {
                    new updateUserInfoTask(EditProfileActivity.this, R.string.updateing).execute();
                }
            }
        });
        bio.setText(user_Bio);
        // Selects the whole existing bio so that typing replaces it.
        bio.setSelection(0, bio.getText().toString().length());

        update_avatar_layout = findViewById(R.id.update_avatar_layout);
        user_avatar = (ImageView) findViewById(R.id.user_avatar);

        // The flag is set only around this one avatar load and is reset right after it.
        hfbbs.setEnableNoImgModeUnact(true);
        setImage(user_avatar, user.getAvatar(), R.drawable.img_default_small, 1);
        hfbbs.setEnableNoImgModeUnact(false);

        update_avatar_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAvatar();
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    public void uploadAvatar() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_avatar_title)
                .setItems(uploadWay,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into uploadWay: 0 is the camera and 1 is the
                                // album.
                                switch (which) {
                                    case 0:
                                        tempfile = new File(filename);
                                        if (tempfile != null) {
                                            Intent shootIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The camera writes to filename, so its result is
                                            // cropped from tempfile rather than from a returned
                                            // data Intent.
                                            shootIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
                                            startActivityForResult(shootIntent, PHOTOHRAPH);
                                        } else {
                                            showToast(R.string.no_sd_info);
                                        }
                                        break;
                                    case 1:
                                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                                        intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                                        startActivityForResult(intentAlbum, PHOTOZOOM);
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * Requests a 1:1 crop scaled to outputX by outputY; return-data asks for the cropped bitmap in
     * the result extras under "data", which the PHOTORESOULT branch reads.
     */
    public void startPhotoZoom(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    private File bitmapToFile(Bitmap bitmap) {
        // A null bitmap, meaning no new avatar was chosen, sends no file.
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            // Overwrites filename, the same path the camera writes to, at JPEG quality 100; on
            // failure the error is printed and a File for the path is still returned.
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new File(filename);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar edge length from resources, used for both crop dimensions.
        int dimension = (int) getResources().getDimension(R.dimen.user_avatar_length);

        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Handled before the null check because a camera result written to EXTRA_OUTPUT
                // may arrive without data.
                case PHOTOHRAPH://来自相机的图片
                    startPhotoZoom(Uri.fromFile(tempfile), dimension, dimension);
                    break;
                default:
                    break;
            }
            if (data == null) {
                return;
            }
            // Album picks and crop results need data: the album supplies the picked URI, and the
            // crop supplies the bitmap in its extras.
            switch (requestCode) {
                case PHOTOZOOM://来自相册的图片
                    startPhotoZoom(data.getData(), dimension, dimension);
                    break;
                case PHOTORESOULT://处理结果
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        photo = extras.getParcelable("data");
                        user_avatar.setImageBitmap(photo);
                        isChange = true;
                    }
                    break;
                default:
                    break;
            }
            // The superclass only sees results that were not cancelled.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class updateUserInfoTask extends CommonAsyncTask<String> {

        public updateUserInfoTask(Context context, int resid) {
            super(context, resid);
        }

        @Override
        public void onAfterDoInBackgroup(String result) {
            // null comes from a failed or throwing request, an empty string shows the update
            // error, and any other text counts as success and closes the screen.
            if (result == null) {
                showToast(R.string.neterror);
            } else if (!"".equals(result)) {
                showToast(R.string.update_ok);
                EditProfileActivity.this.finish();
            } else {
                showToast(R.string.update_error);
            }
        }

        @Override
        public String onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            String result = null;
            try {
                // Sends the bio as typed, without the trim used in the change check; any exception
                // is swallowed and leaves the result null.
                result = hfbbs.getApi()
                        .updateUserInfo(uid, EditProfileActivity.this.bio.getText()
                                .toString(), bitmapToFile(photo));
            } catch (Exception e) {
            }
            return result;

        }
    }
}

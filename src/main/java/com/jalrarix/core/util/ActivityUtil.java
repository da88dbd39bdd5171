package com.jalrarix.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.inter.DialogOnPositiveListener;

import java.util.List;

/**
 * Helpers for screens: toasts, the common dialogs and a few window checks.
 */
public class ActivityUtil {

    public interface PhotoDialogOnChooseListener {
        void choosePhoto(DialogInterface dialog);

        void chooseAlbum(DialogInterface dialog);
    }

    public interface ItemDialogOnChooseListener {
        void onChoose(DialogInterface dialog, int which);
    }

    /**
     * Whether an activity of the given class is running in one of this app's tasks.
     */
    public static boolean isAppOnForeground(Context context, String activityClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if ((task.topActivity != null
                    && activityClassName.equals(task.topActivity.getClassName()))
                    || (task.baseActivity != null
                    && activityClassName.equals(task.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to leave the app; on OK the app's exit hook runs and the calling activity
     * finishes.
     */
    public static void exitDialog(final Context context, int titleRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(R.string.core_ui_exit_msg)
                .setPositiveButton(R.string.core_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((BaseApplication) context.getApplicationContext()).exitApp();
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(R.string.core_ui_cancel, null)
                .show();
    }

    public static void showConfrimDialog(Context context, int msgRes,
            final DialogOnPositiveListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msgRes)
                .setPositiveButton(R.string.core_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialog);
                    }
                })
                .setNegativeButton(R.string.core_ui_cancel, null)
                .show();
    }

    /**
     * Offers the camera (item 0) or the album (item 1).
     */
    public static void showPhotoChooseDialog(Context context,
            final PhotoDialogOnChooseListener listener) {
        String[] items = new String[] {
                context.getString(R.string.core_ui_take_photo),
                context.getString(R.string.core_ui_choose_album) };
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            listener.choosePhoto(dialog);
                        } else {
                            listener.chooseAlbum(dialog);
                        }
                    }
                })
                .show();
    }

    /**
     * A titled list of choices; the dialog stays open until the listener dismisses it.
     */
    public static void showSingleChooseDialog(Context context, String title, String[] items,
            final ItemDialogOnChooseListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoose(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Shifts the gallery left so that its first item, which a Gallery centres, starts at the
     * left edge of the screen.
     */
    public static void alignGalleryToLeft(Context context, Gallery gallery, int itemWidth) {
        int galleryWidth = context.getResources().getDisplayMetrics().widthPixels;
        int offset;
        if (galleryWidth <= itemWidth) {
            offset = galleryWidth / 2 - itemWidth / 2;
        } else {
            offset = galleryWidth - itemWidth;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        gallery.setLayoutParams(mlp);
    }
}

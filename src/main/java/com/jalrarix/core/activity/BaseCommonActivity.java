/*
 * Base activity for the app's screens: onCreate stores the application and this instance, then
 * runs the three subclass hooks. finish applies an optional transition from getFinishAnim, and
 * onDestroy releases subclass state and any loading dialog before the platform teardown. One
 * lazily made AsyncImageLoader serves setImage and setTouchImage, and at most one loading dialog
 * is held at a time.
 */
package com.jalrarix.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.anim.AnimBean;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.image.AsyncImageLoader;
import com.jalrarix.core.image.CacheImageUtil;
import com.jalrarix.core.touch.ImageViewTouch;
import com.jalrarix.core.view.LoadingDialog;

/**
 * Base of the app's screens. onCreate runs the hooks in a fixed order: preparedCreate (which sets
 * the content view), initView, then initData; clean runs from onDestroy.
 */
public abstract class BaseCommonActivity extends Activity {

    protected BaseApplication mApplication;
    protected Activity thisInstance;

    private AsyncImageLoader imageLoader;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application class must extend BaseApplication, or this cast throws.
        mApplication = (BaseApplication) getApplication();
        // Lets inner classes pass the activity as a Context, as ThreadlistActivity does for its
        // list task.
        thisInstance = this;
        preparedCreate(savedInstanceState);
        initView();
        initData();
    }

    protected abstract void preparedCreate(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Called from onDestroy; subclasses release what initData set up.
     */
    protected void clean() {
    }

    /**
     * The transition finish() applies; null means the default one.
     */
    public AnimBean getFinishAnim() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        AnimBean anim = getFinishAnim();
        if (anim != null) {
            // Must come right after finish() to apply to the transition it starts.
            overridePendingTransition(anim.getEnterAnim(), anim.getExitAnim());
        }
    }

    @Override
    protected void onDestroy() {
        // Both run before super.onDestroy while the window still exists; a dialog left showing
        // would leak it.
        clean();
        dismissLoadingDialog();
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public AsyncImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new AsyncImageLoader(this);
        }
        return imageLoader;
    }

    public void setImage(ImageView iv, String url, int defaultRes, int flag) {
        CacheImageUtil.setCacheImage(iv, url, defaultRes, flag, getImageLoader());
    }

    public void setTouchImage(ImageViewTouch iv, String url, int defaultRes, int flag) {
        CacheImageUtil.setTouchImage(iv, url, getResources(), defaultRes, flag, getImageLoader());
    }

    public void showLoadingDialog(int msgRes) {
        // Any earlier dialog is closed first, so only one is tracked; the user cannot cancel it,
        // so callers must dismiss it.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(this, R.style.dialog, msgRes);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when not showing, so repeated calls do nothing.
        loadingDialog = null;
    }
}

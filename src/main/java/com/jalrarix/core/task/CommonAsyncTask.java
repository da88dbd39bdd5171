package com.jalrarix.core.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.view.LoadingDialog;

/**
 * A task that runs onDoInBackgroup() on a worker thread and hands its result to
 * onAfterDoInBackgroup() on the UI thread. A task built with a message shows a cancelable
 * LoadingDialog while it runs; cancelling the dialog cancels the task and calls onDialogCancel()
 * instead of onAfterDoInBackgroup(). When onDoInBackgroup() throws, the exception is logged and
 * onAfterDoInBackgroup() gets null.
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Object, Object, Object> {

    protected Context context;
    protected BaseApplication mApplication;

    private int msgResId;
    private LoadingDialog loadingDialog;

    /**
     * A task without a progress dialog.
     */
    public CommonAsyncTask(Context context) {
        // 0 means no dialog.
        this(context, 0);
    }

    /**
     * A task that shows a LoadingDialog with the message msgResId while it runs (none when 0).
     */
    public CommonAsyncTask(Context context, int msgResId) {
        this.context = context;
        // The application object must be a BaseApplication, or this cast throws.
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.msgResId = msgResId;
    }

    /** Worker thread. */
    public abstract T onDoInBackgroup() throws HtppApiException, NetworkUnavailableException,
            HttpParseException;

    /** UI thread; result is null when onDoInBackgroup() failed. */
    public abstract void onAfterDoInBackgroup(T result);

    /**
     * UI thread, after the user cancelled the progress dialog (the task is already cancelled).
     */
    protected void onDialogCancel() {
    }

    @Override
    protected void onPreExecute() {
        if (msgResId != 0) {
            loadingDialog = new LoadingDialog(context, R.style.dialog, msgResId);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the worker. AsyncTask then runs onCancelled instead
                    // of onPostExecute, so onAfterDoInBackgroup is skipped.
                    cancel(true);
                    onDialogCancel();
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Only these three exceptions are caught here.
        try {
            return onDoInBackgroup();
        } catch (HtppApiException e) {
            CorePreferences.ERROR(e);
        } catch (NetworkUnavailableException e) {
            CorePreferences.ERROR(e);
        } catch (HttpParseException e) {
            CorePreferences.ERROR(e);
        }
        // A null return from onDoInBackgroup() looks the same as a failure.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        dismissLoadingDialog();
        onAfterDoInBackgroup((T) result);
    }

    @Override
    protected void onCancelled() {
        // Also covers cancel() called from outside the dialog.
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared so a second call does nothing.
        loadingDialog = null;
    }
}

/*
 * Uploads one image file through the application API and reports the outcome to an
 * UploadPicListener. A result code of 1 passes the returned data to onSuccess as the attachment
 * id, and anything else goes to onError. The resid argument is handed to the base task.
 */
package cc.hefei.bbs.task.bbs;

import android.app.Activity;
import android.content.Context;

import cc.hefei.bbs.application.BBSApplication;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class UploadPicTask extends CommonAsyncTask<CommonResultInfo> {
	UploadPicListener uploadPicListener;
	private File file;

	public UploadPicTask(Context context, int resid, File file, UploadPicListener uploadPicListener) {
		super(context, resid);
		this.file = file;
		this.uploadPicListener = uploadPicListener;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		// Only result code 1 counts as success; a null result or any other code calls onError.
		if (result != null && result.getResult() == 1) {
			uploadPicListener.onSuccess(result.getData());
		}else{
			uploadPicListener.onError();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws HtppApiException, NetworkUnavailableException, HttpParseException {
		try {
			return ((BBSApplication) ((Activity) context).getApplication()).getApi().uploadPic(file);
		} catch (UnsupportedEncodingException e) {
			CorePreferences.ERROR(e);
			// The encoding error is rethrown as HttpParseException so it fits the method's
			// declared exceptions, while the network and API exceptions pass through unchanged.
			throw new HttpParseException("UnsupportedEncodingException");
		}
	}

	public interface UploadPicListener {
		void onSuccess(String attachment_id);

		void onError();

	}
}

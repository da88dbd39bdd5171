/*
 * Shows a prompt that cannot be dismissed by back, asking the user to turn on location; accepting
 * opens the system location settings, and declining runs the given callback.
 */
package cc.hefei.bbs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import cc.hefei.bbs.constants.ActionCode;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.util.AbstractCallBack;

public class DialogUtil {

	// 提示用户开启GPS和WLAN
	public static void openGpsDialog(final Context context, final AbstractCallBack finshMethod) {
		new AlertDialog.Builder(context).setTitle(R.string.text_location_title).setMessage(R.string.text_location_prompt).setCancelable(false)
				.setPositiveButton(R.string.text_location_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// The context must be an Activity because the settings screen is started
						// for result; the answer comes back to that activity's onActivityResult
						// with request code ActionCode.OPEN_GPS.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						((Activity) context).startActivityForResult(intent, ActionCode.OPEN_GPS);
					}
				}).setNegativeButton(R.string.text_location_no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Only this button runs the callback.
						dialog.cancel();
						finshMethod.doCallBack();
					}
				}).create().show();
	}
}

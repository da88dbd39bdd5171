/*
 * Fetches the newest version's details through the application's API on a worker thread via
 * CommonAsyncTask. Then, on the UI thread, it compares that version code with the installed one
 * from VersionUpgradeHelper. A higher code opens a dialog whose download button opens the
 * version's URL with ACTION_VIEW. Otherwise only a check the user asked for shows a toast.
 */
package com.jalrarix.core.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.helper.VersionUpgradeHelper;

/**
 * Checks the server for a newer version of the app and offers to download it. An automatic
 * check (auto true) runs without a progress dialog and says nothing when there is no newer
 * version; a check the user asked for shows progress and reports "already the latest version".
 */
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {

    private boolean auto;

    public UpgradeTask(Context context, boolean auto) {
        // An automatic check passes 0, which CommonAsyncTask takes as "no progress dialog".
        super(context, auto ? 0 : R.string.core_upgrade_checking);
        this.auto = auto;
    }

    @Override
    public VersionInfo onDoInBackgroup() {
        // A null answer is later treated as "no newer version".
        return mApplication.getApi().getAppNewVersion();
    }

    @Override
    public void onAfterDoInBackgroup(final VersionInfo newVersion) {
        VersionInfo current = new VersionUpgradeHelper(context).getCurrentVersion();
        // A null result or a code not above the installed one, such as 12 against an installed 12,
        // counts as up to date.
        if (newVersion != null && newVersion.getVersionCode() > current.getVersionCode()) {
            String message = context.getString(R.string.core_upgrade_message,
                    newVersion.getVersionName());
            // The description is added on its own line only when it is non-empty.
            if (!TextUtils.isEmpty(newVersion.getDescription())) {
                message = message + "\n" + newVersion.getDescription();
            }
            new AlertDialog.Builder(context)
                    .setTitle(R.string.core_upgrade_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.core_upgrade_download,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Reads newVersion, which is final so this listener can
                                    // capture it.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(newVersion.getUrl())));
                                }
                            })
                    .setNegativeButton(R.string.core_upgrade_later,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
        } else if (!auto) {
            // Reached for a manual check when there is no newer version, and also when the query
            // returned null.
            Toast.makeText(context, R.string.core_upgrade_latest, Toast.LENGTH_SHORT).show();
        }
    }
}

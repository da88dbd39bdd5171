package com.jalrarix.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.constant.CorePreferences;

/**
 * Reads the installed app's version.
 */
public class VersionUpgradeHelper {

    private Context context;

    public VersionUpgradeHelper(Context context) {
        this.context = context;
    }

    /**
     * versionCode and versionName of the installed package (both unset if it cannot be read).
     */
    public VersionInfo getCurrentVersion() {
        VersionInfo info = new VersionInfo();
        try {
            // Flags 0 asks for the basic package fields, which is enough for versionCode and
            // versionName.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.setVersionCode(pi.versionCode);
            info.setVersionName(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            CorePreferences.ERROR(e);
        }
        return info;
    }
}

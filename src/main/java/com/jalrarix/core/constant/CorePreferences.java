package com.jalrarix.core.constant;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Logging and the app's directories on external storage.
 */
public class CorePreferences {

    private static final String TAG = "jalrarix";

    /** When false, DEBUG writes nothing. */
    public static boolean debugEnabled = true;

    private static final String APP_DIR = "/hefeibbs/";
    private static final String TMP_DIR = "tmp";

    public static void DEBUG(String msg) {
        if (debugEnabled) {
            // String.valueOf logs a null message as "null" instead of passing null on.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void ERROR(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void ERROR(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * The app's directory on external storage, ending in '/'. It is created if missing.
     */
    public static String getAppSDPath() {
        // On external storage, so this needs mounted media. The path is returned even when mkdirs
        // fails.
        String path = Environment.getExternalStorageDirectory() + APP_DIR;
        new File(path).mkdirs();
        return path;
    }

    /**
     * The app's temporary directory on external storage, without a trailing '/'. It is created if
     * missing.
     */
    public static String getAppTmpSDPath() {
        // There is no trailing slash here, so add '/' before a file name.
        String path = getAppSDPath() + TMP_DIR;
        new File(path).mkdirs();
        return path;
    }
}

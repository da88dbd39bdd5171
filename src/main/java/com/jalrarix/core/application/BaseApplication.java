package com.jalrarix.core.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.util.store.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

/**
 * The application: preference store, API object, app settings shared by the framework (image
 * mode, first launch, device id) and the last location.
 */
public abstract class BaseApplication<T extends HttpAPIAdapter> extends Application {

    /**
     * These keys name stored values; renaming one loses what users already saved.
     */
    private static final String KEY_ENABLE_IMG = "core_enable_img";
    private static final String KEY_IS_FIRST = "core_is_first";
    private static final String KEY_DEVICE_ID = "core_device_id";

    /** The app's preferences; ready before onAppCreate() and instanceApi(). */
    protected SharedPreferencesUtil sharedPrefsUtil;

    /** App configuration read from the manifest. */
    public AppCore AppCore;

    private T api;
    /**
     * Volatile, so a location set on one thread is seen by readers on others without locking.
     */
    private volatile Location location;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and AppCore are made before onAppCreate, which may use them.
        sharedPrefsUtil = new SharedPreferencesUtil(this);
        AppCore = new AppCore(this);
        onAppCreate();
    }

    /**
     * The API object, made by instanceApi() on first use.
     */
    public synchronized T getApi() {
        // Synchronized, so callers on several threads share a single instance.
        if (api == null) {
            api = instanceApi();
        }
        return api;
    }

    protected abstract T instanceApi();

    /** Called at the end of onCreate(). */
    protected abstract void onAppCreate();

    /** Called when the user leaves the app (see exitApp()). */
    protected abstract void onAppDestory();

    public abstract void onAppCancel();

    public abstract String getCityName();

    public abstract void enablePushNotification(boolean enable);

    public abstract boolean isEnablePushNotification();

    /**
     * Lets framework code outside this package run onAppDestory() when the user exits.
     */
    public void exitApp() {
        onAppDestory();
    }

    /**
     * Whether pictures are loaded (false in no-picture mode). Default true.
     */
    public boolean isEnableImg() {
        // Pictures load unless the user has turned them off.
        return sharedPrefsUtil.getBoolean(KEY_ENABLE_IMG, true);
    }

    public void enableImg(boolean enable) {
        sharedPrefsUtil.putBoolean(KEY_ENABLE_IMG, enable);
    }

    /**
     * Whether this is the first launch. Default true.
     */
    public boolean isFirst() {
        return sharedPrefsUtil.getBoolean(KEY_IS_FIRST, true);
    }

    public void setIsFirst(boolean first) {
        sharedPrefsUtil.putBoolean(KEY_IS_FIRST, first);
    }

    /**
     * The last known location, or null.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * The device's ANDROID_ID, or else a random id made once and kept in the preferences.
     */
    public String getDeviceIdentifier() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty, in which case the stored id is used.
        if (TextUtils.isEmpty(id)) {
            id = sharedPrefsUtil.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                // A random UUID without its four dashes: 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                // Saved so later calls return the same id, until the app's data is cleared.
                sharedPrefsUtil.putString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    /**
     * The installed versionName.
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CorePreferences.ERROR(e);
            // Returns "" when the package cannot be found.
            return "";
        }
    }

    /**
     * The image loader's disk cache (Universal-Image-Loader, configured by the app).
     */
    public DiscCacheAware getDiskCache() {
        return ImageLoader.getInstance().getDiscCache();
    }

    /**
     * Deletes the files in the app's directories on external storage and in the cache directory;
     * the directories themselves stay.
     */
    public void cleanAllFile() {
        deleteContents(new File(CorePreferences.getAppTmpSDPath()));
        deleteContents(new File(CorePreferences.getAppSDPath()));
        deleteContents(getCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a missing directory or a read error; nothing is deleted then.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied but kept.
                deleteContents(f);
            } else {
                f.delete();
            }
        }
    }

    /**
     * Holder of the app configuration.
     */
    public static class AppCore {
        private CoreConfig coreConfig;

        AppCore(Context context) {
            coreConfig = new CoreConfig(context);
        }

        public CoreConfig getCoreConfig() {
            return coreConfig;
        }
    }

    /**
     * Configuration from the manifest's application meta-data.
     */
    public static class CoreConfig {
        private static final String META_BAIDU_MAP_KEY = "com.baidu.lbsapi.API_KEY";

        /**
         * Stays "" when the meta-data has no key or the lookup fails.
         */
        private String appBaiduMapKey = "";

        CoreConfig(Context context) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(META_BAIDU_MAP_KEY) != null) {
                    // String.valueOf also handles a key the Bundle stored as a number.
                    appBaiduMapKey = String.valueOf(info.metaData.get(META_BAIDU_MAP_KEY));
                }
            } catch (PackageManager.NameNotFoundException e) {
                CorePreferences.ERROR(e);
            }
        }

        /**
         * The Baidu Maps key (meta-data com.baidu.lbsapi.API_KEY), or "" when there is none.
         */
        public String getAppBaiduMapKey() {
            return appBaiduMapKey;
        }
    }
}

/*
 * Holds app-wide state and settings for the forum client. On creation it builds the emoticon
 * table, sets up the shared ImageLoader and starts an empty User; the HttpApi it supplies to the
 * base class shares the same sharedPrefsUtil. Most members are thin getters and setters over
 * sharedPrefsUtil keys, with a default applied on read. Keys that begin with "apicache_" (search
 * logs, my card, apply card and event info) are wiped together by clearPrefsCache, while
 * clearCache also wipes files, the disk cache and every preference. Search history is a JSON list
 * for each target type, capped at CACHE_MAX_SIZE and kept oldest first.
 */
package cc.hefei.bbs.application;

import android.content.Context;
import android.text.TextUtils;

import biz.source_code.base64Coder.Base64Coder;

import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.constants.Arrays_helun;
import cc.hefei.bbs.model.Face;
import cc.hefei.bbs.model.MyLinkedMap;
import cc.hefei.bbs.model.SearchLog;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The base class is parameterised with HttpApi, and instanceApi is where that API object gets
 * built.
 */
public class BBSApplication extends BaseApplicationWithMapService<HttpApi> {

    /**
     * In-memory only and not persisted; when true, isEnableImg returns true whatever the inherited
     * setting says.
     */
    private boolean noImgUnact;

    private static final String PREFERENCE_POST_SHOW_NUM_PERPAGE = "post_show_num_perpage";
    private static final String PREFERENCE_FONT_SIZE = "font_size";
    private static final String UPLOAD_QUALITY = "upload_quality";
    private static final String UPLOAD_QUALITY_WIFI = "upload_quality_WIFI";

    private static final String PREFERENCE_USERNAME = "username";
    /**
     * The user id is appended to this prefix, so each uid gets its own stored subscription string.
     */
    private static final String PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_PREFIX = "user_subscribe_local_info_prefix_";
    /**
     * Paired with the prefix above for the same uid; the stored value is in seconds, not
     * milliseconds.
     */
    private static final String PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_TIME_STAMP_PREFIX = "user_subscribe_local_info_timestamp_prefix_"; // 缓存时间戳
    private static final String PREFERENCE_PASSWORD = "password";
    private static final String PREFERENCE_REM_PASSWORD = "rem_password";
    private static final String PREFERENCE_AUTO_LOGIN = "auto_login";
    private static final String KEY_ENABLE_PUSH_NOTIFICATION = "KEY_ENABLE_PUSH_NOTIFICATION";
    private static final String PREFERENCE_BG_COUSTOM = "bg_coustom";
    /**
     * Backs both getNotify/setNotify and the push-notification overrides, so they read and write
     * one flag.
     */
    private static final String PREFERENCE_NOTIFY = "notify_";
    private static final String PREFERENCE_PRE_LOADING_COUSTOM = "pre_loading_coustom";
    public static final String KEY_USER = "user";

    private static final String FIRST_TO_MYCARD = "FIRST_TO_MYCARD";

    public final String KEY_CITY = "city";

    /**
     * Passed to cleanContain in clearPrefsCache; each cache key declared below begins with this
     * text.
     */
    public final String KEY_APICACHE = "apicache_";
    private final String KEY_SEARCH_LOG_PREFIX = "apicache_search_log_";
    public final String KEY_MY_CARD = "apicache_my_card";
    public final String KEY_APPLY_CARD_INFO_PREFIX = "apicache_apply_card_info_prefix_";
    public final String KEY_APPLY_EVENT_INFO_PREFIX = "apicache_apply_event_info_prefix_";
    /**
     * Upper bound on stored search records for each target type, enforced in addSearchRec through
     * hasFull.
     */
    public final int CACHE_MAX_SIZE = 10;

    private Map<String, String> cityLocation;
    private MyLinkedMap<String, String> citys;
    /**
     * Session counter kept in memory only: setFirst2ToCheckUpdate raises it and onAppDestory
     * resets it to 0.
     */
    private int first2ToCheckUpdate;
    /**
     * Index 0 holds the located city and index 1 the address; both stay null until setAddressInfo
     * is called.
     */
    private String[] addressInfo = new String[2];

    private PullServiceManager pullServiceManager = null;

    public BBSApplication() {
        super();
    }

    private List<Face> faceList;

    /**
     * Rebuilds the list from scratch on each call: 52 "em" tags followed by 34 "3g" tags, 86
     * entries in all, each tag paired with its drawable. The 3g drawables carry an n prefix
     * because Android resource names must be valid Java identifiers, which cannot start with a
     * digit.
     */
    public void initFace() {
        faceList = new ArrayList<Face>();
        faceList.add(new Face("[em01]", R.drawable.em01));
        faceList.add(new Face("[em02]", R.drawable.em02));
        faceList.add(new Face("[em03]", R.drawable.em03));
        faceList.add(new Face("[em04]", R.drawable.em04));
        faceList.add(new Face("[em05]", R.drawable.em05));
        faceList.add(new Face("[em06]", R.drawable.em06));
        faceList.add(new Face("[em07]", R.drawable.em07));
        faceList.add(new Face("[em08]", R.drawable.em08));
        faceList.add(new Face("[em09]", R.drawable.em09));
        faceList.add(new Face("[em10]", R.drawable.em10));
        faceList.add(new Face("[em11]", R.drawable.em11));
        faceList.add(new Face("[em12]", R.drawable.em12));
        faceList.add(new Face("[em13]", R.drawable.em13));
        faceList.add(new Face("[em14]", R.drawable.em14));
        faceList.add(new Face("[em15]", R.drawable.em15));
        faceList.add(new Face("[em16]", R.drawable.em16));
        faceList.add(new Face("[em17]", R.drawable.em17));
        faceList.add(new Face("[em18]", R.drawable.em18));
        faceList.add(new Face("[em19]", R.drawable.em19));
        faceList.add(new Face("[em20]", R.drawable.em20));
        faceList.add(new Face("[em21]", R.drawable.em21));
        faceList.add(new Face("[em22]", R.drawable.em22));
        faceList.add(new Face("[em23]", R.drawable.em23));
        faceList.add(new Face("[em24]", R.drawable.em24));
        faceList.add(new Face("[em25]", R.drawable.em25));
        faceList.add(new Face("[em26]", R.drawable.em26));
        faceList.add(new Face("[em27]", R.drawable.em27));
        faceList.add(new Face("[em28]", R.drawable.em28));
        faceList.add(new Face("[em29]", R.drawable.em29));
        faceList.add(new Face("[em30]", R.drawable.em30));
        faceList.add(new Face("[em31]", R.drawable.em31));
        faceList.add(new Face("[em32]", R.drawable.em32));
        faceList.add(new Face("[em33]", R.drawable.em33));
        faceList.add(new Face("[em34]", R.drawable.em34));
        faceList.add(new Face("[em35]", R.drawable.em35));
        faceList.add(new Face("[em36]", R.drawable.em36));
        faceList.add(new Face("[em37]", R.drawable.em37));
        faceList.add(new Face("[em38]", R.drawable.em38));
        faceList.add(new Face("[em39]", R.drawable.em39));
        faceList.add(new Face("[em40]", R.drawable.em40));
        faceList.add(new Face("[em41]", R.drawable.em41));
        faceList.add(new Face("[em42]", R.drawable.em42));
        faceList.add(new Face("[em43]", R.drawable.em43));
        faceList.add(new Face("[em44]", R.drawable.em44));
        faceList.add(new Face("[em45]", R.drawable.em45));
        faceList.add(new Face("[em46]", R.drawable.em46));
        faceList.add(new Face("[em47]", R.drawable.em47));
        faceList.add(new Face("[em48]", R.drawable.em48));
        faceList.add(new Face("[em49]", R.drawable.em49));
        faceList.add(new Face("[em50]", R.drawable.em50));
        faceList.add(new Face("[em51]", R.drawable.em51));
        faceList.add(new Face("[em52]", R.drawable.em52));
        faceList.add(new Face("[3g1]", R.drawable.n3g1));
        faceList.add(new Face("[3g2]", R.drawable.n3g2));
        faceList.add(new Face("[3g3]", R.drawable.n3g3));
        faceList.add(new Face("[3g4]", R.drawable.n3g4));
        faceList.add(new Face("[3g5]", R.drawable.n3g5));
        faceList.add(new Face("[3g6]", R.drawable.n3g6));
        faceList.add(new Face("[3g7]", R.drawable.n3g7));
        faceList.add(new Face("[3g8]", R.drawable.n3g8));
        faceList.add(new Face("[3g9]", R.drawable.n3g9));
        faceList.add(new Face("[3g10]", R.drawable.n3g10));
        faceList.add(new Face("[3g11]", R.drawable.n3g11));
        faceList.add(new Face("[3g12]", R.drawable.n3g12));
        faceList.add(new Face("[3g13]", R.drawable.n3g13));
        faceList.add(new Face("[3g14]", R.drawable.n3g14));
        faceList.add(new Face("[3g15]", R.drawable.n3g15));
        faceList.add(new Face("[3g16]", R.drawable.n3g16));
        faceList.add(new Face("[3g17]", R.drawable.n3g17));
        faceList.add(new Face("[3g18]", R.drawable.n3g18));
        faceList.add(new Face("[3g19]", R.drawable.n3g19));
        faceList.add(new Face("[3g20]", R.drawable.n3g20));
        faceList.add(new Face("[3g21]", R.drawable.n3g21));
        faceList.add(new Face("[3g22]", R.drawable.n3g22));
        faceList.add(new Face("[3g23]", R.drawable.n3g23));
        faceList.add(new Face("[3g24]", R.drawable.n3g24));
        faceList.add(new Face("[3g25]", R.drawable.n3g25));
        faceList.add(new Face("[3g26]", R.drawable.n3g26));
        faceList.add(new Face("[3g27]", R.drawable.n3g27));
        faceList.add(new Face("[3g28]", R.drawable.n3g28));
        faceList.add(new Face("[3g29]", R.drawable.n3g29));
        faceList.add(new Face("[3g30]", R.drawable.n3g30));
        faceList.add(new Face("[3g31]", R.drawable.n3g31));
        faceList.add(new Face("[3g32]", R.drawable.n3g32));
        faceList.add(new Face("[3g33]", R.drawable.n3g33));
        faceList.add(new Face("[3g34]", R.drawable.n3g34));
    }

    /**
     * Returns the live list, not a copy; it is null until initFace has run.
     */
    public List<Face> getFaceList() {
        return faceList;
    }

    @Override
    protected void onAppCreate() {
        // The User is created here so that getCurrentUser, isReady and getUserSubscribeLocal have
        // an object to work on.
        user = new User();
        initFace();
        initImageLoader(this);
    }

    /**
     * Configures the ImageLoader singleton, which must be initialised before any image is loaded.
     * Loader threads run at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. Memory keeps only one
     * size of each image, disc cache file names are MD5 hashes of the key, and LIFO order loads
     * the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onAppDestory() {
        // Resets only the in-memory session state (user, address, location, update counter);
        // stored preferences survive.
        user = new User();
        addressInfo = new String[2];
        setLocation(null);
        first2ToCheckUpdate = 0;
    }


    @Override
    public void onAppCancel() {

    }


    @Override
    protected HttpApi instanceApi() {
        // The API gets the same sharedPrefsUtil, so it can read and write the same preference
        // store as this class.
        return new HttpApi(sharedPrefsUtil, this);
    }

    /**
     * 地区
     *
     * @param city
     */
    public void setCity(String city) {
        sharedPrefsUtil.putString(KEY_CITY, city);
    }

    public String getCity() {
        // Falls back to the code "hf" when no city has been stored; getCityName maps the code
        // through Arrays_helun.
        return sharedPrefsUtil.getString(KEY_CITY, "hf");
    }

    @Override
    public String getCityName() {
        return Arrays_helun.getCityShowname(getCity());
    }

    public MyLinkedMap<String, String> getCityList() {
        return citys;
    }

    private User user;

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isReady() {
        // The user counts as ready only when its result code is exactly 1; a fresh User from
        // onAppCreate or onAppDestory is checked the same way.
        return 1 == user.getResult();
    }

    public String getLocationCity() {
        return addressInfo[0];
    }

    public String getAddress() {
        return addressInfo[1];
    }

    public void setAddressInfo(String city, String address) {
        addressInfo[0] = city;
        addressInfo[1] = address;
    }

    public int getPostShowNum() {
        // Default of 20 matches the value that setDefaultValue writes.
        return sharedPrefsUtil.getInt(PREFERENCE_POST_SHOW_NUM_PERPAGE, 20);
    }

    public void setPostShowNum(int num) {
        sharedPrefsUtil.putInt(PREFERENCE_POST_SHOW_NUM_PERPAGE, num);
    }

    public float getFontSize() {
        return sharedPrefsUtil.getFloat(PREFERENCE_FONT_SIZE, 16);
    }

    public void setFontSize(float size) {
        sharedPrefsUtil.putFloat(PREFERENCE_FONT_SIZE, size);
    }

    /**
     * 发帖上传图片质量
     * 
     * @param quality
     */
    public void setUloadQuality(int quality) {
        sharedPrefsUtil.putInt(UPLOAD_QUALITY, quality);
    }

    public int getUloadQuality() {
        // Returns 2 when no quality has been saved.
        return sharedPrefsUtil.getInt(UPLOAD_QUALITY, 2);
    }

    public void setUloadQualityWifi(boolean isable) {
        sharedPrefsUtil.putBoolean(UPLOAD_QUALITY_WIFI, isable);
    }

    public boolean getUloadQualityWifi() {
        // Off (false) unless it has been explicitly set.
        return sharedPrefsUtil.getBoolean(UPLOAD_QUALITY_WIFI, false);
    }

    /**
     * 清空prefs缓存
     */
    public void clearPrefsCache() {
        // Removes only keys matched by the "apicache_" text; the settings and credential keys
        // stay.
        sharedPrefsUtil.cleanContain(KEY_APICACHE);
    }

    // 搜索记录缓存
    public List<SearchLog> querySearchRec(String searchTargeType) {
        // addSearchRec appends to the end and evicts from the front, so the stored order is oldest
        // first; reversing gives callers the newest first. On a reflection or JSON failure the
        // method returns null rather than an empty list, so callers must check for null.
        try {
            List<SearchLog> recs = sharedPrefsUtil.getListWithCast(
                    new SearchLog(), KEY_SEARCH_LOG_PREFIX + searchTargeType);
            Collections.reverse(recs);
            return recs;
        } catch (ReflectException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeSearchRec(String searchTargeType) {
        // This overload clears the whole history for one target type; the two-argument overload
        // removes a single record.
        sharedPrefsUtil.clean(KEY_SEARCH_LOG_PREFIX + searchTargeType);
    }

    public boolean hasSearchRec(String searchTargeType, SearchLog rec) {
        return sharedPrefsUtil.hasListItem(KEY_SEARCH_LOG_PREFIX
                + searchTargeType, rec);
    }

    public void removeSearchRec(String searchTargeType, SearchLog rec) {
        sharedPrefsUtil.removeListItem(KEY_SEARCH_LOG_PREFIX + searchTargeType,
                rec);
    }

    /**
     * Always returns true. A record already present is removed first, so re-adding it moves it to
     * the newest end instead of duplicating it. For example, with 10 stored records and a new one,
     * hasFull is true, index 0 (the oldest) is dropped and the list is written back, then the new
     * record is appended, leaving 10. With 10 records that include rec, removing rec leaves 9, so
     * nothing is evicted and rec is appended as the newest.
     */
    public boolean addSearchRec(String searchTargeType, SearchLog rec) {
        // 如果存在就直接移除
        if (hasSearchRec(searchTargeType, rec)) {
            removeSearchRec(searchTargeType, rec);
        }

        // 如果满了就移除第一个
        if (hasFull(KEY_SEARCH_LOG_PREFIX + searchTargeType, CACHE_MAX_SIZE)) {
            JSONArray array = sharedPrefsUtil
                    .getList(KEY_SEARCH_LOG_PREFIX + searchTargeType);
            if (array != null && array.length() > 0) {
                array.remove(0);
            }
            // The trimmed array has to be saved as a string before addListItem, which reads the
            // stored list again to append to it.
            sharedPrefsUtil.putString(KEY_SEARCH_LOG_PREFIX + searchTargeType,
                    array.toString());
        }
        sharedPrefsUtil.addListItem(KEY_SEARCH_LOG_PREFIX + searchTargeType,
                rec);
        return true;
    }

    /**
     * Any exception while reading the list, for example one thrown on a missing key, leaves the
     * count at 0, so the list is reported as not full.
     */
    private boolean hasFull(String key, int maxsize) {
        int hcount = 0;
        try {
            hcount = sharedPrefsUtil.getList(key).length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hcount >= maxsize;
    }

    public boolean getRemPassword() {
        // Defaults to true, so a password is remembered unless the user turns this off.
        return sharedPrefsUtil.getBoolean(PREFERENCE_REM_PASSWORD, true);
    }

    public void setRemPassword(boolean isrem) {
        sharedPrefsUtil.putBoolean(PREFERENCE_REM_PASSWORD, isrem);
    }

    public void setAutoLogin(boolean isauto) {
        sharedPrefsUtil.putBoolean(PREFERENCE_AUTO_LOGIN, isauto);
    }

    public boolean getAutoLogin() {
        // Auto-login also defaults to true.
        return sharedPrefsUtil.getBoolean(PREFERENCE_AUTO_LOGIN, true);
    }

    /**
     * The password is stored Base64-encoded and getPassword decodes it; the username is stored as
     * given.
     */
    public void setUserPass(String username, String password) {
        sharedPrefsUtil.putString(PREFERENCE_USERNAME, username);
        sharedPrefsUtil.putString(PREFERENCE_PASSWORD,
                Base64Coder.encodeString(password));
    }

    public String getPassword() {
        return Base64Coder.decodeString(sharedPrefsUtil.getString(PREFERENCE_PASSWORD,
                ""));
    }

    public String getUsername() {
        // Returns null, not an empty string, when no username has been saved.
        return sharedPrefsUtil.getString(PREFERENCE_USERNAME, null);
    }

    public PullServiceManager getPullServiceManager() {
        return pullServiceManager;
    }

    public void setPullServiceManager(PullServiceManager pullServiceManager) {
        this.pullServiceManager = pullServiceManager;
    }

    /**
     * Stops the push service before dropping the reference; if no manager is set, nothing happens.
     */
    public void removePullServiceManager(){
        if (pullServiceManager != null) {
            pullServiceManager.stopService();
            pullServiceManager = null;
        }
    }

    @Override
    public void enablePushNotification(boolean enable) {
        setNotify(enable);
    }

    @Override
    public boolean isEnablePushNotification() {
        return getNotify();
    }

    /**
     * The id is appended to a key under the apicache prefix, so clearPrefsCache also removes these
     * saved entries.
     */
    public String getApplyCardInfo(String id) {
        return sharedPrefsUtil.getString(KEY_APPLY_CARD_INFO_PREFIX + id,
                null);
    }

    public void setApplyCardInfo(String id, String applyCardInfo) {
        sharedPrefsUtil.putString(KEY_APPLY_CARD_INFO_PREFIX + id,
                applyCardInfo);
    }

    public String getApplyEventMobile(String id) {
        return sharedPrefsUtil.getString(KEY_APPLY_EVENT_INFO_PREFIX + id,
                null);
    }

    /**
     * Saved per event id, so a mobile number entered for one event is not shown for another.
     */
    public void setApplyEventMobile(String id, String mobile) {
        sharedPrefsUtil.putString(KEY_APPLY_EVENT_INFO_PREFIX + id,
                mobile);
    }

    public int getFirst2ToCheckUpdate() {
        return first2ToCheckUpdate;
    }

    /**
     * Despite the set name, each call adds one to the counter.
     */
    public void setFirst2ToCheckUpdate() {
        this.first2ToCheckUpdate++;
    }

    public void setBgCoustom(boolean coustom) {
        sharedPrefsUtil.putBoolean(PREFERENCE_BG_COUSTOM, coustom);
    }

    public boolean getBgCoustom() {
        return sharedPrefsUtil.getBoolean(PREFERENCE_BG_COUSTOM, false);
    }

    public boolean isFirstToMyCard() {
        // Reads true until setFirstToMyCard stores false, letting first-visit handling run once.
        return sharedPrefsUtil.getBoolean(FIRST_TO_MYCARD, true);
    }

    public void setFirstToMyCard(boolean firstToMyCard) {
        sharedPrefsUtil.putBoolean(FIRST_TO_MYCARD, firstToMyCard);
    }

    public boolean getNotify() {
        return sharedPrefsUtil.getBoolean(PREFERENCE_NOTIFY, true);
    }

    public void setNotify(boolean isNotify) {
        sharedPrefsUtil.putBoolean(PREFERENCE_NOTIFY, isNotify);
    }


    /**
     * Builds JSON array text by hand: each bean's JSON is followed by a comma, then the closing
     * bracket is added and ",]" is replaced with "]". For example, beans A and B give "[A,B,]" and
     * then "[A,B]". A null or empty list leaves sbf null, TextUtils.isEmpty treats that as empty,
     * and null is stored.
     */
    public void setUserSubscribeLocalInfo(String uid, List<SubscribeBean> subs) {
        StringBuffer sbf = null;
        if (subs!=null && subs.size()>0) {
            sbf = new StringBuffer();
            sbf.append("[");
            for (SubscribeBean subscribeBean : subs) {
                sbf.append(subscribeBean.getJsonString());
                sbf.append(",");
            }
            sbf.append("]");
        }

        setUserSubscribeLocalInfo(uid, TextUtils.isEmpty(sbf)?null:sbf.toString().replace(",]", "]"));
    }

    /**
     * Saves the string and the current time for the same uid together. Milliseconds are divided by
     * 1000 with integer division, so 12,345 ms is stored as 12 s.
     */
    public void setUserSubscribeLocalInfo(String uid, String subsStr) {
        sharedPrefsUtil.putString(
                PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_PREFIX + uid,
                subsStr);
        sharedPrefsUtil.putLong(
                PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_TIME_STAMP_PREFIX + uid,
                System.currentTimeMillis() / 1000);
    }

    public List<SubscribeBean> getUserSubscribeLocal(String uid) {
        // Parsing is delegated to the current User's strToSubscribeBeanList, so this needs a
        // non-null user even though the uid may belong to another user.
        return getCurrentUser().strToSubscribeBeanList(sharedPrefsUtil
                .getString(
                        PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_PREFIX + uid,
                        null));
    }

    public String getUserSubscribeLocalStr(String uid) {
        return sharedPrefsUtil
                .getString(
                        PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_PREFIX + uid,
                        null);
    }

    /**
     * Returns 0 when no subscription info has been saved for the uid.
     */
    public Long getUserSubscribeLocalTimeStamp(String uid) {
        return sharedPrefsUtil
                .getLong(
                        PREFERENCE_USER_SUBSCRIBE_LOCAL_INFO_TIME_STAMP_PREFIX + uid,
                        0);
    }

    public String getPreLoadingImage() {
        return sharedPrefsUtil.getString(PREFERENCE_PRE_LOADING_COUSTOM, null);
    }

    public void setPreLoadingImage(String pre) {
        sharedPrefsUtil.putString(PREFERENCE_PRE_LOADING_COUSTOM, pre);
    }

    @Override
    public boolean isEnableImg() {
        // If noImgUnact is true the result is true; otherwise the inherited isEnableImg decides.
        return noImgUnact?noImgUnact:super.isEnableImg();
    }

    public void setEnableNoImgModeUnact(boolean option) {
        noImgUnact = option;
    }

    public boolean setDefaultValue() {
        // Writes font size 16, 20 posts per page and notify true in a single editor, with no other
        // keys changed. It returns the result of the synchronous commit.
        return sharedPrefsUtil.getSharedPreferences().edit().putFloat(PREFERENCE_FONT_SIZE, 16).putInt(PREFERENCE_POST_SHOW_NUM_PERPAGE, 20).putBoolean(PREFERENCE_NOTIFY, true).commit();
    }

    public boolean clearCache() {
        // Runs in order: stored files, the apicache preferences, the disk image cache, and finally
        // every preference, settings and credentials included. Only the final commit's success is
        // returned.
        cleanAllFile();
        clearPrefsCache();
        getDiskCache().clear();
        return sharedPrefsUtil.getSharedPreferences().edit().clear().commit();
    }

}

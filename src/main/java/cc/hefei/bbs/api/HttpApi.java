/*
 * Wraps the app's remote calls. Each public method builds an ordered list of name/value pairs or a
 * multipart body and appends shared client fields. It sends the request through the get/post
 * helpers inherited from HttpAPIAdapter, then turns the JSON reply into model objects or returns
 * the raw text. Shop, card, event, comment, feedback and gold-card calls go to the life endpoint.
 * Thread, forum, message, friend and topic calls go to the forum endpoint. The per-client fields
 * (city, app version, device id, session key) come from the BBSApplication held here, and most
 * methods log an analytics event through HouseAnalyse before building the request.
 */
package cc.hefei.bbs.api;

import android.text.TextUtils;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.CardInfo;
import cc.hefei.bbs.model.CardListResultInfo;
import cc.hefei.bbs.model.Cate;
import cc.hefei.bbs.model.CommentListInfo;
import cc.hefei.bbs.model.CommonEventListResultInfo;
import cc.hefei.bbs.model.CommonListResultInfo;
import cc.hefei.bbs.model.Event;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.Friend;
import cc.hefei.bbs.model.LastCommentInfo;
import cc.hefei.bbs.model.LifeBaseInfo;
import cc.hefei.bbs.model.Message;
import cc.hefei.bbs.model.MessageUser;
import cc.hefei.bbs.model.MyCountResultInfo;
import cc.hefei.bbs.model.Posts;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.model.SplashAdInfo;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.model.User;

import com.jalrarix.app.analyse.HouseAnalyse;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 接口API具体实现类
 *
 */
public class HttpApi extends HttpAPIAdapter {

    /**
     * Sent as the api_key and v fields by all three shared-field helpers; v carries this fixed
     * string, while the separate version field carries mApplication.getVersion().
     */
    private final static String API_KEY = "android";
    private final static String VERSION = "2.0.0";

    /**
     * Both main endpoints are addressed through a "method" field in the request rather than by
     * path. The life endpoint gets shop, card, event, comment, feedback, gold-card and the life
     * login/register calls. The forum endpoint below gets thread, post, forum, user, message,
     * friend and topic calls.
     */
    private final static String baseUrl_life = "http://life.portal.example/interface/index.php";
    private final static String baseUrl_bbs = "http://forum.portal.example/interface/api.php";
    /**
     * The version check and the coordinate lookup use these separate hosts and send none of the
     * shared client fields.
     */
    private static final String versionUrl = "http://api.vendor.example/ver.php";
    private static final String mapUrl = "http://api.vendor.example/plus/map/api.php";

    /**
     * Reverse-geocoding service queried by getLocationAddress, with a map key read from the core
     * configuration.
     */
    private static final String BDLocationGecoderUrl = "http://api.map.baidu.com/geocoder";
    /**
     * Backing store for the two response caches; only getWithCache and getWithCacheAndTimeStamp
     * read or write it.
     */
    private SharedPreferencesUtil mPrefs;
    /**
     * Source of city, app version, device identifier, current user, last location and the post
     * count per page. The current user's session key and uid are read from it on every call, so a
     * login or logout takes effect on the next request without rebuilding this object.
     */
    private BBSApplication mApplication;


    /**
     * Overrides the adapter's charset hook to report GBK. Every StringBody part and every cache
     * key in this class is encoded with the inherited CHARENCODE.
     */
    @Override
    public String setCharEncode() {
        return "GBK";
    }

    /**
     * The application serves both as the context handed to the adapter and as the source of
     * per-request client fields; prefs is kept only for the caches.
     */
    public HttpApi(SharedPreferencesUtil prefs, BBSApplication application) {
        super(application);
        mPrefs = prefs;
        mApplication = application;

    }

//	---------------app版本信息------
    @Override
    public VersionInfo getAppNewVersion() {
        // Asks the version host for the entry under app=hfbbs. Any failure, whether network or
        // parse, is logged and swallowed, so callers get null rather than an exception and must
        // check for it.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("app", "hfbbs"));

        VersionInfo info = null;
        try {
            info = getWithObject(versionUrl, olist, new VersionInfo());
        } catch (Exception e) {
            CorePreferences.ERROR(e);
        }
        return info;
    }

    // ----------公共参数Params---------
    private void addCommonGetParams(List<NameValuePair> olist) {

        // Appends the shared fields for forum-style GET requests in a fixed order: city, api_key,
        // v, version, deviceid, and then session_key only when the current user's key is
        // non-empty. getWithCache builds its key from the list in order, so changing this order or
        // these values changes every cache key. Entries stored before the change would then no
        // longer be found. getCurrentUser() is dereferenced with no check, so it must not be null
        // here.
        olist.add(new BasicNameValuePair("city", mApplication.getCity()));
        olist.add(new BasicNameValuePair("api_key", API_KEY));
        olist.add(new BasicNameValuePair("v", VERSION));
        olist.add(new BasicNameValuePair("version", mApplication.getVersion()));
        olist.add(new BasicNameValuePair("deviceid",mApplication.getDeviceIdentifier()));
        if (!TextUtils.isEmpty(mApplication.getCurrentUser().getSession_key()))
            olist.add(new BasicNameValuePair("session_key", mApplication.getCurrentUser().getSession_key()));
    }

    private void addCommonPostParams(MultipartEntity entity) throws UnsupportedEncodingException {
        // Multipart counterpart of the list helpers. It adds session_key first when present, then
        // deviceid, city, api_key and v, each as a text part in CHARENCODE; it sends no version
        // field. Callers add their own parts before calling this, so the shared fields come last
        // in the body.
        if (!TextUtils.isEmpty(mApplication.getCurrentUser().getSession_key())) {
            entity.addPart("session_key", new StringBody(mApplication.getCurrentUser().getSession_key(), Charset.forName(CHARENCODE)));
            CorePreferences.DEBUG("session_key: set");
        }
        entity.addPart("deviceid", new StringBody(mApplication.getDeviceIdentifier(), Charset.forName(CHARENCODE)));
        entity.addPart("city", new StringBody(mApplication.getCity(), Charset.forName(CHARENCODE)));
        entity.addPart("api_key", new StringBody(API_KEY, Charset.forName(CHARENCODE)));
        entity.addPart("v", new StringBody(VERSION, Charset.forName(CHARENCODE)));
    }

    private void addCommonParams(List<NameValuePair> olist) {

        // Same fields as addCommonGetParams, ordered api_key, v, version, deviceid, city, then the
        // optional session_key; most life-endpoint methods use this one. None of the requests
        // built with it goes through a cache, so its different order affects no cache key.
        olist.add(new BasicNameValuePair("api_key", API_KEY));
        olist.add(new BasicNameValuePair("v", VERSION));
        olist.add(new BasicNameValuePair("version", mApplication.getVersion()));
        olist.add(new BasicNameValuePair("deviceid", mApplication.getDeviceIdentifier()));
        olist.add(new BasicNameValuePair("city", mApplication.getCity()));
        if (!TextUtils.isEmpty(mApplication.getCurrentUser().getSession_key()))
            olist.add(new BasicNameValuePair("session_key", mApplication.getCurrentUser().getSession_key()));
    }

    private void addPageInfo(List<NameValuePair> olist) {
        // List page size comes from Preferences.AVAPAGE. Map-type shop lists and campaign shop
        // lists pass their own fixed sizes instead.
        olist.add(new BasicNameValuePair("perpage", String.valueOf(Preferences.AVAPAGE)));
    }


    // ---------------get方式-----------------
    //根据url和参数列表，拼装url的key，再进行get访问，如果缓存中没有key返回值，则请求网络并返回
    public String getWithCache(String base_url, List<NameValuePair> olist) throws ParseException, IOException {
        // Returns the stored reply when one exists, otherwise fetches and stores it; entries never
        // expire, so the first reply for a query is served until the preference is removed. The
        // key is "apicache_" plus the URL-encoded query in list order, e.g.
        // "apicache_method=bao.getBasicData&city=...". The shared fields include version, deviceid
        // and the optional session_key, so an app update, a login or a logout yields a new key and
        // a fresh fetch. An empty stored string counts as a miss.
        SharedPreferencesUtil pfs = mPrefs;
        String key = "apicache_".concat(URLEncodedUtils.format(olist, CHARENCODE));
        String rs = "";
        rs = pfs.getString(key, "");
        if (TextUtils.isEmpty(rs)) {
            rs = get(base_url, olist);
            pfs.putString("apicache_".concat(URLEncodedUtils.format(olist, CHARENCODE)), rs);
        }
        return rs;
    }


    /**
     * Like getWithCache, but each stored value carries its fetch time in Unix seconds, and
     * expired_day sets how old it may get before a refetch; refreshLastCache forces a network
     * fetch even when a value is stored. Worked case with expired_day = 3: the limit is 3 * 86400
     * = 259200 seconds. A value stored at 1000 is still served at 260200 (difference 259200, not
     * greater) and refetched at 260201.
     */
    public String getWithCacheAndTimeStamp(String base_url, List<NameValuePair> olist, boolean refreshLastCache, int expired_day) throws ParseException, IOException {
        SharedPreferencesUtil pfs = mPrefs;
        String key = "apicache_".concat(URLEncodedUtils.format(olist, CHARENCODE));
        // 缓存值形式为 内容\u534dunix时间戳
        String rs = "";
        rs = pfs.getString(key, "");
        String[] tmps = null;
        // A stored value is skipped both when it is absent and when the caller forces a refresh. A
        // null reply on this path is not stored, and null is returned to the caller.
        if (TextUtils.isEmpty(rs) || refreshLastCache) {
            rs = get(base_url, olist);
            if (rs != null)
                pfs.putString("apicache_".concat(URLEncodedUtils.format(olist, CHARENCODE)), rs + "\u534d" + (System.currentTimeMillis() / 1000));
        } else {
            //有缓存 检查过期日
            tmps = rs.split("\u534d");
            rs = tmps[0]; // the content, without its timestamp
            // Only a value that splits into exactly two pieces has its age checked. A value stored
            // without the separator, or whose content itself contains it, is returned as its first
            // piece with no expiry check.
            if (tmps != null && tmps.length == 2) {
                // Long.valueOf throws NumberFormatException when the stored time is not a number,
                // and that unchecked exception reaches the caller.
                long ts = Long.valueOf(tmps[1]);
                if (System.currentTimeMillis() / 1000 - ts > expired_day * 24 * 60 * 60) {
                    // 缓存过期 更新
                    String tmp = get(base_url, olist);
                    // If the refetch yields null, the stale content already in rs is returned and
                    // the old timestamp stays stored, so the next call tries the network again.
                    if (tmp != null) {
                        rs = tmp;
                        pfs.putString("apicache_".concat(URLEncodedUtils.format(olist, CHARENCODE)), rs + "\u534d" + (System.currentTimeMillis() / 1000));
                    } else
                        CorePreferences.ERROR("########### re get result fail after expired ##########");
                }
            }
        }

        return rs;
    }

    // 用户登录
    public CommonResultInfo userLogin(String uname, String pwd) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Sends the credentials as query fields of a GET to the life endpoint and maps the reply
        // onto a CommonResultInfo. login() further down targets the forum endpoint instead and
        // returns a User.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "用户登入", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();

        olist.add(new BasicNameValuePair("method", "user.login"));
        olist.add(new BasicNameValuePair("uname", uname));
        olist.add(new BasicNameValuePair("pwd", pwd));

        addCommonGetParams(olist);
        CommonResultInfo info = getWithObject(baseUrl_life, olist, new CommonResultInfo());
        return info;
    }

    // 用户注册
    public CommonResultInfo userRegister(String uname, String pwd) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Same request shape as userLogin, with method user.register; register() further down is
        // the forum-endpoint counterpart that returns a User.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "用户注册", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "user.register"));
        olist.add(new BasicNameValuePair("uname", uname));
        olist.add(new BasicNameValuePair("pwd", pwd));

        addCommonGetParams(olist);
        CommonResultInfo info = getWithObject(baseUrl_life, olist, new CommonResultInfo());
        return info;
    }

    // 获取基础信息
    public LifeBaseInfo getLifeBaseinfo(int type) throws ParseException, IOException, JSONException, HtppApiException {
        // The only life-endpoint call that is cached. It goes through getWithCache with no expiry,
        // so the base data is fetched once per distinct query (city, app version, device, session)
        // and afterwards read from preferences. LifeBaseInfo.getInstance parses the raw text.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获得基础数据", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "bao.getBasicData"));
        addCommonGetParams(olist);

        String result = getWithCache(baseUrl_life, olist);

        LifeBaseInfo info = LifeBaseInfo.getInstance(result);
        return info;

    }

    // 获取位置信息
    public String getLocationAddress(double u_lat, double u_long) throws HtppApiException, NetworkUnavailableException {
        // Latitude and longitude go out as one joined string, e.g. 31.8 and 117.2 give
        // location=31.8,117.2, together with output=json and the configured map key. The
        // geocoder's reply text is returned unparsed.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "百度解析地址", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("output", "json");
        map.put("location", u_lat + "," + u_long);
        map.put("key", mApplication.AppCore.getCoreConfig().getAppBaiduMapKey());
        String result = getWithString(BDLocationGecoderUrl, map);
        return result;
    }


    // 根据位置信息获取当前地址
    public String getCoordConvertCity(double u_lat, double u_long) throws HtppApiException, NetworkUnavailableException {
        // Unlike most calls here, this one records no analytics event and adds no shared client
        // fields. It asks the map host's geocode action about the given point and returns the raw
        // reply.
        Map<String, String> map = new HashMap<String, String>();
        map.put("act", "geocode");
        map.put("lat", String.valueOf(u_lat));
        map.put("lng", String.valueOf(u_long));

        String result = getWithString(mapUrl, map);
        return result;
    }


    // 前一次有没有评论
    public LastCommentInfo getLastCommentStatus(String s_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Sends only s_id and the shared fields; no user id is sent, so session_key is the only
        // user-specific value in the request.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取用户最新评论总数和数据", "");

        List<NameValuePair> olist = new ArrayList<NameValuePair>();

        olist.add(new BasicNameValuePair("method", "shop.getLastCommentStatus"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        addCommonParams(olist);

        LastCommentInfo info = getWithObject(baseUrl_life, olist, new LastCommentInfo());
        return info;
    }

    // 收藏/取消商家
    public CommonResultInfo getFavShop(String s_id, String operate) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // operate is sent unchanged together with s_id; this method checks no value of it.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取用户收藏商户", "");

        List<NameValuePair> olist = new ArrayList<NameValuePair>();

        olist.add(new BasicNameValuePair("method", "user.favShop"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        olist.add(new BasicNameValuePair("operate", operate));
        addCommonParams(olist);

        CommonResultInfo info = getWithObject(baseUrl_life, olist, new CommonResultInfo());
        return info;
    }


    // 发表评论
    public CommonResultInfo publicComment(String content, String s_averprice, String s_id, String u_sid, String s_grade) throws HtppApiException, JSONException, NetworkUnavailableException, HttpParseException {
        // Posts the fields as a name/value list rather than multipart. s_averprice and content are
        // left out entirely when empty, while s_id and s_grade are always sent.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "发表评论", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();

        olist.add(new BasicNameValuePair("method", "user.commentShop"));
        if (!TextUtils.isEmpty(s_averprice))
            olist.add(new BasicNameValuePair("s_averprice", s_averprice));
        if (!TextUtils.isEmpty(content))
            olist.add(new BasicNameValuePair("content", content));
        olist.add(new BasicNameValuePair("s_id", s_id));
        olist.add(new BasicNameValuePair("s_grade", s_grade));
        addCommonParams(olist);

        CommonResultInfo info = postWithObject(baseUrl_life, olist, new CommonResultInfo());

        return info;
    }


    // 纠错信息发送
    public CommonResultInfo recover_error(String content, String s_id, String s_name, String u_sid, String email) throws HtppApiException, JSONException, NetworkUnavailableException, HttpParseException {
        // Feedback text is tagged with the shop when s_id is non-empty. For example, s_id "12",
        // s_name "Noodle Bar" and content "closed" give "[12]Noodle Bar:closed"; with an empty
        // s_id only the content is sent. s_id is also sent as its own field either way, possibly
        // empty.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "纠错", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        String feedback = "";
        olist.add(new BasicNameValuePair("method", "bao.feedback"));
        olist.add(new BasicNameValuePair("email", email));
        if (!TextUtils.isEmpty(s_id)) {
            feedback = "[" + s_id + "]" + s_name + ":" + content;
        } else {
            feedback = content;
        }
        olist.add(new BasicNameValuePair("content", feedback));
        olist.add(new BasicNameValuePair("s_id", s_id));
        addCommonParams(olist);
        CommonResultInfo info = postWithObject(baseUrl_life, olist, new CommonResultInfo());
        return info;
    }

    // 获取附近商户列表
    public List<Shop> getNearlyShopList(String type, String rangId, String orderbyId, String cateId, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Builds one page of nearby shops in two parsing steps. The reply is first mapped onto a
        // CommonListResultInfo envelope, then the envelope's list text is parsed into Shop objects
        // by the two-argument getWithList. Coordinates are added only when the application has a
        // last known location; without one, the request carries no position.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取附近商户列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getNearShopList"));
        if (!TextUtils.isEmpty(type))
            olist.add(new BasicNameValuePair("type", type));
        if (mApplication.getLocation() != null) {
            olist.add(new BasicNameValuePair("u_lat", String.valueOf(mApplication.getLocation().getLatitude())));
            olist.add(new BasicNameValuePair("u_long", String.valueOf(mApplication.getLocation().getLongitude())));
        }
        olist.add(new BasicNameValuePair("rangeid", rangId));
        olist.add(new BasicNameValuePair("orderbyid", orderbyId));
        olist.add(new BasicNameValuePair("cate_id", cateId));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));

        // Map views ask for 10 shops per page whatever the configured size is; every other type
        // uses Preferences.AVAPAGE through addPageInfo.
        if ("map".equals(type))
            olist.add(new BasicNameValuePair("perpage", "10"));
        else
            addPageInfo(olist);

        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Shop> result = getWithList(clf.getList(), new Shop());
        return result;
    }


    public CommonListResultInfo getNearlyShopListResult(String type, String rangId, String orderbyId, String cateId, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Sends the same request as getNearlyShopList but returns the envelope itself, without
        // parsing its list text into shops.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取附近商户地图点集", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getNearShopList"));
        if (!TextUtils.isEmpty(type))
            olist.add(new BasicNameValuePair("type", type));
        if (mApplication.getLocation() != null) {
            olist.add(new BasicNameValuePair("u_lat", String.valueOf(mApplication.getLocation().getLatitude())));
            olist.add(new BasicNameValuePair("u_long", String.valueOf(mApplication.getLocation().getLongitude())));
        }
        olist.add(new BasicNameValuePair("rangeid", rangId));
        olist.add(new BasicNameValuePair("orderbyid", orderbyId));
        olist.add(new BasicNameValuePair("cate_id", cateId));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));

        if ("map".equals(type))
            olist.add(new BasicNameValuePair("perpage", "10"));
        else
            addPageInfo(olist);

        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        return clf;
    }

    // 获取商户列表
    public List<Shop> getShopList(String type, String keywords, String districtId, String orderbyId, String cateId, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {

        // Keyword search over shops. k, distid, orderbyid and cate_id are always sent as given,
        // the position only when known. Page size follows the same map rule as the nearby list.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取商户列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getShopList"));
        if (!TextUtils.isEmpty(type))
            olist.add(new BasicNameValuePair("type", type));
        if (mApplication.getLocation() != null) {
            olist.add(new BasicNameValuePair("u_long", String.valueOf(mApplication.getLocation().getLongitude())));
            olist.add(new BasicNameValuePair("u_lat", String.valueOf(mApplication.getLocation().getLatitude())));
        }
        olist.add(new BasicNameValuePair("k", keywords));
        olist.add(new BasicNameValuePair("distid", districtId));
        olist.add(new BasicNameValuePair("orderbyid", orderbyId));
        olist.add(new BasicNameValuePair("cate_id", cateId));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        if ("map".equals(type))
            olist.add(new BasicNameValuePair("perpage", "10"));
        else
            addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Shop> result = getWithList(clf.getList(), new Shop());
        return result;
    }


    public CommonListResultInfo getShopListResult(String type, String keywords, String districtId, String orderbyId, String cateId, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Same request as getShopList, returning the unparsed envelope as getNearlyShopListResult
        // does.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取查找商户地图点集", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getShopList"));
        if (!TextUtils.isEmpty(type))
            olist.add(new BasicNameValuePair("type", type));
        if (mApplication.getLocation() != null) {
            olist.add(new BasicNameValuePair("u_long", String.valueOf(mApplication.getLocation().getLongitude())));
            olist.add(new BasicNameValuePair("u_lat", String.valueOf(mApplication.getLocation().getLatitude())));
        }
        olist.add(new BasicNameValuePair("k", keywords));
        olist.add(new BasicNameValuePair("distid", districtId));
        olist.add(new BasicNameValuePair("orderbyid", orderbyId));
        olist.add(new BasicNameValuePair("cate_id", cateId));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        if ("map".equals(type))
            olist.add(new BasicNameValuePair("perpage", "10"));
        else
            addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        return clf;
    }


    // 地图可视范围内商户集合
    public List<Shop> getMapVisibleShopList(String cateId, double x1, double y1, double x2, double y2) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Asks for the shops inside the rectangle with corners (x1, y1) and (x2, y2). The
        // getWithList called here takes a URL and parameters, so it is the adapter's overload, not
        // the two-argument one in this class that only parses text.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "可见视图范围商户地图点集", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getMapVisibleShopList"));
        olist.add(new BasicNameValuePair("cateId", cateId));
        olist.add(new BasicNameValuePair("x1", String.valueOf(x1)));
        olist.add(new BasicNameValuePair("y1", String.valueOf(y1)));
        olist.add(new BasicNameValuePair("x2", String.valueOf(x2)));
        olist.add(new BasicNameValuePair("y2", String.valueOf(y2)));
        addCommonParams(olist);
        List<Shop> list = getWithList(baseUrl_life, olist, new Shop());
        return list;
    }


    // 获取商户详情信息and活动
    public CommonListResultInfo getShopInfoBys_id(int type, String s_id, String app) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Returns the shop-detail envelope for s_id; app is passed to the server unchanged.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取商户详情信息", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getShopDetail"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        olist.add(new BasicNameValuePair("app", app));
        addCommonParams(olist);
        CommonListResultInfo info = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        return info;
    }


    // 通过s_id 获取卡信息
    public CardListResultInfo getCardInfoByS_id(int type, String s_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Returns the card details for shop s_id, mapped onto a CardListResultInfo.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取会员卡详情信息", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "card.getCardDetail"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        addCommonParams(olist);
        CardListResultInfo result = getWithObject(baseUrl_life, olist, new CardListResultInfo());
        return result;
    }


    // 获取个人中心卡、收藏总数信息
    public MyCountResultInfo getMyCount() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Takes no arguments; the only user-specific value in the request is the session_key that
        // addCommonParams adds when the user has one.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取个人中心卡、收藏总数信息", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "user.myCount"));
        addCommonParams(olist);
        MyCountResultInfo result = getWithObject(baseUrl_life, olist, new MyCountResultInfo());
        return result;
    }


    // 获取活动详情信息
    public CommonEventListResultInfo getEventDetail(String u_sid, String e_id, String app) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Only e_id, app and the shared fields are sent, and the reply maps onto a
        // CommonEventListResultInfo.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取活动详情信息", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.getEventDetail"));
        olist.add(new BasicNameValuePair("e_id", e_id));
        olist.add(new BasicNameValuePair("app", app));
        addCommonParams(olist);
        CommonEventListResultInfo result = getWithObject(baseUrl_life, olist, new CommonEventListResultInfo());
        return result;
    }


    // 获取商户评论集合
    public List<CommentListInfo> getCommentList(String s_id, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Comment pages use the configured page size, and page is sent as given. This differs from
        // the forum-endpoint lists, which subtract one.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取商户评论列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "shop.getCommentList"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<CommentListInfo> result = getWithList(clf.getList(), new CommentListInfo());
        return result;
    }


    // 获取我的点评集合
    public List<CommentListInfo> getMy_dianpingList(String u_sid, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // No user id is sent; the shared session_key field is the only value that ties the list to
        // a user.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取我的点评列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "user.myCommentList"));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<CommentListInfo> result = getWithList(clf.getList(), new CommentListInfo());
        return result;
    }


    // 获取我的收藏集合
    public List<Shop> getMyFavouriteList(String u_sid, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Same envelope-then-list path as the comment lists, producing Shop objects from the
        // favourites page.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取我的收藏列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "user.myFavShopList"));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Shop> result = getWithList(clf.getList(), new Shop());
        return result;
    }


    // 获取活动参与的商家集合
    public List<Shop> getMyEventShopList(String u_sid, String e_id, int page, String app) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取参与的商家列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.getShopList"));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        olist.add(new BasicNameValuePair("e_id", e_id));

        // A "campaign_shop" caller gets pages of 6 shops; any other app value, including null,
        // gets Preferences.AVAPAGE.
        if ("campaign_shop".equals(app))
            olist.add(new BasicNameValuePair("perpage", "6"));
        else
            olist.add(new BasicNameValuePair("perpage", String.valueOf(Preferences.AVAPAGE)));
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Shop> result = getWithList(clf.getList(), new Shop());
        return result;
    }


    // 获取活动集合
    public List<Event> getEventList(String cate_id, int type, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // type is sent as its decimal string, e.g. 2 gives "2"; cate_id is left out when empty.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取活动列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.getEventList"));
        olist.add(new BasicNameValuePair("type", Integer.toString(type)));
        if (!TextUtils.isEmpty(cate_id))
            olist.add(new BasicNameValuePair("cate_id", cate_id));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Event> result = getWithList(clf.getList(), new Event());
        return result;
    }


    // 获取活动分类
    public List<Cate> getEventCateList() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Sends only the method and the shared fields, and turns the envelope's list into Cate
        // objects.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取活动分类", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.getEventCategory"));
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Cate> result = getWithList(clf.getList(), new Cate());
        return result;
    }


    // 获取商家的活动集合
    public List<Event> getStoreUserEvents(String type, String s_id, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // The id field depends on type: "store" sends s_id, and any other type sends the current
        // user's uid. For example, type "user" with s_id "42" sends the logged-in user's uid, not
        // 42.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取商家或用户活动列表", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.getStoreUserEvents"));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        olist.add(new BasicNameValuePair("type", type));
        olist.add(new BasicNameValuePair("id", "store".equals(type) ? s_id : mApplication.getCurrentUser().getUid()));
        addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Event> result = getWithList(clf.getList(), new Event());

        return result;
    }


    //获取头条活动
    public List<Event> getEventPicList(int type) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Sends no paging or type field; every element of the envelope's list becomes an Event.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取头条活动", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.getIndexEventList"));
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<Event> result = getWithList(clf.getList(), new Event());
        return result;
    }


    //获取全部会员卡
    public List<CardInfo> getCardList(String k, String orderbyId, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Card search: k and orderbyid are sent as given, coordinates only when a location is
        // known, and page with the configured page size.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取全部会员卡", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "card.getCardList"));
        if (mApplication.getLocation() != null) {
            olist.add(new BasicNameValuePair("u_long", String.valueOf(mApplication.getLocation().getLongitude())));
            olist.add(new BasicNameValuePair("u_lat", String.valueOf(mApplication.getLocation().getLatitude())));
        }
        olist.add(new BasicNameValuePair("k", k));
        olist.add(new BasicNameValuePair("orderbyid", orderbyId));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addPageInfo(olist);
        addCommonParams(olist);
        CommonListResultInfo clf = getWithObject(baseUrl_life, olist, new CommonListResultInfo());
        List<CardInfo> result = getWithList(clf.getList(), new CardInfo());
        return result;
    }


    //加入会员
    public CommonResultInfo joinMember(String s_id, int gender, String birthday) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // gender goes out as its decimal string and birthday under the field name birthdate, e.g.
        // gender 1 sends "1".
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "加入会员", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "card.apply"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        olist.add(new BasicNameValuePair("gender", String.valueOf(gender)));
        olist.add(new BasicNameValuePair("birthdate", birthday));
        addCommonParams(olist);
        CommonResultInfo info = getWithObject(baseUrl_life, olist, new CommonResultInfo());
        return info;
    }

    //退出会员
    public CommonResultInfo exitMember(String s_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Only s_id and the shared fields are sent, as a GET to the life endpoint.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "退出会员", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "card.cancel"));
        olist.add(new BasicNameValuePair("s_id", s_id));
        addCommonParams(olist);
        CommonResultInfo info = getWithObject(baseUrl_life, olist, new CommonResultInfo());
        return info;
    }


    //活动报名
    public CommonResultInfo joinEvent(String s_id, String mobile) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // The first argument is sent under the field name e_id, and mobile under phone.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "活动报名", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "event.apply"));
        olist.add(new BasicNameValuePair("e_id", s_id));
        olist.add(new BasicNameValuePair("phone", mobile));

        addCommonParams(olist);

        CommonResultInfo info = getWithObject(baseUrl_life, olist, new CommonResultInfo());

        return info;
    }


    //JsonArray list转换

    /**
     * getWithList
     *
     * @return List
     */
    public <T> List<T> getWithList(String result, T t) throws HtppApiException {
        // Turns JSON array text into a list of T by copying each element object onto a new
        // instance of t's class through ReflectUtil.copy; t only supplies the class and is not
        // filled in. An empty array gives an empty list. Any failure, such as malformed text, a
        // non-object element or a reflection error, is wrapped in one HtppApiException that keeps
        // the original as its cause.
        try {
            List<T> resultList = new ArrayList<T>();
            JSONArray aJsonArray = new JSONArray(result);
            if (aJsonArray != null && aJsonArray.length() > 0) {
                for (int i = 0; i < aJsonArray.length(); i++) {

                    // The unchecked cast holds because the copy is built from t.getClass(), so
                    // passing a subclass instance as t yields elements of that subclass.
                    T item = (T) ReflectUtil.copy(t.getClass(), aJsonArray.getJSONObject(i));

                    resultList.add(item);

                }
                return resultList;
            } else {
                return resultList;
            }

        } catch (Exception e) {

            throw new HtppApiException("getWithList occurs exception", e);
        }
    }

    /**
     * Single-object counterpart of getWithList: it parses jsonStr as one object, copies it onto a
     * new instance of t's class, and wraps any failure in HtppApiException.
     */
    public <T> T getWithObject_app(String jsonStr, T t) throws HtppApiException {
        try {
            return (T) ReflectUtil.copy(t.getClass(), new JSONObject(jsonStr));
        } catch (Exception e) {
            throw new HtppApiException("getWithObject occurs exception", e);
        }
    }

    //首页文章
    public List<Thread> getThreadByType(String type, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Image lists use Preferences.AVAPAGE_IMG and send page unchanged, while every other type
        // uses AVAPAGE and sends page - 1. So page 1 of "img" goes out as page=1, and page 1 of
        // any other type as page=0. Any exception, including a JSON parse error, is logged and
        // rethrown as NetworkUnavailableException, so callers see every failure as a network
        // failure.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取各分类主题列表", "");
        List<Thread> tlist = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getThreadByType"));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("count", String.valueOf("img".equals(type) ? Preferences.AVAPAGE_IMG : Preferences.AVAPAGE)));
        list.add(new BasicNameValuePair("page", String.valueOf("img".equals(type) ? page : page - 1)));
        addCommonGetParams(list);
        try {
            String result = get(baseUrl_bbs, list);
            JSONArray ja = new JSONArray(result);
            tlist = new ArrayList<Thread>();

            for (int i = 0; i < ja.length(); i++) {
                tlist.add(new Thread(ja.getJSONObject(i)));
            }
            return tlist;
        } catch (Exception e) {
            CorePreferences.ERROR(e);
            throw new NetworkUnavailableException();
        }
    }

    //焦点页
    public List<Thread> getSlide(boolean refresh) throws ClientProtocolException, IOException, JSONException {
        // Asks for five slides with count=5 and builds one Thread per element; network and parse
        // exceptions propagate unchanged.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "焦点页大图", "");
        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("count", "5"));
        list.add(new BasicNameValuePair("method", "forum.getSlide_new"));
        addCommonGetParams(list);
        JSONArray ja = new JSONArray(get(baseUrl_bbs, list));
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        // 不足5条时用第一条补齐
        if (ja.length() > 0 && ja.length() < 5) {
            // Worked case: when 2 slides A and B arrive, this loop runs 5 - 2 = 3 times and the
            // list becomes A, B, A, A, A. An empty reply stays empty, and more than five slides
            // are all kept. ja.length() is read on each pass, but the array never changes, so the
            // bound stays 3.
            for (int i = 0; i < 5 - ja.length(); i++) {
                tlist.add(new Thread(ja.getJSONObject(0)));
            }
            return tlist;
        }


        return tlist;
    }

    /**
     * count comes from the application's getPostShowNum, and page is sent without the minus-one
     * shift used by the thread lists. The whole reply is one JSON object handed to Posts.
     */
    public Posts getPostList(String tid, String uid, int page, boolean refresh) throws ParseException, JSONException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取帖子正文", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getPostListByTid"));
        list.add(new BasicNameValuePair("tid", tid));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("count", String.valueOf(mApplication.getPostShowNum())));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return new Posts(new JSONObject(result));
    }

    /**
     * tid and action are sent as given, and the raw reply text is returned for the caller to
     * interpret.
     */
    public String updateUserFavThread(String uid, String tid, String action) throws ParseException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "更新帖子收藏状态", "");
        // 更新收藏状态 tid是帖子id action 是更新的状态
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.updateUserFavThread"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("tid", tid));
        list.add(new BasicNameValuePair("action", action));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return result;

    }

    /**
     * The reply is parsed as a single object and wrapped in a Forum.
     */
    public Forum getforumByfid(String fid) throws ParseException, IOException, JSONException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取指定版块基本信息", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getforumByfid"));
        list.add(new BasicNameValuePair("fid", fid));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return new Forum(new JSONObject(result));
    }

    public String addFriend(String fuid) throws ClientProtocolException,
            JSONException, IOException {
        // The sender's uid comes from the current user rather than a parameter; fuid is sent as
        // given, and the raw reply is returned.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "申请加好友", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.addFriend"));
        list.add(new BasicNameValuePair("uid", mApplication.getCurrentUser().getUid()));
        list.add(new BasicNameValuePair("fuid", fuid));
        addCommonGetParams(list);

        String result = get(baseUrl_bbs, list);
        return result;
    }

    public List<Thread> getThreadByType(String type, int page, boolean refresh) throws ClientProtocolException, JSONException, IOException {
        // Sends the same request as the two-argument getThreadByType, with the same page shift and
        // page sizes. Here network and parse exceptions propagate unchanged instead of being
        // turned into NetworkUnavailableException.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取各分类主题列表", "");
        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getThreadByType"));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("count", String.valueOf("img".equals(type) ? Preferences.AVAPAGE_IMG : Preferences.AVAPAGE)));
        list.add(new BasicNameValuePair("page", String.valueOf("img".equals(type) ? page : page - 1)));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        return tlist;
    }

    //帖子列表
    public List<Thread> getThread(String fid, int page, String type) throws ClientProtocolException, JSONException, IOException {
        // Shared body for the board thread lists. It logs an analytics event with an empty name,
        // adds type only when it is non-null, and sends page - 1, e.g. page 1 goes out as page=0.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "", "");

        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getThread"));
        list.add(new BasicNameValuePair("fid", fid));
        if (type != null)
            list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("count", String.valueOf(Preferences.AVAPAGE)));
        list.add(new BasicNameValuePair("page", String.valueOf(page - 1)));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        return tlist;
    }

    /**
     * Records its own analytics event and then delegates, so each call logs two events: this one
     * and the delegate's unnamed one.
     */
    public List<Thread> getThread(String fid, int page) throws ClientProtocolException, JSONException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "版块下的主题列表", "");
        return getThread(fid, page, null);
    }

    /**
     * Same as getThread(fid, page) but with type=top, again logging two events per call.
     */
    public List<Thread> getTopThread(String fid, int page) throws ClientProtocolException, JSONException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "版块下的置顶贴", "");
        return getThread(fid, page, "top");
    }


    /**
     * Same shape as updateUserFavThread with a board id fid in place of tid; the raw reply is
     * returned.
     */
    public String updateUserFavForum(String uid, String fid, String action) throws ParseException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "更新版块收藏状态", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.updateUserFavForum"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("fid", fid));
        list.add(new BasicNameValuePair("action", action));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return result;

    }


    /**
     * Uploads one file as the multipart part "pic" with method forum.addPost_Pic and maps the
     * reply onto CommonResultInfo. The shared fields are appended after the file part.
     */
    public CommonResultInfo uploadPic(File file) throws HtppApiException, NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "上传图片", "");
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("method", new StringBody("forum.addPost_Pic", Charset.forName(CHARENCODE)));
        entity.addPart("pic", new FileBody(file));
        addCommonPostParams(entity);
        CommonResultInfo info = postWithObject(baseUrl_bbs, entity, new CommonResultInfo());
        return info;
    }


    /**
     * Posts as multipart. typeid, fid, tid, pid and subject are each left out when empty, while
     * message and picinfo are always sent. The raw reply text is returned.
     */
    public String addMultiImagePost(String uid, String typeid, String fid, String tid, String pid, String subject, String message, String picInfo) throws IllegalCharsetNameException, UnsupportedCharsetException, ClientProtocolException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "发帖、回复", "");

        MultipartEntity entity = new MultipartEntity();
        entity.addPart("method", new StringBody("forum.addPost_msg", Charset.forName(CHARENCODE)));
        entity.addPart("uid", new StringBody(uid, Charset.forName(CHARENCODE)));

        if (!TextUtils.isEmpty(typeid)) {
            entity.addPart("typeid", new StringBody(typeid, Charset.forName(CHARENCODE)));
        }
        if (!TextUtils.isEmpty(fid)) {
            entity.addPart("fid", new StringBody(fid, Charset.forName(CHARENCODE)));
        }
        if (!TextUtils.isEmpty(tid)) {
            entity.addPart("tid", new StringBody(tid, Charset.forName(CHARENCODE)));
        }
        if (!TextUtils.isEmpty(pid)) {
            entity.addPart("pid", new StringBody(pid, Charset.forName(CHARENCODE)));
        }
        if (!TextUtils.isEmpty(subject)) {
            entity.addPart("subject", new StringBody(subject, Charset.forName(CHARENCODE)));
        }
        entity.addPart("message", new StringBody(message, Charset.forName(CHARENCODE)));
        entity.addPart("picinfo", new StringBody(picInfo, Charset.forName(CHARENCODE)));

        addCommonPostParams(entity);

        // Writes the outgoing field values to the debug log before the request is sent.
        CorePreferences.DEBUG("###########");
        CorePreferences.DEBUG(" uid:" + uid);
        CorePreferences.DEBUG(" typeid:" + typeid);
        CorePreferences.DEBUG(" fid:" + fid);
        CorePreferences.DEBUG(" pid:" + pid);
        CorePreferences.DEBUG(" subject:" + subject);
        CorePreferences.DEBUG(" message:" + message);
        CorePreferences.DEBUG(" picInfo:" + picInfo);
        CorePreferences.DEBUG("###########");


        String result = post(baseUrl_bbs, entity);

        return result;
    }


    public List<Forum> getRecommOrWithFavForum() throws ClientProtocolException, JSONException, IOException {
        // uid is added only when a current user exists and has a non-empty uid; otherwise the
        // field is left out. Each array element becomes a Forum.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "推荐版或及收藏版和分类", "");
        List<Forum> tlist = new ArrayList<Forum>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getUserAndTypeForum"));
        if (mApplication.getCurrentUser() != null && !TextUtils.isEmpty(mApplication.getCurrentUser().getUid()))
            list.add(new BasicNameValuePair("uid", mApplication.getCurrentUser().getUid()));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list, 0);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Forum(ja.getJSONObject(i)));
        }
        return tlist;
    }

    public List<Forum> getTopicForums(String topicid) throws ClientProtocolException, JSONException, IOException {
        // Lists the forums under topic id; each array element becomes a Forum.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "话题版块和分类", "");
        List<Forum> tlist = new ArrayList<Forum>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "topic.getTopicForums"));
        list.add(new BasicNameValuePair("id", topicid));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list, 0);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Forum(ja.getJSONObject(i)));
        }
        return tlist;
    }

    public List<Thread> getThreadByK(String k, int page) throws ClientProtocolException, JSONException, IOException {

        // Search reuses the forum.getThread method of the board lists, but sends k instead of fid,
        // Preferences.AVAPAGE_SEARCH as count, and page - 1.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "搜索帖子", "");
        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getThread"));
        list.add(new BasicNameValuePair("k", k));
        list.add(new BasicNameValuePair("count", String.valueOf(Preferences.AVAPAGE_SEARCH)));
        list.add(new BasicNameValuePair("page", String.valueOf(page - 1)));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        return tlist;
    }


    public User login(String cuid, String password) {
        // The method, credentials and shared fields are all sent as text parts of one multipart
        // POST. Any failure, whether network, encoding or JSON, is printed and answered with new
        // User(2) instead of an exception, so callers must inspect the returned User rather than
        // catch.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "登录", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.clientLogin"));
        list.add(new BasicNameValuePair("username", cuid));
        list.add(new BasicNameValuePair("userpass", password));
        addCommonGetParams(list);
        User user;
        try {
            // The password goes in the request body with the rest, never in the URL.
            MultipartEntity entity = new MultipartEntity();
            // Copies the finished pair list into the body so the list helper for shared fields can
            // be reused here; a null value becomes an empty part.
            for (NameValuePair pair : list)
                entity.addPart(pair.getName(), new StringBody(pair.getValue() == null ? "" : pair.getValue(), Charset.forName(CHARENCODE)));
            String result = post(baseUrl_bbs, entity);
            user = new User(new JSONObject(result));

        } catch (Exception e) {
            e.printStackTrace();
            user = new User(2);
        }


        return user;
    }

    public User register(String cuid, String password, String mail, String device_id) {
        // Builds the body the same way as login, with an added email field. ParseException,
        // IOException and JSONException end in new User(0), not the User(2) that login returns,
        // and any other runtime exception reaches the caller.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "注册", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.clientRegister"));
        list.add(new BasicNameValuePair("username", cuid));
        list.add(new BasicNameValuePair("userpass", password));
        list.add(new BasicNameValuePair("email", mail));
        addCommonGetParams(list);

        try {
            MultipartEntity entity = new MultipartEntity();
            for (NameValuePair pair : list)
                entity.addPart(pair.getName(), new StringBody(pair.getValue() == null ? "" : pair.getValue(), Charset.forName(CHARENCODE)));
            String result = post(baseUrl_bbs, entity);
            return new User(new JSONObject(result));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new User(0);
    }

    public List<Forum> getForum(int page, String fup) throws ClientProtocolException, JSONException, IOException {
        // Sends fup and the shared fields; each array element becomes a Forum.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取子版块", "");
        List<Forum> tlist = new ArrayList<Forum>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getForum"));
        list.add(new BasicNameValuePair("fup", fup));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Forum(ja.getJSONObject(i)));
        }
        return tlist;
    }

    public User getUserByUId(String uid) {
        // Returns the user with the given uid. When the fetch or parse fails, it prints the error
        // and returns new User(2).
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取用户信息", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getUserInfoById"));
        list.add(new BasicNameValuePair("uid", uid));
        addCommonGetParams(list);

        try {
            String result = get(baseUrl_bbs, list);

            return new User(new JSONObject(result));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new User(2);
    }

    public List<Thread> getThreadByUid(String uid, String type, int page) throws ClientProtocolException, JSONException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取用户发帖、回帖", "");
        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getUserThread"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("count", Preferences.AVAPAGE + ""));
        // page - 1 + "" subtracts before concatenating, so page 3 sends "2", not "31". uid and
        // type are sent as given.
        list.add(new BasicNameValuePair("page", page - 1 + ""));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        return tlist;
    }


    public List<Thread> getFavThreadByUid(String uid, int page) throws ClientProtocolException, JSONException, IOException {
        // Favourite threads of uid, paged like the other forum lists with the configured size and
        // page - 1.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取用户收藏帖", "");

        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getUserFavThread"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("count", String.valueOf(Preferences.AVAPAGE)));
        list.add(new BasicNameValuePair("page", String.valueOf(page - 1)));
        addCommonGetParams(list);
        JSONArray ja = new JSONArray(get(baseUrl_bbs, list));
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        return tlist;
    }

    public String getThreadStatusById(String tid) throws ParseException, IOException, JSONException {
        // Returns the raw status reply for thread tid without parsing it.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取主题收藏状态", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getThreadStatusById"));
        list.add(new BasicNameValuePair("tid", tid));
        addCommonGetParams(list);
        return get(baseUrl_bbs, list);
    }


    public String updateUserInfo(String uid, String bio, File pic)
            throws IllegalCharsetNameException, UnsupportedCharsetException,
            ClientProtocolException, IOException {
        // uid and bio are always sent. The avatar part is added only when pic is non-null and
        // exists on disk, so a missing file leaves the avatar part out without any error.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "更新用户资料", "");
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("method", new StringBody("user.updateUserInfo",
                Charset.forName(CHARENCODE)));
        entity.addPart("uid", new StringBody(uid, Charset.forName(CHARENCODE)));
        entity.addPart("bio",
                new StringBody(bio, Charset.forName(CHARENCODE)));
        if (pic != null && pic.exists())
            entity.addPart("avatar", new FileBody(pic));
        addCommonPostParams(entity);


        String result = post(baseUrl_bbs, entity);
        return result;
    }

    public List<MessageUser> getUserListByMsg(String uid, int page) throws ClientProtocolException, JSONException, IOException {
        // Conversation list for uid; page is shifted down by one, e.g. page 1 sends "0". Each
        // element becomes a MessageUser.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取私信列表", "");
        List<MessageUser> tlist = new ArrayList<MessageUser>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getUserListByMsg"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("count", Preferences.AVAPAGE + ""));
        list.add(new BasicNameValuePair("page", page - 1 + ""));
        addCommonGetParams(list);


        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jsb = ja.getJSONObject(i);
            MessageUser mu = new MessageUser(jsb);
            tlist.add(mu);
        }
        return tlist;
    }

    public List<Message> getMessageList(String uid, String fuid, int page) throws ClientProtocolException, JSONException, IOException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取私信、公信", "");
        List<Message> tlist = new ArrayList<Message>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getUserMsgList"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("fuid", fuid));
        list.add(new BasicNameValuePair("count", Preferences.AVAPAGE + ""));
        // Unlike the conversation list, page is sent unshifted here, so page 1 sends "1".
        list.add(new BasicNameValuePair("page", page + ""));
        addCommonGetParams(list);

        JSONArray ja = new JSONArray(get(baseUrl_bbs, list));
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Message(ja.getJSONObject(i)));
        }
        return tlist;
    }

    public String addMessage(String uid, String fuid, String msg) throws ClientProtocolException, JSONException, IOException {
        // The message text travels as a query field of a GET; the raw reply is returned.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "发送短消息", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.sendUserMsg"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("fuid", fuid));
        list.add(new BasicNameValuePair("message", msg));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return result;
    }

    public String deleteUserMsg(String uid, String fuid) throws ParseException, IOException {
        // uid and fuid are sent as given, and the raw reply is returned.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "删除用户消息列表", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.deleteUserMsg"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("fuid", fuid));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return result;
    }

    public String deleteMsgById(String uid, String pmid) throws ParseException, IOException {
        // Same shape as deleteUserMsg, with pmid sent as given.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "删除单条消息", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.deleteMsgById"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("pmid", pmid));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return result;
    }

    public List<Friend> getFriendList(String uid, int page) throws ClientProtocolException, JSONException, IOException {
        // Friend list for uid with the configured page size and page - 1; each element becomes a
        // Friend.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取好友列表", "");
        List<Friend> flist = new ArrayList<Friend>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.getFriends"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("count", String.valueOf(Preferences.AVAPAGE)));
        list.add(new BasicNameValuePair("page", String.valueOf(page - 1)));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            flist.add(new Friend(ja.getJSONObject(i)));
        }
        return flist;
    }

    public String deleteFriend(String uid, String fuid) throws ParseException, IOException {
        // Returns the raw reply without parsing it.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "删除好友", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.deleteFriend"));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("fuid", fuid));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        return result;
    }


    public CommonResultInfo submitSubscribeInfo(String subStr, Long timestamp) throws UnsupportedEncodingException, HtppApiException, NetworkUnavailableException, HttpParseException {
        // Submits the chosen ids string and a timeline value as multipart; the uid comes from the
        // current user. timestamp is turned into text by string concatenation, so a null Long is
        // sent as the text "null".
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "提交订阅", "");
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("method", new StringBody("topic.forumsAndTopicSubmit", Charset.forName(CHARENCODE)));
        entity.addPart("uid", new StringBody(mApplication.getCurrentUser().getUid(), Charset.forName(CHARENCODE)));
        entity.addPart("ids", new StringBody(subStr, Charset.forName(CHARENCODE)));
        entity.addPart("timeline", new StringBody(timestamp + "", Charset.forName(CHARENCODE)));
        addCommonPostParams(entity);
        return postWithObject(baseUrl_bbs, entity, new CommonResultInfo());
    }

    public CommonResultInfo getAllSubcribableInfo(boolean refreshLastCache) throws HtppApiException, NetworkUnavailableException, HttpParseException, ParseException, IOException {
        // Reads the full subscribable list through the timestamped cache with a three-day expiry.
        // A stored reply younger than 259200 seconds is reused unless refreshLastCache is set, and
        // the text is then mapped onto CommonResultInfo.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取所有可订阅信息", "");

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "topic.all"));

        addCommonGetParams(list);

        CommonResultInfo crf = getWithObject_app(getWithCacheAndTimeStamp(baseUrl_bbs, list, refreshLastCache, 3), new CommonResultInfo());
        return crf;
    }


    public List<String> geThreadImgs(String tid) throws ClientProtocolException, JSONException, IOException {
        // Returns only the "attachment" value of each array element, in reply order.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获帖子图集", "");
        List<String> imglist = new ArrayList<String>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getPicListByTid"));
        list.add(new BasicNameValuePair("tid", tid));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            imglist.add(ja.getJSONObject(i).getString("attachment"));
        }
        return imglist;
    }


    public List<Thread> getThreadByTypeAndId(String id, String type, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException, ParseException, IOException, JSONException {
        // Threads under topic id and type, paged with the configured page size and page - 1.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取话题下的主题列表", "");

        List<Thread> tlist = new ArrayList<Thread>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "topic.getTheadByTypeAndId"));
        list.add(new BasicNameValuePair("id", id));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("count", String.valueOf(Preferences.AVAPAGE)));
        list.add(new BasicNameValuePair("page", String.valueOf(page - 1)));
        addCommonGetParams(list);
        String result = get(baseUrl_bbs, list);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            tlist.add(new Thread(ja.getJSONObject(i)));
        }
        return tlist;
    }

    public String getLoadingAd() throws ParseException, IOException {
        // Returns the raw reply text without parsing it.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "Loading图", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "home.getAd"));
        addCommonGetParams(list);
        return get(baseUrl_bbs, list, 3 * 1000);
    }

    public SplashAdInfo getLoadingAdInfo() {
        // Returns null when the reply is empty or any step fails. The raw reply is stored on the
        // application only after getWithObject_app has parsed it, so a reply that fails to parse
        // is never stored.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "Loading图信息", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "topic.getLoadingImgs"));
        addCommonGetParams(list);
        SplashAdInfo sp = null;
        try {
            String result = get(baseUrl_bbs, list, 2000);
            if (!TextUtils.isEmpty(result)) {
                sp = getWithObject_app(result, new SplashAdInfo());
                mApplication.setPreLoadingImage(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }


    public CommonResultInfo bindGoldCard(String mobile, String birth, String gcard_id, File pic) throws ClientProtocolException, HtppApiException, IOException {
        // Posts to the life endpoint as multipart. The uid comes from the current user; phone,
        // birthday and card are added only when non-empty, and the picture only when it exists on
        // disk. The reply is parsed with getWithObject_app.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "绑定金卡", "");
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("method", new StringBody("user.uploadGoldCard",
                Charset.forName(CHARENCODE)));
        entity.addPart("uid", new StringBody(mApplication.getCurrentUser().getUid(), Charset.forName(CHARENCODE)));
        if (!TextUtils.isEmpty(mobile))
            entity.addPart("phone", new StringBody(mobile, Charset.forName(CHARENCODE)));
        if (!TextUtils.isEmpty(birth))
            entity.addPart("birthday", new StringBody(birth, Charset.forName(CHARENCODE)));
        if (!TextUtils.isEmpty(gcard_id))
            entity.addPart("card", new StringBody(gcard_id, Charset.forName(CHARENCODE)));
        if (pic != null && pic.exists())
            entity.addPart("pic", new FileBody(pic));
        addCommonPostParams(entity);
        String result = post(baseUrl_life, entity);
        return getWithObject_app(result, new CommonResultInfo());
    }


    public Thread getThreadInfoById(final String id){
        // Returns one thread, or null after printing the error when the fetch or parse fails.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "获取帖子信息", "");

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "forum.getThreadInfoByID"));
        list.add(new BasicNameValuePair("tid", id));
        addCommonGetParams(list);
        try {
            String result = get(baseUrl_bbs, list);
            // 去掉外层的首尾字符
            if (result != null) {
                // substring(1, length - 1) drops exactly one character from each end, e.g.
                // [{"tid":"5"}] becomes {"tid":"5"}, which is then parsed as a single object.
                result = result.substring(1, result.length() -1) ;

            }
            CorePreferences.DEBUG(result);
            return new Thread(new JSONObject(result));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

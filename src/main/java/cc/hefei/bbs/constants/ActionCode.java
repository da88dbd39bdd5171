/*
 * Holds app-wide constants: the intent action strings broadcast and received for events such as
 * tab changes, login, logout and list refreshes, the boot and startup actions, the photo-source
 * codes, an integer avgpage and an OPEN_GPS code.
 */
package cc.hefei.bbs.constants;

public class ActionCode {

	public static final int avgpage = 20;

	/**
	 * Each custom action string starts with the app package prefix. A receiver only gets a
	 * broadcast if it registers for exactly the same string, so changing a value here changes the
	 * broadcast and the receiver together.
	 */
	public static final String INTENT_ACTION_CHANGE_TAB = "cc.hefei.bbs.intent.action.CHANGE_TAB";
	public static final String INTENT_ACTION_LOGGED_IN = "cc.hefei.bbs.intent.action.LOGGED_IN";
	public static final String INTENT_ACTION_LOGGED_OUT = "cc.hefei.bbs.intent.action.LOGGED_OUT";
	public static final String INTENT_ACTION_FORUM_TOP_CATAGORY_THREAD_REFRESH = "cc.hefei.bbs.intent.action.TOP_CATAGORY_THREAD_REFRESH";
	public static final String INTENT_ACTION_FORUM_THREAD_LIST_REFRESH = "cc.hefei.bbs.intent.action.FORUM_THREAD_LIST_REFRESH";
	public static final String INTENT_ACTION_POST_REFRESH = "cc.hefei.bbs.intent.action.POST_REFRESH";
	public static final String INTENT_ACTION_CHANGE_ACCOUNT_AND_STATUS = "cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS";
	public static final String INTENT_ACTION_CHANGE_AVATAR = "cc.hefei.bbs.intent.action.CHANGE_AVATAR";
	public static final String INTENT_ACTION_CHANGE_BG = "cc.hefei.bbs.intent.action.CHANGE_BG";
	public static final String INTENT_ACTION_SUBMIT_SUBS_LOCAL = "cc.hefei.bbs.intent.action.SUBMIT_SUBS_LOCAL";
	
	/**
	 * This value equals the Android system action sent once the device finishes booting.
	 */
	public final static String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    public final static String START_ACTION = "cc.hefei.bbs.startup";
    
    
	/**
	 * The four photo codes are distinct (0, 12, 13, 14), so they can be used as switch cases or
	 * compared with == without clashing.
	 */
	public static final int PHOTO_NONE = 0;//无图像
    public static final int PHOTO_CAMERA = 12;//照相获取图片
    public static final int PHOTO_ALBUM = 13;//从相册中选择
    public static final int PHOTO_RESULT = 14;//结果
    
    public final static int OPEN_GPS = 1;
}

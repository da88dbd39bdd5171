/*
 * Holds static integer constants shared across the app, with no state or behaviour.
 */
package cc.hefei.bbs;

public class Preferences {

	public static final int AVAPAGE = 20;

	public static final int FORBIDEN_GROUP = 8;

	public static final int AVAPAGE_SEARCH = 10;

	public static final int AVAPAGE_IMG = 10;
}

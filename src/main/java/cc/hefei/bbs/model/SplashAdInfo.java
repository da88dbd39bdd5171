package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * Splash ad: type "thread" or "event", the id of that thread or event, and the image URL.
 */
public class SplashAdInfo extends SharedPreferencesDTO<SplashAdInfo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Either "thread" or "event"; it says what kind of object id names.
	 */
	private String type;

	private String id;

	private String image;

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	@Override
	public boolean isSame(SplashAdInfo o) {
		return false;
	}
}

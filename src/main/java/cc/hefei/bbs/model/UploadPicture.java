package cc.hefei.bbs.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An uploaded picture, from the data object of the upload response.
 */
public class UploadPicture {

	/** full image URL */
	private String path;

	/** thumbnail URL */
	private String thumb;

	/**
	 * Any JSONException is swallowed. Fields read before it keep their values, and the rest stay
	 * null.
	 */
	public UploadPicture(JSONObject json) {
		try {
			if (json.has("path")) {
				this.path = json.getString("path");
			}
			if (json.has("thumb")) {
				this.thumb = json.getString("thumb");
			}
		} catch (JSONException e) {
		}
	}

	public String getPath() {
		return path;
	}

	public String getThumb() {
		return thumb;
	}
}

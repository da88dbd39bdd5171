/*
 * Builds a read-only author record from a JSON object, taking authorid, author and avatar only
 * when each key is present. The author value may itself be a JSON object string; it is then
 * parsed, and its keys replace the outer values. The top-level avatar is read last, so it wins
 * over a nested one.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;

public class Author implements Serializable{

	private static final long serialVersionUID = 6735526633118373429L;

	private int authorid;

	private String author;

	private String avatar;

	public Author(JSONObject json) {
		try {
			if (json.has("authorid")) {
				this.authorid = json.getInt("authorid");
			}

			if (json.has("author")) {
				this.author = json.getString("author");
				// author may itself be a JSON object carrying id, name and avatar
				if (this.author != null && this.author.startsWith("{") && this.author.endsWith("}")) {
					// If the nested parse fails, the error goes to CorePreferences.ERROR and the
					// values already taken from the outer object stay. If the nested object has no
					// "author" key, author keeps the raw JSON text.
					try {
						JSONObject jsona = new JSONObject(this.author);
						if (jsona.has("authorid")) {
							this.authorid = jsona.getInt("authorid");
						}

						if (jsona.has("author")) {
							this.author = jsona.getString("author");
						}
						if (jsona.has("avatar")) {
							this.avatar = jsona.getString("avatar");
						}
					} catch (JSONException e) {
						CorePreferences.ERROR(e);
					}
				}
			}

			// This runs after the nested block. An outer avatar "a.png" with a nested avatar
			// "b.png" therefore yields "a.png".
			if (json.has("avatar")) {
				this.avatar = json.getString("avatar");
			}

		} catch (JSONException e) {
			// On an outer parse error the trace is printed, and fields not yet read keep their
			// defaults: authorid 0, strings null.
			e.printStackTrace();
		}
	}

	public int getAuthorid() {
		return authorid;
	}

	public String getAuthor() {
		return author;
	}

	public String getAvatar() {
		return avatar;
	}
}

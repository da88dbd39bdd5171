/*
 * Holds one conversation entry from a message list. The other party is a User built from the same
 * JSON object. The last message, its time, the message count and two new flags are kept as raw
 * strings. Fields missing from the JSON stay null, and a JSONException stops reading at that key.
 */
package cc.hefei.bbs.model;

import cc.hefei.bbs.util.TimeUtil;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;

public class MessageUser implements Serializable {
	private static final long serialVersionUID = 8527944187382071458L;

	private User user;

	private String lastmessage;
	private String lasttime;

	private String msgs;
	// 消息是否是新消息
	private String isnew;
	// 用户是否有新消息
	private String isnewpm;

	public MessageUser(JSONObject json) {
		user = new User(json);
		try {
			if (json.has("lastmessage")) {
				lastmessage = json.getString("lastmessage");
			}
			if (json.has("lasttime")) {
				lasttime = json.getString("lasttime");
			}
			if (json.has("msgs")) {
				msgs = json.getString("msgs");
			}
			if (json.has("isnew")) {
				isnew = json.getString("isnew");
			}
			if (json.has("isnewpm")) {
				isnewpm = json.getString("isnewpm");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public User getUser() {
		return user;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getMsgs() {
		return msgs;
	}

	public String getTimeText() {
		// lasttime must be a numeric string. If it is null or holds any other text, Long.parseLong
		// throws NumberFormatException.
		return TimeUtil.getBetween(Long.parseLong(lasttime));
	}

	public String getIsnew() {
		return isnew;
	}

	public String getIsnewpm() {
		return isnewpm;
	}
	
	@Override
	public String toString() {
		return user.getUsername()+", isnew:"+isnew+", isnewpm:"+isnewpm;
	}

}

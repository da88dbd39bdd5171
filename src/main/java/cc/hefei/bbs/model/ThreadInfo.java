/*
 * Holds one forum thread parsed from a JSON object, with its author built from that same object.
 * The JSON constructor fills each field only when its key is present, so missing keys leave null
 * or 0. A parse error stops filling at that field and keeps what was already set. Instances are
 * compared through isSame, which matches on tid; the no-argument constructor gives an instance
 * with every field at its default.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class ThreadInfo extends SharedPreferencesDTO<ThreadInfo> {

	private static final long serialVersionUID = -4744036789020061896L;
	/**
	 * Thread id, kept as a string; it is the only field isSame compares.
	 */
	private String tid;// ": "182541",
	private String subject;// ": "测试字样",
	private String attachment;// ": "0",
	private int dateline;// ": 1385619734,
	/**
	 * views and replies stay strings, like the quoted numbers shown beside them, so callers must
	 * parse them before doing arithmetic.
	 */
	private String views;// ": "18",
	private String replies;// ": "3",
	private int digest;// ": 0,
	private int highlight;// ": 0,
	private Author author;
	private String message;// ": "测试",
	private String tag;// ": "",
	private int power;// ": 2,
	private int isfav;// ": 0
	private String fid;
	private String fname;

	public ThreadInfo() {
	}

	public ThreadInfo(JSONObject json) {
		// Author receives the whole thread object rather than a nested value, and it is built
		// before the try, so it exists even when a later field fails.
		author = new Author(json);
		try {
			if (json.has("tid")) {
				tid = json.getString("tid");
			}
			if (json.has("subject")) {
				subject = json.getString("subject");
			}

			if (json.has("dateline")) {
				dateline = json.getInt("dateline");
			}
			if (json.has("views")) {
				views = json.getString("views");
			}
			if (json.has("replies")) {
				replies = json.getString("replies");
			}
			if (json.has("attachment")) {
				attachment = json.getString("attachment");
			}
			if (json.has("digest")) {
				digest = json.getInt("digest");
			}
			if (json.has("highlight")) {
				highlight = json.getInt("highlight");
			}
			if (json.has("message")) {
				message = json.getString("message");
			}
			if (json.has("tag")) {
				tag = json.getString("tag");
			}
			if (json.has("power")) {
				power = json.getInt("power");
			}
			if (json.has("isfav")) {
				isfav = json.getInt("isfav");
			}
			if (json.has("fid")) {
				fid = json.getString("fid");
			}
			if (json.has("fname")) {
				fname = json.getString("fname");
			}
		} catch (JSONException e) {
			// The error is only printed; the constructor still finishes with the fields read so
			// far.
			e.printStackTrace();
		}

	}

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getDateline() {
		return dateline;
	}

	public String getViews() {
		return views;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public int getDigest() {
		return digest;
	}

	public int getHighlight() {
		return highlight;
	}

	public Author getAuthor() {
		return author;
	}

	public String getMessage() {
		return message;
	}

	public String getTag() {
		return tag;
	}

	public int getPower() {
		return power;
	}

	public int getIsfav() {
		return isfav;
	}

	public void setIsfav(int isfav) {
		this.isfav = isfav;
	}

	public String getFid() {
		return fid;
	}

	public String getFname() {
		return fname;
	}

	@Override
	public boolean isSame(ThreadInfo o) {
		// Requires this thread's tid to be non-null; for example, two objects that both have tid
		// "182541" count as the same.
		return this.tid.equals(o.getTid());
	}

}

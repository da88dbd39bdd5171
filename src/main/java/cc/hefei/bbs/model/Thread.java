/*
 * A thread summary parsed from a JSON object. The author comes from an Author built from the same
 * object, followed by the id, subject, counters, flags, message excerpt, tag, forum id and name,
 * link and image size. It extends SharedPreferencesDTO so that threads can be stored, and isSame
 * treats two threads as equal when their tid matches. The no-arg constructor leaves every field
 * null or 0.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class Thread extends SharedPreferencesDTO<Thread> {
	private static final long serialVersionUID = -4744036789020061896L;
	private Author author;
	private String tid;
	private String subject;
	/**
	 * Read with getInt and kept as an int, whereas Post keeps its dateline as a long.
	 */
	private int dateline;
	private String views;
	private int replies;
	private String attachment;
	private int digest;
	private int highlight;
	
	private String message;
	private String tag;
	private int power;
	private int isfav;
	private String fid;
	private String fname;
	private String url;
	
	/**
	 * Both stay 0 when the JSON lacks them, and the setters let callers change them afterwards.
	 */
	private int width;
	private int height;
	
	public Thread(){}
	
	/**
	 * Keys are read in a fixed order, and a JSONException at one key is printed and skips all the
	 * keys after it. For example, a failure on replies leaves attachment through height unset.
	 */
	public Thread(JSONObject json) {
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
				replies = json.getInt("replies");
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
			if (json.has("url")) {
				url = json.getString("url");
			}
			if (json.has("width")) {
				width = json.getInt("width");
			}
			if (json.has("height")) {
				height = json.getInt("height");
			}
		} catch (JSONException e) {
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
	/**
	 * attachment, replies, isfav, width and height are the only fields with setters; the class
	 * declares no way to change the others after construction.
	 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public int getDateline() {
		return dateline;
	}
	public String getViews() {
		return views;
	}
	public int getReplies() {
		return replies;
	}
	public void setReplies(int replies) {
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
	public String getUrl() {
		return url;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * Calls equals on this thread's tid, so a thread made with the no-arg constructor throws
	 * NullPointerException here. A null tid on the argument simply gives false.
	 */
	@Override
	public boolean isSame(Thread o) {
		return this.tid.equals(o.getTid());
	}
}

/*
 * Parses the list of subscribable forums and topics into static fields. Every instance and every
 * static getter therefore shares the data from the most recent construction. Topics are also
 * copied into Forum objects tagged "topic", so they can appear in forum-style lists. getForum and
 * getTopic search the stored lists by id and return null when nothing matches or nothing has been
 * loaded.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscribableInfo implements Serializable {
	private static final long serialVersionUID = 2667871954872076949L;
	private static ArrayList<Forum> forums;
	private static ArrayList<Topic> topics;
	private static ArrayList<Forum> topics_like_forum;
	public SubscribableInfo(JSONObject json) {
		try {
			// If a key is absent, the matching static list keeps its previous value instead of
			// being cleared.
			if (json.has("forums")) {
				forums = new ArrayList<Forum>();
				JSONArray ja = json.getJSONArray("forums");
				for (int i = 0; i < ja.length(); i++) {
					forums.add(new Forum(ja.getJSONObject(i)));
				}
			}
			if (json.has("topics")) {
				topics = new ArrayList<Topic>();
				JSONArray ja = json.getJSONArray("topics");
				for (int i = 0; i < ja.length(); i++) {
					topics.add(new Topic(ja.getJSONObject(i)));
				}
				
				//话题类目
				topics_like_forum = new ArrayList<Forum>();
				JSONArray ja1 = json.getJSONArray("topics");
				for (int i = 0; i < ja1.length(); i++) {
					Topic t = new Topic(ja.getJSONObject(i));
					topics_like_forum.add(new Forum(t.getId(), t.getName(),"topic"));
				}
			}
		} catch (JSONException e) {
			// Parsing stops at the failure, and any list already being filled keeps the elements
			// added before the error.
			CorePreferences.ERROR(e);
		}
	}
	public static ArrayList<Forum> getForums() {
		return forums;
	}
	public static void setForums(ArrayList<Forum> forums) {
		SubscribableInfo.forums = forums;
	}
	/**
	 * Searches second-level boards and their sub-boards; top-level forums are walked but never
	 * compared. The walk goes on to later top-level forums after a hit, so if an id appears more
	 * than once, the last hit in walk order is returned. Within one board, a match on the board
	 * itself replaces a match among its sub-boards.
	 */
	public static Forum getForum(String id) {
		Forum forum = null;
		if (forums != null) {
		for (Forum p_forum:forums) {
			if(p_forum.getBoards()!=null){
				for (Forum c_forum:p_forum.getBoards()) {
					if(c_forum.getSub_boards()!=null){
						for (Forum d_forum:c_forum.getSub_boards()) {
							if(d_forum.getFid().equals(id)){
								forum = d_forum;
								break;
							}
						}
					}
					if(c_forum.getFid().equals(id)){
						forum = c_forum;
						break;
					}
				}
			}
		}
		}
		return forum;
	}
	public ArrayList<Topic> getTopics() {
		return topics;
	}
	public void setTopics(ArrayList<Topic> topics) {
		SubscribableInfo.topics = topics;
	}
	public static ArrayList<Forum> getTopics_like_forum() {
		return topics_like_forum;
	}
	public static void setTopics_like_forum(ArrayList<Forum> topics_like_forum) {
		SubscribableInfo.topics_like_forum = topics_like_forum;
	}
	/**
	 * Returns the first topic whose id equals the argument, or null. Every stored topic must have
	 * a non-null id.
	 */
	public static Topic getTopic(String id) {
		Topic topic = null;
		if (topics != null) {
		for (Topic p_topic:topics) {
			if(p_topic.getId().equals(id)){
				topic = p_topic;
				break;
			}
		}
		}
		return topic;
	}

}

/*
 * Holds a forum user's profile and session data as sent in a JSON response, plus a server-side
 * subscription list. The JSON constructor reads each key only when it is present and leaves absent
 * ones at their defaults: 0, null, or an empty string for username, bio and area. Any exception
 * while reading ends parsing at that key and is only printed, so fields read earlier keep their
 * values and later ones stay at defaults. The subscription list comes from the "ids" string
 * through strToSubscribeBeanList, and the raw text is kept in serverSubsStr.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class User extends BaseBean {

    private static final long serialVersionUID = 9219228374093780988L;
    private int gender; // null,
    private int result; // null, true,错误
    private String uid; // null, 1,
    /**
     * Starts as an empty string, as bio and area do, so these three do not start as null.
     */
    private String username = "";
    /**
     * Session token from the "session_key" key; it has a getter but no setter.
     */
    private String session_key;
    private int groupid; // null, 10,
    private String lastpost;
    private int posts; // null, 11,
    private String oltime; // null, "1425.5",
    private String credits; // null, "0",
    private String email;
    private String bday; // null, "1500-1-1",
    private String bio = "";// ": "None",
    private String avatar;
    private String area = "";// ": "",
    private int favthreads; // null, 0,
    private int favforums; // null, 2,
    private int msgs; // null, 0
    private int power;
    private String points;
    /**
     * Read with getInt, unlike the string-valued lastpost and oltime.
     */
    private int regdate;
    private int ismobile;

    private int shops;
    private int comments;
    private int events;
    private String password;

    /**
     * Starts empty and is replaced by the list parsed from "ids", which can be null when that
     * string is not a JSON array.
     */
    private List<SubscribeBean> serverSubs = new LinkedList<SubscribeBean>();
    /**
     * Raw "ids" text from the last JSON parse; setServerSubs does not update it, so the two can
     * differ after a set.
     */
    private String serverSubsStr;
    /**
     * Read from the "timeline" key as a long.
     */
    private long server_sub_timestamp;

    /**
     * Read as an int from "gcard_bind_status"; gold_card below is read as a string.
     */
    private int gcard_bind_status;
    private String gold_card;

    public User() {
    }

    /**
     * Builds a user that carries only a result code; every other field keeps its default.
     */
    public User(int result) {
        this.result = result;
    }

    public User(JSONObject json) {
        // One try covers every key, so the order below decides which fields are already set when a
        // read fails partway.
        try {

            // gender arrives as a string and is parsed to an int; an empty or blank value gives 0.
            // Another non-numeric value throws and ends parsing here. The same read is repeated
            // below with the same result.
            if (json.has("gender")) {
                gender = "".equals(json.getString("gender").trim()) ? 0 : Integer.parseInt(json.getString("gender").trim());
            }
            if (json.has("result")) {
                result = json.getInt("result");
            }
            if (json.has("uid")) {
                uid = json.getString("uid");
            }
            if (json.has("username")) {
                username = json.getString("username");
            }
            if (json.has("gender")) {
                gender = "".equals(json.getString("gender").trim()) ? 0 : Integer.parseInt(json.getString("gender").trim());
            }
            if (json.has("regdate")) {
                regdate = json.getInt("regdate");
            }
            if (json.has("result")) {
                result = json.getInt("result");
            }
            if (json.has("groupid")) {
                groupid = json.getInt("groupid");
            }
            if (json.has("session_key")) {
                session_key = json.getString("session_key");
            }
            if (json.has("lastpost")) {
                lastpost = json.getString("lastpost");
            }
            if (json.has("posts")) {
                // An empty string gives 0 instead of failing; for example, "posts": "" yields 0,
                // while any other value goes through getInt.
                posts = "".equals(json.getString("posts")) ? 0 : json
                        .getInt("posts");
            }
            if (json.has("oltime")) {
                oltime = json.getString("oltime");
            }
            if (json.has("credits")) {
                credits = json.getString("credits");
            }
            if (json.has("points")) {
                points = json.getString("points");
            }
            if (json.has("email")) {
                email = json.getString("email");
            }
            if (json.has("bday")) {
                bday = json.getString("bday");
            }
            if (json.has("bio")) {
                bio = json.getString("bio");
            }
            if (json.has("avatar")) {
                avatar = json.getString("avatar");
            }
            if (json.has("area")) {
                area = json.getString("area");
            }
            if (json.has("favthreads")) {
                // Same empty-string rule as posts; favforums below has no such guard.
                favthreads = "".equals(json.getString("favthreads")) ? 0 : json
                        .getInt("favthreads");
            }
            if (json.has("favforums")) {
                favforums = json.getInt("favforums");
            }
            if (json.has("msgs")) {
                msgs = json.getInt("msgs");
            }
            if (json.has("power")) {
                power = json.getInt("power");
            }
            if (json.has("ismobile")) {
                ismobile = json.getInt("ismobile");
            }
            if (json.has("shops")) {
                shops = json.getInt("shops");
            }
            if (json.has("comments")) {
                comments = json.getInt("comments");
            }
            if (json.has("events")) {
                events = json.getInt("events");
            }
            if (json.has("password")) {
                password = json.getString("password");
            }
            if (json.has("ids")) {
            	// Kept raw alongside the list parsed from it.
            	serverSubsStr = json.getString("ids");
                // strToSubscribeBeanList catches its own errors, so a bad list never stops the
                // keys after it.
                serverSubs = strToSubscribeBeanList(serverSubsStr);
            }

            if (json.has("timeline")) {
                server_sub_timestamp = json.getLong("timeline");
            }

            if (json.has("gcard_bind_status")) {
                gcard_bind_status = json
                        .getInt("gcard_bind_status");
            }
            if (json.has("gold_card")) {
                gold_card = json.getString("gold_card");
            }
        } catch (Exception e) {
            // Catches every exception type, including a NumberFormatException from the gender
            // parse, and only prints it.
            e.printStackTrace();
        }
    }

    public User(String uid, String username, int result) {
        this.uid = uid;
        this.username = username;
        this.result = result;
    }

    /**
     * Keeps only the id, name and avatar; result stays 0.
     */
    public User(String uid, String username, String avatar) {
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
    }

    /**
     * Parses a JSON array string into SubscribeBean objects, one per element, each filled from its
     * JSONObject by ReflectUtil.copy.
     */
    public List<SubscribeBean> strToSubscribeBeanList(String subsStr) {
        // Stays null if the string cannot be parsed as an array, and that null is what gets
        // returned.
        List<SubscribeBean> subs = null;

        try {
            JSONArray jsonArray = new JSONArray(subsStr);
            if (jsonArray != null) {
                subs = new ArrayList<SubscribeBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    SubscribeBean sub = (SubscribeBean) ReflectUtil.copy(
                            new SubscribeBean().getClass(), jsonArray
                                    .getJSONObject(i));
                    // If an element fails, the catch returns the list built so far; for example, a
                    // failure at index 2 gives a list holding elements 0 and 1.
                    subs.add(sub);
                }
            }
            return subs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subs;

    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Profile fields without setters keep the values they were given at construction.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRegdate() {
        return regdate;
    }

    public int getResult() {
        return result;
    }

    public String getSession_key() {
        return session_key;
    }

    public int getGroupid() {
        return groupid;
    }

    public String getLastpost() {
        return lastpost;
    }

    public int getPosts() {
        return posts;
    }

    public String getOltime() {
        return oltime;
    }

    public String getCredits() {
        return credits;
    }

    public String getEmail() {
        return email;
    }

    public String getBday() {
        return bday;
    }

    public String getBio() {
        return bio;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getArea() {
        return area;
    }

    public int getFavthreads() {
        return favthreads;
    }

    public int getFavforums() {
        return favforums;
    }

    public int getMsgs() {
        return msgs;
    }

    public int getPower() {
        return power;
    }

    public int getShops() {
        return shops;
    }

    public int getComments() {
        return comments;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public int getIsmobile() {
        return ismobile;
    }

    public String getPoints() {
        return points;
    }

    /**
     * Lets a caller overwrite the result code read from JSON or passed to a constructor.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this user.
     */
    public List<SubscribeBean> getServerSubs() {
        return serverSubs;
    }

    public void setServerSubs(List<SubscribeBean> serverSubs) {
        this.serverSubs = serverSubs;
    }

    public String getServerSubsStr() {
        return serverSubsStr;
    }

    public long getServer_sub_timestamp() {
        return server_sub_timestamp;
    }

    public void setServer_sub_timestamp(long server_sub_timestamp) {
        this.server_sub_timestamp = server_sub_timestamp;
    }

    public int getGcard_bind_status() {
        return gcard_bind_status;
    }

    public String getGold_card() {
        return gold_card;
    }

    public void setGold_card(String gold_card) {
        this.gold_card = gold_card;
    }
}

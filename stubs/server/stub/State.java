// Part of the stand-in for the app's HTTP API (see ApiServer): the server's in-memory state,
// filled from seed.json. Fields are public so that tests can check what the server holds.
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    public static class User {
        public String uid, username, password, email, gender, bio, avatar, credits, points;
        public int groupid, power;
        public long regdate;
        /** 0 unbound, 1 bound, 2 pending, 3 rejected. */
        public int gcardStatus;
        public String goldCard = "", gcardPhone, gcardBirthday, gcardPic;
        /** Subscriptions as the client sent them (JSON array text), or null. */
        public String subsIds;
        public long subsTimeline;
        public String deviceid;
        public long lastSendMs;
    }

    public static class Forum {
        public String fid, name, parent;
        public int status;
        public boolean recommend;
        /** Each tag is {typeid, typename}. */
        public List<String[]> tags = new ArrayList<String[]>();
        public List<Forum> children = new ArrayList<Forum>();
    }

    public static class Topic {
        public String id, name;
        public List<String> fids = new ArrayList<String>();
    }

    public static class Thread {
        public String tid, fid, typeid = "", authorid, subject, activeUrl = "";
        public long dateline, lastpost;
        public int views, digest, highlight, top, power;
        public boolean hot, event;
    }

    public static class Post {
        public String pid, tid, authorid, subject = "", message, quote = "";
        /** 1 = the opening post. */
        public int position;
        public long dateline;
    }

    public static class Upload {
        public String aid, owner, path, thumb;
    }

    public static class Pm {
        /** to is "" for a public message. */
        public String pmid, from, to, message;
        public long dateline;
        public boolean unread;
        public Set<String> deletedFor = new HashSet<String>();
    }

    public static class Shop {
        public String s_id, s_name, cate, dist, s_averprice, s_pic, s_address, s_tel, s_introd, s_lat, s_long,
                discount, ca_abstract, shop_url;
        public double s_grade;
        public int s_isunion;
        /** The member card (CardInfo keys), or null. */
        public Map<String, Object> card;
    }

    public static class Comment {
        public String cmt_id, s_id, uid, content, s_averprice;
        public double s_grade;
        public long dateline;
    }

    public static class Event {
        public String e_id, cate_id, e_name, e_pic, e_start_end_time, e_description, e_url, e_tip;
        public int e_isended, is_need_apply;
        public List<String> shops = new ArrayList<String>();
    }

    public static class Application {
        public String e_id, uid, phone;
    }

    public static class Feedback {
        public String uid, email, content, s_id;
    }

    public final long startSec = System.currentTimeMillis() / 1000;

    public final List<User> users = new ArrayList<User>();
    /** session_key to uid; one key serves both the forum and the life portal. */
    public final Map<String, String> sessions = new HashMap<String, String>();
    public final List<Forum> groups = new ArrayList<Forum>();
    public final Map<String, Forum> forums = new LinkedHashMap<String, Forum>();
    public final List<Topic> topics = new ArrayList<Topic>();
    public final List<Thread> threads = new ArrayList<Thread>();
    public final List<Post> posts = new ArrayList<Post>();
    public final List<Upload> uploads = new ArrayList<Upload>();
    public final List<Pm> pms = new ArrayList<Pm>();
    /** Accepted friendships, each {uid, uid}. */
    public final List<String[]> friends = new ArrayList<String[]>();
    /** Pending requests, each {from, to}. */
    public final List<String[]> friendRequests = new ArrayList<String[]>();
    /** uid to tids, oldest first. */
    public final Map<String, List<String>> favThreads = new HashMap<String, List<String>>();
    /** uid to s_ids, oldest first. */
    public final Map<String, List<String>> favShops = new HashMap<String, List<String>>();
    public final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> districts = new ArrayList<Map<String, Object>>();
    public final List<String> hotCategory = new ArrayList<String>();
    public final List<String> hotDistrict = new ArrayList<String>();
    public final List<Map<String, Object>> orderby = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> nearbyrange = new ArrayList<Map<String, Object>>();
    public final List<Shop> shops = new ArrayList<Shop>();
    public final List<Comment> comments = new ArrayList<Comment>();
    /** s_id to (uid to member number). */
    public final Map<String, Map<String, String>> members = new HashMap<String, Map<String, String>>();
    public final List<String[]> eventCategories = new ArrayList<String[]>();
    public final List<Event> events = new ArrayList<Event>();
    public final List<Application> applications = new ArrayList<Application>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    public Map<String, Object> splash, version;
    public String defaultAvatar;

    // ---------------- look-ups ----------------

    public User user(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    public Thread thread(String tid) {
        for (Thread t : threads) if (t.tid.equals(tid)) return t;
        return null;
    }

    public Post post(String pid) {
        for (Post p : posts) if (p.pid.equals(pid)) return p;
        return null;
    }

    /** The posts of a thread in floor order. */
    public List<Post> postsOf(String tid) {
        List<Post> l = new ArrayList<Post>();
        for (Post p : posts) if (p.tid.equals(tid)) l.add(p);
        return l;
    }

    public Shop shop(String sid) {
        for (Shop s : shops) if (s.s_id.equals(sid)) return s;
        return null;
    }

    public Event event(String eid) {
        for (Event e : events) if (e.e_id.equals(eid)) return e;
        return null;
    }

    public Topic topic(String id) {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        return null;
    }

    public boolean areFriends(String a, String b) {
        for (String[] f : friends) {
            if ((f[0].equals(a) && f[1].equals(b)) || (f[0].equals(b) && f[1].equals(a))) return true;
        }
        return false;
    }

    // ---------------- seed ----------------

    @SuppressWarnings("unchecked")
    static State load(String seedText) {
        State st = new State();
        Map<String, Object> seed = Json.parseObject(seedText);
        st.version = (Map<String, Object>) seed.get("version");
        st.splash = (Map<String, Object>) seed.get("splash");
        st.defaultAvatar = str(seed, "default_avatar");
        for (Map<String, Object> m : list(seed, "users")) {
            User u = new User();
            u.uid = str(m, "uid");
            u.username = str(m, "username");
            u.password = str(m, "password");
            u.email = str(m, "email");
            u.gender = str(m, "gender");
            u.bio = str(m, "bio");
            u.avatar = str(m, "avatar");
            u.groupid = num(m, "groupid");
            u.power = num(m, "power");
            u.credits = str(m, "credits");
            u.points = str(m, "points");
            u.regdate = st.startSec - num(m, "ago");
            u.gcardStatus = num(m, "gcard_bind_status");
            if (m.containsKey("gold_card")) u.goldCard = str(m, "gold_card");
            st.users.add(u);
        }
        for (Map<String, Object> g : list(seed, "groups")) {
            st.groups.add(st.forum(g, null));
        }
        for (Map<String, Object> m : list(seed, "topics")) {
            Topic t = new Topic();
            t.id = str(m, "id");
            t.name = str(m, "name");
            t.fids.addAll((List<String>) m.get("fids"));
            st.topics.add(t);
        }
        int pid = 0;
        for (Map<String, Object> m : list(seed, "threads")) {
            Thread t = new Thread();
            t.tid = str(m, "tid");
            t.fid = str(m, "fid");
            if (m.containsKey("typeid")) t.typeid = str(m, "typeid");
            t.authorid = str(m, "author");
            t.subject = str(m, "subject");
            t.dateline = st.startSec - num(m, "ago");
            t.views = num(m, "views");
            t.top = num(m, "top");
            t.digest = num(m, "digest");
            t.highlight = num(m, "highlight");
            t.power = num(m, "power");
            t.hot = Boolean.TRUE.equals(m.get("hot"));
            t.event = Boolean.TRUE.equals(m.get("event"));
            if (m.containsKey("active_url")) t.activeUrl = str(m, "active_url");
            int position = 0;
            for (Map<String, Object> pm : list(m, "posts")) {
                Post p = new Post();
                p.pid = String.valueOf(++pid);
                p.tid = t.tid;
                p.authorid = str(pm, "author");
                p.message = str(pm, "message");
                p.dateline = st.startSec - num(pm, "ago");
                p.position = ++position;
                if (position == 1) p.subject = t.subject;
                t.lastpost = p.dateline;
                st.posts.add(p);
            }
            st.threads.add(t);
        }
        int pmid = 0;
        for (Map<String, Object> m : list(seed, "pms")) {
            Pm p = new Pm();
            p.pmid = String.valueOf(++pmid);
            p.from = str(m, "from");
            p.to = str(m, "to");
            p.message = str(m, "message");
            p.dateline = st.startSec - num(m, "ago");
            p.unread = Boolean.TRUE.equals(m.get("unread"));
            st.pms.add(p);
        }
        for (Object f : (List<Object>) seed.get("friends")) {
            List<String> pair = (List<String>) f;
            st.friends.add(new String[] {pair.get(0), pair.get(1)});
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("fav_threads")).entrySet()) {
            st.favThreads.put(e.getKey(), new ArrayList<String>((List<String>) e.getValue()));
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("fav_shops")).entrySet()) {
            st.favShops.put(e.getKey(), new ArrayList<String>((List<String>) e.getValue()));
        }
        st.categories.addAll(list(seed, "categories"));
        st.districts.addAll(list(seed, "districts"));
        st.hotCategory.addAll((List<String>) seed.get("hot_category"));
        st.hotDistrict.addAll((List<String>) seed.get("hot_district"));
        st.orderby.addAll(list(seed, "orderby"));
        st.nearbyrange.addAll(list(seed, "nearbyrange"));
        for (Map<String, Object> m : list(seed, "shops")) {
            Shop s = new Shop();
            s.s_id = str(m, "s_id");
            s.s_name = str(m, "s_name");
            s.cate = str(m, "cate");
            s.dist = str(m, "dist");
            s.s_grade = ((Number) m.get("s_grade")).doubleValue();
            s.s_averprice = str(m, "s_averprice");
            s.s_pic = str(m, "s_pic");
            s.s_address = str(m, "s_address");
            s.s_tel = str(m, "s_tel");
            s.s_introd = str(m, "s_introd");
            s.s_isunion = num(m, "s_isunion");
            s.s_lat = str(m, "s_lat");
            s.s_long = str(m, "s_long");
            s.discount = str(m, "discount");
            s.ca_abstract = str(m, "ca_abstract");
            s.shop_url = str(m, "shop_url");
            s.card = (Map<String, Object>) m.get("card");
            st.shops.add(s);
        }
        int cid = 0;
        for (Map<String, Object> m : list(seed, "comments")) {
            Comment c = new Comment();
            c.cmt_id = String.valueOf(++cid);
            c.s_id = str(m, "s_id");
            c.uid = str(m, "uid");
            c.content = str(m, "content");
            c.s_grade = ((Number) m.get("s_grade")).doubleValue();
            c.s_averprice = str(m, "s_averprice");
            c.dateline = st.startSec - num(m, "ago");
            st.comments.add(c);
        }
        for (Map<String, Object> m : list(seed, "members")) {
            st.memberMap(str(m, "s_id")).put(str(m, "uid"), str(m, "memberid_info"));
        }
        for (Map<String, Object> m : list(seed, "event_categories")) {
            st.eventCategories.add(new String[] {str(m, "cate_id"), str(m, "cate_name")});
        }
        for (Map<String, Object> m : list(seed, "events")) {
            Event e = new Event();
            e.e_id = str(m, "e_id");
            e.cate_id = str(m, "cate_id");
            e.e_name = str(m, "e_name");
            e.e_pic = str(m, "e_pic");
            e.e_start_end_time = str(m, "e_start_end_time");
            e.e_description = str(m, "e_description");
            e.e_url = str(m, "e_url");
            e.e_tip = str(m, "e_tip");
            e.e_isended = num(m, "e_isended");
            e.is_need_apply = num(m, "is_need_apply");
            e.shops.addAll((List<String>) m.get("shops"));
            st.events.add(e);
        }
        for (Map<String, Object> m : list(seed, "applications")) {
            Application a = new Application();
            a.e_id = str(m, "e_id");
            a.uid = str(m, "uid");
            a.phone = str(m, "phone");
            st.applications.add(a);
        }
        return st;
    }

    Map<String, String> memberMap(String sid) {
        Map<String, String> m = members.get(sid);
        if (m == null) {
            m = new HashMap<String, String>();
            members.put(sid, m);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private Forum forum(Map<String, Object> m, String parent) {
        Forum f = new Forum();
        f.fid = str(m, "fid");
        f.name = str(m, "name");
        f.parent = parent;
        f.status = num(m, "status");
        f.recommend = Boolean.TRUE.equals(m.get("recommend"));
        for (Map<String, Object> t : list(m, "tags")) {
            f.tags.add(new String[] {str(t, "typeid"), str(t, "typename")});
        }
        for (Map<String, Object> c : list(m, parent == null ? "boards" : "sub_boards")) {
            f.children.add(forum(c, f.fid));
        }
        forums.put(f.fid, f);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    private static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }
}

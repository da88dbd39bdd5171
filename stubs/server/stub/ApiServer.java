// Stand-in for the app's HTTP API (forum API, life portal, version check): a small in-memory
// server on 127.0.0.1, seeded from seed.json, that answers the `method` values the app
// calls with real behaviour over its state, in GBK as the client expects, and serves the
// pictures it hands out. start() points java.net's http.proxyHost/http.proxyPort at it, so the
// app's own URLs (http://forum.portal.example/..., http://life.portal.example/...,
// http://api.vendor.example/ver.php) reach it unchanged.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.State.Comment;
import stub.State.Event;
import stub.State.Forum;
import stub.State.Pm;
import stub.State.Post;
import stub.State.Shop;
import stub.State.Thread;
import stub.State.Upload;
import stub.State.User;

public class ApiServer {

    static final Charset GBK = Charset.forName("GBK");
    private static final Pattern IMG = Pattern.compile("<img[^>]*?src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    /** The emoticon codes the app's composer writes ([em01]..[em52], [3g1]..[3g34]). */
    private static final Pattern FACE = Pattern.compile("\\[(em(?:0[1-9]|[1-4]\\d|5[0-2])|3g(?:[1-9]|[12]\\d|3[0-4]))\\]");

    private final HttpServer server;
    private final State state;
    private final File dir;
    /** Uploaded files by URL path. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The `method` (or path) of every request, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** user.sendUserMsg refuses (-2) a second message from one user within this many seconds. */
    public int floodSeconds = 5;
    /** user.clientRegister refuses (-6) a second account from one device within this many seconds. */
    public int registerRepeatSeconds = 60;
    private int sessionCounter;

    private ApiServer(HttpServer server, State state, File dir) {
        this.server = server;
        this.state = state;
        this.dir = dir;
    }

    /** Starts a fresh server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static ApiServer start() {
        try {
            File dir = findDir();
            byte[] seed = read(dir, "seed.json");
            if (seed == null) throw new IOException("stubs/server/stub/seed.json not found from " + System.getProperty("user.dir"));
            HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            final ApiServer api = new ApiServer(hs, State.load(new String(seed, "UTF-8")), dir);
            hs.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    api.handle(ex);
                }
            });
            hs.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(api.port()));
            return api;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The live state; lock on it when reading while the app may be calling. */
    public State state() {
        return state;
    }

    // ---------------- files ----------------

    private static File findDir() {
        File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (; d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/stub");
            if (new File(f, "seed.json").isFile()) return f;
        }
        return null;
    }

    /** A file beside this class: from the classpath, else from stubs/server/stub; null if absent. */
    private static byte[] read(File dir, String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null && dir != null && new File(dir, name).isFile()) in = new FileInputStream(new File(dir, name));
        if (in == null) return null;
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The bytes behind one of the server's picture URLs (or path), or null. */
    public byte[] file(String urlOrPath) throws IOException {
        String path = urlOrPath.replaceFirst("^http://[^/]+", "");
        synchronized (files) {
            if (files.containsKey(path)) return files.get(path);
        }
        if (path.startsWith("/img/") && path.indexOf("..") < 0) return read(dir, "img/" + path.substring(5));
        // the forum's emoticons: the app's own face pictures
        if (path.matches("/face/(em|n3g)\\d+\\.png")) return read(new File(dir, "../../../src/main/res/drawable"), path.substring(6));
        return null;
    }

    private String store(String host, String path, byte[] bytes) {
        synchronized (files) {
            files.put(path, bytes);
        }
        return "http://" + host + path;
    }

    // ---------------- HTTP ----------------

    private static class Req {
        String host, method;
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        User me;

        String p(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            String path = uri.getRawPath();
            Req r = new Req();
            r.host = host;
            parseForm(uri.getRawQuery(), r.p);
            r.p.remove("userpass"); // a password is read from the request body only, never from the URL
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, "ISO-8859-1"), r.p);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            }
            if (path.equals("/ver.php")) {
                calls.add("ver.php");
                send(ex, 200, "application/json; charset=GBK", Json.write(state.version).getBytes(GBK));
                return;
            }
            if (path.equals("/interface/api.php") || path.equals("/interface/index.php")) {
                r.method = r.p("method");
                calls.add(r.method);
                Object reply;
                synchronized (state) {
                    r.me = state.user(state.sessions.get(r.p("session_key")));
                    reply = path.endsWith("api.php") ? bbs(r) : life(r);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=GBK", ("unknown method " + r.method).getBytes(GBK));
                } else if (reply instanceof String) {
                    send(ex, 200, "text/html; charset=GBK", ((String) reply).getBytes(GBK));
                } else {
                    send(ex, 200, "application/json; charset=GBK", Json.write(reply).getBytes(GBK));
                }
                return;
            }
            byte[] f = file(path);
            if (f != null) {
                calls.add(path);
                send(ex, 200, f.length > 3 && f[1] == 'P' && f[2] == 'N' ? "image/png" : "image/jpeg", f);
                return;
            }
            send(ex, 404, "text/plain; charset=GBK", "not found".getBytes(GBK));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=GBK", String.valueOf(e).getBytes(GBK));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query strings and form bodies: percent-escapes are GBK bytes; a bare name means "". */
    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "GBK"), URLDecoder.decode(v, "GBK"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(GBK);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(GBK), start);
            String head = new String(body, start, headEnd - start, GBK);
            int from = headEnd + 4;
            int to = next - 2; // CRLF before the next delimiter
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(head);
            if (name.find()) {
                byte[] content = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, content, 0, content.length);
                if (fileName.find()) {
                    r.files.put(name.group(1), content);
                } else {
                    r.p.put(name.group(1), new String(content, cs.find() ? Charset.forName(cs.group(1)) : GBK));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------- dispatch ----------------

    private Object bbs(Req r) {
        String m = r.method;
        if (m.equals("user.clientLogin")) return login(r);
        if (m.equals("user.clientRegister")) return register(r);
        if (m.equals("topic.getLoadingImgs")) return state.splash;
        if (m.equals("topic.all")) return topicAll();
        if (m.equals("user.getUserListByMsg")) return conversations(r);
        if (m.equals("user.getUserMsgList")) return messages(r);
        if (m.equals("user.sendUserMsg")) return sendMessage(r);
        if (m.equals("user.deleteUserMsg")) return deleteConversation(r);
        if (m.equals("user.deleteMsgById")) return deleteMessage(r);
        if (m.equals("user.getFriends")) return friends(r);
        if (m.equals("user.deleteFriend")) return deleteFriend(r);
        if (m.equals("user.addFriend")) return addFriend(r);
        if (m.equals("forum.addPost_Pic")) return uploadPic(r);
        if (m.equals("forum.addPost_msg")) return addPost(r);
        if (m.equals("topic.getTopicForums")) return topicForums(r);
        if (m.equals("forum.getUserAndTypeForum")) return recommendedForums();
        if (m.equals("user.updateUserInfo")) return updateUserInfo(r);
        if (m.equals("forum.getThread")) return threadList(r);
        if (m.equals("forum.getThreadByType")) return threadsByType(r);
        if (m.equals("topic.getTheadByTypeAndId")) return topicThreads(r);
        if (m.equals("forum.getSlide_new")) return slides(r);
        if (m.equals("forum.getPostListByTid")) return postList(r);
        if (m.equals("forum.getThreadInfoByID")) return threadInfo(r);
        if (m.equals("forum.getPicListByTid")) return threadPictures(r);
        if (m.equals("user.updateUserFavThread")) return favThread(r);
        if (m.equals("user.getThreadStatusById")) return threadFavStatus(r);
        if (m.equals("topic.forumsAndTopicSubmit")) return submitSubscriptions(r);
        if (m.equals("user.getUserInfoById")) return userInfo(r);
        if (m.equals("user.getUserThread")) return userThreads(r);
        if (m.equals("user.getUserFavThread")) return userFavThreads(r);
        return null;
    }

    private Object life(Req r) {
        String m = r.method;
        if (m.equals("bao.feedback")) return feedback(r);
        if (m.equals("user.commentShop")) return commentShop(r);
        if (m.equals("shop.getCommentList")) return commentList(r);
        if (m.equals("shop.getLastCommentStatus")) return lastComment(r);
        if (m.equals("user.myCommentList")) return myComments(r);
        if (m.equals("card.getCardDetail")) return cardDetail(r);
        if (m.equals("user.uploadGoldCard")) return uploadGoldCard(r);
        if (m.equals("event.apply")) return applyEvent(r);
        if (m.equals("user.myFavShopList")) return myFavShops(r);
        if (m.equals("user.favShop")) return favShop(r);
        if (m.equals("event.getStoreUserEvents")) return storeUserEvents(r);
        if (m.equals("bao.getBasicData")) return basicData();
        if (m.equals("shop.getShopList")) return shopList(r, false);
        if (m.equals("shop.getNearShopList")) return shopList(r, true);
        if (m.equals("shop.getShopDetail")) return shopDetail(r);
        if (m.equals("event.getEventList")) return eventList(r);
        if (m.equals("event.getEventCategory")) return eventCategories();
        if (m.equals("event.getEventDetail")) return eventDetail(r);
        if (m.equals("event.getShopList")) return eventShops(r);
        return null;
    }

    // ---------------- helpers ----------------

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The acting user: the session's, else the one named by `uid`. */
    private User actor(Req r) {
        return r.me != null ? r.me : state.user(r.p("uid"));
    }

    private static <T> List<T> page(List<T> all, int page0, int count) {
        if (page0 < 0) page0 = 0;
        if (count <= 0) count = 20;
        int from = Math.min(all.size(), page0 * count);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
    }

    /** bbs lists: 0-based `page`, `count`. */
    private static <T> List<T> bbsPage(List<T> all, Req r) {
        return page(all, r.num("page", 0), r.num("count", 20));
    }

    /** life lists: 1-based `page`, `perpage`. */
    private static <T> List<T> lifePage(List<T> all, Req r) {
        return page(all, r.num("page", 1) - 1, r.num("perpage", 20));
    }

    private static Map<String, Object> result(int result, String msg) {
        return Json.obj("result", result, "msg", msg, "data", "");
    }

    private static Map<String, Object> listReply(List<?> items) {
        return Json.obj("result", 1, "msg", "", "list", Json.write(items));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "")
                .replace("\n", "<br/>");
    }

    /** Stored post text as the forum hands it out: each emoticon code becomes the forum's own picture. */
    private static String faces(String html) {
        Matcher m = FACE.matcher(html);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String name = (m.group(1).startsWith("3g") ? "n" : "") + m.group(1);
            m.appendReplacement(b, "<img src=\"http://bbs.forum.portal.example/face/" + name + ".png\" />");
        }
        return m.appendTail(b).toString();
    }

    private static String plain(String html) {
        return html.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    private static String date(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
    }

    private String avatar(User u) {
        return u.avatar == null || u.avatar.isEmpty() ? state.defaultAvatar : u.avatar;
    }

    private String name(String uid) {
        User u = state.user(uid);
        return u == null ? "" : u.username;
    }

    // ---------------- users ----------------

    private int unreadPms(String uid) {
        int n = 0;
        for (Pm pm : state.pms) if (pm.to.equals(uid) && pm.unread && !pm.deletedFor.contains(uid)) n++;
        return n;
    }

    /** The User object of login, register and profile, counts computed now. */
    private Map<String, Object> userJson(User u, String sessionKey) {
        int posts = 0;
        long lastpost = 0;
        for (Post p : state.posts) {
            if (p.authorid.equals(u.uid)) {
                posts++;
                lastpost = Math.max(lastpost, p.dateline);
            }
        }
        int events = 0;
        for (State.Application a : state.applications) if (a.uid.equals(u.uid)) events++;
        int comments = 0;
        for (Comment c : state.comments) if (c.uid.equals(u.uid)) comments++;
        Map<String, Object> o = Json.obj("gender", u.gender, "result", 1, "uid", u.uid, "username", u.username,
                "regdate", (int) u.regdate, "groupid", u.groupid);
        if (sessionKey != null) o.put("session_key", sessionKey);
        o.putAll(Json.obj("lastpost", String.valueOf(lastpost), "posts", String.valueOf(posts), "oltime", "0",
                "credits", u.credits, "points", u.points, "email", u.email, "bday", "", "bio", u.bio,
                "avatar", avatar(u), "area", "", "favthreads", String.valueOf(favs(state.favThreads, u.uid).size()),
                "favforums", 0, "msgs", unreadPms(u.uid), "power", u.power, "ismobile", 1,
                "shops", favs(state.favShops, u.uid).size(), "comments", comments, "events", events));
        if (u.subsIds != null) o.put("ids", u.subsIds);
        o.put("timeline", u.subsTimeline);
        o.put("gcard_bind_status", u.gcardStatus);
        o.put("gold_card", u.goldCard == null ? "" : u.goldCard);
        return o;
    }

    private String newSession(User u) {
        String key = "sk" + u.uid + "x" + (++sessionCounter) + Long.toHexString(System.nanoTime() & 0xffffff);
        state.sessions.put(key, u.uid);
        return key;
    }

    private Object login(Req r) {
        User u = state.userByName(r.p("username"));
        if (u == null || !u.password.equals(r.p("userpass"))) return Json.obj("result", 0);
        return userJson(u, newSession(u));
    }

    private Object register(Req r) {
        String name = r.p("username");
        String email = r.p("email");
        if (!name.matches("[\\w\\u4e00-\\u9fa5]{2,15}")) return Json.obj("result", -1);
        if (name.toLowerCase().contains("admin") || name.contains("管理员") || name.contains("版主")) {
            return Json.obj("result", -2);
        }
        if (state.userByName(name) != null) return Json.obj("result", -3);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Json.obj("result", -4);
        for (User u : state.users) if (email.equalsIgnoreCase(u.email)) return Json.obj("result", -5);
        String device = r.p("deviceid");
        for (User u : state.users) {
            if (!device.isEmpty() && device.equals(u.deviceid) && now() - u.regdate < registerRepeatSeconds) {
                return Json.obj("result", -6);
            }
        }
        if (r.p("userpass").isEmpty()) return Json.obj("result", 0);
        User u = new User();
        long max = 0;
        for (User o : state.users) max = Math.max(max, Long.parseLong(o.uid));
        u.uid = String.valueOf(max + 1);
        u.username = name;
        u.password = r.p("userpass");
        u.email = email;
        u.gender = "0";
        u.bio = "";
        u.avatar = "";
        u.groupid = 10;
        u.power = 10;
        u.credits = "0";
        u.points = "0";
        u.regdate = now();
        u.deviceid = device;
        state.users.add(u);
        return userJson(u, newSession(u));
    }

    private Object userInfo(Req r) {
        User u = state.user(r.p("uid"));
        return u == null ? Json.obj("result", 0) : userJson(u, null);
    }

    private Object updateUserInfo(Req r) {
        User u = actor(r);
        if (u == null) return "";
        u.bio = r.p("bio");
        byte[] pic = r.files.get("avatar");
        if (pic != null && pic.length > 0) {
            u.avatar = store("forum.portal.example", "/avatar/" + u.uid + "_" + (files.size() + 1) + ".jpg", pic);
        }
        return "1";
    }

    private Object submitSubscriptions(Req r) {
        User u = actor(r);
        if (u == null) return result(0, "请先登录");
        u.subsIds = r.p("ids").isEmpty() ? null : r.p("ids");
        try {
            u.subsTimeline = Long.parseLong(r.p("timeline").trim());
        } catch (NumberFormatException e) {
            u.subsTimeline = now();
        }
        return result(1, "");
    }

    // ---------------- forums ----------------

    private Map<String, Object> forumJson(Forum f, boolean withChildren) {
        List<Object> tags = new ArrayList<Object>();
        for (String[] t : f.tags) tags.add(Json.obj("typeid", t[0], "typename", t[1]));
        Map<String, Object> o = Json.obj("fid", f.fid, "name", f.name, "isfav", 0, "status", f.status, "tags", tags);
        if (withChildren) {
            List<Object> kids = new ArrayList<Object>();
            for (Forum c : f.children) kids.add(forumJson(c, true));
            o.put(f.parent == null ? "boards" : "sub_boards", kids);
        }
        return o;
    }

    private Object topicAll() {
        List<Object> forums = new ArrayList<Object>();
        for (Forum g : state.groups) forums.add(forumJson(g, true));
        List<Object> topics = new ArrayList<Object>();
        for (State.Topic t : state.topics) topics.add(Json.obj("id", t.id, "name", t.name));
        return Json.obj("result", 1, "msg", "", "data", Json.write(Json.obj("forums", forums, "topics", topics)));
    }

    private Object topicForums(Req r) {
        List<Object> l = new ArrayList<Object>();
        State.Topic t = state.topic(r.p("id"));
        if (t != null) {
            for (String fid : t.fids) if (state.forums.containsKey(fid)) l.add(forumJson(state.forums.get(fid), false));
        }
        return l;
    }

    private Object recommendedForums() {
        List<Object> l = new ArrayList<Object>();
        for (Forum f : state.forums.values()) if (f.recommend) l.add(forumJson(f, false));
        return l;
    }

    // ---------------- threads ----------------

    private List<String> images(String html) {
        List<String> l = new ArrayList<String>();
        Matcher m = IMG.matcher(html);
        while (m.find()) if (!m.group(1).startsWith("http://bbs")) l.add(m.group(1));
        return l;
    }

    private Post opening(Thread t) {
        for (Post p : state.posts) if (p.tid.equals(t.tid) && p.position == 1) return p;
        return null;
    }

    /** First picture of the opening post, or "0". */
    private String attachment(Thread t) {
        Post p = opening(t);
        List<String> imgs = p == null ? new ArrayList<String>() : images(p.message);
        return imgs.isEmpty() ? "0" : imgs.get(0);
    }

    private int replies(Thread t) {
        return Math.max(0, state.postsOf(t.tid).size() - 1);
    }

    private boolean isFav(User viewer, String tid) {
        return viewer != null && favs(state.favThreads, viewer.uid).contains(tid);
    }

    private Map<String, Object> threadJson(Thread t, User viewer) {
        User a = state.user(t.authorid);
        Forum f = state.forums.get(t.fid);
        String tag = "";
        if (f != null) for (String[] tg : f.tags) if (tg[0].equals(t.typeid)) tag = tg[1];
        String att = attachment(t);
        int[] size = imageSize(att);
        Post p = opening(t);
        return Json.obj("authorid", Integer.parseInt(t.authorid), "author", a == null ? "" : a.username,
                "avatar", a == null ? state.defaultAvatar : avatar(a), "tid", t.tid, "subject", t.subject,
                "dateline", (int) t.dateline, "views", String.valueOf(t.views), "replies", replies(t),
                "attachment", att, "digest", t.digest, "highlight", t.highlight,
                "message", p == null ? "" : faces(p.message), "tag", tag, "power", t.power, "isfav", isFav(viewer, t.tid) ? 1 : 0,
                "fid", t.fid, "fname", f == null ? "" : f.name,
                "url", "http://forum.portal.example/thread-" + t.tid + "-1-1.html", "width", size[0], "height", size[1]);
    }

    private List<Object> threadsJson(List<Thread> l, User viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Thread t : l) out.add(threadJson(t, viewer));
        return out;
    }

    private static final Comparator<Thread> NEWEST = new Comparator<Thread>() {
        @Override
        public int compare(Thread a, Thread b) {
            return a.dateline != b.dateline ? Long.compare(b.dateline, a.dateline)
                    : Long.compare(Long.parseLong(b.tid), Long.parseLong(a.tid));
        }
    };

    private static final Comparator<Thread> LAST_POST = new Comparator<Thread>() {
        @Override
        public int compare(Thread a, Thread b) {
            return a.lastpost != b.lastpost ? Long.compare(b.lastpost, a.lastpost) : NEWEST.compare(a, b);
        }
    };

    private Object threadList(Req r) {
        List<Thread> l = new ArrayList<Thread>();
        String k = r.p("k").trim().toLowerCase();
        if (!k.isEmpty()) {
            for (Thread t : state.threads) {
                boolean hit = t.subject.toLowerCase().contains(k);
                for (Post p : state.postsOf(t.tid)) hit |= plain(p.message).toLowerCase().contains(k);
                if (hit) l.add(t);
            }
            Collections.sort(l, NEWEST);
        } else {
            String type = r.p("type");
            for (Thread t : state.threads) {
                if (t.fid.equals(r.p("fid")) && (!type.equals("top") || t.top > 0)) l.add(t);
            }
            Collections.sort(l, type.isEmpty() ? LAST_POST : NEWEST);
        }
        return threadsJson(bbsPage(l, r), r.me);
    }

    private Object threadsByType(Req r) {
        String type = r.p("type");
        List<Thread> l = new ArrayList<Thread>();
        for (Thread t : state.threads) {
            if (type.equals("new") || (type.equals("hot") && t.hot) || (type.equals("event") && t.event)
                    || (type.equals("img") && !attachment(t).equals("0"))) {
                l.add(t);
            }
        }
        Collections.sort(l, type.equals("hot") ? LAST_POST : NEWEST);
        if (type.equals("img")) {
            // The picture list sends its 1-based page unchanged.
            return threadsJson(page(l, r.num("page", 1) - 1, r.num("count", 10)), r.me);
        }
        return threadsJson(bbsPage(l, r), r.me);
    }

    private Object topicThreads(Req r) {
        State.Topic topic = state.topic(r.p("id"));
        List<Thread> l = new ArrayList<Thread>();
        for (Thread t : state.threads) if (topic != null && topic.fids.contains(t.fid)) l.add(t);
        Collections.sort(l, NEWEST);
        return threadsJson(bbsPage(l, r), r.me);
    }

    private Object slides(Req r) {
        List<Thread> l = new ArrayList<Thread>();
        for (Thread t : state.threads) if (!attachment(t).equals("0")) l.add(t);
        if (l.isEmpty()) l.addAll(state.threads);
        Collections.sort(l, NEWEST);
        return threadsJson(page(l, 0, r.num("count", 5)), r.me);
    }

    private Object threadInfo(Req r) {
        Thread t = state.thread(r.p("tid"));
        List<Object> l = new ArrayList<Object>();
        if (t != null) l.add(threadJson(t, r.me));
        return Json.write(l);
    }

    private Object threadPictures(Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Post p : state.postsOf(r.p("tid"))) for (String img : images(p.message)) l.add(Json.obj("attachment", img));
        return l;
    }

    private Object userThreads(Req r) {
        final String uid = r.p("uid");
        List<Thread> l = new ArrayList<Thread>();
        if (r.p("type").equals("replied")) {
            final Map<String, Long> last = new HashMap<String, Long>();
            for (Post p : state.posts) {
                if (p.authorid.equals(uid) && p.position > 1) {
                    Long was = last.get(p.tid);
                    last.put(p.tid, was == null ? p.dateline : Math.max(was, p.dateline));
                }
            }
            for (Thread t : state.threads) if (last.containsKey(t.tid)) l.add(t);
            Collections.sort(l, new Comparator<Thread>() {
                @Override
                public int compare(Thread a, Thread b) {
                    return Long.compare(last.get(b.tid), last.get(a.tid));
                }
            });
        } else {
            for (Thread t : state.threads) if (t.authorid.equals(uid)) l.add(t);
            Collections.sort(l, NEWEST);
        }
        return threadsJson(bbsPage(l, r), r.me);
    }

    private static List<String> favs(Map<String, List<String>> all, String uid) {
        List<String> l = all.get(uid);
        if (l == null) {
            l = new ArrayList<String>();
            all.put(uid, l);
        }
        return l;
    }

    private Object userFavThreads(Req r) {
        List<Thread> l = new ArrayList<Thread>();
        List<String> tids = new ArrayList<String>(favs(state.favThreads, r.p("uid")));
        Collections.reverse(tids);
        for (String tid : tids) if (state.thread(tid) != null) l.add(state.thread(tid));
        return threadsJson(bbsPage(l, r), r.me);
    }

    private Object favThread(Req r) {
        User u = actor(r);
        if (u == null || state.thread(r.p("tid")) == null) return "0";
        List<String> l = favs(state.favThreads, u.uid);
        l.remove(r.p("tid"));
        if (r.p("action").equals("add")) l.add(r.p("tid"));
        return "1";
    }

    private Object threadFavStatus(Req r) {
        return isFav(r.me, r.p("tid")) ? "1" : "0";
    }

    // ---------------- posts ----------------

    private Map<String, Object> postJson(Post p) {
        User a = state.user(p.authorid);
        return Json.obj("authorid", Integer.parseInt(p.authorid), "author", a == null ? "" : a.username,
                "avatar", a == null ? state.defaultAvatar : avatar(a), "tid", p.tid, "pid", p.pid,
                "subject", p.subject, "message", faces(p.message), "position", String.valueOf(p.position),
                "dateline", p.dateline, "quote", faces(p.quote));
    }

    private Object postList(Req r) {
        Thread t = state.thread(r.p("tid"));
        if (t == null) return Json.obj("is_active", 0, "active_url", "", "total", 0, "isfav", 0, "posts", new ArrayList<Object>());
        t.views++;
        List<Post> l = new ArrayList<Post>();
        for (Post p : state.postsOf(t.tid)) if (r.p("uid").isEmpty() || p.authorid.equals(r.p("uid"))) l.add(p);
        List<Object> out = new ArrayList<Object>();
        for (Post p : bbsPage(l, r)) out.add(postJson(p));
        Forum f = state.forums.get(t.fid);
        return Json.obj("is_active", t.event ? 1 : 0, "active_url", t.activeUrl, "total", l.size(),
                "forum", f == null ? Json.obj("fid", t.fid, "name", "") : forumJson(f, false),
                "isfav", isFav(r.me, t.tid) ? 1 : 0, "posts", out);
    }

    private Object uploadPic(Req r) {
        byte[] pic = r.files.get("pic");
        if (pic == null || pic.length == 0) return result(0, "没有图片");
        Upload up = new Upload();
        up.aid = String.valueOf(state.uploads.size() + 1);
        up.owner = r.me == null ? "" : r.me.uid;
        up.path = store("forum.portal.example", "/attachment/" + up.aid + ".jpg", pic);
        up.thumb = store("forum.portal.example", "/attachment/" + up.aid + "_thumb.jpg", pic);
        state.uploads.add(up);
        return Json.obj("result", 1, "msg", "",
                "data", Json.write(Json.obj("aid", up.aid, "path", up.path, "thumb", up.thumb)));
    }

    /** New thread (no tid), reply (tid) or quote (tid + pid); answers ["1", replies, position]. */
    private Object addPost(Req r) {
        User u = actor(r);
        String message = r.p("message");
        if (u == null || u.groupid == 8) return Json.write(list("0"));
        // picinfo is the client's JSON of its uploads: take every upload whose URL it names.
        String picinfo = r.p("picinfo").replace("\\/", "/");
        final Map<Upload, Integer> named = new HashMap<Upload, Integer>();
        for (Upload up : state.uploads) if (picinfo.contains(up.path)) named.put(up, picinfo.indexOf(up.path));
        List<Upload> ups = new ArrayList<Upload>(named.keySet());
        Collections.sort(ups, new Comparator<Upload>() {
            @Override
            public int compare(Upload a, Upload b) {
                return named.get(a) - named.get(b);
            }
        });
        StringBuilder html = new StringBuilder(html(message));
        for (Upload up : ups) html.append("<br/><img src=\"").append(up.path).append("\" />");
        Post p = new Post();
        p.authorid = u.uid;
        p.message = html.toString();
        p.dateline = now();
        long maxPid = 0;
        for (Post o : state.posts) maxPid = Math.max(maxPid, Long.parseLong(o.pid));
        p.pid = String.valueOf(maxPid + 1);
        Thread t;
        if (r.p("tid").isEmpty()) {
            Forum f = state.forums.get(r.p("fid"));
            if (f == null || f.parent == null || f.status != 1 || r.p("subject").trim().isEmpty()) {
                return Json.write(list("0"));
            }
            t = new Thread();
            long maxTid = 0;
            for (Thread o : state.threads) maxTid = Math.max(maxTid, Long.parseLong(o.tid));
            t.tid = String.valueOf(maxTid + 1);
            t.fid = f.fid;
            t.typeid = r.p("typeid");
            t.authorid = u.uid;
            t.subject = html(r.p("subject"));
            t.dateline = p.dateline;
            state.threads.add(t);
            p.subject = t.subject;
            p.position = 1;
        } else {
            t = state.thread(r.p("tid"));
            if (t == null) return Json.write(list("0"));
            p.position = state.postsOf(t.tid).size() + 1;
            Post q = state.post(r.p("pid"));
            if (q != null) {
                String text = plain(q.message);
                p.quote = name(q.authorid) + ": " + (text.length() > 100 ? text.substring(0, 100) + "..." : text);
            }
        }
        p.tid = t.tid;
        t.lastpost = p.dateline;
        state.posts.add(p);
        int replies = replies(t);
        return Json.write(list("1", replies, p.position - 1));
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, items);
        return l;
    }

    /** Width and height of a PNG or JPEG behind a URL of this server; {0, 0} if unknown. */
    private int[] imageSize(String url) {
        try {
            byte[] b = url.startsWith("http://") ? file(url) : null;
            if (b == null || b.length < 24) return new int[] {0, 0};
            if (b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
                return new int[] {be(b, 16, 4), be(b, 20, 4)};
            }
            for (int i = 2; i + 9 < b.length; ) {
                if ((b[i] & 0xff) != 0xff) break;
                int marker = b[i + 1] & 0xff;
                if (marker >= 0xc0 && marker <= 0xc3) return new int[] {be(b, i + 7, 2), be(b, i + 5, 2)};
                i += 2 + be(b, i + 2, 2);
            }
        } catch (IOException e) {
            // unknown size
        }
        return new int[] {0, 0};
    }

    private static int be(byte[] b, int at, int n) {
        int v = 0;
        for (int k = 0; k < n; k++) v = (v << 8) | (b[at + k] & 0xff);
        return v;
    }

    // ---------------- messages and friends ----------------

    private Object conversations(Req r) {
        final String uid = r.p("uid");
        final Map<String, List<Pm>> byPartner = new LinkedHashMap<String, List<Pm>>();
        for (Pm pm : state.pms) {
            if (pm.to.isEmpty() || pm.deletedFor.contains(uid)) continue;
            String partner = pm.from.equals(uid) ? pm.to : pm.to.equals(uid) ? pm.from : null;
            if (partner == null) continue;
            if (!byPartner.containsKey(partner)) byPartner.put(partner, new ArrayList<Pm>());
            byPartner.get(partner).add(pm);
        }
        List<String> partners = new ArrayList<String>(byPartner.keySet());
        Collections.sort(partners, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(last(byPartner.get(b)).dateline, last(byPartner.get(a)).dateline);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (String partner : bbsPage(partners, r)) {
            List<Pm> l = byPartner.get(partner);
            boolean unread = false;
            for (Pm pm : l) unread |= pm.to.equals(uid) && pm.unread;
            User u = state.user(partner);
            out.add(Json.obj("uid", partner, "username", u == null ? "" : u.username,
                    "avatar", u == null ? state.defaultAvatar : avatar(u), "lastmessage", last(l).message,
                    "lasttime", String.valueOf(last(l).dateline), "msgs", String.valueOf(l.size()),
                    "isnew", unread ? "1" : "0", "isnewpm", unread ? "1" : "0"));
        }
        return out;
    }

    private static Pm last(List<Pm> l) {
        Pm best = l.get(0);
        for (Pm pm : l) if (pm.dateline >= best.dateline) best = pm;
        return best;
    }

    private Object messages(Req r) {
        String uid = r.p("uid");
        String fuid = r.p("fuid");
        List<Pm> l = new ArrayList<Pm>();
        for (Pm pm : state.pms) {
            if (pm.deletedFor.contains(uid)) continue;
            if (fuid.isEmpty() ? pm.to.isEmpty()
                    : (pm.from.equals(uid) && pm.to.equals(fuid)) || (pm.from.equals(fuid) && pm.to.equals(uid))) {
                l.add(pm);
            }
        }
        Collections.sort(l, new Comparator<Pm>() {
            @Override
            public int compare(Pm a, Pm b) {
                return a.dateline != b.dateline ? Long.compare(a.dateline, b.dateline)
                        : Long.compare(Long.parseLong(a.pmid), Long.parseLong(b.pmid));
            }
        });
        // Page 0 is the newest `count` messages, oldest first within the page.
        int count = r.num("count", 20);
        int end = l.size() - Math.max(0, r.num("page", 0)) * count;
        List<Object> out = new ArrayList<Object>();
        for (Pm pm : l.subList(Math.max(0, Math.max(0, end) - count), Math.max(0, end))) {
            boolean isnew = pm.unread && pm.to.equals(uid);
            if (pm.to.equals(uid)) pm.unread = false;
            User u = state.user(pm.from);
            out.add(Json.obj("uid", pm.from, "username", u == null ? "" : u.username,
                    "avatar", u == null ? state.defaultAvatar : avatar(u), "message", pm.message,
                    "dateline", String.valueOf(pm.dateline), "isnew", String.valueOf(isnew), "pmid", pm.pmid));
        }
        return out;
    }

    private Object sendMessage(Req r) {
        User u = actor(r);
        User to = state.user(r.p("fuid"));
        if (u == null || to == null || r.p("message").trim().isEmpty()) return "0";
        long nowMs = System.currentTimeMillis();
        if (nowMs - u.lastSendMs < floodSeconds * 1000L) return "-2";
        u.lastSendMs = nowMs;
        Pm pm = new Pm();
        long max = 0;
        for (Pm o : state.pms) max = Math.max(max, Long.parseLong(o.pmid));
        pm.pmid = String.valueOf(max + 1);
        pm.from = u.uid;
        pm.to = to.uid;
        pm.message = html(r.p("message"));
        pm.dateline = now();
        pm.unread = true;
        state.pms.add(pm);
        return "1";
    }

    private Object deleteConversation(Req r) {
        String uid = r.p("uid");
        String fuid = r.p("fuid");
        for (Pm pm : state.pms) {
            if ((pm.from.equals(uid) && pm.to.equals(fuid)) || (pm.from.equals(fuid) && pm.to.equals(uid))) {
                pm.deletedFor.add(uid);
            }
        }
        return "1";
    }

    private Object deleteMessage(Req r) {
        String uid = r.p("uid");
        for (Pm pm : state.pms) {
            if (pm.pmid.equals(r.p("pmid")) && (pm.from.equals(uid) || pm.to.equals(uid) || pm.to.isEmpty())) {
                pm.deletedFor.add(uid);
                return "1";
            }
        }
        return "0";
    }

    private Object friends(Req r) {
        String uid = r.p("uid");
        List<Object> out = new ArrayList<Object>();
        List<String> ids = new ArrayList<String>();
        for (String[] f : state.friends) {
            if (f[0].equals(uid)) ids.add(f[1]);
            else if (f[1].equals(uid)) ids.add(f[0]);
        }
        for (String id : bbsPage(ids, r)) {
            User u = state.user(id);
            if (u == null) continue;
            out.add(Json.obj("fuid", u.uid, "funame", u.username, "avatar", avatar(u), "last_broadcast", u.bio));
        }
        return out;
    }

    private Object deleteFriend(Req r) {
        String uid = r.p("uid");
        String fuid = r.p("fuid");
        for (String[] f : new ArrayList<String[]>(state.friends)) {
            if ((f[0].equals(uid) && f[1].equals(fuid)) || (f[0].equals(fuid) && f[1].equals(uid))) {
                state.friends.remove(f);
            }
        }
        return "1";
    }

    /** "1" request sent (or a pending request the other way accepted), -1 already asked, -2 not allowed, -3 friends. */
    private Object addFriend(Req r) {
        User u = actor(r);
        User to = state.user(r.p("fuid"));
        if (u == null || to == null) return "0";
        if (u == to || u.groupid == 8 || to.groupid == 8) return "-2";
        if (state.areFriends(u.uid, to.uid)) return "-3";
        for (String[] q : state.friendRequests) {
            if (q[0].equals(u.uid) && q[1].equals(to.uid)) return "-1";
        }
        for (String[] q : new ArrayList<String[]>(state.friendRequests)) {
            if (q[0].equals(to.uid) && q[1].equals(u.uid)) {
                state.friendRequests.remove(q);
                state.friends.add(new String[] {to.uid, u.uid});
                return "1";
            }
        }
        state.friendRequests.add(new String[] {u.uid, to.uid});
        return "1";
    }

    // ---------------- life: reference data ----------------

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tree(Map<String, Object> node, String p) {
        Map<String, Object> o = Json.obj(p + "_id", node.get(p + "_id"), p + "_name", node.get(p + "_name"),
                p + "_tag", node.get(p + "_tag"));
        String kids = p.equals("c") ? "c_subcats" : "d_subdists";
        if (node.containsKey(kids)) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> k : (List<Map<String, Object>>) node.get(kids)) l.add(tree(k, p));
            o.put(kids, Json.write(l));
        }
        return o;
    }

    /** The node with this id in a category/district tree, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(List<Map<String, Object>> nodes, String p, String id) {
        for (Map<String, Object> n : nodes) {
            if (String.valueOf(n.get(p + "_id")).equals(id)) return n;
            Object kids = n.get(p.equals("c") ? "c_subcats" : "d_subdists");
            if (kids != null) {
                Map<String, Object> hit = find((List<Map<String, Object>>) kids, p, id);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The id and every id below it. */
    @SuppressWarnings("unchecked")
    private static Set<String> below(Map<String, Object> node, String p, Set<String> into) {
        into.add(String.valueOf(node.get(p + "_id")));
        Object kids = node.get(p.equals("c") ? "c_subcats" : "d_subdists");
        if (kids != null) for (Map<String, Object> k : (List<Map<String, Object>>) kids) below(k, p, into);
        return into;
    }

    private Object basicData() {
        List<Object> hotC = new ArrayList<Object>();
        for (String id : state.hotCategory) hotC.add(tree(find(state.categories, "c", id), "c"));
        List<Object> hotD = new ArrayList<Object>();
        for (String id : state.hotDistrict) hotD.add(tree(find(state.districts, "d", id), "d"));
        List<Object> cats = new ArrayList<Object>();
        for (Map<String, Object> c : state.categories) cats.add(tree(c, "c"));
        List<Object> dists = new ArrayList<Object>();
        for (Map<String, Object> d : state.districts) dists.add(tree(d, "d"));
        List<Object> ranges = new ArrayList<Object>();
        for (Map<String, Object> n : state.nearbyrange) ranges.add(Json.obj("r_id", n.get("r_id"), "r_name", n.get("r_name")));
        return Json.obj("hot_category", Json.write(hotC), "hot_district", Json.write(hotD), "category", Json.write(cats),
                "district", Json.write(dists), "orderby", Json.write(state.orderby), "nearbyrange", Json.write(ranges));
    }

    private Object feedback(Req r) {
        State.Feedback f = new State.Feedback();
        f.uid = r.me == null ? "" : r.me.uid;
        f.email = r.p("email");
        f.content = r.p("content");
        f.s_id = r.p("s_id");
        state.feedback.add(f);
        return result(1, "感谢您的反馈");
    }

    // ---------------- life: shops ----------------

    private double grade(Shop s) {
        double sum = 0;
        int n = 0;
        for (Comment c : state.comments) {
            if (c.s_id.equals(s.s_id)) {
                sum += c.s_grade;
                n++;
            }
        }
        return n == 0 ? s.s_grade : Math.round(sum / n * 10) / 10.0;
    }

    private String averprice(Shop s) {
        long sum = 0;
        int n = 0;
        for (Comment c : state.comments) {
            if (c.s_id.equals(s.s_id) && c.s_averprice != null && c.s_averprice.matches("\\d+(\\.\\d+)?")) {
                sum += Math.round(Double.parseDouble(c.s_averprice));
                n++;
            }
        }
        return n == 0 ? s.s_averprice : String.valueOf(sum / n);
    }

    /** Metres from the request's u_lat/u_long to the shop, or -1 without a location. */
    private static double metres(Req r, Shop s) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(r.p("u_lat")));
            double lng1 = Math.toRadians(Double.parseDouble(r.p("u_long")));
            double lat2 = Math.toRadians(Double.parseDouble(s.s_lat));
            double lng2 = Math.toRadians(Double.parseDouble(s.s_long));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String nodeName(List<Map<String, Object>> nodes, String p, String id) {
        Map<String, Object> n = find(nodes, p, id);
        return n == null ? "" : String.valueOf(n.get(p + "_name"));
    }

    /** A shop as list item and as ShopBaseInfo (both price keys, viewer-specific flags). */
    private Map<String, Object> shopJson(Shop s, Req r) {
        double m = metres(r, s);
        String distance = m < 0 ? "" : m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
        String member = r.me == null || state.members.get(s.s_id) == null ? null : state.members.get(s.s_id).get(r.me.uid);
        boolean hasEvent = false;
        for (Event e : state.events) hasEvent |= e.shops.contains(s.s_id) && e.e_isended == 0;
        String price = averprice(s);
        return Json.obj("s_id", s.s_id, "s_pic", s.s_pic, "s_name", s.s_name, "s_grade", grade(s),
                "s_aveprice", price, "s_averprice", price, "s_address", s.s_address, "s_tel", s.s_tel,
                "s_introd", s.s_introd, "s_isunion", s.s_isunion, "u_ismember", member == null ? 0 : 1,
                "u_isfaved", r.me != null && favs(state.favShops, r.me.uid).contains(s.s_id) ? 1 : 0,
                "s_long", s.s_long, "s_lat", s.s_lat, "distance", distance, "discount", s.discount,
                "has_event", hasEvent ? 1 : 0, "memberid_info", member == null ? "" : member,
                "s_district", nodeName(state.districts, "d", s.dist), "s_category", nodeName(state.categories, "c", s.cate),
                "ca_abstract", s.ca_abstract, "shop_url", s.shop_url);
    }

    private List<Object> shopsJson(List<Shop> l, Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Shop s : l) out.add(shopJson(s, r));
        return out;
    }

    private Object shopList(final Req r, boolean near) {
        String k = r.p("k").trim().toLowerCase();
        String cate = r.p("cate_id").equals("null") ? "" : r.p("cate_id");
        Set<String> cates = cate.isEmpty() || find(state.categories, "c", cate) == null ? null
                : below(find(state.categories, "c", cate), "c", new HashSet<String>());
        Set<String> dists = r.p("distid").isEmpty() || find(state.districts, "d", r.p("distid")) == null ? null
                : below(find(state.districts, "d", r.p("distid")), "d", new HashSet<String>());
        double range = 0;
        for (Map<String, Object> n : state.nearbyrange) {
            if (near && String.valueOf(n.get("r_id")).equals(r.p("rangeid"))) range = ((Number) n.get("meters")).doubleValue();
        }
        List<Shop> l = new ArrayList<Shop>();
        for (Shop s : state.shops) {
            if (!k.isEmpty() && !(s.s_name + " " + s.s_address + " " + nodeName(state.categories, "c", s.cate))
                    .toLowerCase().contains(k)) continue;
            if (cates != null && !cates.contains(s.cate)) continue;
            if (dists != null && !dists.contains(s.dist)) continue;
            if (range > 0 && metres(r, s) > range) continue;
            l.add(s);
        }
        final String order = near && r.p("orderbyid").isEmpty() ? "1" : r.p("orderbyid");
        Collections.sort(l, new Comparator<Shop>() {
            @Override
            public int compare(Shop a, Shop b) {
                if (order.equals("1")) return Double.compare(metres(r, a), metres(r, b));
                if (order.equals("2")) return Double.compare(grade(b), grade(a));
                if (order.equals("3")) return Double.compare(price(a), price(b));
                return 0;
            }
        });
        return listReply(shopsJson(lifePage(l, r), r));
    }

    private double price(Shop s) {
        try {
            return Double.parseDouble(averprice(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object shopDetail(Req r) {
        Shop s = state.shop(r.p("s_id"));
        if (s == null) return Json.obj("result", 0, "msg", "商家不存在", "list", "[]");
        List<Object> events = new ArrayList<Object>();
        for (Event e : state.events) if (e.shops.contains(s.s_id)) events.add(eventJson(e));
        return Json.obj("result", 1, "msg", "", "list", Json.write(events), "data", shopJson(s, r));
    }

    private Object favShop(Req r) {
        Shop s = state.shop(r.p("s_id"));
        if (r.me == null) return result(0, "请先登录");
        if (s == null) return result(0, "商家不存在");
        List<String> l = favs(state.favShops, r.me.uid);
        if (r.p("operate").equals("1")) {
            if (l.contains(s.s_id)) return result(1, "您已经收藏过该商家");
            l.add(s.s_id);
            return result(1, "收藏成功");
        }
        l.remove(s.s_id);
        return result(1, "取消收藏成功");
    }

    private Object myFavShops(Req r) {
        List<Shop> l = new ArrayList<Shop>();
        if (r.me != null) {
            List<String> ids = new ArrayList<String>(favs(state.favShops, r.me.uid));
            Collections.reverse(ids);
            for (String id : ids) if (state.shop(id) != null) l.add(state.shop(id));
        }
        return listReply(shopsJson(lifePage(l, r), r));
    }

    // ---------------- life: comments and cards ----------------

    private Map<String, Object> commentJson(Comment c, Req r) {
        Shop s = state.shop(c.s_id);
        return Json.obj("shop", s == null ? Json.obj() : shopJson(s, r), "cmt_id", c.cmt_id, "u_name", name(c.uid),
                "cmt_dateline", date(c.dateline), "s_grade", c.s_grade,
                "s_averprice", c.s_averprice == null ? "" : c.s_averprice, "content", c.content);
    }

    private List<Object> commentsJson(List<Comment> l, Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Comment c : l) out.add(commentJson(c, r));
        return out;
    }

    /** Comments (of one shop, or of one user), newest first. */
    private List<Comment> comments(String sid, String uid) {
        List<Comment> l = new ArrayList<Comment>();
        for (Comment c : state.comments) {
            if ((sid == null || c.s_id.equals(sid)) && (uid == null || c.uid.equals(uid))) l.add(0, c);
        }
        return l;
    }

    private Object commentShop(Req r) {
        if (r.me == null) return result(0, "请先登录");
        if (state.shop(r.p("s_id")) == null) return result(0, "商家不存在");
        Comment c = new Comment();
        c.cmt_id = String.valueOf(state.comments.size() + 1);
        c.s_id = r.p("s_id");
        c.uid = r.me.uid;
        c.content = r.p("content");
        c.s_averprice = r.p("s_averprice");
        try {
            c.s_grade = Double.parseDouble(r.p("s_grade"));
        } catch (NumberFormatException e) {
            c.s_grade = 0;
        }
        c.dateline = now();
        state.comments.add(c);
        return result(1, "评论成功");
    }

    private Object commentList(Req r) {
        return listReply(commentsJson(lifePage(comments(r.p("s_id"), null), r), r));
    }

    private Object myComments(Req r) {
        List<Comment> l = r.me == null ? new ArrayList<Comment>() : comments(null, r.me.uid);
        return listReply(commentsJson(lifePage(l, r), r));
    }

    private Object lastComment(Req r) {
        List<Comment> l = comments(r.p("s_id"), null);
        Map<String, Object> o = Json.obj("cmt_count", String.valueOf(l.size()));
        if (!l.isEmpty()) {
            Comment c = l.get(0);
            o.put("last_cmt", Json.obj("u_name", name(c.uid), "dateline", date(c.dateline), "content", c.content,
                    "grade", c.s_grade, "cmt_dateline", date(c.dateline), "s_grade", c.s_grade));
        }
        return o;
    }

    private Object cardDetail(Req r) {
        Shop s = state.shop(r.p("s_id"));
        if (s == null || s.card == null) return result(0, "该商家没有会员卡");
        Map<String, String> members = state.members.get(s.s_id);
        String member = r.me == null || members == null ? null : members.get(r.me.uid);
        Map<String, Object> card = Json.obj("s_id", s.s_id, "ca_shop", s.s_name);
        card.putAll(s.card);
        card.putAll(Json.obj("member_sum", String.valueOf(members == null ? 0 : members.size()),
                "u_ismember", member == null ? "0" : "1", "s_long", s.s_long, "s_lat", s.s_lat, "distance", "",
                "s_isunion", s.s_isunion, "memberid_info", member == null ? "" : member));
        return Json.obj("result", 1, "msg", "", "data", card);
    }

    private Object uploadGoldCard(Req r) {
        if (r.me == null) return result(0, "请先登录");
        User u = r.me;
        if (u.gcardStatus == 1) return result(0, "您已经绑定了金卡");
        u.gcardPhone = r.p("phone");
        u.gcardBirthday = r.p("birthday");
        u.goldCard = r.p("card");
        byte[] pic = r.files.get("pic");
        if (pic != null && pic.length > 0) u.gcardPic = store("life.portal.example", "/gcard/" + u.uid + ".jpg", pic);
        u.gcardStatus = 2;
        return result(1, "提交成功，请等待审核");
    }

    // ---------------- life: events ----------------

    private static Map<String, Object> eventJson(Event e) {
        return Json.obj("e_id", e.e_id, "e_pic", e.e_pic, "e_name", e.e_name, "e_start_end_time", e.e_start_end_time,
                "e_isended", String.valueOf(e.e_isended));
    }

    private static List<Object> eventsJson(List<Event> l) {
        List<Object> out = new ArrayList<Object>();
        for (Event e : l) out.add(eventJson(e));
        return out;
    }

    private Object eventList(Req r) {
        String cate = r.p("cate_id");
        List<Event> l = new ArrayList<Event>();
        for (Event e : state.events) if (cate.isEmpty() || e.cate_id.equals(cate)) l.add(e);
        return listReply(eventsJson(lifePage(l, r)));
    }

    private Object eventCategories() {
        List<Object> l = new ArrayList<Object>();
        for (String[] c : state.eventCategories) l.add(Json.obj("cate_id", c[0], "cate_name", c[1]));
        return listReply(l);
    }

    private Object eventDetail(Req r) {
        Event e = state.event(r.p("e_id"));
        if (e == null) return result(0, "活动不存在");
        Map<String, Object> d = Json.obj("e_id", e.e_id, "e_name", e.e_name, "e_description", e.e_description,
                "e_pic", e.e_pic, "e_start_end_time", e.e_start_end_time, "e_url", e.e_url, "e_isended", e.e_isended,
                "e_tip", e.e_tip, "is_need_apply", e.is_need_apply);
        return Json.obj("result", 1, "msg", "", "da_ta", d, "data", d);
    }

    private Object eventShops(Req r) {
        Event e = state.event(r.p("e_id"));
        List<Shop> l = new ArrayList<Shop>();
        if (e != null) for (String id : e.shops) if (state.shop(id) != null) l.add(state.shop(id));
        return listReply(shopsJson(page(l, Math.max(1, r.num("page", 1)) - 1, r.num("perpage", 20)), r));
    }

    private Object storeUserEvents(Req r) {
        String id = r.p("id");
        List<Event> l = new ArrayList<Event>();
        for (Event e : state.events) {
            boolean hit = false;
            if (r.p("type").equals("store")) {
                hit = e.shops.contains(id);
            } else {
                for (State.Application a : state.applications) hit |= a.e_id.equals(e.e_id) && a.uid.equals(id);
            }
            if (hit) l.add(e);
        }
        return listReply(eventsJson(lifePage(l, r)));
    }

    private Object applyEvent(Req r) {
        if (r.me == null) return result(0, "请先登录");
        Event e = state.event(r.p("e_id"));
        if (e == null) return result(0, "活动不存在");
        if (e.e_isended == 1) return result(0, "活动已结束");
        for (State.Application a : state.applications) {
            if (a.e_id.equals(e.e_id) && a.uid.equals(r.me.uid)) return result(2, "您已经报名过了");
        }
        State.Application a = new State.Application();
        a.e_id = e.e_id;
        a.uid = r.me.uid;
        a.phone = r.p("phone");
        state.applications.add(a);
        return result(1, "报名成功");
    }
}

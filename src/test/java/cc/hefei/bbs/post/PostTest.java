/*
 * UI tests read threads in PostActivity against the stub server and follow each action through the
 * toasts, popups, started intents and server state it leaves. read fetches a thread through the
 * API and waits for its first rows; row scrolls a floor into view so its own buttons can be
 * clicked; loginThrough and write complete a screen the caller started for a result and hand that
 * result back. addPost seeds floors under the state's lock before a thread is opened. The picture
 * tests build spans from HTML in a post, drive the viewer with raw touch events, and catch the
 * gallery insert with a stand-alone content provider.
 */
package cc.hefei.bbs.post;

import static cc.hefei.bbs.forum.ForumTest.count;
import static cc.hefei.bbs.forum.ForumTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.forum.ForumTest;
import cc.hefei.bbs.model.*;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.message.ChatActivity;
import cc.hefei.bbs.ui.post.*;
import cc.hefei.bbs.ui.user.*;
import cc.hefei.bbs.ui.webview.WebViewActivity;

import com.jalrarix.core.touch.ImageViewTouch;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** Reading a thread: pages, author filter, favourite, share and links, reply, quote, avatar menu, pictures. */
public class PostTest extends AppTest {

    static ListView list(Activity a) {
        return ForumTest.list(a, R.id.post_list);
    }

    /**
     * Opens the screen with the thread the API returns and waits until at least one floor is
     * listed.
     */
    PostActivity read(String tid) throws Exception {
        Thread t = app.getApi().getThreadInfoById(tid);
        PostActivity a = open(PostActivity.class, new Intent(app, PostActivity.class).putExtra("thread", t));
        waitUntil(() -> count(list(a)) > 0);
        return a;
    }

    void waitFor(Activity a, String text, boolean shown) throws Exception {
        // shown false waits for the text to disappear.
        waitUntil(() -> rows(list(a)).contains(text) == shown);
    }

    /** Row i as it is on screen, listeners and all. */
    static View row(Activity a, int i) {
        ListView l = list(a);
        // setSelection scrolls the row into view and idling lets layout run; the child index is
        // the adapter position minus the first visible one, so with one header, i 2 and first
        // visible 2, the row is child 1.
        l.setSelection(l.getHeaderViewsCount() + i);
        shadowOf(Looper.getMainLooper()).idle();
        return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void tapRow(Activity a, int i, int id) {
        row(a, i).findViewById(id).performClick();
    }

    static Intent started(Activity a, Class<?> c) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), in.getComponent().getClassName());
        return in;
    }

    static Intent forResult(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    void menu(int id) {
        // Clicks an item in the popup the app showed last, such as the avatar menu.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Logs alice in through the login screen the caller opened and hands its result back. */
    void loginThrough(Activity caller) throws Exception {
        // The caller must already have started the login screen for a result, since this takes the
        // next such intent.
        Intent toLogin = forResult(caller);
        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.username_text)).setText("alice");
        ((EditText) login.findViewById(R.id.password_text)).setText("secret123");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(login::isFinishing);
        // Handing the result back lets the caller finish the action that needed a login.
        shadowOf(caller).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
    }

    /** Sends the text from the writer the caller opened and hands its result back. */
    void write(Activity caller, String text) throws Exception {
        // Takes the next intent started for a result, so an intent only peeked at earlier is still
        // here.
        Intent toWrite = forResult(caller);
        WriteActivity w = open(WriteActivity.class, toWrite);
        ((EditText) w.findViewById(R.id.post_content)).setText(text);
        ForumTest.right(w).performClick();
        waitUntil(w::isFinishing);
        shadowOf(caller).receiveResult(toWrite, Activity.RESULT_OK, shadowOf(w).getResultIntent());
    }

    void addPost(String tid, int position, String author, String message) {
        synchronized (server.state()) {
            State.Post p = new State.Post();
            // Position 3 gives pid 903 and a time 997 seconds back, so later floors are newer.
            p.pid = String.valueOf(900 + position);
            p.tid = tid;
            p.authorid = author;
            p.message = message;
            p.position = position;
            p.dateline = System.currentTimeMillis() / 1000 - 1000 + position;
            server.state().posts.add(p);
        }
    }

    static boolean faved(Activity a) {
        ImageView star = (ImageView) a.findViewById(R.id.button_fave);
        // The star's state is read from the drawable resource it was given.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.button_faved;
    }

    @Test
    public void postsPageByPageAndGoToAPage() throws Exception {
        // Two seeded floors and thirteen added make 15, so at 10 a page the first page holds 10
        // and the second holds 5, starting at floor 11.
        app.setPostShowNum(10);
        for (int i = 3; i <= 15; i++) addPost("3", i, "3", "第" + i + "条回复");
        PostActivity a = read("3");
        assertTrue(rows(list(a)).startsWith("alice"));
        assertTrue(rows(list(a)).contains("楼主") && rows(list(a)).contains("沙发"));
        assertEquals(10, count(list(a)));
        tap(a, R.id.button_forward);
        // Going back from the first page is refused with a toast.
        assertEquals(app.getString(R.string.post_page_noforward), ShadowToast.getTextOfLatestToast());
        tap(a, R.id.button_next);
        waitFor(a, "第15条回复", true);
        assertEquals(5, count(list(a)));
        assertTrue(rows(list(a)).contains("11楼"));
        tap(a, R.id.button_next);
        assertEquals(app.getString(R.string.post_page_nonext), ShadowToast.getTextOfLatestToast());
        tap(a, R.id.button_forward);
        waitFor(a, "第15条回复", false);
        // go to a page: numbers past either end are refused, a good one loads
        tap(a, R.id.button_goto_page);
        PopupWindow go = shadowOf(app).getLatestPopupWindow();
        EditText number = (EditText) go.getContentView().findViewById(R.id.page_text);
        // Page 3 is past the last of 2 and page 0 before the first; each gives its own toast and
        // loads nothing.
        String[][] tries = {{"3", app.getString(R.string.post_page_end)}, {"0", app.getString(R.string.post_page_first)}};
        for (String[] t : tries) {
            number.setText(t[0]);
            go.getContentView().findViewById(R.id.page_goto).performClick();
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        number.setText("2");
        go.getContentView().findViewById(R.id.page_goto).performClick();
        waitFor(a, "第15条回复", true);
        // A valid page closes the popup once it loads.
        assertFalse(go.isShowing());
    }

    @Test
    public void authorOnlyAndBack() throws Exception {
        PostActivity a = read("2");
        assertEquals(3, count(list(a)));
        // The button to show all floors stays hidden until the list is filtered to the thread's
        // starter.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.post_watch_btn).getVisibility());
        tapRow(a, 0, R.id.post_starter_btn);
        waitFor(a, "太美了", false);
        assertEquals(1, count(list(a)));
        tapRow(a, 0, R.id.post_watch_btn);
        waitFor(a, "太美了", true);
        assertEquals(3, count(list(a)));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        PostActivity a = read("2");
        tap(a, R.id.button_fave);
        loginThrough(a);
        // The store kept under key 2 holds thread 2 only while it is favourited, as the checks
        // below show.
        waitUntil(() -> faved(a)); // alice keeps this thread already: read again after logging in
        tap(a, R.id.button_fave);
        waitForToast("取消收藏成功");
        synchronized (server.state()) {
            assertFalse(server.state().favThreads.get("2").contains("2"));
        }
        assertFalse(faved(a));
        tap(a, R.id.button_fave);
        waitForToast("收藏成功");
        synchronized (server.state()) {
            assertTrue(server.state().favThreads.get("2").contains("2"));
        }
        assertTrue(faved(a));
    }

    @Test
    public void shareCopyForumLinkAndEventSignUp() throws Exception {
        PostActivity a = read("5");
        String url = "http://forum.portal.example/thread-5-1-1.html";
        tap(a, R.id.button_share);
        // Sharing goes through a chooser; the send intent itself is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        tap(a, R.id.btn_clip);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("【合肥论坛>新闻爆料】周末大蜀山摄影活动报名 " + url, clip.getText().toString());
        tap(a, R.id.posts_forum);
        // The forum link starts its screen later, so the test waits for a start to be recorded.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("3", ((Forum) started(a, ThreadsActivity.class).getSerializableExtra("forum")).getFid());
        tap(a, R.id.event_sign); // the thread is a forum event
        Intent web = started(a, WebViewActivity.class);
        assertEquals("http://forum.portal.example/event/5.html", web.getStringExtra("active_url"));
        assertEquals("论坛活动报名", web.getStringExtra("title"));
    }

    @Test
    public void replyAndQuote() throws Exception {
        PostActivity a = read("3");
        assertEquals("回复", ForumTest.right(a).getText().toString());
        ForumTest.right(a).performClick(); // reply, logged out: login, then the writer
        loginThrough(a);
        write(a, "谢谢大家");
        waitFor(a, "谢谢大家", true);
        assertTrue(rows(list(a)).contains("板凳"));
        tapRow(a, 1, R.id.post_quote_btn);
        // Peeking leaves the intent queued, so write below takes the same writer.
        Post quoted = (Post) shadowOf(a).peekNextStartedActivityForResult().intent.getSerializableExtra("post");
        assertEquals("欢迎欢迎！", quoted.getMessage());
        write(a, "同感");
        waitFor(a, "bob: 欢迎欢迎！", true); // the new floor carries the quote
        // logged out, a quote goes through the login screen, which hands the post back
        app.setUser(new User());
        tapRow(a, 1, R.id.post_quote_btn);
        assertEquals(9, shadowOf(a).peekNextStartedActivityForResult().intent.getIntExtra("request_login_type", 0));
        loginThrough(a);
        // After login the screen starts the writer again with the same quoted post.
        assertEquals(quoted.getPid(), ((Post) forResult(a).getSerializableExtra("post")).getPid());
        tapRow(a, 0, R.id.post_reply_btn); // the row's own reply button
        assertEquals("3", ((Thread) started(a, WriteActivity.class).getSerializableExtra("thread")).getTid());
    }

    @Test
    public void avatarMenuMessageProfileAndFriend() throws Exception {
        PostActivity a = read("2");
        tapRow(a, 0, R.id.post_user_avater); // logged out: message through the login screen
        menu(R.id.menu_user_ms);
        // Choosing an item closes the menu.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        loginThrough(a);
        assertEquals("3", ((User) started(a, ChatActivity.class).getSerializableExtra("fuser")).getUid());
        tapRow(a, 2, R.id.post_user_avater);
        menu(R.id.menu_user_info);
        Intent profile = started(a, ProfileActivity.class);
        assertEquals("1", ((User) profile.getSerializableExtra("fuser")).getUid());
        assertTrue(profile.getBooleanExtra("isfuser", false));
        // Row 2's author is asked twice, first sent and then refused as already asked; row 0's
        // author is already a friend.
        String[][] friends = {{"2", "请求已成功发送，等待对方PC批准"}, {"2", "您已经请求过"}, {"0", "对方已是您的好友"}};
        for (String[] f : friends) {
            tapRow(a, Integer.parseInt(f[0]), R.id.post_user_avater);
            menu(R.id.menu_user_apply_friend);
            waitForToast(f[1]);
        }
        synchronized (server.state()) {
            // The newest stored request is the pair 2 and 1.
            assertArrayEquals(new String[] {"2", "1"}, server.state().friendRequests.get(server.state().friendRequests.size() - 1));
        }
        tapRow(a, 1, R.id.post_user_avater); // one's own avatar
        assertEquals("哈哈,这是你自己吧,不用我多介绍了吧", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Event time and down time are the same, with one pointer at 100, 100.
     */
    static void touch(View v, long at, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 100, 100, 0));
    }

    static float zoom(ViewPager pager) {
        float max = 0;
        // Pages kept beside the shown one are children too, so the largest scale is taken; 1 means
        // no page is zoomed.
        for (int i = 0; i < pager.getChildCount(); i++) max = Math.max(max, ((ImageViewTouch) pager.getChildAt(i)).getScale());
        return max;
    }

    @Test
    public void tappedPictureAfterAnEmoticonOpensTheViewerOnIt() throws Exception {
        String lake = "http://forum.portal.example/img/photo_lake.png", noodle = "http://forum.portal.example/img/photo_noodle.png";
        // The body holds an emoticon code, a relative gif and two http pictures, the first two
        // pictures in one line.
        addPost("3", 3, "3", "路过 [em01] 两张图<br/><img src=\"static/image/common/none.gif\" /><img src=\""
                + lake + "\" /><br/><img src=\"" + noodle + "\" />");
        PostActivity a = read("3");
        TextView body = (TextView) row(a, 2).findViewById(R.id.post_body);
        Spanned text = (Spanned) body.getText();
        assertFalse(text.toString().contains("[em01]")); // the forum hands the emoticon out as its picture
        // Image spans: the emoticon, the gif and both photos; only the two http photos are
        // clickable.
        assertEquals(4, text.getSpans(0, text.length(), ImageSpan.class).length);
        ClickableSpan[] taps = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorted by position in the text, taps[1] is the noodle photo, which the viewer opens as
        // index 1.
        Arrays.sort(taps, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, taps.length); // neither the emoticon nor the non-http image is a picture of the post
        taps[1].onClick(body);
        Intent toViewer = started(a, BigImgActivity2.class);
        assertEquals(1, toViewer.getIntExtra("pos", -1));
        assertEquals(Arrays.asList(lake, noodle), ((Post) toViewer.getSerializableExtra("post")).getImageUrls());

        BigImgActivity2 viewer = open(BigImgActivity2.class, toViewer);
        TextView page = (TextView) viewer.findViewById(R.id.tv_page);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // Index 1 of two pictures shows as 2/2.
        assertEquals("2/2", page.getText().toString());
        long t = SystemClock.uptimeMillis(); // a tap shows the controls, which move between pictures
        touch(pager, t, MotionEvent.ACTION_DOWN);
        touch(pager, t + 50, MotionEvent.ACTION_UP);
        // Idling 400 ms lets any delayed reaction to the single tap run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.button_pre_next_layout).getVisibility());
        tap(viewer, R.id.button_pre);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", page.getText().toString());
        tap(viewer, R.id.button_next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", page.getText().toString());
        assertEquals(1f, zoom(pager), 0.01f); // a double tap zooms in
        t = SystemClock.uptimeMillis();
        // Down, up, down, up at 50 ms steps make a double tap.
        for (int i = 0; i < 4; i++) touch(pager, t + 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
        assertTrue(zoom(pager) > 1.5f);
        // saving writes the picture to storage and tells the gallery (which, as in the app's
        // Android versions, takes the file's path)
        List<ContentValues> gallery = new ArrayList<ContentValues>();
        // Stands in for the media store: each insert is recorded and answered with the table URI
        // plus "1".
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { gallery.add(v); return Uri.withAppendedPath(u, "1"); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        tap(viewer, R.id.btn_save_pic);
        waitForToast("图片已保存到本机相册Hefeibbs_DOWNLOAD_Image");
        // The DATA column holds the saved file's path.
        File saved = new File(gallery.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertTrue(saved.getPath().endsWith("/Hefeibbs_DOWNLOAD_Image/photo_noodle.png"));
        assertTrue(saved.length() > 0);
    }

    /** A page past the 128th picture still answers touches after a collection. */
    @Test
    public void viewerTouchPastTheFirst128Pictures() throws Exception {
        Post post = app.getApi().getPostList("3", "", 0, true).getPosts().get(0);
        // 130 pictures are appended, so the last one is index 129.
        for (int i = 1; i <= 130; i++) post.addImageUrl("http://forum.portal.example/img/photo_" + i + ".png");
        BigImgActivity2 viewer = open(BigImgActivity2.class,
                new Intent(app, BigImgActivity2.class).putExtra("post", post).putExtra("pos", 129));
        assertEquals("130/130", ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());
        // A collection runs before the touch, and the controls must still appear on this far page.
        System.gc();
        long t = SystemClock.uptimeMillis();
        touch(viewer.findViewById(R.id.viewPager), t, MotionEvent.ACTION_DOWN);
        touch(viewer.findViewById(R.id.viewPager), t + 50, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.button_pre_next_layout).getVisibility());
    }
}

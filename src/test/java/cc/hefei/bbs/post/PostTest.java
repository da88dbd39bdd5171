package cc.hefei.bbs.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.os.Environment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowContentResolver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import cc.hefei.bbs.ui.post.BigImgActivity2;
import com.jalrarix.core.touch.ImageViewTouch;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.forum.ForumTest;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.Post;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.message.ChatActivity;
import cc.hefei.bbs.ui.post.PostActivity;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.ui.user.ProfileActivity;
import cc.hefei.bbs.ui.webview.WebViewActivity;

import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** Reading a thread in PostActivity: pages, author filter, favourite, share, links, reply, quote, avatar menu, pictures. */
public class PostTest extends AppTest {

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.post_list)).getActureListView();
    }

    PostActivity read(String tid) throws Exception {
        Thread t = ((HttpApi) app.getApi()).getThreadInfoById(tid);
        final PostActivity a = open(PostActivity.class, new Intent(app, PostActivity.class).putExtra("thread", t));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ForumTest.count(list(a)) > 0;
            }
        });
        return a;
    }

    void waitFor(final Activity a, final String text, final boolean shown) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ForumTest.rows(list(a)).contains(text) == shown;
            }
        });
    }

    /** Row i as it is on screen, listeners and all. */
    View row(Activity a, int i) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView l = list(a);
        l.setSelection(l.getHeaderViewsCount() + i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    Intent started(Activity a, Class<?> c) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), in.getComponent().getClassName());
        return in;
    }

    /** Logs in through the login screen the intent opens and returns what it gives back. */
    Intent loginThrough(Intent toLogin) throws Exception {
        final LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.username_text)).setText("alice");
        ((EditText) login.findViewById(R.id.password_text)).setText("secret123");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return shadowOf(login).getResultIntent();
    }

    /** Sends what WriteActivity (opened with the intent) holds plus the text; returns its result. */
    Intent write(Intent toWrite, String text) throws Exception {
        final WriteActivity w = open(WriteActivity.class, toWrite);
        ((EditText) w.findViewById(R.id.post_content)).setText(text);
        ((HeadNavigateView) w.findViewById(R.id.head_view)).getBtn_right().performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return w.isFinishing();
            }
        });
        return shadowOf(w).getResultIntent();
    }

    void addPosts(String tid, int n) {
        synchronized (server.state()) {
            int at = server.state().postsOf(tid).size();
            for (int i = 1; i <= n; i++) {
                State.Post p = new State.Post();
                p.pid = String.valueOf(1000 + i);
                p.tid = tid;
                p.authorid = i % 2 == 0 ? "2" : "3";
                p.message = "第" + (at + i) + "条回复";
                p.position = at + i;
                p.dateline = System.currentTimeMillis() / 1000 - 1000 + i;
                server.state().posts.add(p);
            }
        }
    }

    @Test
    public void postsPageByPageAndGoToAPage() throws Exception {
        app.setPostShowNum(10);
        addPosts("3", 13); // 15 posts: two pages
        PostActivity a = read("3");
        String first = ForumTest.rows(list(a));
        assertTrue(first, first.startsWith("alice") && first.contains("楼主") && first.contains("沙发"));
        assertEquals(10, ForumTest.count(list(a)));
        click(a, R.id.button_forward);
        assertEquals(app.getString(R.string.post_page_noforward), ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_next);
        waitFor(a, "第15条回复", true);
        assertEquals(5, ForumTest.count(list(a)));
        assertTrue(ForumTest.rows(list(a)).contains("11楼"));
        click(a, R.id.button_next);
        assertEquals(app.getString(R.string.post_page_nonext), ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_forward);
        waitFor(a, "第15条回复", false);
        // go to a page: numbers past either end are refused, a good one loads
        click(a, R.id.button_goto_page);
        PopupWindow go = shadowOf(app).getLatestPopupWindow();
        EditText number = (EditText) go.getContentView().findViewById(R.id.page_text);
        number.setText("3");
        go.getContentView().findViewById(R.id.page_goto).performClick();
        assertEquals(app.getString(R.string.post_page_end), ShadowToast.getTextOfLatestToast());
        number.setText("0");
        go.getContentView().findViewById(R.id.page_goto).performClick();
        assertEquals(app.getString(R.string.post_page_first), ShadowToast.getTextOfLatestToast());
        number.setText("2");
        go.getContentView().findViewById(R.id.page_goto).performClick();
        waitFor(a, "第15条回复", true);
        assertTrue(!go.isShowing());
    }

    @Test
    public void authorOnlyAndBack() throws Exception {
        PostActivity a = read("2");
        assertEquals(3, ForumTest.count(list(a)));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.post_watch_btn).getVisibility());
        row(a, 0).findViewById(R.id.post_starter_btn).performClick();
        waitFor(a, "太美了", false);
        assertEquals(1, ForumTest.count(list(a)));
        assertEquals("3", a.getUid());
        row(a, 0).findViewById(R.id.post_watch_btn).performClick();
        waitFor(a, "太美了", true);
        assertEquals(3, ForumTest.count(list(a)));
    }

    static boolean faved(Activity a) {
        android.widget.ImageView star = (android.widget.ImageView) a.findViewById(R.id.button_fave);
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.button_faved;
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        PostActivity a = read("2");
        click(a, R.id.button_fave);
        Intent toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, loginThrough(toLogin));
        // alice already keeps this thread: the status is read again after logging in
        final PostActivity p = a;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return faved(p);
            }
        });
        click(a, R.id.button_fave);
        waitForToast("取消收藏成功");
        synchronized (server.state()) {
            assertTrue(!server.state().favThreads.get("2").contains("2"));
        }
        assertTrue(!faved(a));
        click(a, R.id.button_fave);
        waitForToast("收藏成功");
        assertTrue(faved(a));
        synchronized (server.state()) {
            assertTrue(server.state().favThreads.get("2").contains("2"));
        }
    }

    @Test
    public void shareCopyForumLinkAndEventSignUp() throws Exception {
        PostActivity a = read("5");
        String url = "http://forum.portal.example/thread-5-1-1.html";
        click(a, R.id.button_share);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        click(a, R.id.btn_clip);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("【合肥论坛>新闻爆料】周末大蜀山摄影活动报名 " + url, clip.getText().toString());
        assertEquals("链接已复制到剪贴板了", ShadowToast.getTextOfLatestToast());
        click(a, R.id.posts_forum);
        final PostActivity p = a;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(p).peekNextStartedActivity() != null;
            }
        });
        assertEquals("3", ((Forum) started(a, ThreadsActivity.class).getSerializableExtra("forum")).getFid());
        // the thread is a forum event: its sign-up page opens in the web screen
        assertEquals(View.VISIBLE, a.findViewById(R.id.event_sign).getVisibility());
        click(a, R.id.event_sign);
        Intent web = started(a, WebViewActivity.class);
        assertEquals("http://forum.portal.example/event/5.html", web.getStringExtra("active_url"));
        assertEquals("论坛活动报名", web.getStringExtra("title"));
    }

    @Test
    public void replyAndQuote() throws Exception {
        PostActivity a = read("3");
        // reply: logged out, through the login screen, then the writer; the new floor shows
        ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right().performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, loginThrough(toLogin));
        Intent toWrite = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("3", ((Thread) toWrite.getSerializableExtra("thread")).getTid());
        Intent done = write(toWrite, "谢谢大家");
        assertEquals(2, done.getIntExtra("position", -1));
        shadowOf(a).receiveResult(toWrite, Activity.RESULT_OK, done);
        waitFor(a, "谢谢大家", true);
        assertTrue(ForumTest.rows(list(a)).contains("板凳"));
        // quote the second floor: the writer gets the post, the new floor carries the quote
        row(a, 1).findViewById(R.id.post_quote_btn).performClick();
        Intent toQuote = shadowOf(a).getNextStartedActivityForResult().intent;
        Post quoted = (Post) toQuote.getSerializableExtra("post");
        assertEquals("欢迎欢迎！", quoted.getMessage());
        shadowOf(a).receiveResult(toQuote, Activity.RESULT_OK, write(toQuote, "同感"));
        waitFor(a, "bob: 欢迎欢迎！", true);
        // logged out, a quote goes through the login screen, which hands the post back
        app.setUser(new User());
        row(a, 1).findViewById(R.id.post_quote_btn).performClick();
        toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(9, toLogin.getIntExtra("request_login_type", 0));
        shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, loginThrough(toLogin));
        toQuote = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(quoted.getPid(), ((Post) toQuote.getSerializableExtra("post")).getPid());
        // the row's own reply button opens the writer straight away
        row(a, 0).findViewById(R.id.post_reply_btn).performClick();
        assertEquals("3", ((Thread) started(a, WriteActivity.class).getSerializableExtra("thread")).getTid());
    }

    @Test
    public void avatarMenuMessageProfileAndFriend() throws Exception {
        PostActivity a = read("2");
        // logged out: message goes through the login screen, then to the chat with the author
        row(a, 0).findViewById(R.id.post_user_avater).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_user_ms).performClick();
        assertTrue(!menu.isShowing());
        Intent toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, loginThrough(toLogin));
        assertEquals("3", ((User) started(a, ChatActivity.class).getSerializableExtra("fuser")).getUid());
        // logged in: the profile, and a friend request to the admin (bob is a friend already)
        row(a, 2).findViewById(R.id.post_user_avater).performClick();
        menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_user_info).performClick();
        Intent profile = started(a, ProfileActivity.class);
        assertEquals("1", ((User) profile.getSerializableExtra("fuser")).getUid());
        assertTrue(profile.getBooleanExtra("isfuser", false));
        row(a, 2).findViewById(R.id.post_user_avater).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_user_apply_friend).performClick();
        waitForToast("请求已成功发送，等待对方PC批准");
        synchronized (server.state()) {
            assertEquals("1", server.state().friendRequests.get(server.state().friendRequests.size() - 1)[1]);
        }
        row(a, 2).findViewById(R.id.post_user_avater).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_user_apply_friend).performClick();
        waitForToast("您已经请求过");
        row(a, 0).findViewById(R.id.post_user_avater).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_user_apply_friend).performClick();
        waitForToast("对方已是您的好友");
        // one's own avatar opens no menu
        row(a, 1).findViewById(R.id.post_user_avater).performClick();
        assertEquals("哈哈,这是你自己吧,不用我多介绍了吧", ShadowToast.getTextOfLatestToast());
    }

    static final String LAKE = "http://forum.portal.example/img/photo_lake.png";
    static final String NOODLE = "http://forum.portal.example/img/photo_noodle.png";

    static void touch(View v, long at, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 100, 100, 0));
    }

    static float zoom(ViewPager pager) {
        float max = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            max = Math.max(max, ((ImageViewTouch) pager.getChildAt(i)).getScale());
        }
        return max;
    }

    @Test
    public void tappedPictureAfterAnEmoticonOpensTheViewerOnIt() throws Exception {
        synchronized (server.state()) {
            State.Post p = new State.Post();
            p.pid = "900";
            p.tid = "3";
            p.authorid = "3";
            p.position = 3;
            p.dateline = System.currentTimeMillis() / 1000;
            p.message = "路过 <img src=\"http://bbs.portal.example/static/image/smiley/em01.gif\" /> 两张图<br/>"
                    + "<img src=\"" + LAKE + "\" /><br/><img src=\"" + NOODLE + "\" />";
            server.state().posts.add(p);
        }
        PostActivity a = read("3");
        TextView body = (TextView) row(a, 2).findViewById(R.id.post_body);
        final Spanned text = (Spanned) body.getText();
        assertEquals(3, text.getSpans(0, text.length(), ImageSpan.class).length);
        ClickableSpan[] taps = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(taps, new Comparator<ClickableSpan>() {
            public int compare(ClickableSpan x, ClickableSpan y) {
                return text.getSpanStart(x) - text.getSpanStart(y);
            }
        });
        assertEquals(2, taps.length); // the emoticon is no picture of the post
        taps[1].onClick(body);
        Intent toViewer = shadowOf(a).getNextStartedActivity();
        assertEquals(BigImgActivity2.class.getName(), toViewer.getComponent().getClassName());
        assertEquals(1, toViewer.getIntExtra("pos", -1));
        assertEquals(Arrays.asList(LAKE, NOODLE), ((Post) toViewer.getSerializableExtra("post")).getImageUrls());

        final BigImgActivity2 viewer = open(BigImgActivity2.class, toViewer);
        final TextView page = (TextView) viewer.findViewById(R.id.tv_page);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", page.getText().toString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.calls.contains("/img/photo_noodle.png");
            }
        });
        // a tap shows the controls; they move between the pictures
        long t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN);
        touch(pager, t + 50, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.button_pre_next_layout).getVisibility());
        viewer.findViewById(R.id.button_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", page.getText().toString());
        viewer.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", page.getText().toString());
        // a double tap zooms in
        assertEquals(1f, zoom(pager), 0.01f);
        t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN);
        touch(pager, t + 50, MotionEvent.ACTION_UP);
        touch(pager, t + 100, MotionEvent.ACTION_DOWN);
        touch(pager, t + 150, MotionEvent.ACTION_UP);
        assertTrue(zoom(pager) > 1.5f);
        // save the picture shown to storage; the gallery (as Android of the app's time kept it,
        // taking the file's path) is told of it
        final List<ContentValues> gallery = new ArrayList<ContentValues>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { gallery.add(v); return Uri.withAppendedPath(u, "1"); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        viewer.findViewById(R.id.btn_save_pic).performClick();
        waitForToast("图片已保存到本机相册Hefeibbs_DOWNLOAD_Image");
        File saved = new File(Environment.getExternalStorageDirectory(), "Hefeibbs_DOWNLOAD_Image/photo_noodle.png");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), gallery.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals("com.android.camera.NEW_PICTURE", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}

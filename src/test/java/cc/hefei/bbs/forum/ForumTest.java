/*
 * UI tests open forum screens against the stub server, change its state under the state's lock,
 * and check the rows, titles, toasts and intents the screens produce. The static helpers render a
 * PullToRefreshListView's inner list to text, count only data rows, pick tabs by clicking, drag to
 * refresh, and read the header bar; PostTest reuses list, rows, count and right. Started screens
 * are opened by hand from the recorded intent, and results are handed back with receiveResult. The
 * RealTabs shadows make each tab of ThreadsActivity a started activity that tab can fetch.
 */
package cc.hefei.bbs.forum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.RealTabs;
import cc.hefei.bbs.adapter.AdAdapter;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.*;
import cc.hefei.bbs.ui.post.*;
import cc.hefei.bbs.ui.thread.*;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** All forums, a forum's tabs, the home cells' thread lists, topics, focus slides, picture wall. */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Manager.class})
public class ForumTest extends AppTest {

    // Screens wrap their ListView in a PullToRefreshListView; the inner list's adapter also counts
    // header and footer rows, which rows and count skip.
    public static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
    }

    static ListView list(Activity a) {
        return list(a, R.id.listview);
    }

    /** The rows as they render. */
    public static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        // Each row is built fresh with getView(i, null, l), so the text does not depend on what is
        // laid out; newlines become spaces and each row ends with '|', so rows "a\nb" and "c" give
        // "a b|c|".
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            b.append(texts(l.getAdapter().getView(i, null, l)).replace('\n', ' ')).append('|');
        }
        return b.toString();
    }

    public static int count(ListView l) {
        // For example, an adapter of 22 with one header and one footer holds 20 data rows.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    void waitRows(Activity a, String text) throws Exception {
        waitUntil(() -> rows(list(a)).contains(text));
    }

    Forum forum(String fid) throws Exception {
        // SubscribableInfo's static lookups, getForum here and getTopic in topicThreads, answer
        // only after this parse; the built object itself is dropped.
        new SubscribableInfo(new JSONObject(app.getApi().getAllSubcribableInfo(true).getData()));
        return SubscribableInfo.getForum(fid);
    }

    ThreadsActivity threads(String fid) throws Exception {
        return open(ThreadsActivity.class, new Intent(app, ThreadsActivity.class).putExtra("forum", forum(fid)));
    }

    /** Tab i, picked as a user picks it. */
    static Activity tab(ThreadsActivity t, int i) {
        // Tab ids are the tab indexes as strings, and the click goes through the TabHost, which
        // has the manager start the tab's activity the first time it is picked.
        t.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
        return t.getLocalActivityManager().getActivity(String.valueOf(i));
    }

    static void pull(View v) {
        // The events share one timestamp at x 50; a press at y 10 dragged to 600 then released is
        // a pull far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
    }

    void addThread(String fid, String subject, long ago) {
        // The state is changed only while its lock is held, as everywhere else in these tests.
        synchronized (server.state()) {
            State.Thread t = new State.Thread();
            // With n threads already stored, the new one gets tid 100+n, so appending never
            // repeats an id.
            t.tid = String.valueOf(100 + server.state().threads.size());
            t.fid = fid;
            t.authorid = "3";
            t.subject = subject;
            // Times are seconds since the epoch; ago 0 makes the thread the newest, which puts it
            // first in lists ordered by time.
            t.dateline = t.lastpost = System.currentTimeMillis() / 1000 - ago;
            server.state().threads.add(t);
        }
    }

    static String head(Activity a) {
        return ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString();
    }

    public static Button right(Activity a) {
        return ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right();
    }

    /** The thread PostActivity is opened with from the screen. */
    static String opened(Activity from) {
        // Fails unless the next started screen is PostActivity, and consumes that intent.
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), in.getComponent().getClassName());
        return ((Thread) in.getSerializableExtra("thread")).getTid();
    }

    @Test
    public void allForumsGroupsBoardsAndSubBoards() throws Exception {
        AllForumActivity all = open(AllForumActivity.class);
        ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.allforum_list);
        waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        groups.expandGroup(0);
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        // Once group 0 is expanded, flat position 1 is its first board.
        groups.performItemClick(null, 1, 0); // 合肥论坛
        ThreadsActivity threads = open(ThreadsActivity.class, shadowOf(all).getNextStartedActivity());
        Activity tab0 = tab(threads, 0);
        waitRows(tab0, "大家好，我是新来的");
        // a board with sub-boards: the name bar opens the picker, which returns the one picked
        threads.findViewById(R.id.forum_name_layout).performClick();
        // The picker is started for a result, and Robolectric returns nothing by itself, so the
        // test opens it and later passes its result back.
        Intent toSub = shadowOf((Activity) threads).getNextStartedActivityForResult().intent;
        SubForumActivity sub = open(SubForumActivity.class, toSub);
        ListView subs = (ListView) sub.findViewById(R.id.allforum_sub_list);
        assertEquals("合肥论坛\n新闻爆料\n", texts(subs.getChildAt(0)) + texts(subs.getChildAt(1)));
        subs.performItemClick(null, 1, 0);
        assertTrue(sub.isFinishing());
        shadowOf((Activity) threads).receiveResult(toSub, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        assertEquals("新闻爆料", ((TextView) threads.findViewById(R.id.forum_name)).getText().toString());
        waitRows(tab0, "周末大蜀山摄影活动报名");
        // Picking a sub-board replaces the list instead of adding to it.
        assertFalse(rows(list(tab0)).contains("大家好"));
    }

    @Test
    public void threadListRefreshesLoadsMoreAndOpensThreads() throws Exception {
        // Ages of 100001 to 100021 seconds put these threads after the board's own, with 旧帖21 the
        // oldest.
        for (int i = 1; i <= 21; i++) addThread("4", "旧帖" + i, 100000 + i);
        ThreadsActivity threads = threads("4");
        assertEquals("美食天地", head(threads));
        Activity tab0 = tab(threads, 0);
        ListView l = list(tab0);
        waitRows(tab0, "淮河路上的牛肉面");
        // Twenty rows fill the first page; with 22 threads in the board, the second page brings
        // the two left.
        assertEquals(20, count(l));
        ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0).performClick();
        waitRows(tab0, "旧帖21"); // the footer loaded the next page
        assertEquals(22, count(l));
        addThread("4", "刚刚发的帖", 0);
        pull(tab0.findViewById(R.id.listview));
        waitRows(tab0, "刚刚发的帖");
        assertTrue(rows(l).startsWith("刚刚发的帖"));
        // Position 1 is the second row, below the thread just added; getItem(1) below reads the
        // same row, which is thread 4.
        l.performItemClick(null, 1, 0);
        assertEquals("4", opened(threads));
        // a thread above the reader's power is refused
        synchronized (server.state()) {
            // After the next pull the list carries the new power, and the click then opens
            // nothing.
            server.state().thread("4").power = 50;
        }
        pull(tab0.findViewById(R.id.listview));
        waitUntil(() -> ((Thread) l.getAdapter().getItem(1)).getPower() == 50);
        l.performItemClick(null, 1, 0);
        assertNull(shadowOf((Activity) threads).getNextStartedActivity());
        assertEquals(app.getString(R.string.forbiden_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAndTopTabs() throws Exception {
        ThreadsActivity threads = threads("7");
        // Tab 2 lists pinned threads, tab 1 the newest.
        Activity top = tab(threads, 2);
        waitRows(top, "【公告】论坛版规");
        addThread("7", "站务新帖", 0);
        Activity fresh = tab(threads, 1);
        waitRows(fresh, "站务新帖");
        assertTrue(rows(list(fresh)).startsWith("站务新帖"));
        assertFalse(rows(list(top)).contains("站务新帖"));
        // The header's right button is the new-thread button.
        right(threads).performClick(); // this board takes no new threads
        assertEquals("呃,该版块暂时不能发帖", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) threads).getNextStartedActivity());
    }

    @Test
    public void newThreadShowsAfterTheRefreshBroadcast() throws Exception {
        ThreadsActivity threads = threads("6");
        Activity tab0 = tab(threads, 0), fresh = tab(threads, 1);
        waitRows(tab0, "巢湖边的日落");
        assertEquals("发帖", right(threads).getText().toString());
        right(threads).performClick(); // logged out: the login screen first
        Intent toLogin = shadowOf((Activity) threads).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login("alice", "secret123");
        shadowOf((Activity) threads).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
        // After the login result, the screen goes on to start the writer by itself.
        WriteActivity write = open(WriteActivity.class, shadowOf((Activity) threads).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.post_title)).setText("湖边的晚霞");
        ((EditText) write.findViewById(R.id.post_content)).setText("今天的晚霞也很好看");
        right(write).performClick();
        waitUntil(write::isFinishing);
        // Both started tabs pick up the new thread without a pull.
        waitRows(tab0, "湖边的晚霞");
        waitRows(fresh, "湖边的晚霞");
    }

    @Test
    public void hotNewAndEventThreads() throws Exception {
        // Each entry is the type extra, the title expected, and the subjects expected in order,
        // each ending with '|'.
        String[][] cells = {{"hot", "热帖", "淮河路上的牛肉面|巢湖边的日落|"}, {"event", "活动", "周末大蜀山摄影活动报名|"},
                {"new", "新帖", "周末大蜀山摄影活动报名|淮河路上的牛肉面|大家好，我是新来的|巢湖边的日落|【公告】论坛版规|"}};
        for (String[] c : cells) {
            Activity a = open(TypeThreadListActivity.class, new Intent(app, TypeThreadListActivity.class).putExtra("type", c[0]));
            assertEquals(c[1], head(a));
            waitUntil(() -> count(list(a)) > 0);
            StringBuilder subjects = new StringBuilder();
            for (int i = 0; i < count(list(a)); i++) subjects.append(((Thread) list(a).getAdapter().getItem(i)).getSubject()).append('|');
            assertEquals(c[2], subjects.toString());
            list(a).performItemClick(null, 0, 0);
            assertEquals(((Thread) list(a).getAdapter().getItem(0)).getTid(), opened(a));
        }
        // a list that cannot be loaded says so
        server.stop();
        open(TypeThreadListActivity.class, new Intent(app, TypeThreadListActivity.class).putExtra("type", "hot"));
        waitForToast(app.getString(R.string.load_error_pulltorefresh));
    }

    @Test
    public void topicThreads() throws Exception {
        // The list is fetched with her session, so thread 2 comes back marked as a favourite.
        login("alice", "secret123"); // thread 2 is among her favourites
        // Called only so that getTopic("1") resolves.
        forum("4");
        Activity a = open(TopicThreadListActivity.class,
                new Intent(app, TopicThreadListActivity.class).putExtra("topic", SubscribableInfo.getTopic("1")));
        assertEquals("周末去哪儿", head(a));
        waitRows(a, "巢湖边的日落");
        assertEquals(2, count(list(a)));
        assertTrue(rows(list(a)).startsWith("淮河路上的牛肉面"));
        list(a).performItemClick(null, 1, 0);
        assertEquals("2", opened(a));
        assertEquals(1, ((Thread) list(a).getItemAtPosition(1)).getIsfav()); // asked with her session
    }

    @Test
    public void focusSlidesOpenTheirThreads() throws Exception {
        Activity a = open(FocusActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.focus_pager);
        waitUntil(() -> pager.getChildCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.no_ad_img).getVisibility());
        AdAdapter slides = (AdAdapter) pager.getAdapter();
        assertEquals(5, slides.getCount()); // two from the server, filled up with the first
        assertEquals("巢湖边的日落", slides.getItem(1).getSubject());
        // The first page shows a slide's subject.
        assertEquals("淮河路上的牛肉面", texts(pager.getChildAt(0)).trim());
        pager.getChildAt(0).performClick();
        assertEquals("4", opened(a));
    }

    @Test
    public void pictureWallOpensTheBigPictureViewer() throws Exception {
        Activity a = open(ImgActivity.class);
        waitRows(a, "巢湖边的日落");
        assertEquals(2, count(list(a)));
        list(a).performItemClick(null, 1, 0);
        Intent toViewer = shadowOf(a).getNextStartedActivity();
        // This extra tells the viewer it came from the picture wall.
        assertEquals("beautiful_img", toViewer.getStringExtra("fromType"));
        BigImgActivity2 viewer = open(BigImgActivity2.class, toViewer);
        TextView page = (TextView) viewer.findViewById(R.id.tv_page);
        waitUntil(() -> "1/1".equals(page.getText().toString()));
        assertEquals("巢湖边的日落", head(viewer));
        // The viewer's right button leads back to the thread the picture belongs to.
        assertEquals("原帖", right(viewer).getText().toString());
        right(viewer).performClick();
        assertEquals("2", opened(viewer));
    }
}

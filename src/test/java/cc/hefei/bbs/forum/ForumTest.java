package cc.hefei.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.RealTabs;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.AllForumActivity;
import cc.hefei.bbs.ui.forum.SubForumActivity;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.post.PostActivity;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** All forums, a forum's tabs (all, new, top), sub-boards and new threads, through the screens. */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Manager.class})
public class ForumTest extends AppTest {

    /** A board as topic.all gives it, the way the app's screens hand it on. */
    Forum forum(String fid) throws Exception {
        new SubscribableInfo(new JSONObject(((HttpApi) app.getApi()).getAllSubcribableInfo(true).getData()));
        return SubscribableInfo.getForum(fid);
    }

    public static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getActureListView();
    }

    /** The rows as they render, one string per row. */
    public static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            b.append(texts(l.getAdapter().getView(i, null, l)).replace('\n', ' ')).append('|');
        }
        return b.toString();
    }

    public static int count(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    void waitRows(final ListView l, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(l).contains(text);
            }
        });
    }

    /** ThreadsActivity's tab i, picked as a user picks it. */
    static Activity tab(ThreadsActivity threads, int i) {
        threads.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
        return threads.getLocalActivityManager().getActivity(String.valueOf(i));
    }

    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    State.Thread addThread(String fid, String subject, long ago) {
        synchronized (server.state()) {
            State.Thread t = new State.Thread();
            t.tid = String.valueOf(100 + server.state().threads.size());
            t.fid = fid;
            t.authorid = "3";
            t.subject = subject;
            t.dateline = t.lastpost = System.currentTimeMillis() / 1000 - ago;
            server.state().threads.add(t);
            return t;
        }
    }

    static int powerOf(ListView l, String tid) {
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            Thread t = (Thread) l.getAdapter().getItem(i);
            if (t.getTid().equals(tid)) return t.getPower();
        }
        return -1;
    }

    @Test
    public void allForumsGroupsBoardsAndSubBoards() throws Exception {
        final AllForumActivity all = open(AllForumActivity.class);
        final ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.allforum_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        groups.expandGroup(0);
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        groups.performItemClick(null, 1, 0); // 合肥论坛, the group's first board
        Intent toForum = shadowOf(all).getNextStartedActivity();
        assertEquals(ThreadsActivity.class.getName(), toForum.getComponent().getClassName());
        ThreadsActivity threads = open(ThreadsActivity.class, toForum);
        Activity all0 = tab(threads, 0);
        waitRows(list(all0), "大家好，我是新来的");
        // the board has a sub-board: its name bar opens the picker, which returns the one picked
        View bar = threads.findViewById(R.id.forum_name_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        Intent toSub = shadowOf((Activity) threads).getNextStartedActivityForResult().intent;
        SubForumActivity sub = open(SubForumActivity.class, toSub);
        ListView subs = (ListView) sub.findViewById(R.id.allforum_sub_list);
        assertEquals(2, subs.getAdapter().getCount());
        subs.performItemClick(null, 1, 0);
        assertTrue(sub.isFinishing());
        Intent picked = shadowOf(sub).getResultIntent();
        assertEquals("3", ((Forum) picked.getSerializableExtra("forum")).getFid());
        shadowOf((Activity) threads).receiveResult(toSub, Activity.RESULT_OK, picked);
        assertEquals("新闻爆料", ((TextView) threads.findViewById(R.id.forum_name)).getText().toString());
        waitRows(list(all0), "周末大蜀山摄影活动报名");
        assertTrue(!rows(list(all0)).contains("大家好"));
    }

    @Test
    public void threadListRefreshesLoadsMoreAndOpensThreads() throws Exception {
        for (int i = 1; i <= 21; i++) addThread("4", "旧帖" + i, 100000 + i);
        ThreadsActivity threads = open(ThreadsActivity.class,
                new Intent(app, ThreadsActivity.class).putExtra("forum", forum("4")));
        assertEquals("美食天地", ((HeadNavigateView) threads.findViewById(R.id.head_view)).getTv_center().getText().toString());
        Activity all = tab(threads, 0);
        final ListView l = list(all);
        waitRows(l, "淮河路上的牛肉面");
        assertEquals(20, count(l));
        // load more: the footer asks for the next page
        ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0).performClick();
        waitRows(l, "旧帖21");
        assertEquals(22, count(l));
        // pull to refresh brings a thread written meanwhile to the top
        addThread("4", "刚刚发的帖", 0);
        pull(all.findViewById(R.id.listview));
        waitRows(l, "刚刚发的帖");
        assertTrue(rows(l).startsWith("刚刚发的帖"));
        // a tap opens the thread; one above the reader's power is refused
        int noodle = rows(l).substring(0, rows(l).indexOf("淮河路上的牛肉面")).split("\\|").length - 1;
        l.performItemClick(null, noodle, 0);
        Intent toPost = shadowOf((Activity) threads).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals("4", ((Thread) toPost.getSerializableExtra("thread")).getTid());
        synchronized (server.state()) {
            server.state().thread("4").power = 50;
        }
        pull(all.findViewById(R.id.listview));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return powerOf(l, "4") == 50;
            }
        });
        l.performItemClick(null, noodle, 0);
        assertEquals(null, shadowOf((Activity) threads).getNextStartedActivity());
        assertEquals(app.getString(R.string.forbiden_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAndTopTabs() throws Exception {
        ThreadsActivity threads = open(ThreadsActivity.class,
                new Intent(app, ThreadsActivity.class).putExtra("forum", forum("7")));
        Activity top = tab(threads, 2);
        waitRows(list(top), "【公告】论坛版规");
        addThread("7", "站务新帖", 0);
        Activity fresh = tab(threads, 1);
        waitRows(list(fresh), "站务新帖");
        assertTrue(rows(list(fresh)).indexOf("站务新帖") < rows(list(fresh)).indexOf("论坛版规"));
        assertTrue(!rows(list(top)).contains("站务新帖"));
        // this board takes no new threads
        ((HeadNavigateView) threads.findViewById(R.id.head_view)).getBtn_right().performClick();
        assertEquals("呃,该版块暂时不能发帖", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((Activity) threads).getNextStartedActivity());
    }

    @Test
    public void newThreadShowsAfterTheRefreshBroadcast() throws Exception {
        ThreadsActivity threads = open(ThreadsActivity.class,
                new Intent(app, ThreadsActivity.class).putExtra("forum", forum("6")));
        Activity all = tab(threads, 0);
        Activity fresh = tab(threads, 1);
        waitRows(list(all), "巢湖边的日落");
        // logged out, writing goes through the login screen first
        ((HeadNavigateView) threads.findViewById(R.id.head_view)).getBtn_right().performClick();
        Intent toLogin = shadowOf((Activity) threads).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login("alice", "secret123");
        shadowOf((Activity) threads).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
        Intent toWrite = shadowOf((Activity) threads).getNextStartedActivity();
        assertEquals("6", ((Forum) toWrite.getSerializableExtra("forum")).getFid());
        final WriteActivity write = open(WriteActivity.class, toWrite);
        ((EditText) write.findViewById(R.id.post_title)).setText("湖边的晚霞");
        ((EditText) write.findViewById(R.id.post_content)).setText("今天的晚霞也很好看");
        ((HeadNavigateView) write.findViewById(R.id.head_view)).getBtn_right().performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return write.isFinishing();
            }
        });
        waitRows(list(all), "湖边的晚霞");
        waitRows(list(fresh), "湖边的晚霞");
    }
}

package cc.hefei.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.BigImgActivity2;
import cc.hefei.bbs.ui.post.PostActivity;
import cc.hefei.bbs.ui.thread.FocusActivity;
import cc.hefei.bbs.ui.thread.ImgActivity;
import cc.hefei.bbs.ui.thread.TopicThreadListActivity;
import cc.hefei.bbs.ui.thread.TypeThreadListActivity;

import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.view.HeadNavigateView;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The home cells' thread lists (hot, new, event), a topic's threads, the focus slides and the picture wall. */
public class ThreadListsTest extends AppTest {

    String rowsOf(Activity a) {
        return ForumTest.rows(ForumTest.list(a));
    }

    void waitRows(Activity a, String text) throws Exception {
        final ListView l = ForumTest.list(a);
        final String t = text;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ForumTest.rows(l).contains(t);
            }
        });
    }

    Thread opened(Activity from) {
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), in.getComponent().getClassName());
        return (Thread) in.getSerializableExtra("thread");
    }

    @Test
    public void hotNewAndEventThreads() throws Exception {
        String[][] cells = {{"hot", "热帖", "巢湖边的日落", "大家好"}, {"new", "新帖", "大家好，我是新来的", "@"},
                {"event", "活动", "周末大蜀山摄影活动报名", "巢湖"}};
        for (String[] c : cells) {
            Activity a = open(TypeThreadListActivity.class,
                    new Intent(app, TypeThreadListActivity.class).putExtra("type", c[0]));
            assertEquals(c[1], ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString());
            waitRows(a, c[2]);
            assertTrue(c[0] + ": " + rowsOf(a), !rowsOf(a).contains(c[3]));
            ListView l = ForumTest.list(a);
            l.performItemClick(null, 0, 0);
            assertEquals(((Thread) l.getAdapter().getItem(0)).getTid(), opened(a).getTid());
        }
        Activity fresh = open(TypeThreadListActivity.class,
                new Intent(app, TypeThreadListActivity.class).putExtra("type", "new"));
        waitRows(fresh, "论坛版规");
        assertEquals(5, ForumTest.count(ForumTest.list(fresh)));
        assertTrue(rowsOf(fresh).startsWith("周末大蜀山摄影活动报名"));
    }

    @Test
    public void topicThreads() throws Exception {
        new SubscribableInfo(new JSONObject(((HttpApi) app.getApi()).getAllSubcribableInfo(true).getData()));
        Activity a = open(TopicThreadListActivity.class, new Intent(app, TopicThreadListActivity.class)
                .putExtra("topic", SubscribableInfo.getTopic("1")));
        assertEquals("周末去哪儿", ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString());
        waitRows(a, "巢湖边的日落");
        assertTrue(rowsOf(a).contains("淮河路上的牛肉面"));
        assertEquals(2, ForumTest.count(ForumTest.list(a)));
        ForumTest.list(a).performItemClick(null, 1, 0);
        assertEquals("2", opened(a).getTid());
    }

    @Test
    public void focusSlidesOpenTheirThreads() throws Exception {
        Activity a = open(FocusActivity.class);
        final ViewPager pager = (ViewPager) a.findViewById(R.id.focus_pager);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewpager_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_ad_img).getVisibility());
        View page = pager.getChildAt(0);
        assertEquals("淮河路上的牛肉面", ((TextView) page.findViewById(R.id.focus_title)).getText().toString());
        page.performClick();
        assertEquals("4", opened(a).getTid());
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("PAGER " + texts(pager));
    }

    @Test
    public void pictureWallOpensTheBigPictureViewer() throws Exception {
        Activity a = open(ImgActivity.class);
        waitRows(a, "巢湖边的日落");
        assertEquals(2, ForumTest.count(ForumTest.list(a)));
        ForumTest.list(a).performItemClick(null, 1, 0);
        Intent toViewer = shadowOf(a).getNextStartedActivity();
        assertEquals(BigImgActivity2.class.getName(), toViewer.getComponent().getClassName());
        assertEquals("beautiful_img", toViewer.getStringExtra("fromType"));
        final BigImgActivity2 viewer = open(BigImgActivity2.class, toViewer);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1/1".equals(((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());
            }
        });
        HeadNavigateView head = (HeadNavigateView) viewer.findViewById(R.id.head_view);
        assertEquals("巢湖边的日落", head.getTv_center().getText().toString());
        head.getBtn_right().performClick();
        assertEquals("2", opened(viewer).getTid());
        assertTrue(server.calls.contains("/img/photo_lake.png"));
    }
}

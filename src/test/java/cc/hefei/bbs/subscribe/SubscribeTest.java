/*
 * Robolectric tests of subscribing to forums and topics: the subscribe screen, the all-forum list
 * and the sub-board list switch a row's toggle, the home menu's second page shows subscribed cells
 * that open their forum or topic, edit mode deletes cells, and logging in reconciles the device's
 * list with the server's by timestamp. Local lists are JSON arrays of id, type and name objects
 * kept per user id through the app; the stub server keeps its copy in each user's subsIds and
 * subsTimeline, read under the server state's lock. Row helpers find list rows by their visible
 * text and page helpers read the ScrollLayout pages of Menu2Activity. The choreographer stays
 * paused so frames advance only when the clock does.
 */
package cc.hefei.bbs.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.Topic;
import cc.hefei.bbs.ui.Menu2Activity;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.AllForumActivity;
import cc.hefei.bbs.ui.forum.SubForumActivity;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.subscribe.SubscribeActivity;
import cc.hefei.bbs.ui.thread.TopicThreadListActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.view.ScrollLayout;

import com.jalrarix.core.view.HeadNavigateView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;

import stub.State;

public class SubscribeTest extends AppTest {

    /**
     * Entries in the JSON form used both locally and on the server: forum 2, forum 4 and topic 1.
     */
    private static final String HEFEI = "{\"id\":\"2\",\"type\":\"forum\",\"name\":\"合肥论坛\"}";
    private static final String FOOD = "{\"id\":\"4\",\"type\":\"forum\",\"name\":\"美食天地\"}";
    private static final String WEEKEND = "{\"id\":\"1\",\"type\":\"topic\",\"name\":\"周末去哪儿\"}";

    /** The home menu pans its background without end: frames run only as the clock is moved on. */
    @Before
    public void framesFollowTheClock() {
        // Set before each test, so any Menu2Activity a test opens already runs with paused frames.
        ShadowChoreographer.setPaused(true);
    }

    /** Clicks the row of the list that shows the text, as a tap does. */
    private static void tap(AdapterView<?> list, String text) {
        // Passes 0 as the item id rather than the adapter's id; position and row each idle and
        // search the list again.
        list.performItemClick(row(list, text), position(list, text), 0);
        idle();
    }

    /**
     * Returns the flat list position, the child index plus the first visible position, and fails
     * with the visible text when no row matches.
     */
    private static int position(AdapterView<?> list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).trim().equals(text)) return list.getFirstVisiblePosition() + i;
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static View row(AdapterView<?> list, String text) {
        // Turns the flat position back into a child index to get the row view.
        return list.getChildAt(position(list, text) - list.getFirstVisiblePosition());
    }

    private static ImageView toggle(AdapterView<?> list, String text) {
        return (ImageView) row(list, text).findViewById(R.id.btn_fav);
    }

    private static boolean subscribed(AdapterView<?> list, String text) {
        // A row counts as subscribed only when its toggle's drawable was created from
        // btn_subscribed; any other drawable means not subscribed.
        return shadowOf(toggle(list, text).getDrawable()).getCreatedFromResId() == R.drawable.btn_subscribed;
    }

    /**
     * Data has arrived once the list has an adapter with at least one row.
     */
    private void waitLoaded(final AdapterView<?> list) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() > 0;
            }
        });
    }

    private static void back(Activity a) {
        ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_left().performClick();
        idle();
    }

    /**
     * Alice is user 2 and bob user 3 on the stub server; both lookups hold the state's lock.
     */
    private State.User serverUser(String uid) {
        synchronized (server.state()) {
            return server.state().user(uid);
        }
    }

    private String serverSubs(String uid) {
        synchronized (server.state()) {
            return server.state().user(uid).subsIds;
        }
    }

    /**
     * Counts stub server calls with exactly this method name, locking the calls list while
     * iterating.
     */
    private int count(String method) {
        synchronized (server.calls) {
            int n = 0;
            for (String c : server.calls) if (c.equals(method)) n++;
            return n;
        }
    }

    private static ScrollLayout pages(Menu2Activity home) {
        return (ScrollLayout) home.findViewById(R.id.views);
    }

    /**
     * Page 1 holds the subscribed cells; when page n does not exist yet the result is empty text
     * rather than an error.
     */
    private static String page(Menu2Activity home, int n) {
        idle();
        return pages(home).getChildCount() > n ? texts(pages(home).getChildAt(n)) : "";
    }

    /**
     * Cells b1 to b8 of page 1 are found by resource name and only visible ones are matched, so
     * cells outside that range are never checked.
     */
    private static View cell(Menu2Activity home, String name) {
        View page = pages(home).getChildAt(1);
        for (int i = 1; i <= 8; i++) {
            View b = page.findViewById(home.getResources().getIdentifier("b" + i, "id", home.getPackageName()));
            if (b.getVisibility() == View.VISIBLE && texts(b).trim().equals(name)) return b;
        }
        throw new AssertionError(name + " not in " + texts(page));
    }

    /**
     * Polling page 1 for a name is how the tests know the home page has been rebuilt after a
     * change.
     */
    private void waitForPage(final Menu2Activity home, final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return page(home, 1).contains(text);
            }
        });
    }

    /** Logs in through LoginActivity as the home screen's user icon opens it. */
    private void loginOnScreen(Menu2Activity home, String name, String pw) throws Exception {
        home.findViewById(R.id.user).performClick();
        // The user icon starts LoginActivity; the test opens that started intent itself, logs in
        // and waits for it to finish.
        final LoginActivity login = open(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.username_text)).setText(name);
        ((EditText) login.findViewById(R.id.password_text)).setText(pw);
        login.findViewById(R.id.login_btn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    @Test
    public void subscribeScreenFillsHomePagesWhoseCellsOpen() throws Exception {
        login("alice", "secret123");
        Menu2Activity home = open(Menu2Activity.class);
        home.findViewById(R.id.subscribe).performClick();
        SubscribeActivity s = open(SubscribeActivity.class, shadowOf(home).getNextStartedActivity());
        ExpandableListView level1 = (ExpandableListView) s.findViewById(R.id.allforum_list);
        ExpandableListView level2 = (ExpandableListView) s.findViewById(R.id.allforum_list_level2);
        waitLoaded(level1);
        // Level 1 lists 版块 and 话题; tapping 版块 and then a group shows that group's forums in level
        // 2.
        tap(level1, "版块");
        tap(level2, "合肥生活");
        toggle(level2, "合肥论坛").performClick();
        idle();
        assertTrue(subscribed(level2, "合肥论坛"));
        // The first back returns from level 2 to level 1, where topics are listed; the second back
        // finishes the screen.
        back(s);
        tap(level1, "话题");
        toggle(level1, "周末去哪儿").performClick();
        idle();
        assertTrue(subscribed(level1, "周末去哪儿"));
        back(s);
        assertTrue(s.isFinishing());
        waitForPage(home, "周末去哪儿");
        // Both subscriptions appear as cells on page 1, in the order they were made, and the page
        // indicator reads 1/2.
        assertEquals("合肥论坛\n周末去哪儿\n", page(home, 1));
        assertEquals("1/2", ((TextView) home.findViewById(R.id.pageNo)).getText().toString());
        // The server copy is updated later than the screen, so alice's subsIds are polled for both
        // names.
        until(new Callable<Boolean>() {
            public Boolean call() {
                String ids = serverSubs("2");
                return ids != null && ids.contains("\"合肥论坛\"") && ids.contains("\"周末去哪儿\"");
            }
        });
        // A forum cell starts ThreadsActivity with the Forum extra, a topic cell
        // TopicThreadListActivity with the Topic extra.
        cell(home, "合肥论坛").performClick();
        Intent toForum = shadowOf(home).getNextStartedActivity();
        assertEquals(ThreadsActivity.class.getName(), toForum.getComponent().getClassName());
        assertEquals("2", ((Forum) toForum.getSerializableExtra("forum")).getFid());
        cell(home, "周末去哪儿").performClick();
        Intent toTopic = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicThreadListActivity.class.getName(), toTopic.getComponent().getClassName());
        assertEquals("1", ((Topic) toTopic.getSerializableExtra("topic")).getId());
    }

    @Test
    public void forumListTogglesSubscribeAndUnsubscribe() throws Exception {
        login("alice", "secret123");
        AllForumActivity all = open(AllForumActivity.class);
        ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.allforum_list);
        waitLoaded(groups);
        tap(groups, "合肥生活");
        toggle(groups, "美食天地").performClick();
        idle();
        toggle(groups, "合肥论坛").performClick();
        idle();
        // Subscribing to 美食天地 and 合肥论坛 and then unsubscribing 美食天地 leaves only forum 2 in alice's
        // local list.
        assertTrue(subscribed(groups, "美食天地") && subscribed(groups, "合肥论坛"));
        toggle(groups, "美食天地").performClick();
        idle();
        assertFalse(subscribed(groups, "美食天地"));
        assertEquals("[" + HEFEI + "]", app.getUserSubscribeLocalStr("2"));

        // ThreadsActivity opens the sub-board picker with its parent forum
        Intent fromThreads = new Intent(app, SubForumActivity.class).putExtra("forum", SubscribableInfo.getForum("2"));
        SubForumActivity sub = open(SubForumActivity.class, fromThreads);
        ListView boards = (ListView) sub.findViewById(R.id.allforum_sub_list);
        idle();
        // The sub-board list shows forum 2 as subscribed from that same local list.
        assertTrue(subscribed(boards, "合肥论坛"));
        toggle(boards, "新闻爆料").performClick();
        idle();
        toggle(boards, "合肥论坛").performClick();
        idle();
        assertTrue(subscribed(boards, "新闻爆料"));
        assertFalse(subscribed(boards, "合肥论坛"));
        // Swapping 合肥论坛 for 新闻爆料 leaves only forum 3 in the local list.
        assertEquals("[{\"id\":\"3\",\"type\":\"forum\",\"name\":\"新闻爆料\"}]", app.getUserSubscribeLocalStr("2"));
        back(sub);
        // Any SUBMIT_SUBS_LOCAL broadcast so far in the test satisfies the check, not only one
        // sent on leaving.
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "cc.hefei.bbs.intent.action.SUBMIT_SUBS_LOCAL".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void loggedOutToggleOpensLoginThenListReloads() throws Exception {
        app.setUserSubscribeLocalInfo("2", "[" + HEFEI + "]"); // what alice subscribed on this device before
        SubscribeActivity s = open(SubscribeActivity.class);
        ExpandableListView level1 = (ExpandableListView) s.findViewById(R.id.allforum_list);
        ExpandableListView level2 = (ExpandableListView) s.findViewById(R.id.allforum_list_level2);
        waitLoaded(level1);
        tap(level1, "版块");
        tap(level2, "合肥生活");
        // Logged out, the list ignores alice's stored local list.
        assertFalse(subscribed(level2, "合肥论坛"));
        assertFalse(s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
        toggle(level2, "美食天地").performClick();
        // A toggle while logged out starts LoginActivity for result with request code 101 instead
        // of subscribing.
        IntentForResult toLogin = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(101, toLogin.requestCode);
        login("alice", "secret123");
        shadowOf(s).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent());
        idle();
        // After login and RESULT_OK the list reloads from alice's local list, and the tap that
        // started the login did not subscribe 美食天地.
        assertTrue(subscribed(level2, "合肥论坛"));
        assertFalse(subscribed(level2, "美食天地"));
    }

    @Test
    public void editModeDeletesCellAndLeavingSendsList() throws Exception {
        login("alice", "secret123");
        app.setUserSubscribeLocalInfo("2", "[" + HEFEI + "," + WEEKEND + "]");
        Menu2Activity home = open(Menu2Activity.class);
        waitForPage(home, "周末去哪儿");
        // A long click enters edit mode, showing a b1_del badge on each cell; the badge removes
        // its cell and toasts 取消订阅成功.
        cell(home, "合肥论坛").performLongClick();
        View badge = cell(home, "合肥论坛").findViewById(R.id.b1_del);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        waitForToast("取消订阅成功");
        assertEquals("周末去哪儿\n", page(home, 1));
        assertEquals(View.VISIBLE, cell(home, "周末去哪儿").findViewById(R.id.b1_del).getVisibility());
        until(AppTest::tasksDone); // the lists sent before are in
        // Counting submits from here isolates the one sent on leaving edit mode.
        final int before = count("topic.forumsAndTopicSubmit");
        // A second long click leaves edit mode, hides the badges and sends the list, after which
        // the server holds only topic 1.
        cell(home, "周末去哪儿").performLongClick();
        assertEquals(View.GONE, cell(home, "周末去哪儿").findViewById(R.id.b1_del).getVisibility());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return count("topic.forumsAndTopicSubmit") > before && tasksDone();
            }
        });
        assertEquals("[" + WEEKEND + "]", serverSubs("2"));
    }

    @Test
    public void onLoginNewerServerListWins() throws Exception {
        app.setUserSubscribeLocalInfo("2", "[" + HEFEI + "]");
        synchronized (server.state()) {
            serverUser("2").subsIds = "[" + FOOD + "]";
            // The server stamp is an hour ahead of now, in seconds, so the server's list is the
            // newer one.
            serverUser("2").subsTimeline = System.currentTimeMillis() / 1000 + 3600;
        }
        Menu2Activity home = open(Menu2Activity.class);
        // Logged out, the home menu has only its first page.
        assertEquals(1, pages(home).getChildCount());
        loginOnScreen(home, "alice", "secret123");
        waitForPage(home, "美食天地");
        assertEquals("美食天地\n", page(home, 1));
        // After login the server's list replaces the device's and the server keeps it unchanged.
        assertEquals("[" + FOOD + "]", app.getUserSubscribeLocalStr("2"));
        assertEquals("[" + FOOD + "]", serverSubs("2"));
    }

    @Test
    public void onLoginNewerLocalListIsSentAndMissingLocalListTakesServers() throws Exception {
        app.setUserSubscribeLocalInfo("2", "[" + HEFEI + "]");
        synchronized (server.state()) {
            serverUser("2").subsIds = "[" + FOOD + "]";
            // A stamp of 1000 seconds puts both server lists before the device's.
            serverUser("2").subsTimeline = 1000;
            serverUser("3").subsIds = "[" + WEEKEND + "]";
            serverUser("3").subsTimeline = 1000;
        }
        Menu2Activity home = open(Menu2Activity.class);
        loginOnScreen(home, "alice", "secret123");
        waitForPage(home, "合肥论坛");
        assertEquals("合肥论坛\n", page(home, 1));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ("[" + HEFEI + "]").equals(serverSubs("2"));
            }
        });
        // Alice's device list was sent up, and the server took over the device's timestamp with
        // it.
        assertEquals((long) app.getUserSubscribeLocalTimeStamp("2"), serverUser("2").subsTimeline);

        Menu2Activity home2 = open(Menu2Activity.class);
        loginOnScreen(home2, "bob", "secret456");
        waitForPage(home2, "周末去哪儿");
        // Bob has no local list, so logging in copies the server's topic list to the device under
        // user 3.
        assertEquals("[" + WEEKEND + "]", app.getUserSubscribeLocalStr("3"));
    }
}

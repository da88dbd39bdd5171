/*
 * Drives the private-message screens end to end under Robolectric against the stub API server
 * AppTest holds: the conversation tab, the chat screen, the public-message tab, the friend list
 * and the logged-out path. Each test logs in, opens a screen through AppTest's open helper, then
 * waits with waitRows until the server's answers have been drawn. It then acts through the list
 * helpers tap, longPress, hold and choose. It checks both the rows on screen and the server's
 * State, which it reads under a lock on that state object. The helpers inner, rows, waitRows,
 * frames, longPress, hold, tap and choose are public and take only views, positions or dialog
 * items.
 */
package cc.hefei.bbs.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.RealTabs;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/**
 * Registers the RealTabs shadows for the tab host, tab spec, tab group and local activity manager,
 * through which the tabbed MessageActivity and its embedded tab activities are driven.
 */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Manager.class})
public class MessageTest extends AppTest {

    /** MessageActivity as the own profile's messages row opens it, for alice. */
    private MessageActivity openMessages() throws Exception {
        User me = login("alice", "secret123");
        // The logged-in User goes in the "user" extra; friendsOpenChatAndDeleteTheSameRow also
        // opens this screen with no extra at all, for the inactive member.
        return open(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("user", me));
    }

    public static ListView inner(Activity a, int id) {
        // Unwraps the pull-to-refresh widget found by id to the ListView inside it, which holds
        // the adapter, listeners and selection that the tests drive.
        return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
    }

    /** The text of each data row, as the list's adapter draws it (header and footer rows left out). */
    public static List<String> rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Header or footer views make ListView wrap its adapter in a HeaderViewListAdapter;
        // unwrapping keeps indices on data rows, so rows(lv).get(0) is the first message even when
        // a load-older header sits at list position 0.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> l = new ArrayList<String>();
        // Each row is inflated fresh with a null convert view, flattened to its text by AppTest's
        // texts and trimmed, so the list need not be laid out for this.
        for (int i = 0; i < a.getCount(); i++) l.add(texts(a.getView(i, null, lv)).trim());
        return l;
    }

    /** Waits until every load the screen started has landed (the friend list loads twice as it opens). */
    public void waitRows(final ListView lv, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Rows are counted only after the background tasks report done and the main looper
                // has run what they posted; counting earlier could match n on a list whose second
                // load has not yet replaced it.
                if (!tasksDone()) return false;
                shadowOf(Looper.getMainLooper()).idle();
                // The count must be exact, so waiting for 0 passes only once every row is gone, as
                // after a delete.
                return rows(lv).size() == n;
            }
        });
    }

    /** Lets the clock pass a few frames, so the screens lay out. */
    public static void frames() {
        // Advancing the paused main looper by 100 ms runs layout passes and delayed callbacks,
        // such as the scroll listener reacting to setSelection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void longPress(ListView lv, int pos) {
        // Calls the long-click listener directly, with no child view and the adapter's id for pos;
        // unlike hold it needs no laid-out row and skips touch handling.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, lv.getItemIdAtPosition(pos));
    }

    /** A finger held on the row past the long-press time, then lifted, as a user long-presses. */
    public static void hold(final ListView lv, final int pos) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the row at pos to be laid out: child indices count from the first
                // visible position, so with first visible 0, pos 1 needs at least 2 children.
                return lv.getChildCount() > pos - lv.getFirstVisiblePosition();
            }
        });
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        // Centre of the row, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding one second is past the long-press timeout, so the list's long-press path fires
        // before the lift; the tests then assert that no activity started, proving the ACTION_UP
        // was not also taken as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(ListView lv, int pos) {
        // With a null view this reaches the item-click listener without any touch handling.
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
    }

    /** Picks an item of the latest list dialog. */
    public static void choose(int item) {
        // Clicks the item at that index in the list of the latest AlertDialog, which is how the
        // long-press menus are shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private State.Pm pm(String message) {
        // Scanned under the state object's monitor, the same lock every test here takes around
        // reads and writes of the server state.
        synchronized (server.state()) {
            for (State.Pm p : server.state().pms) {
                // First message with exactly this text; null when none has it, as after a refused
                // send.
                if (p.message.equals(message)) return p;
            }
        }
        return null;
    }

    private String clipboard() {
        // Text of the first item of the primary clip; with nothing copied yet, the primary clip is
        // null and this throws.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void conversationsListAndDelete() throws Exception {
        MessageActivity screen = openMessages();
        // The conversation list lives in the embedded tab activity with id "0", not in
        // MessageActivity itself.
        Activity tab = screen.getLocalActivityManager().getActivity("0");
        ListView lv = inner(tab, R.id.message_user_list);
        // The two seeded messages between alice and bob make one conversation row, showing bob,
        // the later message, its age and a new mark.
        waitRows(lv, 1);
        String row = rows(lv).get(0);
        assertTrue(row, row.contains("bob") && row.contains("好啊，去巢湖吧！") && row.contains("1小时前")
                && row.contains("new"));
        // A real touch long-press, so the check below shows that the lifting finger did not also
        // open the chat.
        hold(lv, 0);
        assertNull(shadowOf(tab).getNextStartedActivity()); // the long press opens no chat
        // Menu item 0 deletes the conversation: both of its messages stay on the server but are
        // marked deleted for uid 2, alice.
        choose(0);
        waitForToast("删除成功");
        assertTrue(pm("好啊，去巢湖吧！").deletedFor.contains("2"));
        assertTrue(pm("周末一起去拍照吗？").deletedFor.contains("2"));
        waitRows(lv, 0);
    }

    @Test
    public void chatShowsSendsAndRefuses() throws Exception {
        // A 60-second flood interval on the stub server makes the second send below fall inside
        // it.
        server.floodSeconds = 60;
        MessageActivity screen = openMessages();
        Activity tab = screen.getLocalActivityManager().getActivity("0");
        ListView lv = inner(tab, R.id.message_user_list);
        waitRows(lv, 1);
        tap(lv, 0);
        // Robolectric only records started activities, so the test opens ChatActivity itself with
        // the intent the tab sent.
        Intent toChat = shadowOf(tab).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        ChatActivity chat = open(ChatActivity.class, toChat);
        ListView cl = (ListView) chat.findViewById(R.id.chat_list);
        // Oldest first: the earlier seeded message is row 0.
        waitRows(cl, 2);
        assertTrue(rows(cl).get(0).contains("周末一起去拍照吗？"));
        assertTrue(rows(cl).get(1).contains("好啊，去巢湖吧！"));
        // Sending with an empty box shows the hint toast and sends nothing.
        chat.findViewById(R.id.msg_button).performClick();
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.message_hint)));
        EditText text = (EditText) chat.findViewById(R.id.msg_text);
        text.setText("明天见");
        chat.findViewById(R.id.msg_button).performClick();
        waitRows(cl, 3);
        assertTrue(rows(cl).get(2).contains("明天见"));
        // Stored from alice (uid 2) to bob (uid 3); the box is emptied only after this send
        // succeeded.
        assertEquals("2", pm("明天见").from);
        assertEquals("3", pm("明天见").to);
        assertEquals("", text.getText().toString());
        // a second message within the flood interval is refused
        text.setText("再来一条");
        chat.findViewById(R.id.msg_button).performClick();
        waitForToast("两次发送短消息间隔太短，请稍候再发送");
        // A refused message is not stored and stays in the box, ready to be sent again.
        assertEquals(null, pm("再来一条"));
        assertEquals("再来一条", text.getText().toString());
    }

    @Test
    public void chatLoadsOlderThenCopiesAndDeletes() throws Exception {
        // Seeds 25 older messages alternating direction, pmid 100 to 124, dated 100000 seconds
        // before the server's start, so they sort before the two seeded messages: 27 in all.
        synchronized (server.state()) {
            for (int i = 0; i < 25; i++) {
                State.Pm p = new State.Pm();
                p.pmid = String.valueOf(100 + i);
                p.from = i % 2 == 0 ? "2" : "3";
                p.to = i % 2 == 0 ? "3" : "2";
                p.message = "旧消息" + i;
                p.dateline = server.state().startSec - 100000 + i;
                server.state().pms.add(p);
            }
        }
        login("alice", "secret123");
        // Opens the chat directly with bob, uid 3, as "fuser", the extra a tap on his conversation
        // row sends.
        ChatActivity chat = open(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("fuser", new User("3", "bob", "")));
        ListView cl = (ListView) chat.findViewById(R.id.chat_list);
        // The first page holds the newest 20 of 27, so the oldest 7 (旧消息0 to 旧消息6) are left
        // unloaded and row 0 is 旧消息7.
        waitRows(cl, 20);
        assertTrue(rows(cl).get(0).contains("旧消息7"));
        // the load-older row long-pressed with the d-pad offers no message to copy or delete
        cl.requestFocusFromTouch();
        cl.setSelection(0);
        frames();
        // Centre key held for a second, then released: the key-driven long-press.
        cl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the load-older row is the list's header
        View older = ((HeaderViewListAdapter) cl.getAdapter()).getView(0, null, cl);
        assertEquals(View.VISIBLE, older.getVisibility());
        // Clicking the header loads the 7 remaining older messages above the 20, giving 27 data
        // rows.
        older.performClick();
        waitRows(cl, 27);
        assertTrue(rows(cl).get(0).contains("旧消息0"));
        // copy the first message (list position 1, below the header)
        longPress(cl, 1);
        choose(0);
        assertEquals("旧消息0", clipboard());
        // delete the newest; the reload shows the newest page again
        longPress(cl, 27);
        choose(1);
        waitForToast("删除成功");
        assertTrue(pm("好啊，去巢湖吧！").deletedFor.contains("2"));
        // After the delete the chat reloads its newest page: 26 messages remain for alice, so the
        // newest 20 run from 旧消息6 to the other seeded message.
        waitRows(cl, 20);
        assertTrue(rows(cl).get(19).contains("周末一起去拍照吗？"));
        assertTrue(rows(cl).get(0).contains("旧消息6"));
    }

    @Test
    public void publicTabListsAndCopies() throws Exception {
        MessageActivity screen = openMessages();
        // Clicking the second tab view switches the tab host to the public-message tab, which is a
        // ChatActivity.
        screen.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        Activity tab = screen.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof ChatActivity);
        ListView cl = (ListView) tab.findViewById(R.id.chat_list);
        waitRows(cl, 1);
        assertTrue(rows(cl).get(0).contains("欢迎使用合肥论坛客户端！"));
        // Public messages take no reply: the send bar is gone and the long-press menu holds a
        // single item, copy.
        assertEquals(View.GONE, tab.findViewById(R.id.send_layout).getVisibility());
        longPress(cl, 0);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        choose(0);
        assertEquals("欢迎使用合肥论坛客户端！", clipboard());
    }

    @Test
    public void friendsOpenChatAndDeleteTheSameRow() throws Exception {
        synchronized (server.state()) {
            // Friend pairs are {owner uid, friend uid}; this adds admin (uid 1) for alice (uid 2),
            // beside her seeded friend bob.
            server.state().friends.add(new String[] {"2", "1"});
        }
        login("carol", "secret789"); // an inactive member is refused the friend list
        // Opened with no "user" extra; the head bar's right button is the friends button, and for
        // carol it only shows the inactive toast and starts nothing.
        MessageActivity inactive = open(MessageActivity.class, new Intent(app, MessageActivity.class));
        ((HeadNavigateView) inactive.findViewById(R.id.head_view)).getBtn_right().performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.user_inactive_text)));
        assertNull(shadowOf((Activity) inactive).getNextStartedActivity());
        MessageActivity screen = openMessages();
        Button friendsButton = ((HeadNavigateView) screen.findViewById(R.id.head_view)).getBtn_right();
        assertEquals("好友", friendsButton.getText().toString());
        friendsButton.performClick();
        Intent toFriends = shadowOf((Activity) screen).getNextStartedActivity();
        MyFriendActivity friends = open(MyFriendActivity.class, toFriends);
        ListView lv = inner(friends, R.id.friend_list);
        waitRows(lv, 2);
        assertTrue(rows(lv).get(0).contains("bob"));
        assertTrue(rows(lv).get(1).contains("admin"));
        // Tapping the admin row starts a chat whose "fuser" is admin, uid 1.
        tap(lv, 1);
        Intent toChat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("1", ((User) toChat.getSerializableExtra("fuser")).getUid());
        // Long-press and delete on that same row removes only the admin pair on the server,
        // leaving alice's pair with bob, uid 3.
        hold(lv, 1);
        assertNull(shadowOf(friends).getNextStartedActivity()); // the long press opens no chat
        choose(0);
        waitForToast("删除成功");
        waitRows(lv, 1);
        assertTrue(rows(lv).get(0).contains("bob"));
        synchronized (server.state()) {
            assertEquals(1, server.state().friends.size());
            assertEquals("3", server.state().friends.get(0)[1]);
        }
    }

    @Test
    public void loggedOutOpensLoginThenBackToFirstTab() throws Exception {
        // Built without any login; setup() runs create, start and resume, and with no one logged
        // in the screen starts LoginActivity.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class)).setup();
        MessageActivity screen = c.get();
        Intent next = shadowOf((Activity) screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Tab 1 is made current first, so the later move back to tab 0 can be observed.
        screen.getTabHost().setCurrentTab(1);
        // the login screen is left without logging in: the message screen resumes
        c.pause().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getTabHost().getCurrentTab() == 0;
            }
        });
        assertFalse(app.isReady());
    }

    @Test
    public void listPagesOnScrollAndPullRefreshReloads() throws Exception {
        // Adds 24 friends, user10 to user33, to alice's seeded friend bob: 25 in all.
        synchronized (server.state()) {
            for (int i = 10; i < 34; i++) {
                State.User u = new State.User();
                u.uid = String.valueOf(i);
                u.username = "user" + i;
                u.avatar = "";
                u.bio = "";
                server.state().users.add(u);
                server.state().friends.add(new String[] {"2", u.uid});
            }
        }
        login("alice", "secret123");
        MyFriendActivity friends = open(MyFriendActivity.class);
        final PullToRefreshListView pull = (PullToRefreshListView) friends.findViewById(R.id.friend_list);
        final ListView lv = pull.getActureListView();
        // The first page holds 20 rows.
        waitRows(lv, 20);
        // scrolling to the end loads the next page, appended; a short page ends the paging
        lv.setSelection(19);
        frames();
        waitRows(lv, 25);
        assertEquals("user33", rows(lv).get(24));
        lv.setSelection(0);
        frames();
        // a pull down from the top reloads the first page in place of what was shown
        long t = SystemClock.uptimeMillis();
        // A touch down at y 10 dragged to y 500, 490 pixels down, then lifted, as a pull from the
        // top of the list.
        int[] ys = {10, 60, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < 3; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
        // The refresh replaces the 25 rows with the first 20 rather than adding to them.
        waitRows(lv, 20);
        // and paging starts again from the second page
        lv.setSelection(19);
        frames();
        waitRows(lv, 25);
        // Reaching exactly 25 again shows paging restarted at page 2; split keeps only the first
        // text line of row 0.
        assertEquals("bob", rows(lv).get(0).split("\n")[0]);
    }
}

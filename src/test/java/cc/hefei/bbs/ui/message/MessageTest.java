package cc.hefei.bbs.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.RealTabs;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Manager.class})
public class MessageTest extends AppTest {

    /** MessageActivity as the own profile's messages row opens it, for alice. */
    private MessageActivity openMessages() throws Exception {
        User me = login("alice", "secret123");
        return open(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("user", me));
    }

    static ListView inner(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
    }

    /** Lays the list out anew until its rows show the text. */
    void waitFor(final View v, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 480, 4000);
                return texts(v).contains(text);
            }
        });
    }

    static void longPress(ListView lv, int pos) {
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, lv.getItemIdAtPosition(pos));
    }

    static void tap(ListView lv, int pos) {
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
    }

    static void choose(int item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(item);
    }

    State.Pm pm(String message) {
        synchronized (server.state()) {
            for (State.Pm p : server.state().pms) {
                if (p.message.equals(message)) return p;
            }
        }
        return null;
    }

    @Test
    public void conversationsListAndDelete() throws Exception {
        MessageActivity screen = openMessages();
        Activity list = screen.getLocalActivityManager().getActivity("0");
        ListView lv = inner(list, R.id.message_user_list);
        waitFor(lv, "好啊，去巢湖吧！");
        String rows = texts(lv);
        assertTrue(rows, rows.contains("bob") && rows.contains("new"));
        longPress(lv, 0);
        choose(0);
        waitForToast("删除成功");
        assertTrue(pm("好啊，去巢湖吧！").deletedFor.contains("2"));
        assertTrue(pm("周末一起去拍照吗？").deletedFor.contains("2"));
        assertEquals(0, lv.getAdapter().getCount() - lv.getFooterViewsCount());
    }

    @Test
    public void chatShowsSendsAndRefusesEmpty() throws Exception {
        MessageActivity screen = openMessages();
        Activity list = screen.getLocalActivityManager().getActivity("0");
        ListView lv = inner(list, R.id.message_user_list);
        waitFor(lv, "bob");
        tap(lv, 0);
        Intent toChat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        final ChatActivity chat = open(ChatActivity.class, toChat);
        ListView cl = (ListView) chat.findViewById(R.id.chat_list);
        waitFor(cl, "好啊");
        String shown = texts(cl);
        assertTrue(shown, shown.indexOf("周末一起去拍照吗？") < shown.indexOf("好啊，去巢湖吧！"));
        chat.findViewById(R.id.msg_button).performClick();
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.message_hint)));
        ((EditText) chat.findViewById(R.id.msg_text)).setText("明天见");
        chat.findViewById(R.id.msg_button).performClick();
        waitFor(cl, "明天见");
        State.Pm sent = pm("明天见");
        assertEquals("2", sent.from);
        assertEquals("3", sent.to);
        assertEquals("", ((EditText) chat.findViewById(R.id.msg_text)).getText().toString());
    }
}

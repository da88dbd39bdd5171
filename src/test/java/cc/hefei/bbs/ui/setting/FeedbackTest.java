/*
 * Checks the feedback screen reached from settings: a sent message and its email land in the stub
 * server's feedback list with the sender's uid, while empty content or a malformed email is
 * refused with a toast and no request. send drives the whole path, from the settings row to the
 * header's send button, and returns the feedback screen for the caller to inspect.
 */
package cc.hefei.bbs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.view.HeadNavigateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.State;

public class FeedbackTest extends AppTest {

    /** FeedbackActivity as SettingActivity opens it, filled in and sent. */
    private FeedbackActivity send(String content, String email) {
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.feedback_layout).performClick();
        // The settings row starts FeedbackActivity, which is opened here with the recorded intent.
        FeedbackActivity screen = open(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.shop_input_contents)).setText(content);
        ((EditText) screen.findViewById(R.id.shop_input_email)).setText(email);
        assertEquals("发送", ((HeadNavigateView) screen.findViewById(R.id.head_view)).getBtn_right().getText().toString());
        ((HeadNavigateView) screen.findViewById(R.id.head_view)).getBtn_right().performClick();
        return screen;
    }

    @Test
    public void messageGoesToTheServer() throws Exception {
        login("alice", "secret123");
        final FeedbackActivity screen = send("首页图片加载太慢", "alice@mail.example");
        // Waiting until the screen finishes covers the request's round trip; the success toast is
        // then the latest one.
        waitUntil(screen::isFinishing);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            // The newest entry is the last one appended; uid 2 is alice.
            State.Feedback f = server.state().feedback.get(server.state().feedback.size() - 1);
            assertEquals("首页图片加载太慢", f.content);
            assertEquals("alice@mail.example", f.email);
            assertEquals("2", f.uid);
        }
    }

    @Test
    public void emptyMessageOrBadEmailIsRefusedOnTheScreen() throws Exception {
        // Sent with no one logged in; each call to send opens fresh settings and feedback screens.
        FeedbackActivity screen = send("", "alice@mail.example");
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen = send("太慢", "alice-at-mail");
        assertEquals("无效邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither refusal reached the server: its call log has no feedback call.
        assertFalse(server.calls.contains("bao.feedback"));
    }
}

/*
 * Logs in through LoginActivity by typing into its fields and clicking login, then checks the
 * app's session, stored options and the server's session table. Success is detected by the screen
 * finishing; failure by the error toast with the screen still open.
 */
package cc.hefei.bbs.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;

import java.util.concurrent.Callable;

import org.junit.Test;

public class LoginTest extends AppTest {

    /**
     * Opens a fresh login screen and fills both fields; the caller still has to click login.
     */
    private LoginActivity typeIn(String name, String password) {
        final LoginActivity screen = open(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.username_text)).setText(name);
        ((EditText) screen.findViewById(R.id.password_text)).setText(password);
        return screen;
    }

    @Test
    public void seededUserLogsIn() throws Exception {
        synchronized (server.state()) {
            server.state().user("2").gender = ""; // alice never set her gender: the server sends it empty
        }
        // the server reads the password from the request body only, never from the URL
        final LoginActivity screen = typeIn("alice", "secret123");
        ((CheckBox) screen.findViewById(R.id.auto_login)).setChecked(true);
        screen.findViewById(R.id.login_btn).performClick();
        // Success shows as the screen finishing, and its result must be RESULT_OK.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(app.isReady());
        assertEquals("2", app.getCurrentUser().getUid());
        // With auto_login checked, both remember-password and auto-login are stored and the
        // password is kept.
        assertTrue(app.getRemPassword());
        assertTrue(app.getAutoLogin());
        assertEquals("secret123", app.getPassword());
        // The account-change broadcast only has to be among all intents sent, not the latest one.
        boolean broadcast = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS".equals(i.getAction());
        }
        assertTrue(broadcast);
        // the session key later calls carry is the server's for alice
        assertEquals("2", server.state().sessions.get(app.getCurrentUser().getSession_key()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity screen = typeIn("alice", "nope");
        screen.findViewById(R.id.login_btn).performClick();
        // The toast is awaited first so the screen and app state are checked after the refusal has
        // arrived.
        waitForToast("用户名或密码错误");
        assertTrue(!screen.isFinishing());
        assertTrue(!app.isReady());
    }
}

/*
 * Drives the registration screen through Robolectric against the in-process server that AppTest
 * provides as `server`, and checks both what the screen shows and what the server stored. The
 * helpers open the login screen, fill the four registration fields and press the register button.
 * userCount reads the server's user list under the state's lock. One test follows a new account
 * from registration, through the login screen's result, to a second login. The others check the
 * screen's own field checks, which run before any request, and each refusal code the server sends
 * back.
 */
package cc.hefei.bbs.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.view.HeadNavigateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.State;

public class RegisterTest extends AppTest {

    /** The login screen as Menu2Activity opens it, then its right header button. */
    private ShadowActivity.IntentForResult fromLogin(LoginActivity login) {
        ((HeadNavigateView) login.findViewById(R.id.head_view)).getBtn_right().performClick();
        // The click starts the registration screen for a result; this gives back both the intent
        // and the request code, so the test can check them and later replay the result into the
        // login screen.
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private LoginActivity openLogin() {
        return open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("request_login_type", 1));
    }

    /**
     * Returns right after the click without waiting for the server's answer, so each caller waits
     * for the toast or the finish it expects.
     */
    private RegisterActivity register(String name, String pw, String confirm, String email) {
        RegisterActivity screen = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        type(screen, name, pw, confirm, email);
        screen.findViewById(R.id.register_btn).performClick();
        return screen;
    }

    private static void type(Activity screen, String name, String pw, String confirm, String email) {
        ((EditText) screen.findViewById(R.id.username_text)).setText(name);
        ((EditText) screen.findViewById(R.id.password_text)).setText(pw);
        ((EditText) screen.findViewById(R.id.confirm_password_text)).setText(confirm);
        ((EditText) screen.findViewById(R.id.email_text)).setText(email);
    }

    private int userCount() {
        // The server's state() asks readers to lock on it while the app may be calling, so a
        // registration in flight cannot change the list during size().
        synchronized (server.state()) {
            return server.state().users.size();
        }
    }

    @Test
    public void newNameBecomesLoggedInUserWhoCanLogInAgain() throws Exception {
        LoginActivity login = openLogin();
        ShadowActivity.IntentForResult next = fromLogin(login);
        // The login screen must start RegisterActivity with REQUEST_CODE_TO_REGISTER;
        // receiveResult below replays that same intent and code.
        assertEquals(RegisterActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(LoginActivity.REQUEST_CODE_TO_REGISTER, next.requestCode);

        // Opens with the exact intent the login screen sent, so any extras it carries reach
        // RegisterActivity.
        final RegisterActivity screen = open(RegisterActivity.class, next.intent);
        // The name mixes two CJK characters with four Latin letters, six characters in all. That
        // fits the server's name rule of 2 to 15 word or CJK characters, so the server accepts it.
        type(screen, "新人carl", "pw-carl1", "pw-carl1", "carl@mail.example");
        screen.findViewById(R.id.register_btn).performClick();
        // On success the screen finishes itself, so the test waits for that before reading its
        // result code and toast.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.reg_ok)));
        State.User stored;
        synchronized (server.state()) {
            stored = server.state().userByName("新人carl");
            assertEquals("pw-carl1", stored.password);
            assertEquals("carl@mail.example", stored.email);
            // The app's current session key must map to the new uid in the server's sessions. This
            // shows the session_key from the registration reply became the app's login, with no
            // separate login call.
            assertEquals(stored.uid, server.state().sessions.get(app.getCurrentUser().getSession_key()));
        }
        assertTrue(app.isReady());
        assertEquals(stored.uid, app.getCurrentUser().getUid());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS".equals(i.getAction())));

        // the login screen takes the registration as a login
        shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, null);
        // A RESULT_OK for the register request makes the login screen finish with RESULT_OK as
        // well, passing the success on to whoever opened it.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // logged out, the login screen offers the new account and it logs in again
        app.setUser(new User());
        final LoginActivity again = openLogin();
        assertEquals("新人carl", ((EditText) again.findViewById(R.id.username_text)).getText().toString());
        assertEquals("pw-carl1", ((EditText) again.findViewById(R.id.password_text)).getText().toString());
        // This login goes through the server's name and password check, so the stored password
        // must equal the one the screen prefilled.
        again.findViewById(R.id.login_btn).performClick();
        waitUntil(again::isFinishing);
        assertTrue(app.isReady());
        assertEquals(stored.uid, app.getCurrentUser().getUid());
    }

    @Test
    public void takenNameGetsTheServersRefusal() throws Exception {
        // A refusal must leave the server's user count unchanged, so the count is taken first.
        int before = userCount();
        // The server refuses a name that its state already holds with -3. The password pair and
        // the email are otherwise acceptable, so the name is the only cause of the refusal.
        RegisterActivity screen = register("alice", "another1", "another1", "alice2@mail.example");
        waitForToast(app.getString(R.string.reg_error_username_repeat));
        assertFalse(screen.isFinishing());
        assertFalse(app.isReady());
        assertEquals(before, userCount());
    }

    @Test
    public void screenChecksFieldsBeforeSending() throws Exception {
        // Each row holds the name, password, confirmation, email and the resource name of the
        // toast expected; the rows with a one-letter name and a twenty-letter name both expect the
        // length message.
        String[][] cases = {
            {"dave", "pw1234", "pw1234", "", "reg_error_input"},
            {"", "pw1234", "pw1234", "d@mail.example", "reg_error_input"},
            {"dave", "pw1234", "pw9999", "d@mail.example", "reg_password_confirm_error"},
            {"d", "pw1234", "pw1234", "d@mail.example", "reg_length_error_username"},
            {"dave_is_far_too_long", "pw1234", "pw1234", "d@mail.example", "reg_length_error_username"},
            {"dave", "pw1234", "pw1234", "mail.example", "reg_error_email"},
        };
        for (String[] c : cases) {
            // Cleared so that the latest toast comes from this row and not from an earlier one.
            ShadowToast.reset();
            register(c[0], c[1], c[2], c[3]);
            // Resolves the resource name to its id at run time, so the rows can stay plain
            // strings.
            int res = app.getResources().getIdentifier(c[4], "string", app.getPackageName());
            // The failure message joins email and name so a failing row can be told apart.
            assertEquals(c[3] + c[0], app.getString(res), ShadowToast.getTextOfLatestToast());
        }
        // None of the rows may reach the server; had one been sent, its method name would appear
        // in the server's call log.
        assertFalse(server.calls.contains("user.clientRegister"));
    }

    /** Each refusal code the server sends, as the screen branches on it. */
    @Test
    public void serverRefusalCodesShowTheirMessages() throws Exception {
        Object[][] cases = {
            {"da ve", "dave@mail.example", R.string.reg_error_username},            // -1
            {"admin2", "dave@mail.example", R.string.reg_error_username_protect},   // -2
            {"dave", "dave@mail", R.string.reg_error_email},                        // -4 (has @)
            {"dave", "bob@mail.example", R.string.reg_error_email_repeat},          // -5
        };
        for (Object[] c : cases) {
            // Each row is refused, so no account is created and the same name can be tried again
            // in the next row.
            register((String) c[0], "pw1234", "pw1234", (String) c[1]);
            waitForToast(app.getString((Integer) c[2]));
        }
        // a second account from one device soon after the first: -6
        assertTrue(app.getApi().register("erin", "pw1234", "erin@mail.example", null).getResult() > 0);
        int before = userCount();
        register("frank", "pw1234", "pw1234", "frank@mail.example");
        waitForToast(app.getString(R.string.reg_error_repeat));
        // The -6 refusal must not add a user either.
        assertEquals(before, userCount());
    }
}

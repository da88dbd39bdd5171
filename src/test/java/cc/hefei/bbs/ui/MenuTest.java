/*
 * Robolectric tests drive Menu2Activity, the home menu, through clicks, key presses and a
 * broadcast, then check which screen each action starts and what extras the intent carries. Each
 * test opens the menu through the AppTest base, which also provides the fake server, its recorded
 * calls and the login helpers. The helpers next and click read the activity's next started intent
 * and fail unless it targets the expected class. Work the menu starts on its own, such as
 * auto-login and the version check, is awaited with until before anything is asserted.
 */
package cc.hefei.bbs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.forum.AllForumActivity;
import cc.hefei.bbs.ui.life.event.CampaignActivity;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.search.SearchActivity;
import cc.hefei.bbs.ui.setting.SettingActivity;
import cc.hefei.bbs.ui.subscribe.SubscribeActivity;
import cc.hefei.bbs.ui.thread.FocusActivity;
import cc.hefei.bbs.ui.thread.ImgActivity;
import cc.hefei.bbs.ui.thread.TypeThreadListActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.ui.user.ProfileActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The home menu: its cells and buttons, auto-login, the update check, exit. */
public class MenuTest extends AppTest {

    /**
     * Pops the next intent the shadow recorded, so each call consumes one launch and a second call
     * sees the following one. If nothing was started, the intent is null and the method fails with
     * a NullPointerException rather than an assertion, so callers must expect a launch.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Clicks first and reads the launch afterwards, so the intent returned is the one this click
     * produced. It is returned so callers can check its extras.
     */
    private static Intent click(Activity a, View v, Class<?> expected) {
        v.performClick();
        return next(a, expected);
    }

    /** The menu pans its background without end: frames run only as the clock moves on. */
    @Before
    public void framesFollowTheClock() {
        // Being in a @Before method, this holds for each test in the class, not just the ones that
        // look at the animation.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void eightCellsOpenTheirScreens() {
        Menu2Activity home = open(Menu2Activity.class);
        // Only the first child of R.id.views is searched, so these eight cells are the first
        // page's cells.
        View page = ((ViewGroup) home.findViewById(R.id.views)).getChildAt(0);
        click(home, page.findViewById(R.id.b1), FocusActivity.class);
        // Three cells open TypeThreadListActivity and differ only in the "type" extra ("hot",
        // "new", "event"), so the extra is what tells them apart.
        assertEquals("hot", click(home, page.findViewById(R.id.b2), TypeThreadListActivity.class).getStringExtra("type"));
        // The default of 0 makes the check fail if the extra is missing, since the cell must pass
        // search_type 1.
        assertEquals(1, click(home, page.findViewById(R.id.b3), ShopListFilterActivity.class).getIntExtra("search_type", 0));
        click(home, page.findViewById(R.id.b4), AllForumActivity.class);
        assertEquals("new", click(home, page.findViewById(R.id.b5), TypeThreadListActivity.class).getStringExtra("type"));
        click(home, page.findViewById(R.id.b6), ImgActivity.class);
        click(home, page.findViewById(R.id.b7), CampaignActivity.class);
        assertEquals("event", click(home, page.findViewById(R.id.b8), TypeThreadListActivity.class).getStringExtra("type"));
        // the background pans across the screen
        TranslateAnimation pan = (TranslateAnimation) home.findViewById(R.id.run_image).getAnimation();
        // The animation on run_image must be a TranslateAnimation lasting 25000 ms, or the cast or
        // this check fails.
        assertEquals(25000, pan.getDuration());
    }

    @Test
    public void userIconOpensLoginThenProfile() throws Exception {
        final Menu2Activity home = open(Menu2Activity.class);
        // Before login the user icon asks for a login with request_login_type 1; a missing extra
        // would read as the default 0.
        assertEquals(1, click(home, home.findViewById(R.id.user), LoginActivity.class).getIntExtra("request_login_type", 0));
        login("alice", "secret123");
        // The menu learns of the new account through this broadcast, and until then waits for the
        // logged-in icon it makes visible.
        app.sendBroadcast(new Intent("cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS"));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.user_login_ed).getVisibility() == View.VISIBLE;
            }
        });
        // After login the two icons swap: the plain user icon is GONE and user_login_ed takes the
        // clicks.
        assertEquals(View.GONE, home.findViewById(R.id.user).getVisibility());
        Intent profile = click(home, home.findViewById(R.id.user_login_ed), ProfileActivity.class);
        // uid "2" is the id the fake server gives alice. The default of true means the check
        // passes only if the menu passes isfuser as false.
        assertEquals("2", ((User) profile.getSerializableExtra("user")).getUid());
        assertFalse(profile.getBooleanExtra("isfuser", true));
    }

    @Test
    public void topButtonsOpenSearchSettingsSubscribeAndQuickPost() throws Exception {
        Menu2Activity home = open(Menu2Activity.class);
        click(home, home.findViewById(R.id.search), SearchActivity.class);
        click(home, home.findViewById(R.id.setting), SettingActivity.class);
        click(home, home.findViewById(R.id.subscribe), SubscribeActivity.class);
        // quick post asks for a login first, then writes
        home.findViewById(R.id.quickpost).performClick();
        Intent toLogin = next(home, LoginActivity.class);
        // The login screen is started for a result, so the same intent also appears in the
        // for-result record, and the reply below is routed back with it.
        assertEquals(toLogin, shadowOf(home).getNextStartedActivityForResult().intent);
        login("alice", "secret123");
        // Delivering RESULT_OK for the recorded login intent lets the menu go on with the pending
        // quick post, which the next line checks by expecting WriteActivity.
        shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
        next(home, WriteActivity.class);
        // Now that the user is logged in, a second tap skips the login and opens the writer at
        // once.
        click(home, home.findViewById(R.id.quickpost), WriteActivity.class);
        // an inactive account may not post
        login("carol", "secret789");
        home.findViewById(R.id.quickpost).performClick();
        // carol is logged in but inactive, so the tap starts no screen and shows the
        // user_inactive_text toast instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.user_inactive_text)));
    }

    @Test
    public void storedUserLogsInAutomatically() throws Exception {
        // Stored credentials plus the auto-login flag make the menu log in by itself as it opens.
        app.setUserPass("bob", "secret456");
        app.setAutoLogin(true);
        final Menu2Activity home = open(Menu2Activity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait requires both the app's ready state and the logged-in icon, because the
                // views and the app state are checked separately.
                return app.isReady() && home.findViewById(R.id.user_login_ed).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("3", app.getCurrentUser().getUid());
        // The session key the app holds must map to uid "3" in the server's session table, and the
        // call list must show that user.clientLogin was the call used.
        assertEquals("3", server.state().sessions.get(app.getCurrentUser().getSession_key()));
        assertTrue(server.calls.contains("user.clientLogin"));
    }

    @Test
    public void wrongStoredPasswordStaysLoggedOut() throws Exception {
        app.setUserPass("bob", "changed");
        app.setAutoLogin(true);
        final Menu2Activity home = open(Menu2Activity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return server.calls.contains("user.clientLogin");
            }
        });
        // A failed login gives no visible change to wait for. The test therefore sleeps 300 ms and
        // then idles the main looper so the reply can be handled before it checks that the app is
        // not ready and the login icon still shows.
        Thread.sleep(300);
        idle();
        assertFalse(app.isReady());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user).getVisibility());
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // The server's version record is raised to code 201 and name "2.0.1". The dialog's message
        // must contain the name for the offer to count.
        server.state().version.put("versionCode", 201);
        server.state().version.put("versionName", "2.0.1");
        final Menu2Activity home = open(Menu2Activity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0.1"));
        // The positive button opens the download address with ACTION_VIEW. The idle lets the
        // click's work run before the launch is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.vendor.example/download/hfbbs.apk", download.getDataString());
    }

    @Test
    public void leftBeforeItsPagesAreRefreshed() throws Exception {
        // a slow worker: the refresh the menu starts as it opens lands after it is gone
        final CountDownLatch slow = new CountDownLatch(1);
        // A task that blocks on the latch is queued first on AsyncTask's serial executor. Any
        // AsyncTask the menu starts as it opens then queues behind it and cannot run until the
        // latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                }
            }
        });
        // The activity goes through its whole life and is destroyed while its queued tasks are
        // still blocked.
        Robolectric.buildActivity(Menu2Activity.class).setup().pause().stop().destroy();
        // Releasing the latch lets the queued refresh run after destroy. The test passes if
        // waiting for every task and idling the looper throw nothing.
        slow.countDown();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return tasksDone();
            }
        });
        idle();
    }

    @Test
    public void backAsksToExit() throws Exception {
        // Logging in first lets the last check show that leaving drops the session.
        login("alice", "secret123");
        Menu2Activity home = open(Menu2Activity.class);
        // onKeyDown is called directly with a back key-down event, so the back key reaches the
        // menu without going through dispatch.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.core_ui_exit_msg), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the exit prompt and leaves the menu running, as the next
        // check shows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press shows a new dialog. Its positive button finishes the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        // leaving runs the app's exit hook, which forgets the session
        assertFalse(app.isReady());
    }
}

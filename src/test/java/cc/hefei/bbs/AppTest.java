package cc.hefei.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/** Base of the tests: the API server in-process, the app as Robolectric creates it, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** How long a wait goes on before the test fails: long enough for a slow machine. */
    private static final long WAIT_MS = 30000;

    protected ApiServer server;
    protected BBSApplication app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        app = (BBSApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // The screens' background tasks finish here, against the server, so that none of them
        // hands its result to the next test.
        for (long end = System.currentTimeMillis() + WAIT_MS; System.currentTimeMillis() < end && !tasksDone(); ) {
            Thread.sleep(20);
        }
        // Stopped once the tasks settle or the wait runs out; a timeout here does not fail the
        // test.
        server.stop();
    }

    /**
     * True when none of the screens' background tasks is queued or running. A task that is being
     * handed to a worker shows as neither for a moment, so the pool must stay quiet for a while.
     */
    protected static boolean tasksDone() {
        // The cast relies on the pool being a ThreadPoolExecutor, as it is built.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three checks 10 ms apart must all find the pool idle.
        for (int i = 0; i < 3; i++, LockSupport.parkNanos(10_000_000L)) {
            if (tasks.getActiveCount() != 0 || !tasks.getQueue().isEmpty()) return false;
        }
        return true;
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // Runs what is posted to the main thread, such as task results, without moving the
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a result that arrives on the last
            // pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Real time for background threads and the server to make progress.
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on a little, running what falls due on the way. */
    protected static void idle() {
        // Moves the clock by 40 ms, so frames and delayed posts due in that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    /**
     * As waitUntil, with the clock moving on: for the home menu, which pans its background without
     * end, so that its tests pause the Choreographer and frames run only as the clock moves on.
     */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // Each pass moves the clock by 40 ms and sleeps 20 ms of real time.
        for (long end = System.currentTimeMillis() + WAIT_MS; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
        }
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start, resume and visible.
        return c.setup().get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Logs the user in through the API as LoginActivity does. */
    protected User login(String name, String password) throws Exception {
        // Runs on the test thread and blocks on the server.
        User user = app.getApi().login(name, password);
        app.setUser(user);
        return user;
    }

    /**
     * Passes once a toast with exactly this text has been shown.
     */
    protected void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Every visible text under the view, one string. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Subtrees that are INVISIBLE or GONE are skipped entirely.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // One line per TextView, including empty ones.
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}

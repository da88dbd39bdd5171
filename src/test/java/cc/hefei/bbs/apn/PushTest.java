/*
 * Sends broadcasts through the application and checks which push client the app holds afterwards.
 * With notifications on, a connectivity change stops the running client and leaves a new running
 * one in its place. With the settings switch turned off, no client exists after the startup, boot
 * and connectivity broadcasts.
 */
package cc.hefei.bbs.apn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.setting.SettingActivity;

import com.jalrarix.androidpn.client.PullServiceManager;

import org.junit.Test;

public class PushTest extends AppTest {

    /**
     * Receivers run on the main looper, so idling it makes each broadcast's effects visible before
     * the next assertion.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverRestartsThePushClientWhenNotificationsAreOn() {
        broadcast("cc.hefei.bbs.startup");
        PullServiceManager first = app.getPullServiceManager();
        assertTrue(first.isRunning());
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(first.isRunning());
        // The receiver replaces the manager rather than restarting the old one.
        assertNotSame(first, app.getPullServiceManager());
        assertTrue(app.getPullServiceManager().isRunning());
    }

    /** The settings switch and the receiver read one flag: off stays off on the next start. */
    @Test
    public void notificationsSwitchedOffKeepThePushClientOff() {
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        // The click turns notifications off, since they are on by default in the test above.
        settings.findViewById(R.id.switch_notify).performClick();
        broadcast("cc.hefei.bbs.startup");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(app.getPullServiceManager());
    }
}

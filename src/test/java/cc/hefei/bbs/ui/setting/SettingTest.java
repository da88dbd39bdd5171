/*
 * Exercises the settings screen and its sub-screens: font size and posts per page chosen from
 * dialogs, the no-image and notification switches, a home background picked and cropped, restoring
 * defaults, clearing the cache, the update check, upload quality, and the about and
 * recommended-apps pages. Each test opens SettingActivity with a plain intent, clicks rows by id
 * and answers dialogs through ShadowAlertDialog. It then checks both the labels on screen and the
 * values the app object stores. Screens started from settings are opened with the intent
 * Robolectric recorded.
 */
package cc.hefei.bbs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.apn.PushServiceUtil;
import cc.hefei.bbs.ui.R;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.view.Switch;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

    /** SettingActivity as Menu2Activity opens it. */
    private SettingActivity openSettings() {
        return open(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    private static void chooseItem(int which) {
        // Clicks an item in the latest dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private long broadcasts(String action) {
        // Counts broadcasts sent through the app context with this action since the test began.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    @Test
    public void fontSizeAndPostsPerPageAreChosenAndStored() {
        SettingActivity screen = openSettings();
        // Defaults: font label 中 and 20 posts per page.
        assertEquals("中", text(screen, R.id.post_font_size));
        assertEquals("20", text(screen, R.id.post_show_num_perpage));
        screen.findViewById(R.id.post_font_size).performClick();
        // Font item 0 gives the label 大 and a stored size of 18; count item 2 gives 30.
        chooseItem(0);
        screen.findViewById(R.id.post_show_num_perpage).performClick();
        chooseItem(2);
        assertEquals("大", text(screen, R.id.post_font_size));
        assertEquals("30", text(screen, R.id.post_show_num_perpage));
        assertEquals(18f, app.getFontSize(), 0);
        assertEquals(30, app.getPostShowNum());
    }

    @Test
    public void noImageModeOnAndOff() {
        SettingActivity screen = openSettings();
        Switch noImg = (Switch) screen.findViewById(R.id.switch_show_img);
        // The switch is on when images are off, so it starts unchecked with images enabled and
        // each click flips isEnableImg.
        assertFalse(noImg.isChecked());
        noImg.performClick();
        assertFalse(app.isEnableImg());
        noImg.performClick();
        assertTrue(app.isEnableImg());
    }

    @Test
    public void notificationsOnAndOffStartAndStopThePushClient() {
        // Starts the push client first so the switch has a running client to stop; that manager is
        // kept to check it after the app drops it.
        new PushServiceUtil().startPNService(app, app, 1, null, "123456");
        PullServiceManager first = app.getPullServiceManager();
        SettingActivity screen = openSettings();
        Switch notify = (Switch) screen.findViewById(R.id.switch_notify);
        assertTrue(notify.isChecked());
        notify.performClick();
        assertFalse(app.getNotify());
        // Switching off stops that client and clears the app's reference to it; switching back on
        // creates a new one and starts it.
        assertFalse(first.isRunning());
        assertNull(app.getPullServiceManager());
        notify.performClick();
        assertTrue(app.getNotify());
        assertTrue(app.getPullServiceManager().isRunning());
    }

    @Test
    public void homeBackgroundFromCroppedPictureAndBackToDefault() {
        SettingActivity screen = openSettings();
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.bg_setting_layout).performClick();
        // Item 0 picks from the gallery; the pick result then starts a crop of that picture
        // written to cc_bg.jpg in the app's temp directory.
        chooseItem(0);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult hands the result to the activity as if the picker returned it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(Uri.fromFile(new File(CorePreferences.getAppTmpSDPath(), "cc_bg.jpg")),
                crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A successful crop marks the background custom and broadcasts CHANGE_BG once; item 1
        // below resets to default and broadcasts again, making 2.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(app.getBgCoustom());
        assertEquals(1, broadcasts("cc.hefei.bbs.intent.action.CHANGE_BG"));

        screen.findViewById(R.id.bg_setting_layout).performClick();
        chooseItem(1);
        assertFalse(app.getBgCoustom());
        assertEquals(2, broadcasts("cc.hefei.bbs.intent.action.CHANGE_BG"));
    }

    @Test
    public void restoreDefaults() throws Exception {
        // Non-default values first, so restoring has something to change; a font size of 14 shows
        // as 小.
        app.setFontSize(14);
        app.setPostShowNum(40);
        app.setNotify(false);
        SettingActivity screen = openSettings();
        assertEquals("小", text(screen, R.id.post_font_size));
        // Restore sets font 16, 20 posts and notifications on, then refreshes the labels and the
        // switch.
        screen.findViewById(R.id.recover_layout).performClick();
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(16f, app.getFontSize(), 0);
        assertEquals(20, app.getPostShowNum());
        assertTrue(app.getNotify());
        assertEquals("中", text(screen, R.id.post_font_size));
        assertEquals("20", text(screen, R.id.post_show_num_perpage));
        assertTrue(((Switch) screen.findViewById(R.id.switch_notify)).isChecked());
        // clearing the cache then writes back the restored values
        screen.findViewById(R.id.clear_layout).performClick();
        // Confirms the clear dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.text_clear));
        assertEquals(16f, app.getFontSize(), 0);
        assertEquals(20, app.getPostShowNum());
    }

    @Test
    public void clearCacheKeepsWhatTheScreenWritesBack() throws Exception {
        app.setFontSize(18);
        app.setPostShowNum(30);
        app.setUserPass("alice", "secret123");
        app.setBgCoustom(true);
        // A cached API preference, a file in the cache dir, one in the temp dir and one in the
        // disk image cache are made for the clear to remove.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("apicache_x", "{}").commit();
        File cached = new File(app.getCacheDir(), "c.txt");
        File tmp = new File(CorePreferences.getAppTmpSDPath(), "t.jpg");
        File disk = app.getDiskCache().get("http://forum.portal.example/img/a.png");
        for (File f : new File[] {cached, tmp, disk}) {
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
        SettingActivity screen = openSettings();
        // No-image mode is turned on only after opening, so it is part of what the screen writes
        // back.
        screen.findViewById(R.id.switch_show_img).performClick(); // no-image mode on, then clear
        screen.findViewById(R.id.clear_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.text_clear));
        // Clearing removes the files, the cached preference and the custom background, while font
        // size, post count, no-image mode and the stored login survive.
        assertFalse(cached.exists() || tmp.exists() || disk.exists());
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("apicache_x"));
        assertFalse(app.getBgCoustom());
        assertEquals(18f, app.getFontSize(), 0);
        assertEquals(30, app.getPostShowNum());
        assertFalse(app.isEnableImg());
        assertEquals("alice", app.getUsername());
        assertEquals("secret123", app.getPassword());
    }

    @Test
    public void versionShownAndUpdateCheckedAgainstServer() throws Exception {
        final SettingActivity screen = openSettings();
        assertEquals("v2.0.0", text(screen, R.id.tv_version_name));
        screen.findViewById(R.id.update_layout).performClick();
        // First check: the server's version matches the app's, so only the up-to-date toast shows.
        waitForToast(app.getString(com.jalrarix.core.R.string.core_upgrade_latest));

        synchronized (server.state()) {
            // Raising the server's versionCode to 201 makes an update available; resetting the
            // toast log lets the end check that this second run showed no toast.
            server.state().version.put("versionCode", 201);
            server.state().version.put("versionName", "2.1.0");
        }
        ShadowToast.reset();
        screen.findViewById(R.id.update_layout).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("2.1.0"));
        // Accepting the offer opens the server's download url with ACTION_VIEW.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.state().version.get("url"), download.getDataString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void uploadQualityStoredAndShown() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.upload_quality_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        UploadQualityActivity screen = open(UploadQualityActivity.class, next);
        int[] rows = {R.id.setting_pic_low_layout, R.id.setting_pic_normal_layout, R.id.setting_pic_hd_layout};
        int[] ticks = {R.id.setting_pic_low_ic, R.id.setting_pic_normal_ic, R.id.setting_pic_hd_ic};
        // Rows low, normal and HD store quality 1, 2 and 3, and only the chosen row's tick is
        // visible.
        for (int chosen = 0; chosen < 3; chosen++) {
            screen.findViewById(rows[chosen]).performClick();
            assertEquals(chosen + 1, app.getUloadQuality());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == chosen, screen.findViewById(ticks[i]).getVisibility() == View.VISIBLE);
            }
        }
        // shown as stored when the screen comes back
        app.setUloadQuality(1);
        // After storing 1 directly, a screen opened with the same intent shows the low tick;
        // unselected ticks are INVISIBLE, not GONE.
        UploadQualityActivity again = open(UploadQualityActivity.class, next);
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_pic_low_ic).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.setting_pic_normal_ic).getVisibility());
    }

    @Test
    public void aboutShowsAndRecommendedAppsLoadsItsPage() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.about_layout).performClick();
        AboutActivity about = open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
        // The about screen shows the about text from resources.
        assertTrue(texts(about.getWindow().getDecorView()).contains(app.getString(R.string.more_about_text)));

        settings.findViewById(R.id.recommapp_layout).performClick();
        RecomAppActivity recom = open(RecomAppActivity.class, shadowOf(settings).getNextStartedActivity());
        assertTrue(texts(recom.getWindow().getDecorView()).contains(app.getString(R.string.text_more_app)));
        assertEquals("http://app.jalrarix.com/client/?app=hfbbs&type=android",
                shadowOf((android.webkit.WebView) recom.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

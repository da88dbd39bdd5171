/*
 * Robolectric tests of how the app starts. SplashActivity shows an ad picture from the fake
 * server, or a cached one when the server fails, then after a delay moves on to the first-launch
 * guide or the home menu. Tapping the ad opens its thread or event instead, and leaving that
 * screen leads to the home menu. APNActivity reads a push notification's JSON uri and opens the
 * matching screen or the splash. splashWithAd waits until the ad view shows a bitmap of a given
 * height, which is how the tests tell the server's picture from the cached one. splashTimePasses
 * moves the main looper's clock past the splash delay.
 */
package cc.hefei.bbs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.apn.APNActivity;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.life.event.CampaignDetailActivity;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.core.view.HeadNavigateView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The start: splash with its ad, the guide on the first launch, the push tap. */
public class StartTest extends AppTest {

    /**
     * Pixel heights of the two fake ad pictures, used only to recognise which one the ad view
     * shows.
     */
    private static final int SPLASH_PNG = 400, EVENT_TEA_PNG = 120;

    /** The splash as the launcher opens it, once its ad picture (known by its height) shows. */
    private SplashActivity splashWithAd(final int adHeight) throws Exception {
        // Opened with the launcher's MAIN action and category, the intent the system uses to start
        // the app.
        final SplashActivity splash = open(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Drawable ad = ((ImageView) splash.findViewById(R.id.image_ad_custom)).getDrawable();
                // A drawable that is not a BitmapDrawable, such as a placeholder, keeps the wait
                // going.
                return ad instanceof BitmapDrawable && ((BitmapDrawable) ad).getBitmap().getHeight() == adHeight;
            }
        });
        return splash;
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void splashTimePasses() {
        // Moves the paused main looper four seconds ahead, so posts delayed by up to that long run
        // now. That is long enough for the splash's own delay in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void waitForText(final Activity a, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Looks for the text anywhere in the window, so the wait ends once the loaded
                // content appears on screen.
                return texts(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    @Test
    public void firstLaunchShowsServerAdThenGuideThenHome() throws Exception {
        SplashActivity splash = splashWithAd(SPLASH_PNG);
        assertTrue(server.calls.contains("topic.getLoadingImgs"));
        // The ad is up, but no screen may start before the splash time passes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splashTimePasses();
        UserGuideImgActivity guide = open(UserGuideImgActivity.class, next(splash, UserGuideImgActivity.class));
        assertTrue(splash.isFinishing());
        // Getting past the splash on a first launch clears the first-launch flag, so the guide is
        // shown only once.
        assertFalse(app.isFirst());
        guide.findViewById(R.id.experience).performClick();
        next(guide, Menu2Activity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchShowsCachedAdWhenServerFailsThenHome() throws Exception {
        app.setIsFirst(false);
        // A cached ad is stored as JSON with a type, an id and an image address. With the server's
        // splash entry set to null below, the ad request fails and the 120-pixel cached picture is
        // shown.
        app.setPreLoadingImage("{\"type\":\"event\",\"id\":\"1\",\"image\":\"http://life.portal.example/img/event_tea.png\"}");
        server.state().splash = null; // the server cannot answer topic.getLoadingImgs
        SplashActivity splash = splashWithAd(EVENT_TEA_PNG);
        splashTimePasses();
        next(splash, Menu2Activity.class);
    }

    @Test
    public void threadAdOpensThreadAndLeavingGoesHome() throws Exception {
        app.setIsFirst(false);
        SplashActivity splash = splashWithAd(SPLASH_PNG);
        // Tapping the ad leaves the splash at once. Time passing afterwards must not put another
        // screen on top of the post.
        splash.findViewById(R.id.image_ad_custom).performClick();
        PostActivity post = open(PostActivity.class, next(splash, PostActivity.class));
        splashTimePasses();
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitForText(post, "巢湖边的日落");
        ((HeadNavigateView) post.findViewById(R.id.head_view)).getBtn_left().performClick();
        next(post, Menu2Activity.class);
    }

    @Test
    public void eventAdOpensEventAndLeavingGoesHome() throws Exception {
        app.setIsFirst(false);
        // The server's splash entry now points at event 1, so the same picture opens an event when
        // tapped.
        server.state().splash.put("type", "event");
        server.state().splash.put("id", "1");
        SplashActivity splash = splashWithAd(SPLASH_PNG);
        splash.findViewById(R.id.image_ad_custom).performClick();
        CampaignDetailActivity event = open(CampaignDetailActivity.class, next(splash, CampaignDetailActivity.class));
        // the splash time passing does not put the home menu over the event
        splashTimePasses();
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitForText(event, "春季品茶节");
        ((HeadNavigateView) event.findViewById(R.id.head_view)).getBtn_left().performClick();
        next(event, Menu2Activity.class);
    }

    private APNActivity tap(String uri) {
        NotificationData data = new NotificationData();
        data.setUri(uri);
        // The notification reaches the activity as a NotificationData under the NOTIFICATION_DATA
        // extra, the way a tapped push arrives.
        return open(APNActivity.class, new Intent(app, APNActivity.class).putExtra("NOTIFICATION_DATA", data));
    }

    @Test
    public void pushTapOpensThreadEventOrApp() throws Exception {
        // For a thread push, the "data" field is a JSON string escaped a second time. It carries
        // the tid, fid and subject from which the thread is built.
        APNActivity apn = tap("{\"apn_type\":\"thread\",\"apn_detail_type\":\"thread\",\"apn_detail_id\":\"4\","
                + "\"data\":\"{\\\"tid\\\":\\\"4\\\",\\\"fid\\\":\\\"4\\\",\\\"subject\\\":\\\"淮河路上的牛肉面\\\"}\"}");
        Intent thread = next(apn, PostActivity.class);
        assertEquals("4", ((Thread) thread.getSerializableExtra("thread")).getTid());
        // INTENT_IS_APN marks the screen as opened from a push. With a default of false, the check
        // passes only if the extra is set to true.
        assertTrue(thread.getBooleanExtra(APNActivity.INTENT_IS_APN, false));
        assertTrue(apn.isFinishing());
        PostActivity post = open(PostActivity.class, thread);
        waitForText(post, "汤很鲜");
        // leaving a pushed thread with no home menu behind starts the app
        post.finish();
        // Finishing a pushed thread starts SplashActivity, since no home menu sits behind it.
        next(post, SplashActivity.class);

        apn = tap("{\"apn_type\":\"event\",\"apn_detail_type\":\"event\",\"apn_detail_id\":\"2\",\"data\":\"\"}");
        Intent event = next(apn, CampaignDetailActivity.class);
        assertEquals("2", event.getStringExtra("e_id"));
        assertTrue(event.getBooleanExtra(APNActivity.INTENT_IS_APN, false));

        // A notice push with no detail, and a uri that is not JSON at all, both fall back to the
        // splash.
        next(tap("{\"apn_type\":\"notice\",\"apn_detail_type\":\"\",\"apn_detail_id\":\"\",\"data\":\"\"}"),
                SplashActivity.class);
        next(tap("not json"), SplashActivity.class);
    }
}

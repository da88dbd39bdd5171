/*
 * Checks the profile screen and the lists it opens, for the own profile and for another member's,
 * plus logout, account switching and the SMS invite. Each test logs in, opens ProfileActivity with
 * user and isfuser extras, and waits on the username line before clicking. Clicks are checked
 * through next, which takes the next started intent and asserts its target, so every click that
 * starts a screen must be matched by exactly one call. Lists are awaited by row count, and server
 * state is checked once the UI has shown the change.
 */
package cc.hefei.bbs.ui.user;

import static cc.hefei.bbs.ui.message.MessageTest.choose;
import static cc.hefei.bbs.ui.message.MessageTest.frames;
import static cc.hefei.bbs.ui.message.MessageTest.hold;
import static cc.hefei.bbs.ui.message.MessageTest.inner;
import static cc.hefei.bbs.ui.message.MessageTest.rows;
import static cc.hefei.bbs.ui.message.MessageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.RealTabs;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.Menu2Activity;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.event.CampaignAssociatedActivity;
import cc.hefei.bbs.ui.life.event.CampaignDetailActivity;
import cc.hefei.bbs.ui.life.shop.ShopDetailActivity;
import cc.hefei.bbs.ui.message.MessageActivity;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.view.HeadNavigateView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The RealTabs classes are installed as shadows for this class; the thread-list tests read each
 * tab's content through getLocalActivityManager.
 */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Manager.class})
public class ProfileTest extends AppTest {

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Calls frames before each comparison, and the text must match exactly, including the label
    // prefix.
    private void waitText(final Activity a, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                frames();
                return text(a, id).equals(text);
            }
        });
    }

    // Waits for exactly n rows, so a list that goes past n keeps the condition false as well.
    private void waitRows(final ListView lv, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).size() == n;
            }
        });
    }

    /** The own profile as the home menu's user icon opens it. */
    private ProfileActivity ownProfile(String name, String password) throws Exception {
        // Logs in first, then opens the own profile with the returned user and waits until the
        // username line carries the name.
        User me = login(name, password);
        ProfileActivity p = open(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("user", me).putExtra("isfuser", false));
        waitText(p, R.id.username, "用户名：" + name);
        return p;
    }

    // getNextStartedActivity removes the intent it returns, so each call checks one click and the
    // order of calls must follow the order of clicks.
    private Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void ownProfileShowsCountsAndOpensItsRows() throws Exception {
        // The counts in the row labels come from alice's data on the server.
        ProfileActivity p = ownProfile("alice", "secret123");
        assertEquals("个人中心", ((HeadNavigateView) p.findViewById(R.id.head_view)).getTv_center().getText());
        assertEquals("我的消息(1)", text(p, R.id.message));
        assertEquals("我的帖子(3)", text(p, R.id.post));
        assertEquals("我收藏的帖子(1)", text(p, R.id.favthread));
        assertEquals("我收藏的商家(1)", text(p, R.id.favshop));
        assertEquals("我的评论(1)", text(p, R.id.my_comment));
        assertEquals("我报名的活动", text(p, R.id.joinEvent));
        assertEquals("去绑定金卡", text(p, R.id.bind_card));
        // ids and screens are parallel arrays: the row at index i must start screens[i]; each
        // click is checked before the next so intents are not mixed up.
        int[] ids = {R.id.message_layout, R.id.post_layout, R.id.favthread_layout, R.id.favtshop_layout,
                R.id.my_comment_layout, R.id.joinEvent_layout, R.id.bind_card};
        Class<?>[] screens = {MessageActivity.class, MyParticipantThreadActivity.class, MyFavThread.class,
                MyFavShopActivity.class, MyDianPingListActivity.class, CampaignAssociatedActivity.class,
                BindGoldCardActivity.class};
        for (int i = 0; i < ids.length; i++) {
            p.findViewById(ids[i]).performClick();
            Intent to = next(p, screens[i]);
            // The events row must pass type user, and the message row must pass alice's own User
            // with uid 2.
            if (ids[i] == R.id.joinEvent_layout) assertEquals("user", to.getStringExtra("type"));
            if (ids[i] == R.id.message_layout) assertEquals("2", ((User) to.getSerializableExtra("user")).getUid());
        }
        Button edit = ((HeadNavigateView) p.findViewById(R.id.head_view)).getBtn_right();
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        next(p, EditProfileActivity.class);
    }

    @Test
    public void memberProfileFromPostAvatarShowsTheirsAndTheirThreads() throws Exception {
        // alice's avatar is kept so the test can show it is unchanged after bob's profile loads.
        String ownAvatar = login("alice", "secret123").getAvatar();
        MyFavThread favs = open(MyFavThread.class); // with no user extra: the own favourites
        ListView fl = inner(favs, R.id.listview);
        waitRows(fl, 1);
        tap(fl, 0);
        PostActivity post = open(PostActivity.class, next(favs, PostActivity.class));
        final ListView pl = inner(post, R.id.post_list);
        // A one-element array lets the anonymous Callable store the view it finds.
        final View[] avatar = new View[1];
        // the list holds its title header and footer from the start: wait for the first post's row
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                frames();
                // Stops at the first child holding an avatar, which is the opening post's row.
                for (int i = 0; avatar[0] == null && i < pl.getChildCount(); i++) {
                    avatar[0] = pl.getChildAt(i).findViewById(R.id.post_user_avater);
                }
                return avatar[0] != null;
            }
        });
        // the opening post is bob's: his avatar's menu, then "info"
        avatar[0].performClick();
        // The avatar click opens a popup; its info item starts the member profile.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_user_info).performClick();
        Intent toProfile = next(post, ProfileActivity.class);
        // isfuser true marks the profile as another member's.
        assertTrue(toProfile.getBooleanExtra("isfuser", false));
        ProfileActivity p = open(ProfileActivity.class, toProfile);
        waitText(p, R.id.username, "用户名：bob");
        assertEquals(ownAvatar, app.getCurrentUser().getAvatar()); // bob's avatar is not taken for alice's
        assertEquals("会员资料", ((HeadNavigateView) p.findViewById(R.id.head_view)).getTv_center().getText());
        assertEquals("他的帖子(3)", text(p, R.id.post));
        assertEquals("他收藏的帖子", text(p, R.id.favthread));
        // Rows that only make sense on the own profile, from messages to logout and the SMS
        // invite, must all be hidden for a member.
        for (int id : new int[] {R.id.message_layout, R.id.favtshop_layout, R.id.joinEvent_layout,
                R.id.my_comment_layout, R.id.bind_card, R.id.change_user, R.id.logoutAccount, R.id.sendSMS_layout}) {
            assertEquals(View.GONE, p.findViewById(id).getVisibility());
        }
        p.findViewById(R.id.post_layout).performClick();
        MyParticipantThreadActivity threads = open(MyParticipantThreadActivity.class,
                next(p, MyParticipantThreadActivity.class));
        assertEquals("他的帖子", ((HeadNavigateView) threads.findViewById(R.id.head_view)).getTv_center().getText());
        // The created-threads tab is looked up by id "0"; bob's two threads must be listed in this
        // order.
        ListView created = inner(threads.getLocalActivityManager().getActivity("0"), R.id.listview);
        waitRows(created, 2);
        assertTrue(rows(created).get(0).contains("周末大蜀山摄影活动报名"));
        assertTrue(rows(created).get(1).contains("巢湖边的日落"));
    }

    @Test
    public void myThreadsAndRepliesOpenTheThread() throws Exception {
        ProfileActivity p = ownProfile("alice", "secret123");
        p.findViewById(R.id.post_layout).performClick();
        MyParticipantThreadActivity threads = open(MyParticipantThreadActivity.class,
                next(p, MyParticipantThreadActivity.class));
        assertEquals("我的帖子", ((HeadNavigateView) threads.findViewById(R.id.head_view)).getTv_center().getText());
        // alice's created threads sit in tab "0", and both are checked in order.
        Activity createdTab = threads.getLocalActivityManager().getActivity("0");
        ListView created = inner(createdTab, R.id.listview);
        waitRows(created, 2);
        assertTrue(rows(created).get(0).contains("淮河路上的牛肉面"));
        assertTrue(rows(created).get(1).contains("大家好，我是新来的"));
        // Clicking tab 1 switches to replies, so the replies list is taken from the current
        // activity, not by id.
        threads.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        Activity repliedTab = threads.getLocalActivityManager().getCurrentActivity();
        ListView replied = inner(repliedTab, R.id.listview);
        waitRows(replied, 1);
        assertTrue(rows(replied).get(0).contains("巢湖边的日落"));
        tap(replied, 0);
        // The intent comes from the tab's own activity, and the replied thread it opens must be
        // tid 2.
        assertEquals("2", ((Thread) next(repliedTab, PostActivity.class).getSerializableExtra("thread")).getTid());
    }

    @Test
    public void favouriteThreadsOpenTheThread() throws Exception {
        ProfileActivity p = ownProfile("alice", "secret123");
        p.findViewById(R.id.favthread_layout).performClick();
        MyFavThread favs = open(MyFavThread.class, next(p, MyFavThread.class));
        assertEquals("我收藏的帖子", ((HeadNavigateView) favs.findViewById(R.id.head_view)).getTv_center().getText());
        ListView fl = inner(favs, R.id.listview);
        waitRows(fl, 1);
        assertTrue(rows(fl).get(0).contains("巢湖边的日落"));
        tap(fl, 0);
        // The favourite thread opens PostActivity with the same tid 2.
        assertEquals("2", ((Thread) next(favs, PostActivity.class).getSerializableExtra("thread")).getTid());
    }

    @Test
    public void favouriteShopsOpenAndRemove() throws Exception {
        ProfileActivity p = ownProfile("alice", "secret123");
        p.findViewById(R.id.favtshop_layout).performClick();
        MyFavShopActivity shops = open(MyFavShopActivity.class, next(p, MyFavShopActivity.class));
        ListView sl = inner(shops, R.id.listview);
        waitRows(sl, 1);
        assertTrue(rows(sl).get(0).contains("淮河路牛肉面"));
        tap(sl, 0);
        // A tap opens the shop with its id in s_id.
        assertEquals("2", next(shops, ShopDetailActivity.class).getStringExtra("s_id"));
        hold(sl, 0);
        // A long press must not start a screen; choosing item 0 afterwards must lead to the delete
        // toast and an empty list.
        assertNull(shadowOf(shops).getNextStartedActivity()); // the long press opens no shop
        choose(0);
        waitForToast("删除成功");
        waitRows(sl, 0);
        synchronized (server.state()) {
            // The removal must also reach the server: alice's favourite shops set is empty.
            assertTrue(server.state().favShops.get("2").isEmpty());
        }
    }

    @Test
    public void myEventsListTheSignedUpOnes() throws Exception {
        ProfileActivity p = ownProfile("bob", "secret456");
        // bob has signed up for one event, so his label carries the count.
        assertEquals("我报名的活动(1)", text(p, R.id.joinEvent));
        p.findViewById(R.id.joinEvent_layout).performClick();
        CampaignAssociatedActivity events = open(CampaignAssociatedActivity.class,
                next(p, CampaignAssociatedActivity.class));
        assertEquals("我报名的活动", ((HeadNavigateView) events.findViewById(R.id.head_view)).getTv_center().getText());
        ListView el = inner(events, R.id.listView_over);
        waitRows(el, 1);
        assertTrue(rows(el).get(0).contains("春季品茶节"));
        tap(el, 0);
        // Tapping the event opens its detail with e_id 1.
        assertEquals("1", next(events, CampaignDetailActivity.class).getStringExtra("e_id"));
    }

    @Test
    public void logOutFromTheHomeMenu() throws Exception {
        // the menu pans its background without end: frames run only as the clock moves on
        ShadowChoreographer.setPaused(true);
        login("alice", "secret123");
        final Menu2Activity home = open(Menu2Activity.class);
        // While logged in the home menu shows user_login_ed; after logout the user icon must show
        // instead.
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login_ed).getVisibility());
        home.findViewById(R.id.user_login_ed).performClick();
        final ProfileActivity p = open(ProfileActivity.class, next(home, ProfileActivity.class));
        waitText(p, R.id.username, "用户名：alice");
        p.findViewById(R.id.logoutAccount).performClick();
        // Logout asks for confirmation; only the positive button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        // The app must be not ready and the profile finishing right after confirming, while the
        // home menu may update later, hence the wait below.
        assertFalse(app.isReady());
        assertTrue(p.isFinishing());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                frames();
                return home.findViewById(R.id.user).getVisibility() == View.VISIBLE
                        && home.findViewById(R.id.user_login_ed).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void switchAccountThroughTheLoginScreen() throws Exception {
        ProfileActivity p = ownProfile("alice", "secret123");
        p.findViewById(R.id.change_user).performClick();
        // Switching account starts the login screen for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult req =
                shadowOf(p).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
        // The request must carry request_login_type 13.
        assertEquals(13, req.intent.getIntExtra("request_login_type", 0));
        final LoginActivity login = open(LoginActivity.class, req.intent);
        ((TextView) login.findViewById(R.id.username_text)).setText("bob");
        ((TextView) login.findViewById(R.id.password_text)).setText("secret456");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The login result is handed back to the profile with the same code and intent the login
        // screen set, after which the profile must show bob.
        shadowOf(p).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitText(p, R.id.username, "用户名：bob");
        assertEquals("3", app.getCurrentUser().getUid());
        // bob's bound card must also replace the label alice had.
        assertEquals("合论金卡用户", text(p, R.id.bind_card));
    }

    @Test
    public void inviteBySms() throws Exception {
        ProfileActivity p = ownProfile("alice", "secret123");
        p.findViewById(R.id.sendSMS_layout).performClick();
        // The invite starts an SENDTO intent with an smsto address and the default text from
        // text_sms_default as the body.
        Intent sms = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(p.getString(R.string.text_sms_default), sms.getStringExtra("sms_body"));
    }
}

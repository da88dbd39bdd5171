/*
 * Checks ShopDetailActivity against the stub server. The tests cover the shop's fields and latest
 * comment, calling a shop with one or several numbers, favouriting behind the login gate, and the
 * intents for share, error report, map, member card and events. They also cover the state with no
 * comments, a shop with no data, and a server that cannot be reached. detail() opens the screen
 * with the extras a shop-list row sends and waits for the data to show. tap() clicks a view,
 * asserts which activity it started and returns the intent so its extras can be checked.
 */
package cc.hefei.bbs.ui.life.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.ShopBaseInfo;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.event.CampaignAssociatedActivity;
import cc.hefei.bbs.ui.life.shop.comment.ShopCommentActivity;
import cc.hefei.bbs.ui.life.shop.comment.ShopCommentListActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShopDetailTest extends AppTest {

    /** The detail with the extras a shop-list row sends, once its data and comment state show. */
    private ShopDetailActivity detail(String s_id) throws Exception {
        // The list test confirms that a shop-list row sends is_vip 1.
        ShopDetailActivity s = open(ShopDetailActivity.class, new Intent(app, ShopDetailActivity.class)
                .putExtra("s_id", s_id).putExtra("is_vip", 1).putExtra("is_vip_member", 0));
        // The title and the comment area fill separately, so this waits for both. The comment area
        // is shown either as the latest comment or as the empty prompt.
        waitUntil(() -> text(s, R.id.title_name).length() > 0
                && (shown(s, R.id.username_conment_layout) || shown(s, R.id.no_com_content_layout)));
        return s;
    }

    private static String text(Activity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view and returns the intent the screen started. */
    private static Intent tap(Activity s, int id, Class<?> expected) {
        s.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started. If nothing was started, it returns null and getComponent fails.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void showsShopDataAndLastComment() throws Exception {
        ShopDetailActivity s = detail("1");
        assertEquals("一品茶馆", text(s, R.id.title_name));
        assertEquals("庐阳区长江中路88号", text(s, R.id.txt_shop_address));
        assertEquals("￥35", text(s, R.id.txt_averprice));
        assertTrue(text(s, R.id.discount_des).contains("会员九折"));
        // Shop 1 is a union member and has events, so both rows are visible and are tapped in a
        // later test.
        assertTrue(shown(s, R.id.s_isunion_layout) && shown(s, R.id.s_event_layout));
        assertEquals("bob", text(s, R.id.txt_usename));
        assertEquals("环境很好，茶也不错。", text(s, R.id.txt_com_content));
        // Shop 1 has a single comment, which fills the txt_tiao format as "1".
        assertEquals(s.getString(R.string.txt_tiao, "1"), text(s, R.id.txt_total_comment));
        Intent comments = tap(s, R.id.username_conment_layout, ShopCommentListActivity.class);
        assertEquals("1", comments.getStringExtra("s_id"));
        assertEquals("一品茶馆", comments.getStringExtra("s_name"));
    }

    @Test
    public void callOffersChoiceForSeveralNumbers() throws Exception {
        ShopDetailActivity s = detail("1");
        // Shop 1 has several numbers, so the phone row offers a choice. Item 1 is the second
        // number, and it is opened with ACTION_DIAL, which shows the dialer rather than placing
        // the call.
        s.findViewById(R.id.phone_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        // Shop 2 has one number and dials it straight away, with no dialog.
        ShopDetailActivity one = detail("2");
        one.findViewById(R.id.phone_layout).performClick();
        assertEquals("tel:0551-62220000", shadowOf(one).getNextStartedActivity().getDataString());
    }

    @Test
    public void favouriteNeedsLoginThenReachesServer() throws Exception {
        ShopDetailActivity s = detail("1");
        // While logged out, favouriting opens LoginActivity and sends no user.favShop call.
        tap(s, R.id.btn_favourite, LoginActivity.class);
        assertFalse(server.calls.contains("user.favShop"));
        login("alice", "secret123");
        // After login, the same screen favourites without being reopened. The stub records the
        // shop under alice's uid "2".
        s.findViewById(R.id.btn_favourite).performClick();
        waitForToast("收藏成功");
        synchronized (server.state()) {
            assertTrue(server.state().favShops.get("2").contains("1"));
        }
    }

    @Test
    public void shareReportMapCardEventsAndFirstComment() throws Exception {
        login("bob", "secret456");
        ShopDetailActivity s = detail("1");
        s.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser, and the real ACTION_SEND intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("一品茶馆") && text.contains("庐阳区长江中路88号") && text.contains("/shop/1.html"));
        Intent report = tap(s, R.id.btn_rec_error, ShopRecovery_errorActivity.class);
        assertEquals("1", report.getStringExtra("s_id"));
        assertEquals("一品茶馆", report.getStringExtra("s_name"));
        Intent map = tap(s, R.id.shop_address_layout, ShopMapActivity.class);
        // The map receives the whole ShopBaseInfo as a serializable extra. 31.8639 is shop 1's
        // latitude, which the map test centres on.
        assertEquals("31.8639", ((ShopBaseInfo) map.getSerializableExtra("shop")).getS_lat());
        Intent card = tap(s, R.id.s_isunion_layout, MemberCardDetailActivity.class);
        // Because bob is logged in, the card intent carries his member number for shop 1.
        assertEquals("NO.100003", card.getStringExtra("memberid_info"));
        assertEquals("ShopDetail", card.getStringExtra("fromActivity"));
        Intent events = tap(s, R.id.s_event_layout, CampaignAssociatedActivity.class);
        // The events screen is opened in "store" mode, scoped to this shop.
        assertEquals("store", events.getStringExtra("type"));
        assertEquals("1", events.getStringExtra("s_id"));
        // a shop nobody has reviewed offers the first comment
        ShopDetailActivity none = detail("3");
        assertFalse(shown(none, R.id.username_conment_layout));
        // Tapping the empty-comment prompt opens the comment form for shop 3.
        assertEquals("3", tap(none, R.id.no_com_content_layout, ShopCommentActivity.class).getStringExtra("s_id"));
    }

    @Test
    public void shopWithoutDataSharesNothing() throws Exception {
        // Shop 99 is not in the stub. Unlike detail(), this intent carries no vip extras.
        ShopDetailActivity s = open(ShopDetailActivity.class, new Intent(app, ShopDetailActivity.class).putExtra("s_id", "99"));
        // Waits until the stub has logged exactly two shop.getShopDetail calls and background
        // tasks are done. Idling the main looper then runs any posted UI work before the share
        // click.
        waitUntil(() -> Collections.frequency(server.calls, "shop.getShopDetail") == 2 && tasksDone());
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.btn_share).performClick();
        // Without shop data, share starts nothing and the screen stays open, unlike the load
        // failure below.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());
    }

    @Test
    public void detailThatCannotLoadClosesWithError() throws Exception {
        // With the server stopped, loading fails, and the screen shows msg_load_error and
        // finishes.
        server.stop();
        ShopDetailActivity s = open(ShopDetailActivity.class,
                new Intent(app, ShopDetailActivity.class).putExtra("s_id", "1"));
        waitForToast(app.getString(R.string.msg_load_error));
        assertTrue(s.isFinishing());
    }
}

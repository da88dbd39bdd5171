/*
 * Robolectric tests of the event screens. CampaignActivity lists events and filters them with a
 * paged category menu. CampaignDetailActivity shows one event with its shops, a share action and
 * sign-up. More_event_shop_ListActivity lists all of an event's shops, CampaignAssociatedActivity
 * lists a shop's events, and JoinEventActivity takes the phone number. The fake server's State is
 * changed under its lock before a screen opens. The helpers read lists through their adapters:
 * rows waits for a row count and joins the rows' text, tap clicks a row and returns the launch,
 * and detail waits until the event title has loaded.
 */
package cc.hefei.bbs.ui.life.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopDetailActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** Offers list, event detail, the event's shops, a shop's events and signing up. */
public class CampaignTest extends AppTest {

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // A PullToRefreshListView wraps the real list, so its inner ListView is taken. Any other
        // view is cast to ListView as it is.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getActureListView() : (ListView) v;
    }

    /** The rows the list's adapter shows, as text, once it holds n rows. */
    private String rows(Activity a, int id, final int n) throws Exception {
        final ListView lv = list(a, id);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views count in the adapter, so they are subtracted. Because
                // the wait needs an exact count, a list that settles on more rows than n never
                // satisfies it.
                return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount()
                        - lv.getFooterViewsCount() == n;
            }
        });
        StringBuilder b = new StringBuilder();
        ListAdapter ad = lv.getAdapter();
        // Data rows start after the headers. Each row is built fresh with a null convertView and
        // its texts are appended, so the result is all n rows' text in order.
        for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + n; i++) {
            b.append(texts(ad.getView(i, null, lv)));
        }
        return b.toString();
    }

    private static Intent tap(Activity a, int id, int row) {
        ListView lv = list(a, id);
        // The header count is added so that row 0 means the first data row. A null view and an id
        // of 0 are passed with the click.
        lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    private CampaignDetailActivity detail(String eid) throws Exception {
        final CampaignDetailActivity d = open(CampaignDetailActivity.class,
                new Intent(app, CampaignDetailActivity.class).putExtra("e_id", eid));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty title is taken as the sign that the event's details have arrived.
                return ((TextView) d.findViewById(R.id.title)).getText().length() > 0;
            }
        });
        return d;
    }

    private void chooseCategory(CampaignActivity a, String name) {
        ((ToggleButton) a.findViewById(R.id.composer_toggle_button_icon)).performClick();
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.composer_buttons_wrapper);
        for (int i = 0; i < menu.getChildCount(); i++) {
            RadioButton b = (RadioButton) menu.getChildAt(i);
            // Only visible buttons are matched, because buttons on other pages of the menu are
            // hidden.
            if (b.getVisibility() == View.VISIBLE && name.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        // Fails the test when no visible button carries that name.
        throw new AssertionError("no category " + name);
    }

    @Test
    public void offersListAllOrOneCategoryAndOpensDetail() throws Exception {
        final CampaignActivity a = open(CampaignActivity.class);
        // Three events, each shown as a title line and a date line. The third event's dates are
        // long past and it is still listed.
        assertEquals("春季品茶节\n2024-03-01 至 2099-12-31\n读书分享会\n每周六 14:00-16:00\n冬季火锅节\n2023-12-01 至 2024-01-31\n",
                rows(a, R.id.listView_over, 3));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.composer_toggle_button).getVisibility() == View.VISIBLE;
            }
        });
        chooseCategory(a, "文化活动");
        // Choosing a category adds its name after "优惠-" in the header title, and only one event
        // remains.
        assertEquals("优惠-文化活动", ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString());
        assertTrue(rows(a, R.id.listView_over, 1).startsWith("读书分享会\n"));
        chooseCategory(a, "全部");
        assertTrue(rows(a, R.id.listView_over, 3).startsWith("春季品茶节\n"));
        Intent next = tap(a, R.id.listView_over, 1);
        assertEquals(CampaignDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 is the second event, so its intent carries e_id "2".
        assertEquals("2", next.getStringExtra("e_id"));
    }

    @Test
    public void categoryMenuPagesFiveAtATime() throws Exception {
        // Adds categories 3 through 8 to the two the fake server already has, under the state's
        // lock so the server reads a whole list.
        synchronized (server.state()) {
            for (int i = 3; i <= 8; i++) server.state().eventCategories.add(new String[] {"" + i, "分类" + i});
        }
        final CampaignActivity a = open(CampaignActivity.class);
        final ViewGroup menu = (ViewGroup) a.findViewById(R.id.composer_buttons_wrapper);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.composer_toggle_button).getVisibility() == View.VISIBLE;
            }
        });
        ((ToggleButton) a.findViewById(R.id.composer_toggle_button_icon)).performClick();
        // 全部 + 8 categories: page 0 holds 5, a rightward drag shows the last 4, a further drag stays
        assertEquals("全部|美食优惠|文化活动|分类3|分类4|", shown(menu));
        // Dragging from x 10 to x 60 moves to the next page, and repeating it on the last page
        // changes nothing.
        drag(menu, 10, 60);
        assertEquals("分类5|分类6|分类7|分类8|", shown(menu));
        drag(menu, 10, 60);
        assertEquals("分类5|分类6|分类7|分类8|", shown(menu));
        // The reverse drag brings back the first page.
        drag(menu, 60, 10);
        assertEquals("全部|美食优惠|文化活动|分类3|分类4|", shown(menu));
    }

    private static String shown(ViewGroup menu) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = (TextView) menu.getChildAt(i);
            // Only visible buttons are listed, each followed by '|', so the string names exactly
            // the page on show.
            if (t.getVisibility() == View.VISIBLE) b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    private static void drag(ViewGroup v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Only a down at fromX and an up at toX 50 ms later are sent, both at y 5 and with no move
        // events, so the menu must judge the swipe from these two points.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void detailShowsEventShopsMoreShopsAndShare() throws Exception {
        synchronized (server.state()) {
            State.Shop model = server.state().shop("2");
            // Shops 11 to 15 copy shop 2's category and district, and each is linked to event 1,
            // which already has two shops: 7 in all.
            for (int i = 11; i <= 15; i++) {
                State.Shop s = new State.Shop();
                s.s_id = "" + i;
                s.s_name = "小店" + i;
                s.cate = model.cate;
                s.dist = model.dist;
                s.s_averprice = "10";
                server.state().shops.add(s);
                server.state().event("1").shops.add(s.s_id);
            }
        }
        CampaignDetailActivity d = detail("1");
        String shown = texts(d.findViewById(R.id.scrollView));
        // The title, the date line and the description must appear in this order, one per line, in
        // the scroll view's text.
        assertTrue(shown, shown.contains("春季品茶节\n2024-03-01 至 2099-12-31\n活动期间到店品茶享八折优惠。"));
        // 7 shops: the first 5 inline, and "more shops"
        assertTrue(rows(d, R.id.listView_shop, 5).matches("(?s)一品茶馆\n.*淮河路牛肉面\n.*小店13\n.*"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.more_shop_layout).getVisibility());
        // Row 1 is the second shop, so the intent carries s_id "2".
        Intent shop = tap(d, R.id.listView_shop, 1);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("s_id"));

        d.findViewById(R.id.more_shop_layout).performClick();
        Intent more = shadowOf(d).getNextStartedActivity();
        // The more-shops link passes the event id. The full list then holds all 7 shops, and row
        // 6, the last, is shop 15.
        assertEquals("1", more.getStringExtra("e_id"));
        More_event_shop_ListActivity all = open(More_event_shop_ListActivity.class, more);
        assertTrue(rows(all, R.id.listview, 7).contains("小店15\n"));
        assertEquals("15", tap(all, R.id.listview, 6).getStringExtra("s_id"));

        d.findViewById(R.id.btn__campaign_share).performClick();
        // Sharing goes through a chooser, so the real send intent is the EXTRA_INTENT inside the
        // started one. Its text carries the title and the event's page address.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("春季品茶节") && text.contains("http://life.portal.example/event/1.html"));
    }

    @Test
    public void unknownEventSharesNothingAndFailedShopListShows() throws Exception {
        CampaignDetailActivity none = open(CampaignDetailActivity.class,
                new Intent(app, CampaignDetailActivity.class).putExtra("e_id", "99"));
        // Event 99 is unknown. Once the shop list has been asked for and the tasks are done,
        // tapping share starts nothing.
        waitUntil(() -> server.calls.contains("event.getShopList") && tasksDone());
        none.findViewById(R.id.btn__campaign_share).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());

        // the detail's reply waits on the lock, then the network goes before its shops are asked for
        CampaignDetailActivity d;
        synchronized (server.state()) {
            d = open(CampaignDetailActivity.class, new Intent(app, CampaignDetailActivity.class).putExtra("e_id", "1"));
        }
        while (!tasksDone()) Thread.sleep(20);
        // The server stops only after the lock is released and every pending task has finished.
        // The title already shown stays, while the failed request shows the network-unavailable
        // toast.
        server.stop();
        waitForToast(app.getString(R.string.core_network_unavailable));
        assertEquals("春季品茶节", ((TextView) d.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void endedEventOffersNoSignUp() throws Exception {
        CampaignDetailActivity d = detail("3");
        // Event 3 has ended, so the sign-up button is GONE. With its single shop, the more-shops
        // link is hidden as well.
        assertEquals(View.GONE, d.findViewById(R.id.btn_apply).getVisibility());
        assertTrue(rows(d, R.id.listView_shop, 1).startsWith("淮河路牛肉面\n"));
        assertEquals(View.GONE, d.findViewById(R.id.more_shop_layout).getVisibility());
    }

    @Test
    public void shopsEventsFromShopDetail() throws Exception {
        CampaignAssociatedActivity a = open(CampaignAssociatedActivity.class,
                new Intent(app, CampaignAssociatedActivity.class).putExtra("s_id", "2").putExtra("type", "store")
                        .putExtra("fromActivity", ShopDetailActivity.class.getName()));
        // With type "store" and the shop detail named as fromActivity, the header reads "商家活动" and
        // the list shows shop 2's two events.
        assertEquals("商家活动", ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString());
        String shown = rows(a, R.id.listView_over, 2);
        assertTrue(shown, shown.startsWith("春季品茶节\n") && shown.contains("冬季火锅节\n"));
        Intent next = tap(a, R.id.listView_over, 1);
        // Row 1 of this list is event 3.
        assertEquals("3", next.getStringExtra("e_id"));
        // opened from the shop, the detail leaves out the event's shops
        CampaignDetailActivity d = open(CampaignDetailActivity.class, next);
        // The intent still names the shop detail as the caller, so the detail hides the section
        // for the event's shops.
        assertEquals(View.GONE, d.findViewById(R.id.available_shops_layout).getVisibility());
    }

    @Test
    public void signUpThroughLoginThenRememberedNumber() throws Exception {
        CampaignDetailActivity d = detail("2");
        d.findViewById(R.id.btn_apply).performClick();
        // With nobody logged in, sign-up first starts LoginActivity for a result.
        Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login("alice", "secret123");
        shadowOf(d).receiveResult(login, Activity.RESULT_OK, new Intent());
        // The OK result lets the detail go on, and it starts JoinEventActivity for a result.
        Intent join = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(JoinEventActivity.class.getName(), join.getComponent().getClassName());

        JoinEventActivity j = open(JoinEventActivity.class, join);
        String shown = texts(j.getWindow().getDecorView());
        // The sign-up screen shows the event title, the user's name and the event's note.
        assertTrue(shown, shown.contains("读书分享会") && shown.contains("alice") && shown.contains("名额有限，先到先得。"));
        EditText mobile = (EditText) j.findViewById(R.id.mobile);
        mobile.setText("12345");
        j.findViewById(R.id.btn_apply).performClick();
        // A five-digit number fails the check, and the screen shows the text_validate_mobile
        // toast.
        assertEquals(j.getString(R.string.text_validate_mobile), ShadowToast.getTextOfLatestToast());
        mobile.setText("13912345678");
        apply(j);
        assertTrue(ShadowToast.showedToast("报名成功"));
        // RESULT_OK is what the sign-up screen hands back to the detail on success.
        assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
        synchronized (server.state()) {
            State.Application a = server.state().applications.get(server.state().applications.size() - 1);
            // The last application the server recorded holds event 2, uid 2 and the number, joined
            // with '|' for a single comparison.
            assertEquals("2|2|13912345678", a.e_id + "|" + a.uid + "|" + a.phone);
        }

        // logged in now: the detail goes straight to the sign-up screen, which knows the number
        d.findViewById(R.id.btn_apply).performClick();
        JoinEventActivity again = open(JoinEventActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
        // The number entered last time is filled in already.
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.mobile)).getText().toString());
        apply(again);
        // A repeated sign-up for the same event is refused with a toast, and the server's list
        // still holds 2 applications.
        assertTrue(ShadowToast.showedToast("您已经报名过了"));
        assertEquals(2, server.state().applications.size());
    }

    private void apply(final JoinEventActivity j) throws Exception {
        j.findViewById(R.id.btn_apply).performClick();
        // Clicking apply shows a confirm dialog, and its positive button sends the sign-up. The
        // wait ends when the screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return j.isFinishing();
            }
        });
    }
}

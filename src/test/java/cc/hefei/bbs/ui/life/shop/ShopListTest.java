/*
 * Exercises ShopListFilterActivity against the stub server. The tests cover district and category
 * filters chosen in AllCategoryActivity, the distance sort with location on and off, the nearby
 * mode with its range popup, and loading more through the footer before opening a shop. rows()
 * turns the adapter's shop items into a comma-terminated list of names, so one string comparison
 * checks both content and order. popupPick() drives the popups on the screen, while pick() runs
 * the picker activity and hands its result back by hand. location() prepares the shadow location
 * manager before a screen asks for a fix.
 */
package cc.hefei.bbs.ui.life.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stub.State;

public class ShopListTest extends AppTest {

    /** The list as the home tile (search_type 1) or CampaignAssociatedActivity (nearby) opens it. */
    private ShopListFilterActivity shopList(Intent i) throws Exception {
        ShopListFilterActivity s = open(ShopListFilterActivity.class, i);
        // Waits for at least one row, so a list that loads empty would hang here.
        waitUntil(() -> rows(s).length() > 0);
        return s;
    }

    private ShopListFilterActivity homeList() throws Exception {
        // search_type 1 gives the home-tile list. The nearby test leaves it out and the list works
        // from the device location instead.
        return shopList(new Intent(app, ShopListFilterActivity.class).putExtra("search_type", 1));
    }

    private static ListView list(ShopListFilterActivity s) {
        return ((PullToRefreshListView) s.findViewById(R.id.listview)).getActureListView();
    }

    /** The shop names in the list, in order. */
    private static String rows(ShopListFilterActivity s) {
        ListView l = list(s);
        StringBuilder b = new StringBuilder();
        // The adapter counts footer views, but they are not shops, so they are skipped before the
        // cast to Shop.
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            b.append(((Shop) l.getAdapter().getItem(i)).getS_name()).append(',');
        }
        return b.toString();
    }

    private void waitRows(ShopListFilterActivity s, String names) throws Exception {
        waitUntil(() -> rows(s).equals(names));
    }

    private static String text(ShopListFilterActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Taps the popup tab and then item i of the popup's list. */
    private void popupPick(ShopListFilterActivity s, int tab, int listId, int i) {
        s.findViewById(tab).performClick();
        ((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(listId))
                .performItemClick(null, i, i);
        // Idling the main looper runs the work posted by the item click before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab, picks group g (and its sub-item k if >= 0) in AllCategoryActivity, returns. */
    private void pick(ShopListFilterActivity s, int tab, int code, int g, int k) throws Exception {
        s.findViewById(tab).performClick();
        // The tab starts AllCategoryActivity for a result. The request code identifies the filter:
        // 3 for district and 2 for category in the tests below.
        ShadowActivity.IntentForResult sent = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(code, sent.requestCode);
        AllCategoryActivity picker = open(AllCategoryActivity.class, sent.intent);
        ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.expandableListView);
        waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        // Clicking group g either picks it at once or expands its sub-items. With k = -1, the
        // group click is the whole choice.
        groups.performItemClick(null, g, g);
        if (k >= 0) {
            shadowOf(Looper.getMainLooper()).idle();
            // An expanded group's sub-items sit in a GridView among the list's children, and
            // clicking item k there finishes the picker.
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (groups.getChildAt(i) instanceof GridView) ((GridView) groups.getChildAt(i)).performItemClick(null, k, k);
            }
        }
        // The picker's result code equals the request code. Since the two screens run separately
        // here, receiveResult delivers the picker's result intent to the list.
        assertEquals(code, shadowOf(picker).getResultCode());
        shadowOf(s).receiveResult(sent.intent, code, shadowOf(picker).getResultIntent());
    }

    /** Location on or off; on, the GPS has a fix here. */
    private void location(boolean on, double lat, double lng) {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both the global location switch and the GPS provider follow `on`. The last known fix is
        // set even when location is off.
        lm.setLocationEnabled(on);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void districtPickedInAllCategoryFiltersList() throws Exception {
        ShopListFilterActivity s = homeList();
        // The home list starts with all three stub shops in their default order.
        assertEquals("一品茶馆,淮河路牛肉面,天鹅湖书店,", rows(s));
        pick(s, R.id.ic_district_layout, 3, 1, 2); // 庐阳区 → 四牌楼
        // Only shop 2 lies in that district.
        waitRows(s, "淮河路牛肉面,");
        assertEquals("四牌楼", text(s, R.id.txt_district));
    }

    @Test
    public void categoryPickedInAllCategoryTakesSubCategories() throws Exception {
        ShopListFilterActivity s = homeList();
        pick(s, R.id.ic_classify_layout, 2, 1, 0); // 美食 → 全部美食
        // Picking the whole food category leaves shops 1 and 2 and puts the sub-item's name on the
        // tab.
        waitRows(s, "一品茶馆,淮河路牛肉面,");
        assertEquals("全部美食", text(s, R.id.txt_classify));
        pick(s, R.id.ic_classify_layout, 2, 0, -1); // 全部分类: no sub-items, picked at once
        waitRows(s, "一品茶馆,淮河路牛肉面,天鹅湖书店,");
    }

    @Test
    public void sortByDistanceLocatesFirst() throws Exception {
        location(true, 31.8180, 117.2200); // at the book shop
        ShopListFilterActivity s = homeList();
        // Item 1 of the sort popup is distance. From the book shop's position, the order becomes
        // book shop, tea house, noodle shop.
        popupPick(s, R.id.ic_sort_layout_shop_list, R.id.sort_view, 1);
        waitRows(s, "天鹅湖书店,一品茶馆,淮河路牛肉面,");
        assertEquals("离我最近", text(s, R.id.txt_sort_shoplist));
        // Sorting by distance left the app holding the fix.
        assertNotNull(app.getLocation());
    }

    @Test
    public void distanceSortWithLocationOffAsksForGpsOrFallsBack() throws Exception {
        location(false, 0, 0);
        ShopListFilterActivity s = homeList();
        popupPick(s, R.id.ic_sort_layout_shop_list, R.id.sort_view, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(s).getNextStartedActivityForResult().intent.getAction());
        // Records the call count. After the negative button, a shop.getShopList call logged at or
        // after this index shows that the list reloaded under the default sort.
        int loads = server.calls.size();
        popupPick(s, R.id.ic_sort_layout_shop_list, R.id.sort_view, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> server.calls.lastIndexOf("shop.getShopList") >= loads);
        assertEquals("默认排序", text(s, R.id.txt_sort_shoplist));
    }

    @Test
    public void nearbyListKeepsToTheChosenRange() throws Exception {
        location(true, 31.8639, 117.2808); // at the tea house
        // With no search_type, the list runs in nearby mode.
        ShopListFilterActivity s = shopList(new Intent(app, ShopListFilterActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Relocating from the tea house leaves only the tea house inside the default 1 km. Popup
        // item 1 widens the range to 3 km and adds the noodle shop.
        s.findViewById(R.id.relocation).performClick();
        waitRows(s, "一品茶馆,"); // default range 1千米
        popupPick(s, R.id.ic_location_layout, R.id.location_view, 1);
        waitRows(s, "一品茶馆,淮河路牛肉面,");
        assertEquals("3千米", text(s, R.id.txt_location));
        // Nearby mode never uses the shop.getShopList call.
        assertFalse(server.calls.contains("shop.getShopList"));
    }

    @Test
    public void footerLoadsMoreAndShopOpensDetail() throws Exception {
        // Adds 21 shops, which with the three defaults gives 24. The first page holds 20, and the
        // footer loads the other 4.
        synchronized (server.state()) {
            for (int n = 0; n < 21; n++) {
                State.Shop shop = new State.Shop();
                shop.s_id = String.valueOf(100 + n);
                shop.s_name = "小店" + n;
                shop.cate = shop.dist = "3";
                shop.s_averprice = "0";
                server.state().shops.add(shop);
            }
        }
        ShopListFilterActivity s = homeList();
        ListView l = list(s);
        // split drops the trailing empty piece, so 20 names give a length of 20.
        assertEquals(20, rows(s).split(",").length);
        ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0).performClick();
        waitUntil(() -> rows(s).endsWith("小店20,"));
        // After the second page, all 24 shops are listed and the last one added comes last.
        assertEquals(24, rows(s).split(",").length);
        // Position 2 is the third default shop, with s_id "3". Its row passes is_vip 1 on to the
        // detail.
        l.performItemClick(null, 2, 2);
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("s_id"));
        assertEquals("天鹅湖书店", detail.getStringExtra("s_name"));
        assertEquals(1, detail.getIntExtra("is_vip", 0));
    }
}

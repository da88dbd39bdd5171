package cc.hefei.bbs.ui.life.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.OrderBy;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stub.State;

public class ShopListTest extends AppTest {

    /** The shop list as the home tile opens it. */
    private ShopListFilterActivity homeList() throws Exception {
        return loaded(open(ShopListFilterActivity.class,
                new Intent(app, ShopListFilterActivity.class).putExtra("search_type", 1)));
    }

    private ShopListFilterActivity loaded(final ShopListFilterActivity screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(screen).length() > 0;
            }
        });
        return screen;
    }

    private static ListView list(ShopListFilterActivity s) {
        return ((PullToRefreshListView) s.findViewById(R.id.listview)).getActureListView();
    }

    /** The shop names in the list, in order, comma-separated. */
    private static String rows(ShopListFilterActivity s) {
        ListView l = list(s);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            b.append(((Shop) l.getAdapter().getItem(i)).getS_name()).append(',');
        }
        return b.toString();
    }

    private void waitRows(final ShopListFilterActivity s, final String names) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(s).equals(names);
            }
        });
    }

    private static String text(ShopListFilterActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Opens AllCategoryActivity as the tab starts it, picks group g (and its sub-item k if >= 0). */
    private void pick(ShopListFilterActivity screen, int tab, int code, int g, int k) throws Exception {
        screen.findViewById(tab).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(code, sent.requestCode);
        AllCategoryActivity picker = open(AllCategoryActivity.class, sent.intent);
        final ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.expandableListView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        groups.performItemClick(null, g, g);
        if (k >= 0) {
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = null;
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (groups.getChildAt(i) instanceof GridView) grid = (GridView) groups.getChildAt(i);
            }
            grid.performItemClick(null, k, k);
        }
        assertTrue(picker.isFinishing());
        assertEquals(code, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(sent.intent, code, shadowOf(picker).getResultIntent());
    }

    /** The device has a GPS fix here. */
    private void fixAt(double lat, double lng) {
        ShadowLocationManager s = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        s.setLocationEnabled(true);
        s.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        s.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void districtPickedInAllCategoryFiltersList() throws Exception {
        ShopListFilterActivity screen = homeList();
        assertEquals("一品茶馆,淮河路牛肉面,天鹅湖书店,", rows(screen));
        pick(screen, R.id.ic_district_layout, 3, 1, 2); // 庐阳区 → 四牌楼
        waitRows(screen, "淮河路牛肉面,");
        assertEquals("四牌楼", text(screen, R.id.txt_district));
    }

    @Test
    public void categoryPickedInAllCategoryTakesSubCategories() throws Exception {
        ShopListFilterActivity screen = homeList();
        pick(screen, R.id.ic_classify_layout, 2, 1, 0); // 美食 → 全部美食
        waitRows(screen, "一品茶馆,淮河路牛肉面,");
        assertEquals("全部美食", text(screen, R.id.txt_classify));
        // a group without sub-categories is picked at once
        pick(screen, R.id.ic_classify_layout, 2, 0, -1); // 全部分类
        waitRows(screen, "一品茶馆,淮河路牛肉面,天鹅湖书店,");
    }

    @Test
    public void sortByDistanceLocatesFirst() throws Exception {
        fixAt(31.8180, 117.2200); // at the book shop
        ShopListFilterActivity screen = homeList();
        screen.findViewById(R.id.ic_sort_layout_shop_list).performClick();
        AdapterView<?> sorts = (AdapterView<?>) popup().findViewById(R.id.sort_view);
        assertEquals("离我最近", ((OrderBy) sorts.getItemAtPosition(1)).getO_name());
        sorts.performItemClick(null, 1, 1);
        waitRows(screen, "天鹅湖书店,一品茶馆,淮河路牛肉面,");
        assertTrue(app.getLocation() != null);
        assertEquals("离我最近", text(screen, R.id.txt_sort_shoplist));
    }

    private int shopLoads() {
        int n = 0;
        synchronized (server.calls) {
            for (String c : server.calls) n += c.equals("shop.getShopList") ? 1 : 0;
        }
        return n;
    }

    /** Chooses 离我最近 in the sort popup and answers the GPS dialog with the button. */
    private void distanceSortAnswering(ShopListFilterActivity screen, int button) {
        screen.findViewById(R.id.ic_sort_layout_shop_list).performClick();
        ((AdapterView<?>) popup().findViewById(R.id.sort_view)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void distanceSortWithLocationOffAsksForGpsOrFallsBack() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ShopListFilterActivity screen = homeList();
        distanceSortAnswering(screen, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        final int loads = shopLoads();
        distanceSortAnswering(screen, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("默认排序", text(screen, R.id.txt_sort_shoplist));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shopLoads() > loads;
            }
        });
        waitRows(screen, "一品茶馆,淮河路牛肉面,天鹅湖书店,");
    }

    @Test
    public void nearbyListKeepsToTheChosenRange() throws Exception {
        fixAt(31.8639, 117.2808); // at the tea house
        // the intent CampaignAssociatedActivity's head button sends (nearby mode)
        Intent i = new Intent(app, ShopListFilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShopListFilterActivity screen = loaded(open(ShopListFilterActivity.class, i));
        screen.findViewById(R.id.relocation).performClick();
        waitRows(screen, "一品茶馆,"); // default range 1千米
        screen.findViewById(R.id.ic_location_layout).performClick();
        ((AdapterView<?>) popup().findViewById(R.id.location_view)).performItemClick(null, 1, 1); // 3千米
        waitRows(screen, "一品茶馆,淮河路牛肉面,");
        assertEquals("3千米", text(screen, R.id.txt_location));
        assertTrue(server.calls.contains("shop.getNearShopList"));
    }

    @Test
    public void footerLoadsMoreAndShopOpensDetail() throws Exception {
        synchronized (server.state()) {
            for (int n = 0; n < 21; n++) {
                State.Shop s = new State.Shop();
                s.s_id = String.valueOf(100 + n);
                s.s_name = "小店" + n;
                s.cate = "3";
                s.dist = "3";
                s.s_averprice = "0";
                server.state().shops.add(s);
            }
        }
        final ShopListFilterActivity screen = homeList();
        ListView l = list(screen);
        assertEquals(20, l.getAdapter().getCount() - l.getFooterViewsCount());
        View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        ((ViewGroup) footer).getChildAt(0).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(screen).endsWith("小店20,");
            }
        });
        assertEquals(24, rows(screen).split(",").length);
        l.performItemClick(null, 2, 2);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("s_id"));
        assertEquals("天鹅湖书店", detail.getStringExtra("s_name"));
        assertEquals(1, detail.getIntExtra("is_vip", 0));
    }

    @Test
    public void keywordWithoutMatchSaysSo() throws Exception {
        open(ShopListFilterActivity.class, new Intent(app, ShopListFilterActivity.class)
                .putExtra("keywords", "没有这家").putExtra("search_type", 1).putExtra("toHidePreferential", true));
        waitForToast(app.getString(R.string.no_keyword_result));
    }
}

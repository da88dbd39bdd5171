/*
 * Checks ShopMapActivity as the shop detail's address row opens it. The tests cover the map
 * centred on shop 1 with only its marker, relocating to add the user's marker and refit the view,
 * a location the app already holds being marked on open, and the settings prompt when location is
 * off. openFromShopDetail() goes through ShopDetailActivity to obtain the intent it really sends.
 * locations() and fix() set up the shadow location manager and GPS fixes.
 */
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

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class ShopMapTest extends AppTest {

    /** The map as the shop detail's address row opens it for shop 1 (31.8639, 117.2808). */
    private ShopMapActivity openFromShopDetail() throws Exception {
        Intent detail = new Intent(app, ShopDetailActivity.class).putExtra("s_id", "1");
        final ShopDetailActivity shop = open(ShopDetailActivity.class, detail);
        // The detail loads asynchronously, so the click is retried on each poll until it starts an
        // activity. peek leaves the intent in place for getNextStartedActivity below.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shop.findViewById(R.id.shop_address_layout).performClick();
                return shadowOf(shop).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopMapActivity.class.getName(), next.getComponent().getClassName());
        return open(ShopMapActivity.class, next);
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void mapCentresOnShopAndRelocateMarksUser() throws Exception {
        locations().setLocationEnabled(true);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final ShopMapActivity screen = openFromShopDetail();
        final MapView map = (MapView) screen.findViewById(R.id.mapview);
        // E6 values are degrees times 1,000,000, so 31.8639 becomes 31863900 and 117.2808 becomes
        // 117280800.
        assertEquals(31863900, map.getMapCenter().getLatitudeE6());
        assertEquals(117280800, map.getMapCenter().getLongitudeE6());
        assertEquals(13, map.getZoomLevel());
        assertEquals(Arrays.asList(ShopMapActivity.INTENT_SHOP_ITEM), map.getItemTitles());

        // The user's fix is 0.02 degrees south and 0.02 degrees west of the shop.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.8439, 117.2608));
        screen.findViewById(R.id.button_relocation).performClick();
        // Waits both for the user's marker and for the relocate button to be enabled again.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getItemTitles().contains("myposition")
                        && screen.findViewById(R.id.button_relocation).isEnabled();
            }
        });
        assertEquals(31.8439, app.getLocation().getLatitude(), 1e-9);
        // the geocoder here knows no address: the lookup's empty city and street are kept, not nulls
        assertEquals("|", app.getLocationCity() + "|" + app.getAddress());
        // centred half way between the user and the shop, zoomed out to show both
        assertEquals(31853900, map.getMapCenter().getLatitudeE6(), 1);
        // Both centre values are midpoints: (31.8439 + 31.8639) / 2 = 31.8539 and (117.2608 +
        // 117.2808) / 2 = 117.2708, times 10^6, within 1 for rounding.
        assertEquals(117270800, map.getMapCenter().getLongitudeE6(), 1);
        assertTrue(map.getZoomLevel() < 19);
        // The user's marker is found by the index of its title, and its longitude matches the fix.
        GeoPoint me = map.getItemPoints().get(map.getItemTitles().indexOf("myposition"));
        assertEquals(117260800, me.getLongitudeE6(), 1);
    }

    @Test
    public void knownLocationIsMarkedOnOpen() throws Exception {
        // The fix is set on the app before the map opens, so the user's marker comes second and
        // the centre is already the midpoint, with no relocate click needed.
        app.setLocation(fix(31.8439, 117.2608));
        MapView map = (MapView) openFromShopDetail().findViewById(R.id.mapview);
        assertEquals(Arrays.asList(ShopMapActivity.INTENT_SHOP_ITEM, "myposition"), map.getItemTitles());
        assertEquals(31843900, map.getItemPoints().get(1).getLatitudeE6(), 1);
        assertEquals(31853900, map.getMapCenter().getLatitudeE6(), 1);
    }

    @Test
    public void locationOffOffersSettings() throws Exception {
        // With location disabled, relocating shows the text_location_prompt dialog, and its
        // positive button opens the location settings for a result.
        locations().setLocationEnabled(false);
        ShopMapActivity screen = openFromShopDetail();
        screen.findViewById(R.id.button_relocation).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_location_prompt),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}

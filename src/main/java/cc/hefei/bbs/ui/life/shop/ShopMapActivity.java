/*
 * Shows one shop on a Baidu map and, when a device location is known, the user's own position next
 * to it. preparedCreate reads the shop from the intent extra "shop" and builds the locator.
 * initView wires up the header, the relocation button and two overlays, then calls initMap, which
 * places the shop marker and fits the view. Pressing the relocation button either posts a message
 * that opens the GPS dialog or runs LocationTask. That task stores the fix in the application and
 * calls initMap again, which redraws both markers and refits the view.
 */
package cc.hefei.bbs.ui.life.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.ShopBaseInfo;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.util.DialogUtil;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.jalrarix.core.activity.BaseBaiduMapActivity;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.AbstractCallBack;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.lbs.BaiduMapUtil;
import com.jalrarix.core.util.lbs.MyLocation;
import com.jalrarix.core.util.map.baidu.ManagedOverlay;
import com.jalrarix.core.util.map.baidu.ManagedOverlayItem;
import com.jalrarix.core.util.map.baidu.OverlayManager;
import com.jalrarix.core.view.HeadNavigateView;

public class ShopMapActivity extends BaseBaiduMapActivity {
	/**
	 * Used only as the title of the shop's overlay item; the shop itself is read from the intent
	 * under the key "shop".
	 */
	public static final String INTENT_SHOP_ITEM = "shop_item";
	private Context context;
	private View loadingLayout;
	private TextView loadingtxt;
	private Button button_relocation;

	private OverlayManager overlayManager;
	private ManagedOverlay shopsOverlay;
	private ManagedOverlay myPositionOverlay;
	private Drawable marker;// 商家位置图标
	private Drawable location_marker;// 当前位置图标

	private MapView mapView;
	private MapController mapController;
	private MyLocation myLocation;

	private HeadNavigateView head_view;
	private BBSApplication hfbbs;
	private ShopBaseInfo shop;
	/**
	 * Cleared after any successful fix; in RelocationTask a failed fix while this is true closes
	 * the activity.
	 */
	private boolean gps_must = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_map_layout);
		context = this;
		myLocation = new MyLocation(this);

		hfbbs = (BBSApplication) mApplication;
		shop = (ShopBaseInfo) getIntent().getSerializableExtra("shop");

	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText("商家地图");

		button_relocation = (Button) findViewById(R.id.button_relocation);
		button_relocation.setVisibility(View.VISIBLE);
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();// 得到MapView的控制权,可以用它控制和驱动平移和缩放

		loadingLayout = findViewById(R.id.loadingLayout);
		loadingtxt = (TextView) findViewById(R.id.loadingtxt);
		marker = getResources().getDrawable(R.drawable.ico_marker);
		location_marker = getResources().getDrawable(
				R.drawable.ico_location_marker);
		overlayManager = new OverlayManager(getApplication(), mapView);
		// Two separate named overlays let the shop marker and the position marker be cleared and
		// replaced independently.
		shopsOverlay = overlayManager.createOverlay("shops", marker);

		myPositionOverlay = overlayManager.createOverlay("myposition",
				location_marker);

		initMap();

		button_relocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLocation();

			}
		});

	}

	private void initMap() {
		// Double.valueOf throws on a null or non-numeric string, so the shop must carry both
		// coordinates as parseable numbers.
		setShopLocation(Double.valueOf(shop.getS_lat()),
				Double.valueOf(shop.getS_long()));

		GeoPoint shop_geopoint = BaiduMapUtil.getPoint(
				Double.valueOf(shop.getS_lat()),
				Double.valueOf(shop.getS_long()));
		moveMapToPoint(shop_geopoint);

		// Zoom 13 is the view kept when no location is stored; the branch below replaces it with a
		// span that covers both points.
		mapController.setZoom(13);

		if (mApplication.getLocation() != null) {
			setMyLocation();
			GeoPoint local_geopoint = BaiduMapUtil.getPoint(mApplication
					.getLocation().getLatitude(), mApplication.getLocation()
					.getLongitude());
			// Centers on the midpoint in E6 microdegrees; e.g. latitudes 31,800,000 and 31,900,000
			// give a center of 31,850,000.
			moveMapToPoint(new GeoPoint((local_geopoint.getLatitudeE6() + shop_geopoint
					.getLatitudeE6()) / 2, (local_geopoint.getLongitudeE6() + shop_geopoint
					.getLongitudeE6()) / 2));
			// Each span is 1.8 times the gap between the two points on that axis, leaving margin
			// around both markers; e.g. a latitude gap of 100,000 gives a span of 180,000.
			mapController
					.zoomToSpan((int) Math.abs((local_geopoint.getLatitudeE6() - shop_geopoint
							.getLatitudeE6()) * 1.8), (int) Math.abs((local_geopoint
							.getLongitudeE6() - shop_geopoint
							.getLongitudeE6()) * 1.8));
		}

	}

	private void moveMapToPoint(GeoPoint geopoint) {
		mapController.animateTo(geopoint);
		mapController.setCenter(geopoint);
	}

	private void setShopLocation(Double lat, Double lon) {
		GeoPoint geopoint = BaiduMapUtil.getPoint(lat, lon);
		// Clearing first keeps a single shop marker however many times initMap runs.
		shopsOverlay.removeAll();
		shopsOverlay.add(new ManagedOverlayItem(geopoint, INTENT_SHOP_ITEM,
				null));
		// populate puts the overlays on the map; from then on the position marker that
		// setMyLocation adds shows at once.
		overlayManager.populate();
	}

	@Override
	protected void initData() {
	}

	@Override
	public MapView getMapView() {
		return mapView;
	}

	// 设置地图当前定位
	private void setMyLocation() {
		// Needs a stored location; initMap checks for one first, and the tasks call this only
		// after a non-null fix.
		GeoPoint geopoint = BaiduMapUtil.getPoint(mApplication.getLocation()
				.getLatitude(), mApplication.getLocation().getLongitude());
		// Replaces the earlier position marker, so relocating moves the one marker instead of
		// adding another.
		myPositionOverlay.removeAll();
		myPositionOverlay.add(new ManagedOverlayItem(geopoint, "myposition",
				null));
	}

	private void locationMap() {
		BaiduMapUtil.getPoint(mApplication.getLocation().getLatitude(),
				mApplication.getLocation().getLongitude());
	}

	private Animation statusInAnim;
	private Animation statusOutAnim;

	private void showStatus(int resource) {
		if (statusInAnim == null) {
			statusInAnim = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_top);
			// Fill-after keeps the loading bar in its slid-in position once the animation ends.
			statusInAnim.setFillAfter(true);
			statusInAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		loadingLayout.startAnimation(statusInAnim);
	}

	private void hideStatus() {
		if (statusOutAnim == null) {
			statusOutAnim = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_top);
			statusOutAnim.setFillAfter(true);
			// The slide-out starts 200 ms after it is triggered.
			statusOutAnim.setStartOffset(200);
			statusOutAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		loadingLayout.startAnimation(statusOutAnim);
	}

	/**
	 * The Handler is created with the activity, so it is bound to the main thread's looper and the
	 * GPS dialog is built on the UI thread.
	 */
	private Handler openGPSHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.openGpsDialog(ShopMapActivity.this, new AbstractCallBack() {

				@Override
				public void doCallBack() {

				}
			});
		}
	};

	private void doLocation() {
		// When location services are off, the user is asked to turn them on and no fix is
		// attempted.
		boolean isOpenLoaction = DeviceUtil.isOpenLoaction(ShopMapActivity.this);
		if (!isOpenLoaction) {
			openGPSHandler.sendEmptyMessage(0);
		} else {
			new LocationTask(this, R.string.text_locating).execute();
		}
	}

	private class RelocationTask extends CommonAsyncTask<Location> {
		private String locationCity;
		private final int STATUS_ERROR = -1;
		private final int STATUS_SUCCESS = 1;
		private int stauts = STATUS_SUCCESS;

		public RelocationTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		public Location onDoInBackgroup() {
			return null;
		}

		@Override
		public void onAfterDoInBackgroup(Location result) {
			// A null result or a non-success status counts as failure; if gps_must is set, the
			// screen then closes instead of staying on the shop.
			if (result == null || stauts != STATUS_SUCCESS) {
				Toast.makeText(context, R.string.text_location_error,
						Toast.LENGTH_SHORT).show();
				if (gps_must) {
					finish();
				}
			} else {
				if (gps_must) {
					gps_must = false;
				}
				locationMap();
				setMyLocation();
			}
			// Runs on both branches, so the shop marker and the view are rebuilt even after a
			// failure.
			initMap();
		}
	}

	/**
	 * Shows progress using the given string resource, and keeps the relocation button disabled
	 * from onPreExecute until its result has been handled.
	 */
	public class LocationTask extends CommonAsyncTask<Location> {
		private String address;
		private String locationCity;

		public LocationTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stops a second press from starting another task while this one runs; the button is
			// re-enabled at the end of onAfterDoInBackgroup.
			button_relocation.setEnabled(false);
		}

		@Override
		public Location onDoInBackgroup() {
			// The result is stored in the application even when it is null, which clears any
			// earlier location and address. The address and city come in the location's extras.
			Location location = myLocation.getLocation(2, true);
			if (location != null) {
				address = location.getExtras().getString("addr");
				locationCity = location.getExtras().getString("city");
			}
			hfbbs.setLocation(location);
			hfbbs.setAddressInfo(locationCity, address);
			return location;
		}

		@Override
		public void onAfterDoInBackgroup(Location result) {
			if (result == null) {
				ShopMapActivity.this.showToast(R.string.text_location_error);
			} else {
				if (gps_must) {
					gps_must = false;
				}
				locationMap();
				setMyLocation();
			}
			// After a failed fix the stored location is null, so initMap skips the two-point fit
			// and centers on the shop at zoom 13.
			initMap();
			button_relocation.setEnabled(true);
		}
	}

}

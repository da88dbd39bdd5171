// Stand-in for the Baidu Map SDK's MapView (a renderer is not rebuilt): a plain View that keeps
// its centre, zoom level and the marker items it is given, and draws them plainly: a background,
// a dot with its title per item, and a cross at the centre. No map tiles are drawn.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {
    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 19;

    private final MapController controller;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<GeoPoint> itemPoints = new ArrayList<GeoPoint>();
    private final List<String> itemTitles = new ArrayList<String>();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 12;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new MapController(this);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /** Points of the items shown, in the order they were added. */
    public List<GeoPoint> getItemPoints() {
        return Collections.unmodifiableList(itemPoints);
    }

    /** Titles of the items shown, in the order they were added. */
    public List<String> getItemTitles() {
        return Collections.unmodifiableList(itemTitles);
    }

    public void clearItems() {
        itemPoints.clear();
        itemTitles.clear();
    }

    public void addItem(GeoPoint point, String title) {
        itemPoints.add(point);
        itemTitles.add(title);
    }

    void setMapCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    void setZoomLevel(int zoom) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        invalidate();
    }

    /** Pixels covered by a span of millionths of a degree at a zoom level (256 px world at 0). */
    float spanToPixels(int spanE6, int zoom) {
        return spanE6 / 1E6f * (256f * (1 << zoom) / 360f);
    }

    /** The view's width, or the screen's before layout. */
    int getViewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getViewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawColor(0xFFEAE6DC);

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        canvas.drawLine(centerX - 10 * density, centerY, centerX + 10 * density, centerY, paint);
        canvas.drawLine(centerX, centerY - 10 * density, centerX, centerY + 10 * density, paint);

        for (int i = 0; i < itemPoints.size(); i++) {
            GeoPoint point = itemPoints.get(i);
            float x = centerX + spanToPixels(point.getLongitudeE6() - center.getLongitudeE6(), zoomLevel);
            float y = centerY - spanToPixels(point.getLatitudeE6() - center.getLatitudeE6(), zoomLevel);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * density, paint);
            String title = itemTitles.get(i);
            if (title != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(title, x + 9 * density, y + 5 * density, paint);
            }
        }
    }
}

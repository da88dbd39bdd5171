/*
 * Opens the full-screen album on the second of three pictures and checks the one-based page
 * counter in the header, the hidden header and thumbnail strip, that every page gets its bitmap,
 * and moving by thumbnail and by swipe. The two private helpers build raw MotionEvent sequences
 * and dispatch them to the album view, so the album's own gesture handling decides what each touch
 * means.
 */
package cc.hefei.bbs.ui.post;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.touch.ImageViewTouch;
import com.jalrarix.core.view.AlbumView;
import com.jalrarix.core.view.HeadNavigateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class AlbumFullScreenTest extends AppTest {

    /**
     * Prefix of the three picture addresses passed to the screen.
     */
    private static final String IMG = "http://forum.portal.example/img/";

    private static void tap(View v) {
        // Down and up at one point, 50 ms apart with no movement, which the album reads as a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** A finger drawn left to right across the album, as to see the previous picture. */
    private static void swipeRight(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        // Ten moves of 25 pixels each carry the finger from x 20 to 270 within 110 ms: a fast
        // 250-pixel drag to the right.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 25, 200, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 270, 200, 0));
    }

    @Test
    public void showsPicturesFullScreenAndMovesBetweenThem() throws Exception {
        Intent intent = new Intent(app, AlbumFullScreenActivity.class)
                .putStringArrayListExtra(AlbumFullScreenActivity.INTENT_ALBUM_PIC_LIST, new ArrayList<String>(
                        Arrays.asList(IMG + "photo_lake.png", IMG + "photo_noodle.png", IMG + "shop_tea.png")))
                .putExtra(AlbumFullScreenActivity.INTENT_ALBUM_POS, 1);
        AlbumFullScreenActivity screen = open(AlbumFullScreenActivity.class, intent);
        final HeadNavigateView head = (HeadNavigateView) screen.findViewById(R.id.head_view);
        final View headBar = screen.findViewById(R.id.head_view_layout);
        AlbumView album = (AlbumView) screen.findViewById(R.id.albumView);
        // Child 0 of the album is the picture pager, child 1 the thumbnail Gallery.
        final ViewPager pager = (ViewPager) album.getChildAt(0);
        Gallery strip = (Gallery) album.getChildAt(1);

        // full screen on the given picture; every page shows its picture
        assertEquals("2/3", head.getTv_center().getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, headBar.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
        // Passes only once the pager holds all 3 page views and none lacks a bitmap; a pager with
        // fewer children gets through the loop but fails the count.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (((ImageViewTouch) pager.getChildAt(i)).mBitmapDisplayed.getBitmap() == null) {
                        return false;
                    }
                }
                return pager.getChildCount() == 3;
            }
        });

        // a tap brings the header and the thumbnail strip; a thumbnail moves to its picture
        tap(album);
        assertEquals(View.VISIBLE, headBar.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Clicking thumbnail 2 moves the pager to the third picture; the wait lets the page change
        // land before the counter is read.
        strip.performItemClick(null, 2, 2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "3/3".equals(head.getTv_center().getText().toString());
            }
        });
        assertEquals(2, pager.getCurrentItem());
        // Swiping right goes back one picture, from 3/3 to 2/3.
        swipeRight(album);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "2/3".equals(head.getTv_center().getText().toString());
            }
        });
        // A second tap hides the header again.
        tap(album);
        assertEquals(View.INVISIBLE, headBar.getVisibility());
    }
}

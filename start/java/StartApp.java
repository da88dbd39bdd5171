import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.SplashActivity;
import cc.hefei.bbs.ui.UserGuideImgActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stub.ApiServer;

/**
 * The start: runs the app in its host, Robolectric, as the launcher does. It starts the API
 * server, launches SplashActivity, lets the splash time pass, follows the screen it opens (on the
 * first launch, the guide, whose button it presses) and prints what that screen shows, then
 * writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the first screen so the JVM proxy properties are set before the app makes
        // any request.
        ApiServer.start();
        // the home menu pans its background without end: frames run only as the clock moves on
        ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 60 rounds of 100 ms move the app's clock 6 seconds, which covers the splash delay.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Real time passes on each round so that answers from the server thread can arrive
            // before the next idle.
            Thread.sleep(50);
            // The button is pressed on every round until the guide starts finishing.
            if (screen instanceof UserGuideImgActivity && !screen.isFinishing()) {
                // the first launch shows the guide; its button goes on to the home menu
                System.out.println("Screen: " + screen.getClass().getName() + " (pressing its button)");
                screen.findViewById(R.id.experience).performClick();
            }
            // Only the current screen's next start is read, and reading it takes it off the queue,
            // so each start is followed once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The earlier screen is left as it is; only the newly set-up screen is followed
                // from here on.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        View root = screen.getWindow().getDecorView();
        // Sizes are raised to at least 1 because Bitmap.createBitmap throws when the root has no
        // size yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder has to exist already; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped together with everything inside it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with non-empty text are printed, and every level uses the same indent.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }
}

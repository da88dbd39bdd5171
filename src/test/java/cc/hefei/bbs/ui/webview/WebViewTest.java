/*
 * Opens a thread in PostActivity, presses its event sign-up button and follows it into
 * WebViewActivity. Nothing is really loaded, so the test calls the web view client's callbacks
 * itself through Robolectric's ShadowWebView. It checks the title and URL given for event 5 and
 * that a link loads in the same view. It then checks the error path: reload panel shown and page
 * hidden, then the reload button reloading with progress until the next finish.
 */
package cc.hefei.bbs.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.json.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTest {

    @Test
    public void eventSignUpPageLoadsAndReloads() throws Exception {
        // the event thread's sign-up button, as PostActivity shows it
        Thread thread = new Thread(new JSONObject("{\"tid\":\"5\",\"fid\":\"3\",\"subject\":\"周末大蜀山摄影活动报名\"}"));
        final PostActivity post = open(PostActivity.class,
                new Intent(app, PostActivity.class).putExtra("thread", thread));
        // The sign-up button is not visible straight after the screen opens, so the test polls
        // until it is before clicking.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return post.findViewById(R.id.event_sign).getVisibility() == View.VISIBLE;
            }
        });
        post.findViewById(R.id.event_sign).performClick();
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        WebViewActivity screen = open(WebViewActivity.class, next);
        WebView web = (WebView) screen.findViewById(R.id.show);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("论坛活动报名", ((TextView) screen.findViewById(R.id.top_nav_title)).getText().toString());
        // The address is built from the thread's tid, 5, which the JSON above supplies.
        assertEquals("http://forum.portal.example/event/5.html", shadow.getLastLoadedUrl());

        // a link on the page loads in place
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://forum.portal.example/event/5/form.html");
        assertEquals("http://forum.portal.example/event/5/form.html", shadow.getLastLoadedUrl());

        // a failed load shows the reload panel; its button reloads the page
        View panel = screen.findViewById(R.id.reload_layout);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The page-finished callback is fired after it, in
        // the order a WebView reports a failed load, and the panel is checked only after both.
        shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl()); // follows the error
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        screen.findViewById(R.id.reload).performClick();
        // Exactly one reload() call must come from the button.
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.web_progress).getVisibility());
        // The reloaded page now finishes with no error between, so the page must show again and
        // the progress bar hide.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.web_progress).getVisibility());
    }
}

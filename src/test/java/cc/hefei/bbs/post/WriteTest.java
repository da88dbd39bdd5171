/*
 * Robolectric tests drive WriteActivity through replies, quoted replies, picture attachments, new
 * threads in a forum or a topic, quick posts, cancelling and refused input, then read the stub
 * server's recorded state to check what was stored. Before each test alice is logged in and
 * SubscribableInfo is built from the server's full subscribable list, before any test looks up
 * forums or topics. Helpers open the screen with up to two extras, fill fields, press the header's
 * right button to send, wait for the activity to finish, and then read the newest stored post or
 * thread under the server state's lock.
 */
package cc.hefei.bbs.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.WriteActivity;

import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.view.HeadNavigateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

public class WriteTest extends AppTest {

    /**
     * Logs in as alice, whose user id the server records as 2, and builds SubscribableInfo from
     * getAllSubcribableInfo(true); the new instance itself is not kept.
     */
    @Before
    public void alice() throws Exception {
        login("alice", "secret123");
        new SubscribableInfo(new JSONObject(app.getApi().getAllSubcribableInfo(true).getData()));
    }

    /**
     * A null key skips its extra, so write(null, null, null, null) opens a quick post with no
     * forum, write("thread", t, null, null) a reply, and adding "post" a quoted reply.
     */
    private WriteActivity write(String key, Serializable value, String key2, Serializable value2) {
        Intent i = new Intent(app, WriteActivity.class);
        if (key != null) i.putExtra(key, value);
        if (key2 != null) i.putExtra(key2, value2);
        return open(WriteActivity.class, i);
    }

    /** Thread 2 as PostActivity holds it from forum 6's list. */
    private cc.hefei.bbs.model.Thread thread2() throws Exception {
        // Takes the first thread on page 1 of forum 6; the reply test expects its tid to be 2 and
        // its subject to be 巢湖边的日落.
        return app.getApi().getThread("6", 1).get(0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Sending is done through the head view's right button, not a button inside the form.
     */
    private static void send(Activity a) {
        ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right().performClick();
    }

    /**
     * Sending finishes the activity only after the server answers, so tests poll isFinishing
     * before reading any server state.
     */
    private void waitFinished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Locks the shared state object while reading the newest post, so the read does not overlap
     * other code synchronized on it; an empty posts list would throw.
     */
    private State.Post lastPost() {
        synchronized (server.state()) {
            return server.state().posts.get(server.state().posts.size() - 1);
        }
    }

    private State.Thread lastThread() {
        synchronized (server.state()) {
            return server.state().threads.get(server.state().threads.size() - 1);
        }
    }

    /**
     * True when any broadcast sent by the app so far in the test has this action; false when none
     * match or none were sent.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Opens the forum picker of a topic or quick post once its forums are loaded. */
    private ExpandableListView picker(final WriteActivity a) throws Exception {
        // The click is repeated on every poll, so a click made before the forums arrive does no
        // harm; polling stops once the latest dialog is showing and holds forumsExListView.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                a.findViewById(R.id.tag_layout).performClick();
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.forumsExListView) != null;
            }
        });
        // Runs pending main-looper work so the list has laid out its rows before callers read or
        // tap them.
        shadowOf(Looper.getMainLooper()).idle();
        return (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.forumsExListView);
    }

    /** Clicks the row of the list that shows the text, as a tap does. */
    private static void tap(AdapterView<?> list, String text) {
        // Rows only exist after layout, so pending main-looper work runs before the children are
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).trim().equals(text)) {
                // Child index i counts from the first visible row, so adding
                // getFirstVisiblePosition gives the flat list position; in an expandable list this
                // counts group and child rows alike, which lets tap pick a category under an
                // expanded forum.
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The error carries all visible text of the list, so a wrong label shows up in the
        // failure.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Writes a 1200 by 900 JPEG of one solid colour at quality 90 to f, creating parent folders
     * first; used where the camera, album or crop screen would write a file.
     */
    private static void picture(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void replyWithEmoticon() throws Exception {
        WriteActivity a = write("thread", thread2(), null, null);
        // The reply title is the thread subject prefixed with 回复：.
        assertEquals("回复：巢湖边的日落", ((TextView) a.findViewById(R.id.post_title)).getText().toString());
        type(a, R.id.post_content, "真漂亮");
        ((EditText) a.findViewById(R.id.post_content)).setSelection(3);
        View faceButton = a.findViewById(R.id.button_face);
        faceButton.performClick();
        // The first click may leave the face panel hidden, so a second click is made only in that
        // case.
        if (a.findViewById(R.id.face_layout).getVisibility() != View.VISIBLE) faceButton.performClick();
        GridView faces = (GridView) a.findViewById(R.id.face_grid);
        assertEquals(86, faces.getAdapter().getCount());
        // Item 0 of the 86 faces inserts [em01] at the cursor, giving the message 真漂亮[em01].
        faces.performItemClick(null, 0, 0);
        send(a);
        waitFinished(a);
        State.Post p = lastPost();
        assertEquals("2", p.tid);
        assertEquals("2", p.authorid);
        assertEquals("真漂亮[em01]", p.message);
        // The server stores the post at position 4, while the result intent reports replys 3 and
        // position 3.
        assertEquals(4, p.position);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("replys", -1));
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void quotePost() throws Exception {
        // Index 1 is the second post of thread 2, the one whose text starts with 太美了.
        cc.hefei.bbs.model.Post quoted = app.getApi().getPostList("2", "", 0, true).getPosts().get(1);
        WriteActivity a = write("thread", thread2(), "post", quoted);
        assertEquals(View.VISIBLE, a.findViewById(R.id.post_quote_layout).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.post_quote)).getText().toString().startsWith("太美了"));
        type(a, R.id.post_content, "同意");
        send(a);
        waitFinished(a);
        assertEquals("同意", lastPost().message);
        // The quote is stored apart from the message, as the quoted author, a colon and the quoted
        // text with its emoticon code.
        assertEquals("alice: 太美了！[em02]", lastPost().quote);
    }

    @Test
    public void picturesFromCameraAndAlbumUpToThree() throws Exception {
        final WriteActivity a = write("thread", thread2(), null, null);
        // Picture 1 comes from the camera, pictures 2 and 3 from the album; each then goes through
        // the crop screen.
        for (int n = 1; n <= 3; n++) {
            a.findViewById(n == 1 ? R.id.button_photo : R.id.button_album).performClick();
            IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            if (n == 1) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
                // The camera writes to the EXTRA_OUTPUT uri the activity supplied, so a red JPEG
                // is created there before RESULT_OK is returned with no data.
                picture(new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
            } else {
                assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
                File chosen = new File(app.getCacheDir(), "album" + n + ".jpg");
                picture(chosen, Color.BLUE);
                // The album result carries the chosen file's uri as its data.
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
            }
            IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            // the crop screen writes its result to the output it was given
            picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), Color.GREEN);
            // The crop result intent is empty, so the picture can only be read back from the
            // output uri given to the crop screen.
            shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            // The loop counter is copied into a final local for the anonymous Callable; the wait
            // ends when the gallery holds n pictures.
            final int count = n;
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ((AdapterView<?>) a.findViewById(R.id.gallery_pic)).getAdapter().getCount() == count;
                }
            });
        }
        // With three pictures both add buttons are gone, so no fourth can be added.
        assertEquals(View.GONE, a.findViewById(R.id.button_photo_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_album_layout).getVisibility());
        type(a, R.id.post_content, "三张图");
        send(a);
        waitFinished(a);
        // Exactly three uploads must exist, the first with bytes, and each upload's server path
        // must appear in an img tag in the sent message.
        synchronized (server.state()) {
            assertEquals(3, server.state().uploads.size());
            assertTrue(server.file(server.state().uploads.get(0).path).length > 0);
            String m = lastPost().message;
            for (State.Upload up : server.state().uploads) assertTrue(m, m.contains("<img src=\"" + up.path + "\""));
        }
    }

    @Test
    public void newThreadInForumWithCategory() throws Exception {
        WriteActivity a = write("forum", SubscribableInfo.getForum("2"), null, null);
        assertEquals("合肥论坛", ((TextView) a.findViewById(R.id.forum_text)).getText().toString());
        a.findViewById(R.id.tag_text).performClick();
        // Item 1 of the category list is stored on the server as typeid 2.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        type(a, R.id.post_title, "周末有什么活动");
        type(a, R.id.post_content, "求推荐");
        send(a);
        waitFinished(a);
        State.Thread t = lastThread();
        assertEquals("2", t.fid);
        assertEquals("2", t.typeid);
        assertEquals("周末有什么活动", t.subject);
        assertEquals("求推荐", lastPost().message);
        // A forum thread sends both refresh broadcasts; a thread started from a topic does not
        // send the forum list refresh, as the next test checks.
        assertTrue(broadcast("cc.hefei.bbs.intent.action.FORUM_THREAD_LIST_REFRESH"));
        assertTrue(broadcast("cc.hefei.bbs.intent.action.TOP_CATAGORY_THREAD_REFRESH"));
    }

    @Test
    public void newThreadInTopicPicksForumAndCategory() throws Exception {
        WriteActivity a = write("topic", SubscribableInfo.getTopic("1"), null, null);
        ExpandableListView forums = picker(a);
        // Opened from topic 1, the picker lists only that topic's two forums.
        assertEquals("美食天地\n摄影天地\n", texts(forums));
        tap(forums, "美食天地");
        // The first tap expands 美食天地, the second picks its category 探店; the server then records
        // fid 4 and typeid 3.
        tap(forums, "探店");
        assertEquals("美食天地", ((TextView) a.findViewById(R.id.forum_text)).getText().toString());
        assertEquals("探店", ((TextView) a.findViewById(R.id.tag_text)).getText().toString());
        type(a, R.id.post_title, "周末吃什么");
        type(a, R.id.post_content, "龙虾");
        send(a);
        waitFinished(a);
        assertEquals("4", lastThread().fid);
        assertEquals("3", lastThread().typeid);
        assertFalse(broadcast("cc.hefei.bbs.intent.action.FORUM_THREAD_LIST_REFRESH"));
    }

    /** The picker's category lists stay in step with its forums, including one without tags. */
    @Test
    public void quickPostInForumWithoutCategories() throws Exception {
        WriteActivity a = write(null, null, null, null);
        ExpandableListView forums = picker(a);
        // With no extras the picker lists all three forums.
        assertEquals("合肥论坛\n美食天地\n摄影天地\n", texts(forums));
        tap(forums, "美食天地");
        // Expanding 美食天地 shows its categories 探店 and 菜谱 between it and the next forum.
        assertTrue(texts(forums).contains("美食天地\n探店\n菜谱\n摄影天地"));
        tap(forums, "摄影天地");
        // 摄影天地 has no categories, so tapping it closes the dialog at once and the thread is stored
        // with an empty typeid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("摄影天地", ((TextView) a.findViewById(R.id.forum_text)).getText().toString());
        type(a, R.id.post_title, "夕阳");
        type(a, R.id.post_content, "随手拍");
        send(a);
        waitFinished(a);
        assertEquals("6", lastThread().fid);
        assertEquals("", lastThread().typeid);
    }

    @Test
    public void cancelAsksToConfirm() throws Exception {
        WriteActivity a = write("thread", thread2(), null, null);
        type(a, R.id.post_content, "写了一半");
        View back = ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_left();
        // Back opens a confirm dialog; the negative button closes it and keeps the screen, the
        // positive one finishes the screen without any forum.addPost_msg call.
        back.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定要取消发布吗？"));
        confirm.findViewById(com.jalrarix.core.R.id.core_confirm_negative).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(a.isFinishing());
        back.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.jalrarix.core.R.id.core_confirm_positive).performClick();
        assertTrue(a.isFinishing());
        assertFalse(server.calls.contains("forum.addPost_msg"));
    }

    @Test
    public void missingChoicesSubjectOrMessageAreRefused() throws Exception {
        WriteActivity a = write("forum", SubscribableInfo.getForum("2"), null, null);
        // Refusals come in order for a forum thread: category, then title, then content; each send
        // fixes one gap before the next.
        send(a);
        waitForToast("请选择分类");
        a.findViewById(R.id.tag_text).performClick();
        // Item 0 picks a category so the next check, the title, is reached.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        send(a);
        waitForToast("您还没有输入标题哦");
        type(a, R.id.post_title, "标题");
        send(a);
        waitForToast("请输入发帖内容");
        // A reply without content is refused with its own message.
        WriteActivity reply = write("thread", thread2(), null, null);
        send(reply);
        waitForToast("您还没有输入内容哦");
        WriteActivity quick = write(null, null, null, null);
        // The picker is opened and dismissed with no choice, leaving the quick post without a
        // forum.
        picker(quick);
        ShadowDialog.getLatestDialog().dismiss();
        type(quick, R.id.post_title, "标题");
        type(quick, R.id.post_content, "内容");
        send(quick);
        waitForToast("您还没有选择版块哦");
        assertFalse(server.calls.contains("forum.addPost_msg"));
        // None of the refused sends reached the server or finished a screen.
        assertFalse(a.isFinishing() || reply.isFinishing() || quick.isFinishing());
    }

    @Test
    public void serverRefusalKeepsScreenAndTopicWithoutForumsCloses() throws Exception {
        WriteActivity a = write("thread", thread2(), null, null);
        // Removing thread 2 makes the reply fail on the server, and clearing topic 2's forum ids
        // leaves that topic with nothing to pick.
        synchronized (server.state()) {
            server.state().threads.remove(server.state().thread("2"));
            server.state().topic("2").fids.clear();
        }
        type(a, R.id.post_content, "还在吗");
        send(a);
        waitForToast("发布失败，请重试");
        assertFalse(a.isFinishing());
        // A refused send shows a toast, keeps the screen open and sets no result intent.
        assertNull(shadowOf(a).getResultIntent());
        WriteActivity b = write("topic", SubscribableInfo.getTopic("2"), null, null);
        // A topic with an empty forum list closes its write screen on its own and shows the
        // load_error toast.
        waitFinished(b);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.load_error)));
    }
}

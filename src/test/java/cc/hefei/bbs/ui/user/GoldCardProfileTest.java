/*
 * Drives the gold-card bind screen, the bound-card screen and the profile editor through
 * Robolectric, each test starting from a login and ending with checks on both the screens and the
 * server's stored user. The profile helper opens the own profile and blocks until the bind_card
 * label reads a given text, which is how the tests tell an unbound, pending or bound card apart.
 * Photo flows run in a fixed order: chooser item, album pick, crop, with each result fed back
 * through receiveResult before the next request is read. Server state is read under its lock after
 * the screen has finished.
 */
package cc.hefei.bbs.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.view.HeadNavigateView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** Gold card binding and the bound card, from the profile; editing the profile. */
public class GoldCardProfileTest extends AppTest {

    /**
     * Content URI handed back as the album pick; each photo flow then checks that the crop request
     * carries this same URI as its data.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /** The own profile as Menu2Activity opens it, once the gold-card label has loaded. */
    private ProfileActivity profile(final String label) throws Exception {
        // isfuser false asks for the own profile rather than a member's; the user extra is the
        // logged-in user.
        final ProfileActivity p = open(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("user", app.getCurrentUser()).putExtra("isfuser", false));
        // The label is compared to the exact text, so the helper returns only once the card state
        // the caller expects has loaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return label.equals(((TextView) p.findViewById(R.id.bind_card)).getText().toString());
            }
        });
        return p;
    }

    /**
     * Used after a submit click, so result codes and toasts are read only once the screen is
     * finishing.
     */
    private void finished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Returns whatever toast is latest after apply; when validation refuses a field this is that
     * field's message, which callers compare with its string resource.
     */
    private String toastAfterApply(BindGoldCardActivity b) {
        b.findViewById(R.id.btn_apply).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bindGoldCardThenProfileShowsPending() throws Exception {
        login("alice", "secret123");
        // alice starts unbound, so the profile is awaited with the unbound label before the row is
        // clicked.
        ProfileActivity p = profile("去绑定金卡");
        p.findViewById(R.id.bind_card).performClick();
        // The click starts the bind screen for a result; opening it from that intent keeps the
        // extras the profile passed, and member_name must show alice.
        BindGoldCardActivity b = open(BindGoldCardActivity.class, shadowOf(p).getNextStartedActivityForResult().intent);
        assertEquals("alice", ((TextView) b.findViewById(R.id.member_name)).getText().toString());
        ((EditText) b.findViewById(R.id.mobile)).setText("13911112222");
        ((EditText) b.findViewById(R.id.card_ID)).setText("HF-GOLD-0002");
        b.findViewById(R.id.birthday).performClick();
        // Idling the main looper lets the date dialog show before it is fetched as the latest
        // dialog.
        shadowOf(b.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the field must read 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(b.getMainLooper()).idle();
        assertEquals("1990-05-06", ((TextView) b.findViewById(R.id.birthday)).getText().toString());
        // card photo: album, then the crop writes the picture where it was told
        b.findViewById(R.id.upload_pic).performClick();
        // Item 1 of the source chooser is the album, so the next request must be ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(b).receiveResult(album, Activity.RESULT_OK, new Intent().setData(PICKED));
        Intent crop = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals(PICKED, crop.getData());
        // The crop request names the file it writes to; the test writes five bytes at that path
        // and returns RESULT_OK with no data, so the screen has to take the picture from the file.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream f = new FileOutputStream(out.getPath());
        f.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        f.close();
        shadowOf(b).receiveResult(crop, Activity.RESULT_OK, null);

        b.findViewById(R.id.btn_apply).performClick();
        // Apply first asks for confirmation; only the positive button sends the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finished(b);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(ShadowToast.showedToast("提交成功，请等待审核"));
        synchronized (server.state()) {
            State.User u = server.state().user("2");
            // Status 2 together with the typed phone, birthday and card id shows the request was
            // stored as entered, and the stored picture must be exactly the five bytes written
            // above.
            assertEquals("2|13911112222|1990-05-06|HF-GOLD-0002", u.gcardStatus + "|" + u.gcardPhone + "|"
                    + u.gcardBirthday + "|" + u.goldCard);
            assertEquals(5, server.file(u.gcardPic).length);
        }
        // Reopening the profile waits for the pending label, and the row must be disabled so no
        // second request can start from it.
        assertFalse(profile("绑定金卡审核中").findViewById(R.id.bind_card).isEnabled());
        // the mobile is remembered for the next form
        BindGoldCardActivity again = open(BindGoldCardActivity.class);
        assertEquals("13911112222", ((EditText) again.findViewById(R.id.mobile)).getText().toString());
    }

    @Test
    public void bindRefusesEachMissingFieldAndAnOldPhoto() throws Exception {
        login("alice", "secret123");
        // A leftover gcard.jpg in the app temp directory must be deleted as soon as the bind
        // screen opens, so an earlier photo is not sent with this form.
        File old = new File(com.jalrarix.core.constant.CorePreferences.getAppTmpSDPath() + "/gcard.jpg");
        new FileOutputStream(old).close();
        BindGoldCardActivity b = open(BindGoldCardActivity.class);
        assertFalse(old.exists());
        ((EditText) b.findViewById(R.id.mobile)).setText("2391111222");
        assertEquals(b.getString(R.string.text_validate_mobile), toastAfterApply(b));
        ((EditText) b.findViewById(R.id.mobile)).setText("13911112222");
        assertEquals(b.getString(R.string.text_validate_birthday), toastAfterApply(b));
        ((TextView) b.findViewById(R.id.birthday)).setText("1990-05-06");
        assertEquals(b.getString(R.string.text_validate_goldcard_id), toastAfterApply(b));
        ((EditText) b.findViewById(R.id.card_ID)).setText("HF-GOLD-0002");
        assertEquals(b.getString(R.string.text_validate_goldcard_pic), toastAfterApply(b));
        // After four refusals alice's card status on the server is still 0.
        assertEquals(0, server.state().user("2").gcardStatus);
    }

    @Test
    public void boundCardShowsReadOnly() throws Exception {
        login("bob", "secret456");
        // bob's card is already bound, so his profile shows the bound label and the row opens the
        // read-only screen with a plain start, not for a result.
        ProfileActivity p = profile("合论金卡用户");
        p.findViewById(R.id.bind_card).performClick();
        BoundGoldCardActivity b = open(BoundGoldCardActivity.class, shadowOf(p).getNextStartedActivity());
        String shown = texts(b.getWindow().getDecorView());
        // The collected text is passed as the assertion message so a failure prints what the
        // screen held.
        assertTrue(shown, shown.contains("论坛ID : bob") && shown.contains("金卡用户 ：HF-GOLD-0003"));
        assertEquals(null, b.findViewById(R.id.btn_apply));
    }

    @Test
    public void editProfileSavesBioAndAvatar() throws Exception {
        login("alice", "secret123");
        ProfileActivity p = profile("去绑定金卡");
        ((HeadNavigateView) p.findViewById(R.id.head_view)).getBtn_right().performClick();
        final EditProfileActivity e = open(EditProfileActivity.class, shadowOf(p).getNextStartedActivity());
        EditText bio = (EditText) e.findViewById(R.id.bio);
        assertEquals("喜欢摄影和美食", bio.getText().toString());
        HeadNavigateView head = (HeadNavigateView) e.findViewById(R.id.head_view);
        assertEquals("保存", head.getBtn_right().getText().toString());
        // Saving before any change shows profile_info_confirm; the screen stays open.
        head.getBtn_right().performClick();
        assertEquals(e.getString(R.string.profile_info_confirm), ShadowToast.getTextOfLatestToast());

        bio.setText("喜欢摄影、美食和骑行");
        e.findViewById(R.id.update_avatar_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(e).getNextStartedActivityForResult().intent;
        shadowOf(e).receiveResult(album, Activity.RESULT_OK, new Intent().setData(PICKED));
        Intent crop = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(PICKED, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // Unlike the card photo, the avatar crop returns its picture as a Bitmap in the data
        // extra, and the screen must encode and upload this 60x60 bitmap.
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        head.getBtn_right().performClick();
        finished(e);
        assertTrue(ShadowToast.showedToast(e.getString(R.string.update_ok)));
        synchronized (server.state()) {
            State.User u = server.state().user("2");
            assertEquals("喜欢摄影、美食和骑行", u.bio);
            byte[] jpeg = server.file(u.avatar);
            assertNotNull(u.avatar, jpeg);
            // The stored avatar must start with 0xFF 0xD8, the same leading pair the test writes
            // for the card photo.
            assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        }
    }
}

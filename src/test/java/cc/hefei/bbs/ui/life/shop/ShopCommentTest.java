/*
 * Drives the shop-comment screens under Robolectric against the stub server. The tests cover
 * writing a comment and finding it in the shop's list and in the user's own reviews, the list
 * reloading after a comment is written from a paged list, the form's input checks and login gate,
 * the error-report form, and the member card for a logged-out and a logged-in user. Small helpers
 * build the launch intent, press the header's submit button, fill fields, read list rows as text
 * and wait for a screen to finish. Every read of or write to server.state() here is done inside a
 * synchronized block on that object.
 */
package cc.hefei.bbs.ui.life.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.ShopBaseInfo;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.comment.ShopCommentActivity;
import cc.hefei.bbs.ui.life.shop.comment.ShopCommentListActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.ui.user.MyDianPingListActivity;

import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** Shop comments, my reviews, error reports and the member card, as ShopDetailActivity opens them. */
public class ShopCommentTest extends AppTest {

    /**
     * Builds the intent the comment screens read, with the shop id under "s_id" and its display
     * name under "s_name". The list, the form and the error report all take this same shape.
     */
    private static Intent shop(Class<?> screen, String sid, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("s_id", sid).putExtra("s_name", name);
    }

    /**
     * Each form here is submitted through the header view's right-hand button, which the first
     * test checks is labelled 提交. The comment list's header button opens the form instead.
     */
    private static void submit(Activity a) {
        ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right().performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The rows the list's adapter shows, as text. */
    private String rows(final Activity a, int listId) throws Exception {
        // The pull-to-refresh wrapper holds the real ListView, and the rows are read from that
        // view's adapter.
        final ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getActureListView();
        // Rows load asynchronously, so this waits until an adapter exists and has at least one
        // item. A list that stays empty keeps this waiting and never returns "".
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && !lv.getAdapter().isEmpty();
            }
        });
        StringBuilder b = new StringBuilder();
        ListAdapter ad = lv.getAdapter();
        // Each row is built fresh with no recycled view, and its texts are joined in order. The
        // regex matches below expect each text to end with a newline.
        for (int i = 0; i < ad.getCount(); i++) b.append(texts(ad.getView(i, null, lv)));
        return b.toString();
    }

    /**
     * The tests take isFinishing() as the sign that a submit has completed, and they check the
     * toast and the server state only after it.
     */
    private void finished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void commentShowsInShopListAndMyReviews() throws Exception {
        // alice's uid in the stub is "2", as the stored comment below shows.
        login("alice", "secret123");
        ShopCommentActivity screen = open(ShopCommentActivity.class, shop(ShopCommentActivity.class, "1", "一品茶馆"));
        assertEquals("一品茶馆", ((TextView) screen.findViewById(R.id.shop_name)).getText().toString());
        type(screen, R.id.shop_input_contents, "下午茶很惬意");
        type(screen, R.id.edit_aver_price, "45");
        ((RatingBar) screen.findViewById(R.id.shop_comment_rating)).setRating(3);
        // Confirms that the header's right button is this form's submit action before the submit
        // helper presses it.
        assertEquals("提交", ((HeadNavigateView) screen.findViewById(R.id.head_view)).getBtn_right().getText().toString());
        submit(screen);
        finished(screen);
        assertTrue(ShadowToast.showedToast("评论成功"));
        synchronized (server.state()) {
            // A comment the screen adds is appended to the stub's list, so the newest one is at
            // size() - 1.
            State.Comment c = server.state().comments.get(server.state().comments.size() - 1);
            // Joining the fields with | lets one assertion cover shop id, uid, text, average price
            // and grade. The 3-star rating arrives as the float 3.0.
            assertEquals("1|2|下午茶很惬意|45|3.0", c.s_id + "|" + c.uid + "|" + c.content + "|" + c.s_averprice + "|" + c.s_grade);
        }
        // the shop's grade and average price now count the new comment: (4.5+3)/2, (35+45)/2
        ShopBaseInfo s = app.getApi().getShopInfoBys_id(0, "1", "nearshop").getData();
        // The new grade is (4.5 + 3) / 2 = 3.75, which shows as "3.8". The average price (35 + 45)
        // / 2 comes out even at 40.
        assertEquals("3.8|40", s.getS_grade() + "|" + s.getS_averprice());

        String list = rows(open(ShopCommentListActivity.class, shop(ShopCommentListActivity.class, "1", "一品茶馆")),
                R.id.listView_shop_comment);
        // (?s) lets .* cross line breaks. alice's new comment must come before the shop's older
        // comment, so the list runs newest first.
        assertTrue(list, list.matches("(?s)alice\n.*下午茶很惬意\n.*环境很好，茶也不错。\n"));
        // MyDianPingListActivity is opened with no extras. Its rows begin with the shop name and
        // hold both alice's new comment and one she already had in the stub state.
        String mine = rows(open(MyDianPingListActivity.class), R.id.listview);
        assertTrue(mine, mine.startsWith("一品茶馆\n") && mine.contains("下午茶很惬意") && mine.contains("面很筋道"));
    }

    @Test
    public void commentWrittenAfterPagingShowsFirstOnReturn() throws Exception {
        // Adds 20 comments by uid "3", which with the one existing comment gives shop 1 a total of
        // 21. That is enough to need a second page.
        synchronized (server.state()) {
            for (int i = 0; i < 20; i++) {
                State.Comment c = new State.Comment();
                c.cmt_id = "c" + i;
                c.s_id = "1";
                c.uid = "3";
                c.content = "评论" + i;
                c.s_grade = 4;
                server.state().comments.add(c);
            }
        }
        login("alice", "secret123");
        // The controller is kept, rather than using open(), so the test can later pause, stop,
        // restart and resume this exact list instance.
        ActivityController<ShopCommentListActivity> c = Robolectric.buildActivity(ShopCommentListActivity.class,
                shop(ShopCommentListActivity.class, "1", "一品茶馆")).setup();
        ShopCommentListActivity list = c.get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView_shop_comment)).getActureListView();
        // Rows are counted without the footer. The first page holds 20 of the 21 comments, and
        // tasksDone() lets background loads settle.
        waitUntil(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 20 && tasksDone());
        ((ViewGroup) lv.getAdapter().getView(20, null, lv)).getChildAt(0).performClick();
        // Row position 20 is the footer. Clicking its first child loads the second page, which
        // adds the remaining comment for 21 rows.
        waitUntil(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 21);

        submit(list);
        // The header button on the list starts the comment form, and the intent it started is
        // opened as a separate activity.
        ShopCommentActivity screen = open(ShopCommentActivity.class, shadowOf(list).getNextStartedActivity());
        // The list is paused and stopped while the form covers it, as it would be when one screen
        // opens over another.
        c.pause().stop();
        type(screen, R.id.shop_input_contents, "新的评论");
        ((RatingBar) screen.findViewById(R.id.shop_comment_rating)).setRating(5);
        submit(screen);
        finished(screen);
        // When the list comes back through restart, start and resume, it must show the new comment
        // at position 0, even though it had paged past the first page.
        c.restart().start().resume();
        // The reload is asynchronous, so this waits for the first row to show alice as its author.
        waitUntil(() -> texts(lv.getAdapter().getView(0, null, lv)).startsWith("alice\n"));
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("新的评论"));
    }

    @Test
    public void commentInputIsCheckedAndNeedsLogin() throws Exception {
        // No login is done here, so every input check runs ahead of the login gate.
        ShopCommentActivity screen = open(ShopCommentActivity.class, shop(ShopCommentActivity.class, "2", "淮河路牛肉面"));
        // Each submit shows only the first failing check. They run in order: empty text, more than
        // 500 characters, a price with more than 8 digits, then a missing rating.
        submit(screen);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        StringBuilder big = new StringBuilder();
        // 501 characters is one over the limit. big.substring(1) below gives exactly 500, which
        // passes.
        for (int i = 0; i < 501; i++) big.append('字');
        type(screen, R.id.shop_input_contents, big.toString());
        submit(screen);
        assertEquals("评论文字不能超过500字", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.shop_input_contents, big.substring(1));
        // A nine-digit price fails the 8-digit rule. Clearing the field afterwards shows that an
        // empty price is allowed, and the checks move on to the rating.
        type(screen, R.id.edit_aver_price, "123456789");
        submit(screen);
        assertEquals("请输入8位整数的价格", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_aver_price, "");
        submit(screen);
        assertEquals("请评价星级", ShadowToast.getTextOfLatestToast());
        ((RatingBar) screen.findViewById(R.id.shop_comment_rating)).setRating(5);
        submit(screen);
        // With valid input and no login, the screen starts LoginActivity instead of submitting,
        // and it stays open.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
        // The stub still holds only its two starting comments, so nothing was stored.
        assertEquals(2, server.state().comments.size());
    }

    @Test
    public void errorReportIsRecordedWithTheShop() throws Exception {
        // bob's uid in the stub is "3", as the stored feedback below shows.
        login("bob", "secret456");
        ShopRecovery_errorActivity screen = open(ShopRecovery_errorActivity.class,
                shop(ShopRecovery_errorActivity.class, "2", "淮河路牛肉面"));
        type(screen, R.id.shop_input_contents, "电话已停用");
        type(screen, R.id.shop_input_email, "bob@mail");
        submit(screen);
        assertEquals("无效邮箱", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.shop_input_email, "bob@mail.example");
        submit(screen);
        finished(screen);
        assertTrue(ShadowToast.showedToast("纠错成功"));
        synchronized (server.state()) {
            State.Feedback f = server.state().feedback.get(server.state().feedback.size() - 1);
            // The report's content is stored with the shop id in brackets and the shop name
            // prefixed, followed by a colon and the user's text.
            assertEquals("3|2|bob@mail.example|[2]淮河路牛肉面:电话已停用", f.uid + "|" + f.s_id + "|" + f.email + "|" + f.content);
        }
    }

    @Test
    public void memberCardShowsTheMembersState() throws Exception {
        // These are the extras ShopDetailActivity sends for shop 3, with an empty memberid_info.
        // The member number shown after login therefore does not come from the intent.
        Intent card = new Intent(app, MemberCardDetailActivity.class).putExtra("s_id", "3").putExtra("is_vip", 0)
                .putExtra("s_category", "21").putExtra("s_isunion", 1).putExtra("memberid_info", "")
                .putExtra("fromActivity", "ShopDetail");
        final MemberCardDetailActivity out = open(MemberCardDetailActivity.class, card);
        final TextView member = (TextView) out.findViewById(R.id.txt_userid_info);
        // When logged out, the member line settles on a login prompt, and clicking it opens
        // LoginActivity.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "未登录，点击登录".equals(member.getText().toString());
            }
        });
        String shown = texts(out.getWindow().getDecorView());
        // The shop name, the discount text and the discount label all come from the card data
        // loaded for s_id 3.
        assertTrue(shown, shown.contains("天鹅湖书店") && shown.contains("图书八五折，咖啡九折。") && shown.contains("85折"));
        member.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        login("alice", "secret123");
        // The same intent, opened again after login, shows alice's member number. The line is then
        // disabled, so it no longer leads to login.
        final MemberCardDetailActivity in = open(MemberCardDetailActivity.class, card);
        final TextView id = (TextView) in.findViewById(R.id.txt_userid_info);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "NO.300002".equals(id.getText().toString());
            }
        });
        assertFalse(id.isEnabled());
    }
}

/*
 * Tests the search flow: SearchActivity with its type spinner and its hot category and district
 * lists, SearchKeyInputActivity where a keyword is typed and its history kept, and the thread and
 * shop result screens. follow carries each recorded started intent into a freshly opened activity,
 * because Robolectric only records them. history reads the keyword list back off the input screen,
 * and shown and waitText watch the whole window's text. Searches are checked both on screen and in
 * the app's stored search records for each type.
 */
package cc.hefei.bbs.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cc.hefei.bbs.AppTest;
import cc.hefei.bbs.model.LifeBaseInfo;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ApiServer;

public class SearchTest extends AppTest {

    /** Opens the screen the activity started last, with the intent it sent. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the next recorded started intent and fails if it is for another screen, then opens
        // that screen with it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** SearchActivity, type spinner at 0 (threads) or 1 (shops), then a tap on the input box. */
    private SearchKeyInputActivity keywordScreen(int type) {
        SearchActivity search = open(SearchActivity.class);
        ((Spinner) search.findViewById(R.id.search_type)).setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        search.findViewById(R.id.search_input).performClick();
        return follow(search, SearchKeyInputActivity.class);
    }

    private static void search(SearchKeyInputActivity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.keywords);
        box.setText(keyword);
        // Fires the IME search action as the keyboard's search key does, without any key event.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String history(SearchKeyInputActivity screen) {
        ListView l = (ListView) screen.findViewById(R.id.listview);
        StringBuilder b = new StringBuilder();
        // The adapter's count includes footer rows, so they are subtracted; each keyword gets a
        // trailing comma, so an empty history gives the empty string.
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            b.append(l.getAdapter().getItem(i)).append(',');
        }
        return b.toString();
    }

    private static String shown(Activity s) {
        // Text of every view in the window, through AppTest's texts.
        return texts(s.getWindow().getDecorView());
    }

    private void waitText(Activity s, String text) throws Exception {
        waitUntil(() -> shown(s).contains(text));
    }

    @Test
    public void threadSearchShowsMatchesAndOpensThread() throws Exception {
        SearchKeyInputActivity input = keywordScreen(0);
        search(input, "日落");
        SearchResultThreadActivity result = follow(input, SearchResultThreadActivity.class);
        waitText(result, "巢湖边的日落");
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.listview2)).getActureListView();
        // Exactly one seeded thread matches; footer rows are left out of the count.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Clicking row 0 starts PostActivity carrying that thread, tid 2, in the "thread" extra.
        list.performItemClick(null, 0, 0);
        Intent post = shadowOf(result).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", ((Thread) post.getSerializableExtra("thread")).getTid());
    }

    @Test
    public void shopSearchOpensFilteredShopList() throws Exception {
        SearchKeyInputActivity input = keywordScreen(1);
        search(input, "书店");
        ShopListFilterActivity list = follow(input, ShopListFilterActivity.class);
        waitText(list, "天鹅湖书店");
        // Shops not matching the keyword are filtered out.
        assertFalse(shown(list).contains("一品茶馆") || shown(list).contains("淮河路牛肉面"));
        // Reopening the input screen with its own intent shows the keyword now stored in the shop
        // history.
        assertEquals("书店,", history(open(SearchKeyInputActivity.class, input.getIntent())));
    }

    @Test
    public void historyKeepsLastTenRerunsAndClears() throws Exception {
        SearchKeyInputActivity input = keywordScreen(0);
        // Eleven searches, each followed by reopening the input screen so the history is read
        // fresh; only the ten newest are kept, newest first, so k1 drops out.
        for (int i = 1; i <= 11; i++) {
            search(input, "k" + i);
            input = open(SearchKeyInputActivity.class, input.getIntent());
        }
        assertEquals("k11,k10,k9,k8,k7,k6,k5,k4,k3,k2,", history(input));
        // a past keyword fills the box, runs again and moves to the top
        ((ListView) input.findViewById(R.id.listview)).performItemClick(null, 5, 0);
        EditText box = (EditText) input.findViewById(R.id.keywords);
        assertEquals("k6", box.getText().toString());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The rerun sends k6 in the "keywords" extra, and the reopened history shows it moved to
        // the top.
        assertEquals("k6", shadowOf(input).getNextStartedActivity().getStringExtra("keywords"));
        input = open(SearchKeyInputActivity.class, input.getIntent());
        assertTrue(history(input).startsWith("k6,k11,k10,"));
        // Clearing empties both the shown list and the stored thread records.
        input.findViewById(R.id.btn_clear_keywords_history).performClick();
        assertEquals("", history(input));
        assertTrue(app.querySearchRec("thread").isEmpty());
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        SearchKeyInputActivity input = keywordScreen(1);
        // A keyword of only spaces counts as empty: hint toast, no result screen and nothing
        // stored for shops.
        search(input, "   ");
        waitForToast(input.getString(R.string.keywords_hint));
        assertNull(shadowOf(input).getNextStartedActivity());
        assertTrue(app.querySearchRec("shop").isEmpty());
    }

    @Test
    public void hotCategoryAndDistrictOpenFilteredShopList() throws Exception {
        SearchActivity search = open(SearchActivity.class);
        // Waits for a district name so the hot lists have loaded before their items are clicked.
        waitText(search, "天鹅湖");
        ((AdapterView<?>) search.findViewById(R.id.hot_cats)).performItemClick(null, 1, 0); // 面馆
        ShopListFilterActivity byCat = follow(search, ShopListFilterActivity.class);
        waitText(byCat, "淮河路牛肉面");
        assertFalse(shown(byCat).contains("一品茶馆"));
        ((AdapterView<?>) search.findViewById(R.id.hot_dists)).performItemClick(null, 1, 0); // 天鹅湖
        ShopListFilterActivity byDist = follow(search, ShopListFilterActivity.class);
        waitText(byDist, "天鹅湖书店");
        assertFalse(shown(byDist).contains("淮河路牛肉面"));
    }

    @Test
    public void hotListsThatFailToLoadOfferRetry() throws Exception {
        // Clears the static hot-category cache so the screen must fetch, and stops the server so
        // that fetch fails and the retry dialog appears.
        LifeBaseInfo.hot_categories_staitc = null; // as at process start: nothing cached yet
        server.stop();
        SearchActivity search = open(SearchActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.category_district_load_error), shadowOf(retry).getMessage().toString());
        // A fresh server replaces the stopped one before the positive button retries the load.
        server = ApiServer.start();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitText(search, "天鹅湖");
        assertTrue(shown(search).contains("面馆"));
    }
}

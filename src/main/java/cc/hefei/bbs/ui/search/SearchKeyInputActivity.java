/*
 * Collects a search keyword, launches the matching result screen and records the keyword in a
 * history that BBSApplication keeps per search target. searchTargetType from the launching intent
 * decides the destination (shop list or thread results) and which history list is read, added to
 * and cleared. onResume reloads the history into a fresh adapter, resets the searchStarted guard
 * and re-focuses the field, whose focus listener then shows the history list. initView wires the
 * editor action, the history list, its clear footer, the clear-text button and cancel.
 */
package cc.hefei.bbs.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.SearchLog;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;

import java.util.List;

public class SearchKeyInputActivity extends BaseCommonActivity {

	private ArrayAdapter<SearchLog> adapterSearchLog;

	private EditText keywords;
	private ListView listview;
	private Button btn_cancel;
	private TextView btn_clear_history;
	private View btn_clear_history_view;
	private String searchTargetType;
	private View footerView;
	private InputMethodManager imm;
	private ImageButton keyword_clear_btn;
	private View focusView;
	private String keywordsValue;
	/**
	 * Set when a search is launched so that repeated keyboard actions start only one search.
	 * onResume clears it when the user comes back.
	 */
	private boolean searchStarted;
	private boolean isShowLog = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_keyword_input_layout);
		searchTargetType = getIntent().getStringExtra("searchTargetType");
	}

	@Override
	protected void initView() {
		btn_cancel = (Button) findViewById(R.id.cancel);
		btn_cancel.setVisibility(View.VISIBLE);
		keywords = (EditText) findViewById(R.id.keywords);
		keywords.setHint(R.string.keywords_hint);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// An Enter key that reports no action id (IME_ACTION_UNSPECIFIED) also searches.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// The text is trimmed, so input made only of spaces shows the hint toast
					// instead of searching.
					if (TextUtils.isEmpty(keywords.getText().toString().trim())) {
						showToast(R.string.keywords_hint);
					} else {
						if (!searchStarted) {
							searchStarted = true;
							doSearch(keywords.getText().toString().trim());
							imm.hideSoftInputFromWindow(keywords.getWindowToken(), 0);
						}

					}
				}
				// Returns true for every action id, including ones that start no search, so the
				// editor never handles them itself.
				return true;
			}
		});

		focusView = findViewById(R.id.focusView);
		keyword_clear_btn = (ImageButton) findViewById(R.id.keyword_clear_btn);

		listview = (ListView) findViewById(R.id.listview);
		btn_clear_history_view = super.getLayoutInflater().inflate(R.layout.btn_clear_kw_history_layout, null);
		btn_clear_history = (TextView) btn_clear_history_view.findViewById(R.id.btn_clear_keywords_history);
		footerView = btn_clear_history_view;
		// The footer is the clear-history row. It comes after the adapter's items, so its list
		// position equals adapterSearchLog.getCount().
		listview.addFooterView(footerView);

		btn_clear_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BBSApplication) mApplication).removeSearchRec(searchTargetType);
				initSearchRec();
				showToast(R.string.text_clear_success);

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 3 saved keywords, positions 0–2 are keywords and position 3 is the footer.
				// A footer tap clears the history just as the footer's own button does.
				if (position == adapterSearchLog.getCount()) {
					((BBSApplication) mApplication).removeSearchRec(searchTargetType);
					initSearchRec();
					showToast(R.string.text_clear_success);
				} else {
					// A tapped record only fills the field through SearchLog.toString(), moves the
					// cursor to the end and shows the keyboard. The user still has to submit.
					String keyword = adapterSearchLog.getItem(position).toString();
					keywords.setText(keyword);
					keywords.requestFocus();
					keywords.setSelection(keywords.getText().length());
					imm.showSoftInput(keywords, InputMethodManager.SHOW_FORCED);
				}
			}
		});
		keywords.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showSearchLog();
				}
			}
		});

		keywords.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Uses the untrimmed text, so the clear button also appears for input made only of
				// spaces.
				if (!TextUtils.isEmpty(s.toString())) {
					keyword_clear_btn.setVisibility(View.VISIBLE);
				} else {
					keyword_clear_btn.setVisibility(View.GONE);
				}
			}
		});
		keyword_clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywords.setText("");
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(keywords.getWindowToken(), 0);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
	}

	private void showSearchLog() {
		CorePreferences.DEBUG("显示搜索记录");
		isShowLog = true;
		// Relies on adapterSearchLog already existing. onResume calls initSearchRec before it
		// requests focus.
		adapterSearchLog.notifyDataSetChanged();
		listview.setVisibility(View.VISIBLE);
	}

	private void hideSearchLog() {
		CorePreferences.DEBUG("隐藏搜索记录");
		isShowLog = false;
		// Moving focus to focusView takes it from keywords, so the next focus gain fires
		// showSearchLog again.
		focusView.requestFocus();
		listview.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		searchStarted = false;
		initSearchRec();
		// Clearing focus before requesting it forces a focus change even if the field was already
		// focused, so the focus listener shows the history.
		keywords.clearFocus();
		keywords.requestFocus();
		keywords.setSelection(keywords.getText().length());
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	private void initSearchRec() {
		List<SearchLog> recList = ((BBSApplication) mApplication).querySearchRec(searchTargetType);
		// A new adapter replaces the old one on each call, so the item click handler always reads
		// the latest list.
		adapterSearchLog = new ArrayAdapter<SearchLog>(this, R.layout.simple_list_item, recList);
		listview.setAdapter(adapterSearchLog);
		adapterSearchLog.notifyDataSetChanged();
		// The clear-history footer is visible only when the list is non-null and non-empty.
		if (recList != null && recList.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}

	}

	public void doSearch(String keyword) {
		Intent intent;
		// Only an exact "shop" goes to the shop list. Any other value, null included, goes to
		// thread results.
		if("shop".equals(searchTargetType)){
			//商户搜索
			intent = new Intent(this, ShopListFilterActivity.class);
			intent.putExtra("toHidePreferential", true);
		}else{
			//帖子搜索
			intent = new Intent(this, SearchResultThreadActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("keywords", keyword);
		// Both destinations receive the same bundle: the keyword and search_type 1.
		bundle.putInt("search_type", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		// The keyword is recorded after the result screen starts. The editor path never passes
		// empty text, but doSearch is public and other callers might.
		if (!TextUtils.isEmpty(keyword)) {
			SearchLog log = new SearchLog();
			log.setKeyword(keyword);
			log.resetTime();
			((BBSApplication) mApplication).addSearchRec(searchTargetType, log);
		}
	}
}

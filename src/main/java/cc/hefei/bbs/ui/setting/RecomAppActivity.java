/*
 * Displays a web page whose title and address arrive as intent extras, in a WebView with a
 * progress bar that hides when loading finishes. initView sets up the header, the view and its
 * WebViewClient, and initData enables JavaScript and loads the address. Any link followed from the
 * page is handed to another app instead of being loaded here.
 */
package cc.hefei.bbs.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;

public class RecomAppActivity extends BaseSwipeBackCommonActivity {


	private WebView webView;
	private ProgressBar web_progress;
	private String title;
	private String loadFile;
	
	private HeadNavigateView head_view;

	/**
	 * Extra keys that callers such as SettingActivity use to pass the header title and the page
	 * address.
	 */
	public static String INTENT_TITLE = "title";
	public static String INTENT_LOADFILE = "loadFile";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);
	}

	@Override
	protected void initView() {

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		
		// The title is applied only when the extra is present and non-empty; otherwise the header
		// keeps whatever title it already has.
		title = getIntent().getStringExtra(INTENT_TITLE);
		if (title != null && !TextUtils.isEmpty(title)) {
			head_view.setTvTitleText(title);
		}
		
		
		//返回
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RecomAppActivity.this.finish();
				
			}
			
		});
		
		webView = (WebView) findViewById(R.id.webview);
		web_progress = (ProgressBar) findViewById(R.id.web_progress);

		webView.setBackgroundColor(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "someThing");
		}
		// gb2312 is used only for pages that declare no charset of their own.
		webView.getSettings().setDefaultTextEncodingName("gb2312");

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				web_progress.setVisibility(View.INVISIBLE);
			};

			// Returning true after starting an ACTION_VIEW intent stops the WebView from
			// navigating itself, so only the address given to loadUrl renders inside this screen.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}
		});

	}

	@Override
	protected void initData() {

		String loadFile = getIntent().getStringExtra(INTENT_LOADFILE);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "someThing");
		}
		webView.loadUrl(loadFile);

	}

}

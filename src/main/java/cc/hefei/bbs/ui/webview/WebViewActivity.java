/*
 * Shows a web page whose address and title arrive as the "active_url" and "title" intent extras,
 * with JavaScript enabled. Links open inside the same WebView. A load error hides the page and
 * shows a reload panel until the reload button retries. Both the toolbar back button and the
 * hardware back key walk the WebView history before leaving the screen.
 */
package cc.hefei.bbs.ui.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;

/**
 * @Description：webview page
 */
public class WebViewActivity extends BaseCommonActivity {
	
	private BBSApplication bbsApp;
	
	private String url;
	private String title;
	private WebView webView;
	private TextView top_nav_title;
	private View reload_layout;

	private Button top_back_btn,reload;
	
	private ProgressBar web_progress;

	@Override
	protected void preparedCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.webview_page);

		bbsApp=(BBSApplication)getApplication();
		url = getIntent().getStringExtra("active_url");
		CorePreferences.DEBUG("active_url："+url);
		// An empty address only shows a toast; the activity stays open and still calls loadUrl
		// with that value.
		if (TextUtils.isEmpty(url)){
			showToast("抱歉，访问地址为空错误!");
		}
		title=getIntent().getStringExtra("title");

		reload_layout=findViewById(R.id.reload_layout);
		reload=(Button)findViewById(R.id.reload);
		
		top_back_btn = (Button) findViewById(R.id.top_back_btn);
		top_back_btn.setVisibility(View.VISIBLE);
		top_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps back through page history first; the activity closes only when there is
				// nothing to go back to.
				if (webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
		});
		
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the panel before reloading lets onPageFinished show the WebView again,
				// since it does so only when the panel is not visible.
				web_progress.setVisibility(View.VISIBLE);
				reload_layout.setVisibility(View.GONE);
				webView.reload();
			}
		});

		top_nav_title = (TextView) findViewById(R.id.top_nav_title);
		top_nav_title.setText(title);
		top_nav_title.setVisibility(View.VISIBLE);
		
		web_progress= (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.show);
		
		webView.requestFocusFromTouch();
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps followed links in this WebView instead
			// of passing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
			}
			
			public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				web_progress.setVisibility(View.INVISIBLE);
				reload_layout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished also fires after an error; the WebView stays hidden while the
				// reload panel is showing.
				super.onPageFinished(view, url);
				web_progress.setVisibility(View.INVISIBLE);
				if (reload_layout.getVisibility() != View.VISIBLE) {
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
			webView.goBack(); 
			return true; 
		} 
		// Other keys, and back with no history, get the default handling.
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}
}

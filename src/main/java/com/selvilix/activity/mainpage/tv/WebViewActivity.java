/*
 * Loads the page named by the intent's "url" extra in a JavaScript-enabled WebView.
 */
package com.selvilix.activity.mainpage.tv;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvilix.activity.base.FoudationActivity;
import com.selvilix.ledongym.R;

/**
 * 广告链接页：显示 intent 中 "url" 指向的网页
 */
public class WebViewActivity extends FoudationActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first; the activity closes only when no earlier page
		// remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

/*
 * Opens the "url" extra in a WebView with JavaScript enabled and shows load progress in a bar. The
 * back, close and collect buttons all go to onClick. Back moves through the page history and
 * finishes the screen only when there is no history left.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.peltavex.swifi.R;

/**
 * 网页：在WebView中打开"url"，标题取"title"
 */
public class WebActivity extends HkActivity implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		setTitle(getIntent().getStringExtra("title"));
		findViewById(R.id.btnBack_webactivity).setOnClickListener(this);
		findViewById(R.id.btnClose_webactivity).setOnClickListener(this);
		// Must come after setContentView, because it finds the button by id; it also sets the id
		// that collect later uses.
		initCollectButton(R.id.btnCollect_webactivity, this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_webactivity);
		mWebView = (WebView) findViewById(R.id.wv_webactivity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again when a new load reports lower progress.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// 返回键先在网页内后退，关闭键直接关闭；收藏的标题没有"title"时取网页的
		if (v.getId() == R.id.btnCollect_webactivity) {
			String title = getIntent().getStringExtra("title");
			collect(v, title != null ? title : mWebView.getTitle(), getIntent().getStringExtra("url"));
		} else if (v.getId() == R.id.btnBack_webactivity && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}

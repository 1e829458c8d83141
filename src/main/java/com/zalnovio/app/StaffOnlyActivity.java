/*
 * Activity that inflates the staff_only layout, enables JavaScript in its WebView, and sets a
 * plain WebViewClient so the view follows links itself. It then loads the URL passed in the
 * target_uri extra.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The staff entrance: shows the page of the "target_uri" extra.
 */
public class StaffOnlyActivity extends Activity {

	public static final String EXTRA_TARGET_URI = "target_uri";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_only);
		WebView webView = (WebView) findViewById(R.id.staff_only_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_TARGET_URI));
	}
}

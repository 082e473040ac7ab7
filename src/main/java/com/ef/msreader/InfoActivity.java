/*
 * Loads a fixed about page from the app's assets into a WebView when the tab is created, so the
 * page does not depend on the API.
 */
package com.ef.msreader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The Info tab: the about page shipped in the app's assets.
 */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/about.html");
	}
}

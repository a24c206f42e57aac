package com.drabeza.playkids.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabeza.playkids.R;

/**
 * Full-screen dialog showing a web page; the back key closes it.
 */
public class WebViewDialog extends Dialog {

	private String url;

	public WebViewDialog(Context context, String url) {
		// This theme gives the dialog the whole screen and no title bar.
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		// The layout must hold a WebView with id webview; otherwise this is null and the next line
		// throws.
		WebView webView = (WebView) findViewById(R.id.webview);
		// Links open inside the dialog rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Back keeps Dialog's default, so it closes the dialog rather than stepping back through
		// pages visited in the WebView.
		webView.loadUrl(url);
	}
}

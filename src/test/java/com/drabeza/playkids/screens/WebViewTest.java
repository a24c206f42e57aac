/*
 * Launches the app, asks WebViewPlugin's shared instance to show a URL, then checks through
 * Robolectric that the newest dialog is showing and that its webview loaded exactly that URL.
 */
package com.drabeza.playkids.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.drabeza.playkids.AppStart;
import com.drabeza.playkids.R;
import com.drabeza.playkids.WebViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Unity's WebViewPlugin.startWebViewActivity shows the page in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	@Test
	public void showsTheUrlInADialog() {
		AppStart.freshProcess();
		AppStart app = AppStart.launch();
		String url = "http://homolog.hermes.example:4767/help.html";

		WebViewPlugin.instance().startWebViewActivity(url);
		app.settle();

		// getLatestDialog gives only the most recent dialog, so this relies on no other dialog
		// being shown after the web page.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webView = (WebView) dialog.findViewById(R.id.webview);
		// The last loaded URL must equal the one passed in, unchanged.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}
}

/*
 * Lazily created singleton that shows a WebViewDialog for a URL on the UI thread of its public
 * UnityPlayerActivity, which must be set before startWebViewActivity runs.
 */
package com.drabeza.playkids;

import com.drabeza.playkids.dialogs.WebViewDialog;

public class WebViewPlugin {
	
	
	private static WebViewPlugin instance;
	
	public UnityPlayerActivity activity;

	public static WebViewPlugin instance() {
		if (instance == null) {
			instance = new WebViewPlugin();
		}
		return instance;
	}
	
	public void startWebViewActivity(final String url){
		

		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				new WebViewDialog(activity, url).show();
			}
		});
		
		
	}
}

/*
 * Hands every link the page tries to open to another app through ACTION_VIEW and always returns
 * true, so the WebView itself never navigates.
 */
package com.talralio.bubudao.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面里的链接交给系统浏览器打开，不在本 WebView 中跳转
 */
public class CustomWebViewClient extends WebViewClient {

	private Context context;

	/** content 是页面已显示的正文，这里不再需要 */
	public CustomWebViewClient(Context context, String content) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// If no app can open the URL, the exception is only logged and the tap does nothing.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}

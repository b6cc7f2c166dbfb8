/*
 * Shows the platform rules page from the server in an in-app WebView with back, forward and reload
 * buttons, and the top back arrow closes the screen. JavaScript, DOM storage and geolocation are
 * enabled and local file access is turned off.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;

public class ManulActivity extends BaseActivity {

	private TextView topName;
	private ImageView topBack;
	private WebView webView;
	private Button btnGoBack, btnForword, btnRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("平台手册");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		btnGoBack = (Button) findViewById(R.id.btn_goback);
		btnForword = (Button) findViewById(R.id.btn_forword);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);

		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview_manual);
		WebSettings webSettings = webView.getSettings();
		// 支持js
		webSettings.setJavaScriptEnabled(true);
		// 不显示缩放控件
		webSettings.setBuiltInZoomControls(false);
		// 不允许访问本地文件
		webSettings.setAllowFileAccess(false);
		// 启用定位
		webSettings.setGeolocationEnabled(true);
		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);
		
		// Every link is loaded in this same WebView, and returning true tells the WebView the load
		// is handled here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
				view.loadUrl(url);
				return true;
			}
			
			// Load errors only show the error description as a short toast, and the page stays as
			// it is.
			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(ManulActivity.this, description, Toast.LENGTH_SHORT).show();
			}
		});
		// The path is appended directly to WEB_URL, so WEB_URL must end with a slash.
		webView.loadUrl(ServerConfig.WEB_URL + "web/share/platform_rule.html");
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the first page a toast says there is no previous page.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					Toast.makeText(ManulActivity.this, "没有上一页了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnForword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forward does nothing, with no message, when there is no later page.
				if(webView.canGoForward()){
					webView.goForward();
				}
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}
}

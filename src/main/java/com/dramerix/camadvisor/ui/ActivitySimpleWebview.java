/*
 * Shows one URL in a WebView with JavaScript enabled, under a loading layout that onPageFinished
 * hides. Callers use open or openWithShare, which pass the URL, a share flag and, for sharing, a
 * title and message as intent extras that onCreate reads back. When the flag is set, the confirm
 * button shares these through WeChatShareUtils with the logo bitmap. Tapping the exception image
 * reloads the page.
 */
package com.dramerix.camadvisor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.Bind;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.WeChatShareUtils;

public class ActivitySimpleWebview extends BaseActivity {
	private WebView webView;

	private View webProgressBar, webExceptionImage, webInfoText, webLoadingLayout;

	private String url;

	private String shareTitle;

	private String shareMessage;

	private boolean needShare = false;

	/**
	 * The share flag is passed as false, so the confirm button stays hidden and no share title or
	 * message extras are set.
	 */
	public static void open(Context context, String url) {
		Intent intent = new Intent(context, ActivitySimpleWebview.class);
		intent.putExtra("url", url);
		intent.putExtra("needShare", false);
		context.startActivity(intent);
	}

	public static void openWithShare(Context context, String url,
			String shareTitle, String shareMessage) {
		Intent intent = new Intent(context, ActivitySimpleWebview.class);
		intent.putExtra("url", url);
		intent.putExtra("needShare", true);
		intent.putExtra("shareTitle", shareTitle);
		intent.putExtra("shareMessage", shareMessage);
		context.startActivity(intent);
	}

	/**
	 * Filled only by the generated ViewBinder's bind. It is null until that runs, so binding must
	 * happen before onCreate reaches the share-button setup.
	 */
	@Bind(R.id.btn_confirm)
    Button btn_confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_simple_webview);

		super.onCreate(savedInstanceState);

		webView = findViewById(R.id.web_content);
		webLoadingLayout = findViewById(R.id.loading_ly);
		webProgressBar = findViewById(R.id.progressbar_bar);
		webExceptionImage = findViewById(R.id.exception_img);
		webInfoText = findViewById(R.id.info_text);

		webLoadingLayout.setVisibility(View.VISIBLE);
		webInfoText.setVisibility(View.GONE);

		url = getIntent().getStringExtra("url");
		needShare = getIntent().getBooleanExtra("needShare", false);
		shareTitle = getIntent().getStringExtra("shareTitle");
		shareMessage = getIntent().getStringExtra("shareMessage");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成
				super.onPageFinished(view, url);
				// Runs after each finished load, including reloads, but only ever hides the
				// layout, so later loads show no loading state.
				webLoadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 页面开始加载
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				// 页面加载错误
				super.onReceivedError(view, request, error);
			}
		});

		webExceptionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		btn_confirm.setVisibility(needShare ? View.VISIBLE : View.GONE);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The logo is decoded from resources again on every tap.
				WeChatShareUtils.shareWebpage(
						ActivitySimpleWebview.this,
						url,
						shareTitle,
						shareMessage,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.logo));
			}
		});

	}
}

package com.dorredex.androidapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A title bar over a web view that loads sourcesUrl() and keeps the links it follows inside,
 * so its history is what the left button and the back key walk through.
 */
public abstract class WebActivity extends Activity {
	private static final String PREFERENCES = "show_web";
	private static final String COOKIE_KEY = "cookieid";

	private WebView webView;
	private TextView titleView;
	private TextView titleLeft;
	private TextView titleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		View titleBar = findViewById(R.id.web_title);
		titleView = (TextView) titleBar.findViewById(R.id.title_bar_title);
		titleLeft = (TextView) titleBar.findViewById(R.id.title_bar_left);
		titleRight = (TextView) titleBar.findViewById(R.id.title_bar_right);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showLeftBtn();
				// The site's cookie is what the player's vote sends.
				String cookie = CookieManager.getInstance().getCookie(url);
				if (cookie != null) {
					getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
							.putString(COOKIE_KEY, cookie).apply();
				}
			}
		});
		showLeftBtn();
		webView.loadUrl(sourcesUrl());
	}

	private void showLeftBtn() {
		titleLeft.setVisibility(alwaysShowLeftBtn() || webView.canGoBack() ? View.VISIBLE
				: View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (needGoback() && webView.canGoBack()) {
			webView.goBack();
			showLeftBtn();
		} else {
			finish();
		}
	}

	/**
	 * A string kept in the app's preferences, or null when unset.
	 */
	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getTitleLeft() {
		return titleLeft;
	}

	public TextView getTitleRight() {
		return titleRight;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * The page the web view starts on.
	 */
	protected abstract String sourcesUrl();

	/**
	 * True keeps the left button shown even with no page to go back to.
	 */
	public abstract boolean alwaysShowLeftBtn();

	/**
	 * True lets the left button and the back key go back in the web view before closing.
	 */
	public abstract boolean needGoback();
}

/*
 * Runs the search tab as a web page with a reload button in the title bar. While the tab is in
 * front, it listens for the refresh broadcast that ShowTabActivity sends when the search tab is
 * tapped again, and then walks the page history back to its first entry.
 */
package com.dorredex.androidapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.solrelor.ImageUtil.Log;

public class SearchActivity extends WebActivity {
	private String url;
	private RefreshReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleView().setText("搜索");
		getTitleRight().setVisibility(View.VISIBLE);
		getTitleRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads whatever page the web view currently shows, not the starting search
				// address.
				getWebView().reload();
			}
		});
	}

	@Override
	protected String sourcesUrl() {
		// Given to the WebActivity base class as this page's source address.
		return "http://m.musicsite.example/search";
	}

	@Override
	protected void onResume() {
		Log.v("SearchActivity", "onResume");
		super.onResume();
		IntentFilter filter = new IntentFilter("com.dorredex.refresh");
		receiver = new RefreshReceiver();
		// The receiver is registered here and unregistered in onPause, so refresh broadcasts reach
		// it only while this activity is resumed.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	// Goes back to the first page of the search tab when the tab is re-selected
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ShowTabActivity.SEARCH.equals(intent.getStringExtra("tag"))) {
				// Steps back one entry at a time until no history is left, which lands on the
				// first page loaded.
				while (getWebView().canGoBack()) {
					getWebView().goBack();
				}
			}

		}

	}

	@Override
	public boolean alwaysShowLeftBtn() {
		return false;
	}

	@Override
	public boolean needGoback() {
		return true;
	}
}

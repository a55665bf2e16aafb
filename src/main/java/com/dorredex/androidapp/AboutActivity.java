/*
 * Shows a bundled local HTML page in a WebView under a custom title bar, whose left button closes
 * the screen and whose right button is hidden. onCreate sets the layout before initTitleBar, which
 * needs the title bar views to exist.
 */
package com.dorredex.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView web = (WebView) findViewById(R.id.webView1);
		web.loadUrl("file:///android_asset/about.htm");
		initTitleBar();
	}

	private void initTitleBar() {
		View titleView = findViewById(R.id.web_title);
		View tleft = titleView.findViewById(R.id.title_bar_left);
		tleft.setVisibility(View.VISIBLE);
		tleft.setOnClickListener(this);
		TextView tright = (TextView) titleView
				.findViewById(R.id.title_bar_right);
		tright.setVisibility(View.INVISIBLE);
		TextView title = (TextView) titleView
				.findViewById(R.id.title_bar_title);
		title.setText("关于我们");
	}

	@Override
	public void onClick(View v) {
		// Only the left title button has this activity as its click listener, so every other id
		// falls through to the default branch.
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			break;

		default:
			break;
		}

	}
}

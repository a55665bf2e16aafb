/*
 * Shows a scan tip screen whose image, when tapped, switches the shared tab host to the scan tab,
 * and sets the title bar text.
 */
package com.dorredex.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ScanTipActivity extends Activity {
	public static final String SCAN = "scan";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_tip);
		ImageView img = (ImageView) findViewById(R.id.imageview);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getTabActivity returns the tab host already registered with the application; if
				// none is registered, it only starts one and returns null.
				ShowApplication.getInstance().getTabActivity(ScanTipActivity.this)
						.setCurrentTabByTag(SCAN);
			}
		});
		// The title view is looked up inside the included title bar, not across the whole content
		// view.
		TextView barTV = (TextView) findViewById(R.id.scantip_titlebar)
				.findViewById(R.id.title_bar_title);
		barTV.setText("二维码扫描");
	}
}

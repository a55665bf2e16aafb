/*
 * Shows the text of the last QR scan and offers open, play, download and rescan actions on it.
 * onResume reloads the text from the application each time, so the screen follows the latest scan.
 * Open hands any http or https text to an outside audio app. Play and download only accept .mp3
 * links on one expected host, and canPlay also sets id, so it must run before id is read. Back and
 * rescan switch the hosting tab to the scan tab instead of closing.
 */
package com.dorredex.androidapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredex.androidapp.utils.Utils;
import com.dorredex.androidapp.view.AdapterTextView;

public class ResultActivity extends Activity implements View.OnClickListener {
	private String result;
	private AdapterTextView tv;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result);
		initTitleBar();
		tv = (AdapterTextView) findViewById(R.id.scan_r_music_url);
		findViewById(R.id.scan_r_option_open).setOnClickListener(this);
		findViewById(R.id.scan_r_option_play).setOnClickListener(this);
		findViewById(R.id.scan_r_option_down).setOnClickListener(this);
		findViewById(R.id.scan_r_option_re).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// May be null, which every check below treats as not usable.
		result = ShowApplication.getInstance().getQRresult();
		tv.setText(result);
	}

	private void initTitleBar() {
		View titleView = findViewById(R.id.scan_r_titlebar);
		View tleft = titleView.findViewById(R.id.title_bar_left);
		// Both title buttons are hidden; the left one's clicks reach onClick's default branch.
		tleft.setVisibility(View.INVISIBLE);
		tleft.setOnClickListener(this);
		TextView tright = (TextView) titleView.findViewById(R.id.title_bar_right);
		tright.setText("取消");
		tright.setBackgroundResource(R.drawable.ic_round_rect);
		tright.setVisibility(View.INVISIBLE);
		((TextView) titleView.findViewById(R.id.title_bar_title)).setText("二维码扫描");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scan_r_option_open:
				if (canOpen()) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse(result), "audio/mp3");
					try {
						startActivity(it);
						// Pausing comes after startActivity, so a missing player throws first and
						// playback keeps going.
						ShowApplication.getInstance().pause();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "未找到播放器", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.scan_r_option_play:
				if (canPlay()) {
					if (id == null) {
						Toast.makeText(this, "未找到音乐ID", Toast.LENGTH_LONG).show();
						return;
					}
					Utils.startPlayActivity(this, id);
				}
				break;
			case R.id.scan_r_option_down:
				if (canPlay()) {
					if (id == null) {
						Toast.makeText(this, "未找到音乐ID", Toast.LENGTH_LONG).show();
						return;
					}
					// Switches to the download tab before starting the load for this id.
					ShowApplication.getInstance().getTabActivity(this).setCurrentTabByTag(ShowTabActivity.DOWN);
					ShowApplication.getInstance().startLoader(id);
				}
				break;
			case R.id.scan_r_option_re:
				ShowApplication.getInstance().getTabActivity(this).setCurrentTabByTag(ShowTabActivity.SCAN);
				break;
			default:
				break;
		}
	}

	// The music id is the file name between the last '/' and the extension.
	private void prepareId() {
		id = result.substring(result.lastIndexOf("/") + 1, result.lastIndexOf("."));
	}

	private boolean canOpen() {
		if (result == null) {
			return false;
		}
		if (result.startsWith("http://") || result.startsWith("https://")) {
			return true;
		}
		return false;
	}

	private boolean canPlay() {
		// The text must be non-null, contain the host name and end in ".mp3", which puts the last
		// '.' after the last '/'.
		if (result == null || !result.contains("dorredex.com") || !result.endsWith(".mp3")) {
			return false;
		}
		prepareId();
		return true;
	}

	private boolean canDown() {
		if (result == null || !result.contains("dorredex.com") || !result.endsWith(".mp3")) {
			return false;
		}
		prepareId();
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back never finishes this activity; it returns the tab host to scanning.
		ShowApplication.getInstance().getTabActivity(this).setCurrentTabByTag(ShowTabActivity.SCAN);
	}
}

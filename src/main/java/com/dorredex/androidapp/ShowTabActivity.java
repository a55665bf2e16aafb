/*
 * Hosts the app's eight tabs and keeps a radio button bar in step with them. Six tabs have a
 * button; the result and scan tip tabs can be reached only through setCurrentTabByTag. Every
 * switch goes through setCurrentTabByTag, which stores the tag in ShowApplication, where the click
 * listeners read it to tell a repeat tap from a switch. The activity registers itself with
 * ShowApplication between onCreate and onDestroy, and its options menu offers an update check, the
 * about page and an exit dialog.
 */
package com.dorredex.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.solrelor.ImageUtil.Log;
import com.dorredex.androidapp.connect.UpgradeCheckHelper;
import com.dorredex.androidapp.music.MusicPlay;
import com.dorredex.androidapp.utils.AppVersion;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class ShowTabActivity extends TabActivity {

	public static final String RESULT="result";
	public static final String SCAN="scan";
	public static final String DOWN="down";
	public static final String SCAN_TIP="scanTip";
	public static final String MANAGE = "manage";
	public static final String HOME = "home";
	public static final String SEARCH = "search";
	public static final String PLAYLIST = "playlist";
	public static final String TITLE_BACK = "title_back";
	public static final String TO_PLAYLIST = "start_to_playlist";
	private static final int DIALOG_EXIT = 0;
	private static final int DIALOG_UPDATE = 1;
	private AlertDialog.Builder updateDialog;

	private TabHost mTabHost;
	private RadioGroup tabGroup;
	/**
	 * True only between onResume and onPause; the update dialog is shown only while this is true.
	 */
	private boolean isFront = false;
	/**
	 * Maps tab tags to radio button ids. buildTabSpec fills it only for ids other than -1, so the
	 * result and scan tip tabs have no entry.
	 */
	private final Map<String, Integer> tagToId = new HashMap<String, Integer>();
	private Toast mToast;

	private GestureDetector mGestureDetector;
	
	private CheckBox playListCb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("Tab", "onCreate");
		setContentView(R.layout.showtab);
		mTabHost = getTabHost();
		init();
		// Registered after init so that callers of getTabActivity get a host whose tabs already
		// exist.
		ShowApplication.getInstance().setTabActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("Tab", "onResume");
		isFront = true;
	}

	@Override
	protected void onPause() {
		isFront = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.v("Tab", "onDestroy");
		super.onDestroy();
		// Clearing the reference makes ShowApplication.getTabActivity start a new host on its next
		// call.
		ShowApplication.getInstance().setTabActivity(null);
	}

	/**
	 * info is ignored; only the tag is used.
	 */
	public void setToCurrentActivity(String id, String info) {
		setCurrentTabByTag(id);
	}

	private void init() {

		mTabHost.addTab(buildTabSpec(HOME, new Intent(this,
				HomeActivity.class), R.id.tab_home));
		mTabHost.addTab(buildTabSpec(MANAGE, new Intent(this,
				ManageActivity.class), R.id.tab_manage));
		mTabHost.addTab(buildTabSpec(SEARCH, new Intent(this,
				SearchActivity.class), R.id.tab_search));
		mTabHost.addTab(buildTabSpec(PLAYLIST, new Intent(this,
				PlayListActivity.class), R.id.tab_playlist));
		mTabHost.addTab(buildTabSpec(SCAN, new Intent(this,
				CaptureActivity.class), R.id.tab_scan));
		mTabHost.addTab(buildTabSpec(DOWN, new Intent(this,
				DownActivity.class), R.id.tab_down ));
		// An id of -1 means the tab has no radio button.
		mTabHost.addTab(buildTabSpec(RESULT, new Intent(this,
				ResultActivity.class), -1));
		mTabHost.addTab(buildTabSpec(SCAN_TIP, new Intent(this,
				ScanTipActivity.class), -1));
		initView();
	}


	private void initView() {
		tabGroup = (RadioGroup) findViewById(R.id.menubar_RG);
		findViewById(R.id.tab_scan).setOnClickListener(tabClickedListener);
		findViewById(R.id.tab_home).setOnClickListener(tabClickedListener);
		findViewById(R.id.tab_manage).setOnClickListener(tabClickedListener);
		findViewById(R.id.tab_playlist).setOnClickListener(tabClickedListener);
		findViewById(R.id.tab_down).setOnClickListener(tabClickedListener);
		findViewById(R.id.tab_search).setOnClickListener(tabClickedListener);
	}

	// Clicking the already selected tab broadcasts a refresh instead of switching
	View.OnClickListener tabClickedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag of the last tab chosen through setCurrentTabByTag, which is the current tab.
			String tag = ShowApplication.getInstance().getTabTag();
			switch (v.getId()) {
			case R.id.tab_scan:
				setCurrentTabByTag(SCAN);
				break;
			case R.id.tab_home:
				Log.e(HOME,"onChecked");
				// Re-clicking home, manage or search broadcasts "com.dorredex.refresh" with the tag
				// so that tab can reset. Scan, playlist and down always just switch.
				if (HOME.equals(tag)) {
					Intent intent = new Intent("com.dorredex.refresh");
					intent.putExtra("tag", tag);
					sendBroadcast(intent);
				} else {
					setCurrentTabByTag(HOME);
				}
				break;
			case R.id.tab_manage:
				if (MANAGE.equals(tag)) {
					Intent intent = new Intent("com.dorredex.refresh");
					intent.putExtra("tag", tag);
					sendBroadcast(intent);
				} else {
					setCurrentTabByTag(MANAGE);
				}
				break;
			case R.id.tab_playlist:
				setCurrentTabByTag(PLAYLIST);
				break;
			case R.id.tab_search:
				if (SEARCH.equals(tag)) {
					Intent intent = new Intent("com.dorredex.refresh");
					intent.putExtra("tag", tag);
					sendBroadcast(intent);
				} else {
					setCurrentTabByTag(SEARCH);
				}
				break;
			case R.id.tab_down:
				setCurrentTabByTag(DOWN);
				break;
			}
		}
	};
	
	/**
	 * Attached only by setCurrentTabByTag after it syncs the group, so it stays inactive until the
	 * first switch. tabClickedListener runs after it on every tap and switches home, manage and
	 * search itself, so that it can tell a repeat tap; here they switch only while no tag is set.
	 */
	RadioGroup.OnCheckedChangeListener onTabChangerListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.v("ShowTab", "checkedChanged clicked"+checkedId);
			String tag = ShowApplication.getInstance().getTabTag();

			switch (checkedId) {
			case R.id.tab_scan:
				setCurrentTabByTag(SCAN);
				break;
			case R.id.tab_home:
				Log.e("tab_home","onChecked");
				if (tag == null) {
					setCurrentTabByTag(HOME);
				}
				break;
			case R.id.tab_manage:
				if (tag == null) {
					setCurrentTabByTag(MANAGE);
				}
				break;
			case R.id.tab_playlist:
				setCurrentTabByTag(PLAYLIST);
				break;
			case R.id.tab_search:
				if (tag == null) {
					setCurrentTabByTag(SEARCH);
				}
				break;
			case R.id.tab_down:
				setCurrentTabByTag(DOWN);
				break;
			}
		}
	};


	/**
	 * Example: tag scanTip has no map entry, so id stays -1, the buttons are left as they are, and
	 * only the host switches. Tag home while tab_home is already checked also leaves the buttons
	 * alone.
	 */
	public void setCurrentTabByTag(String tag) {
		ShowApplication.getInstance().setTabTag(tag);
		int id = -1;
		if (tagToId.containsKey(tag)) {
			id = tagToId.get(tag);
		}
		// sync the radio buttons without triggering the checked listener
		if (id != -1 && id != tabGroup.getCheckedRadioButtonId()) {
			// Detaching the listener keeps check() from calling onCheckedChanged, which would call
			// back into this method. Re-attaching it afterwards is also what first turns that
			// listener on.
			tabGroup.setOnCheckedChangeListener(null);
			tabGroup.check(id);
			tabGroup.setOnCheckedChangeListener(onTabChangerListener);
		}
		// The tag is stored in ShowApplication above, before the switch happens here.
		mTabHost.setCurrentTabByTag(tag);
	}

	/**
	 * Every tab uses its tag as the indicator label and the launcher icon as the indicator image.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, Intent content, int id) {
		if (id != -1) {
			tagToId.put(tag, id);
		}
		return mTabHost.newTabSpec(tag)
				.setIndicator(tag, getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(content);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "检测更新");
		menu.add(0, 1, 0, "关于我们");
		menu.add(0, 2, 0, "退出系统");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			checkUpdate();
			break;
		case 1:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case 2:
			showDialog(DIALOG_EXIT);
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	private void checkUpdate() {
		UpgradeCheckHelper helper = new UpgradeCheckHelper();
		helper.sync(new UpgradeCheckHelper.OnUpGradeChecked() {

			@Override
			public void onResult(AppVersion verinfo, String errorMsg) {
				// When no version comes back, the error message is shown, or a default failure
				// text if the message is null or empty.
				if (verinfo == null) {
					showInfo(errorMsg == null || errorMsg.length() == 0 ? "检查更新失败！"
							: errorMsg);
				} else {
					try {
						PackageInfo packageInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						int verCode = packageInfo.versionCode;
						// If the versions match, a toast says the app is up to date. A higher
						// remote code opens the dialog only while in front; for example, installed
						// 3 and remote 4 opens it. A lower remote code shows nothing.
						if (verCode == verinfo.getVersionCode()) {
							showInfo("已经是最新版本！");
						} else if (verCode < verinfo.getVersionCode()
								&& isFront) {
							showUpDateDialog(verinfo.getUrl());
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_EXIT:
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle("提示").setMessage("是否退出应用？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ShowTabActivity.this,
									MusicPlay.class);
							// The player service is sent ACTION_STOP before this activity
							// finishes.
							intent.setAction(MusicPlay.ACTION_STOP);
							startService(intent);
							finish();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			return d.create();
		}
		// Dialog ids not handled above go to the base class.
		return super.onCreateDialog(id);
	}

	/**
	 * Confirming hands the URL to whatever app handles ACTION_VIEW.
	 */
	private void showUpDateDialog(final String url) {
		updateDialog = new AlertDialog.Builder(this);
		updateDialog.setTitle("更新提示")
				.setMessage("检测到新版本是否更新？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * One toast is reused, so a new message replaces the text shown instead of queueing another
	 * toast.
	 */
	private void showInfo(String info) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mToast.setText(info);
		mToast.show();
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		// A child activity asks to exit by setting its title to TITLE_BACK, and this host then
		// asks for confirmation.
		if (TITLE_BACK.equals(title)) {
			new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setMessage("是否退出应用？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs the base class back handling directly, with no override in this
							// class.
							ShowTabActivity.super.onBackPressed();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

}

/*
 * Lists the download tasks held by the application-wide downloader and lets the user play, start
 * or delete them. The adapter wraps the downloader's list. While registered, the activity is
 * called back on each change, redraws the list and shows or hides the empty hint. A tap plays a
 * finished item and opens the player, or starts any task that is not loading. A long press asks
 * before deleting a task and its files.
 */
package com.dorredex.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredex.androidapp.adapter.LoaderListAdapter;
import com.dorredex.androidapp.down.DownLoadInfo;
import com.dorredex.androidapp.down.DownLoader;
import com.dorredex.androidapp.down.UpdateLoader;

import java.io.File;

public class DownActivity extends Activity implements UpdateLoader {

	private LoaderListAdapter mAdapter;
	private ListView mListView;
	private DownLoader downLoader;
	private TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.play_list);
		initTitleBar();
		mListView = (ListView) this.findViewById(R.id.playlist_lv);
		info = (TextView) this.findViewById(R.id.playlist_info);
		info.setText("赶紧去下载音乐吧");
		mListView.setOnItemClickListener(onLoaderItemClickListener);
		mListView.setOnItemLongClickListener(onLoaderItemLongClickListener);

		// The application singleton acts as the downloader, and its task list backs the adapter.
		downLoader = ShowApplication.getInstance();

		mAdapter = new LoaderListAdapter(this, downLoader.getDownLoadList());
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume but cleared only in onDestroy, so callbacks keep arriving while
		// the activity is paused or stopped.
		downLoader.registerLoaderUpdate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands null to the downloader in place of this activity, ending the registration made in
		// onResume.
		downLoader.registerLoaderUpdate(null);
	}

	private void initTitleBar() {
		View titleView = findViewById(R.id.playlist_titlebar);
		View tleft = titleView.findViewById(R.id.title_bar_left);
		tleft.setVisibility(View.INVISIBLE);
		TextView tright = (TextView) titleView
				.findViewById(R.id.title_bar_right);
		tright.setVisibility(View.INVISIBLE);
		TextView title = (TextView) titleView
				.findViewById(R.id.title_bar_title);
		title.setText("下载列表");
	}

	private AdapterView.OnItemClickListener onLoaderItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DownLoadInfo info = mAdapter.getItem(position);
			if (info != null) {
				// A finished item is played by its id and the player screen is opened. An item
				// still loading is left alone, and every other status starts the loader.
				if (info.getStatus() == DownLoadInfo.STATUS_DONE) {
					ShowApplication.getInstance().play(info.getId(), true);
					startActivity(new Intent(DownActivity.this,
							PlayActivity.class));
				} else if (info.getStatus() != DownLoadInfo.STATUS_LOADING)
					downLoader.startLoader(info);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onLoaderItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			DownLoadInfo info = mAdapter.getItem(position);
			if (info != null) {
				showDeleteDialog(info);
			}
			// Returning true consumes the long press, so no plain item click follows it.
			return true;
		}
	};

	private void showDeleteDialog(final DownLoadInfo info) {
		new AlertDialog.Builder(this)
				.setTitle("删除")
				.setMessage(
						"是否删除下载任务\"" + info.getName() + "\""
								+ ((info.isCached()) ? "并删除文件" : ""))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task is removed from the downloader first. Then its file is deleted,
						// and its face file too when it is not null and exists.
						downLoader.deleteDownTask(info);
						File f = new File(info.getFile());
						f.delete();
						File facef = info.getFaceFile();
						if (facef != null && facef.exists())
							facef.delete();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static final String OPTION_KEY = "down_load_option_key";
	public static final int OPTION_ADD_TASK = 0;

	@Override
	public void onLoaderInfoChanged(DownLoader loader) {
		// The adapter is built here only if a callback arrives before onCreate has created it;
		// otherwise the list is just redrawn. The empty hint is visible only when the adapter has
		// zero items.
		if (mAdapter == null) {
			mAdapter = new LoaderListAdapter(this, loader.getDownLoadList());
			mListView.setAdapter(mAdapter);
		} else
			mAdapter.notifyDataSetChanged();
		info.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The default back handling is not called, so the activity does not finish; it only sets
		// its title to ShowTabActivity.TITLE_BACK.
		setTitle(ShowTabActivity.TITLE_BACK);
	}
}

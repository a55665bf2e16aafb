/*
 * Shows the shared play list held by the application's list manager and lets the user play, pause
 * or remove its entries. onCreate binds an adapter to the list the manager returns. Between
 * onResume and onPause the activity is the manager's change listener, so onPlayListChanged redraws
 * the rows and shows the empty-list notice only when no rows remain. A tap either toggles the
 * current track or starts a new one and opens the player; a long press asks before deleting
 * through the manager.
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

import com.dorredex.androidapp.adapter.PlayListAdapter;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.music.PlayListManager;

import java.util.List;

public class PlayListActivity extends Activity implements PlayListManager.OnPlayListChangeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView mListView;
	private PlayListAdapter mAdapter;
	private TextView info;
	private PlayListManager listManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list);
		initTitleBar();
		mListView = (ListView) findViewById(R.id.playlist_lv);
		info = (TextView) findViewById(R.id.playlist_info);
		// The notice keeps its layout visibility until the first change callback, which is the
		// only place its visibility is set.
		info.setText("你还未听过任何歌曲");
		listManage = ShowApplication.getInstance().getPlayListManage();
		// The adapter shows the manager's list; later refreshes only redraw it and never pass in a
		// new list.
		mAdapter = new PlayListAdapter(this, listManage.getPlayList());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	private void initTitleBar() {
		View titleView = findViewById(R.id.playlist_titlebar);
		View tleft = titleView.findViewById(R.id.title_bar_left);
		tleft.setBackgroundResource(R.drawable.ic_add);
		// The left title button opens the picker for adding songs.
		tleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlayListActivity.this,
						MusicPickerActivity.class));
			}
		});
		tleft.setVisibility(View.VISIBLE);
		TextView tright = (TextView) titleView.findViewById(R.id.title_bar_right);
		tright.setText("正在播放");
		tright.setBackgroundResource(R.drawable.ic_round_rect);
		tright.setVisibility(View.VISIBLE);
		tright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlayListActivity.this, PlayActivity.class));
			}
		});
		((TextView) titleView.findViewById(R.id.title_bar_title)).setText("播放列表");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Change callbacks only arrive while this screen is in front; onPause clears the listener.
		listManage.setOnPlayListChangeListener(this);
	}

	@Override
	protected void onPause() {
		listManage.setOnPlayListChangeListener(null);
		super.onPause();
	}

	@Override
	public void onPlayListChanged(List<Music> list) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			// Example: deleting the last of one row gives a count of 0, so the notice becomes
			// visible.
			info.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Music pM = ShowApplication.getInstance().getPlayMusic();
		// Tracks are matched by id, so the tapped row counts as the current track only when its id
		// equals the playing music's id.
		if (pM != null && pM.getId() == mAdapter.getItem(position).getId()) {
			if (ShowApplication.getInstance().isPlaying()) {
				ShowApplication.getInstance().pause();
			} else {
				// The same track that is not playing goes to play with a null id instead of its
				// own.
				ShowApplication.getInstance().play(null, true);
			}
		} else {
			// A different track, or none playing yet, is started by id and the player screen
			// opened.
			ShowApplication.getInstance().play(mAdapter.getItem(position).getId(), true);
			startActivity(new Intent(this, PlayActivity.class));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Music music = mAdapter.getItem(position);
		if (music != null) {
			showDeleteDialog(music);
		}
		// Consumed, so the release is not also taken as a click.
		return true;
	}

	private void showDeleteDialog(final Music music) {
		new AlertDialog.Builder(this).setTitle("删除").setMessage("是否从播放列表中删除\"" + music.getName() + "\"")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removal goes through the manager, which owns the list this screen shows.
						listManage.deleteFromFolder(music);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}

/*
 * Lets the user tick entries of the downloader's list. The right title button then appends each
 * ticked entry to the application's play list and closes the screen; the left button closes
 * without adding anything. The adapter wraps ShowApplication's DownLoader list and keeps a map
 * from row position to picked state. Each row tap updates that map, and the finish button reads
 * it.
 */
package com.dorredex.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredex.androidapp.adapter.MusicPickerAdapter;
import com.dorredex.androidapp.down.DownLoader;

import java.util.Map;

public class MusicPickerActivity extends Activity implements View.OnClickListener  {

	public static final int OPTION_ADD_TASK = 0;
	
	public static final String OPTION_KEY= "down_load_option_key";
	
	private DownLoader downLoader;
	
	private ListView mListView;
	
	private TextView info;
	
	private MusicPickerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play_list);
		initTitleBar();
		mListView = (ListView) findViewById(R.id.playlist_lv);
		info = (TextView) findViewById(R.id.playlist_info);
		info.setText("赶紧去下载音乐吧");
		mListView.setOnItemClickListener(onLoaderItemClickListener);
		
		// The application object itself serves as the DownLoader, so the list shown here is the
		// one the rest of the app downloads into.
		downLoader = ShowApplication.getInstance();
		mAdapter = new MusicPickerAdapter(this,downLoader.getDownLoadList());
		mListView.setAdapter(mAdapter);
	}

	private void initTitleBar() {
		View titleView = findViewById(R.id.playlist_titlebar);
		TextView tleft = (TextView)titleView.findViewById(R.id.title_bar_left);
		tleft.setVisibility(View.VISIBLE);
		TextView tright = (TextView)titleView.findViewById(R.id.title_bar_right);
		tright.setVisibility(View.VISIBLE);
		tright.setBackgroundResource(R.drawable.ic_round_rect);
		tright.setText("完成");
		TextView title = (TextView)titleView.findViewById(R.id.title_bar_title);
		title.setText("下载列表");
		tleft.setOnClickListener(this);
		tright.setOnClickListener(this);
	}

	private AdapterView.OnItemClickListener onLoaderItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox box = (CheckBox)view.findViewById(R.id.loader_item_picker);
			// Flips the row's checkbox and then stores its new state by position, so the adapter's
			// map mirrors what the user sees.
			box.setChecked(!box.isChecked());
			mAdapter.setPicked(position, box.isChecked());
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			this.finish();
			break;
		case R.id.title_bar_right:
			Map<Integer, Boolean> map = mAdapter.getPickedMap();
			// The map can hold positions that were ticked and later unticked with false, so only
			// entries whose value is true are added; key is a row position passed back to getItem.
			for (int key : map.keySet()) {
				if(map.get(key)){
					ShowApplication.getInstance().getPlayListManage()
						.add(mAdapter.getItem(key));
				}
			}
			this.finish();
			break;
		default:
			break;
		}
		
	}

}

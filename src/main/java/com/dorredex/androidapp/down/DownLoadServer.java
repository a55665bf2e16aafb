/*
 * An Android service that runs song downloads and keeps the shared download list and the database
 * in step. It registers itself with the application when created and clears that registration when
 * destroyed. Start intents with the add, add-by-id or delete action go to startLoader or
 * deleteDownTask, and bound clients reach the service through LoaderBinder. Each download runs in
 * a DownTask. Its progress reaches the listener through a Handler as at most one pending refresh
 * at a time, and its result is written back to the record and the database. One UpdateLoader,
 * replaced on each registration, is told after every change.
 */
package com.dorredex.androidapp.down;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dorredex.androidapp.ShowApplication;
import com.dorredex.androidapp.connect.MusicHelper;
import com.dorredex.androidapp.dao.ShowDatabase;
import com.dorredex.androidapp.music.Music;

import java.util.List;

public class DownLoadServer extends Service implements DownLoader {


	private static final int ONLOADER_PROGRESS = 0xEA;
	public static final String ACTION_ADD = "downloader_add";
	public static final String ACTION_ADD_WITH_ID="downloader_add_with_id";
	public static final String ACTION_DELETE = "downloader_delete";
	private static final int POST_DELAY = 1000;
	private Toast mToast;
	private List<DownLoadInfo> downLoadList;// 下载列表
	private UpdateLoader updateLoader;
	private ShowDatabase db;

	@Override
	public void onCreate() {
		// The list comes from the application object, so other code that holds it sees the same
		// entries.
		downLoadList = ShowApplication.getInstance().getDownLoadList();
		db = ShowApplication.getInstance().getDataBase();
		super.onCreate();
		ShowApplication.getInstance().setDownLoader(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// The "data" extra holds a serialized DownLoadInfo for add and delete, and a song id
			// string for add-with-id.
			String action = intent.getAction();
			if (ACTION_ADD.equals(action)) {
				DownLoadInfo info = (DownLoadInfo) intent.getSerializableExtra("data");
				startLoader(info);
			} else if (ACTION_DELETE.equals(action)) {
				DownLoadInfo info = (DownLoadInfo) intent.getSerializableExtra("data");
				deleteDownTask(info);
			}else if(ACTION_ADD_WITH_ID.equals(action)){
				String musicId = intent.getStringExtra("data");
				startLoader(musicId);
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShowApplication.getInstance().setDownLoader(null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void deleteDownTask(DownLoadInfo down) {
		if (down != null) {
			downLoadList.remove(down);
			int songid = down.getId();
			db.deleteDownInfo(songid);
			// The matching playlist entry, if there is one, is marked uncached so it stops
			// reporting a local copy.
			Music m = ShowApplication.getInstance().getPlayListManage().getMusicById(songid);
			if(m!=null){
				m.setCached(false);
			}
			onLoaderChanger();
		}
	}

	@Override
	public List<DownLoadInfo> getDownLoadList() {
		return downLoadList;
	}

	@Override
	public void registerLoaderUpdate(UpdateLoader updateLoader) {
		this.updateLoader = updateLoader;
		// Registering fires one callback at once, so the new listener sees the current list
		// straight away.
		onLoaderChanger();
	}

	@Override
	public void startLoader(DownLoadInfo down) {
		if (down != null) {
			// A record newly added to the list is also stored in the database. Otherwise only an
			// ERROR or NOR record is retried, and a LOADING or DONE one shows a toast and returns.
			if (downLoadList.add(down)) {
				db.addDownInfo(down);
			} else {
				if(down.getStatus()==DownLoadInfo.STATUS_ERROR || down.getStatus()==DownLoadInfo.STATUS_NOR){
					down.setStatus(DownLoadInfo.STATUS_NOR);
				}else{
					showToast("已下载!");
					return;
				}
			}
			onLoaderChanger();
			// 开启下载任务
			new DownTask(down) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
					postDelayLoaderChange();
				}
				@Override
				protected void onPostExecute(Boolean result) {
					down.setCached(result);
					down.setStatus(result?DownLoadInfo.STATUS_DONE:DownLoadInfo.STATUS_ERROR);
					db.updateDownInfo(down);
					onLoaderChanger();
				}
			}.execute();
		}
	}
	
	@Override
	public void startLoader(String musicId) {
		if (musicId!=null) {
			// A song in the database is built from its stored data unless it is already cached. An
			// unknown id is first fetched by MusicHelper, whose callback then calls the
			// DownLoadInfo overload.
			Music music = db.getSong(musicId);
			if(music!=null && music.isCached()){
				showToast("已下载!");
				return;
			}
			if(music!=null){
				DownLoadInfo info = new DownLoadInfo(music);
				startLoader(info);
			}else{
				MusicHelper helper = new MusicHelper(musicId);
				helper.sync(new MusicHelper.OnMusicInfoListener() {
					@Override
					public void onMusicInfoDown(Music music) {
						DownLoadInfo info = new DownLoadInfo(music);
						startLoader(info);
					}
					@Override
					public void onError(String error) {
						Toast.makeText(DownLoadServer.this, error, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	private void postDelayLoaderChange() {
		// A message is posted only when none is pending, which merges bursts of progress into one
		// refresh per POST_DELAY ms. For example, chunks at 0, 10 and 500 ms produce a single
		// callback at about 1000 ms.
		if (!handler.hasMessages(ONLOADER_PROGRESS)) {
			handler.sendEmptyMessageDelayed(ONLOADER_PROGRESS, POST_DELAY);
		}
	}

	public class LoaderBinder extends Binder {
		public DownLoader getServer() {
			return DownLoadServer.this;
		}
	}

	private Binder binder = new LoaderBinder();

	private void onLoaderChanger() {
		if (updateLoader != null) {
			updateLoader.onLoaderInfoChanged(this);
		}
	}

	/**
	 * The Handler binds to the looper of the thread that builds the service, so onLoaderChanger
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONLOADER_PROGRESS:
				onLoaderChanger();
				break;

			default:
				break;
			}
		}

	};
	private void showToast(String info) {
		// One Toast is reused, so a new message replaces the shown text instead of queuing another
		// toast.
		if(mToast==null){
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mToast.setText(info);
		mToast.show();
	}

}

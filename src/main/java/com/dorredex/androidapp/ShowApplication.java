/*
 * Acts as the app-wide singleton that forwards music and download commands to the controllers
 * registered by the running services. When no controller is registered, a play or load request is
 * turned into an intent that starts MusicPlay or DownLoadServer instead. Listeners given before a
 * controller arrives are kept and re-registered when setMusicPlayControl or setDownLoader is
 * called. It also holds the live ShowTabActivity and its current tab tag, the last QR result, and
 * a download list seeded from the database in onCreate.
 */
package com.dorredex.androidapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorredex.androidapp.dao.ShowDatabase;
import com.dorredex.androidapp.down.DownLoadInfo;
import com.dorredex.androidapp.down.DownLoadServer;
import com.dorredex.androidapp.down.DownLoader;
import com.dorredex.androidapp.down.UpdateLoader;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.music.MusicPlay;
import com.dorredex.androidapp.music.MusicPlayControl;
import com.dorredex.androidapp.music.NetMediaPlay;
import com.dorredex.androidapp.music.PlayListManager;
import com.dorredex.androidapp.music.UpdatePlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShowApplication extends Application implements MusicPlayControl,
		DownLoader {
	/**
	 * Assigned in onCreate, so getInstance returns null before the application object is created.
	 */
	public static ShowApplication instance;
	private ShowDatabase database;
	// musicPlay control
	private MusicPlayControl musicPlayControl;
	private PlayListManager playListManager;
	private UpdatePlay updatePlay;
	private UpdateLoader updateLoader;

	private DownLoader downLoader;
	// rejects duplicates and removes by id or download url
	private final List<DownLoadInfo> downLoadList = new ArrayList<DownLoadInfo>() {
		@Override
		public boolean add(DownLoadInfo object) {
			Iterator<DownLoadInfo> iter = iterator();
			boolean reCover = false;
			while (iter.hasNext()) {
				DownLoadInfo i = iter.next();
				if (object.getId() == i.getId()
						|| object.getDownUrl().equals(i.getDownUrl())) {
					reCover = true;
				}
			}
			if (reCover) {
				return false;
			} else {
				return super.add(object);
			}
		}

		@Override
		public boolean remove(Object item) {
			DownLoadInfo object = (DownLoadInfo) item;
			// The equals-based removal runs first; only if it fails is the first entry with the
			// same id or URL removed instead.
			boolean d = super.remove(object);
			DownLoadInfo info = null;
			if (!d) {
				Iterator<DownLoadInfo> iter = iterator();
				while (iter.hasNext()) {
					DownLoadInfo i = iter.next();
					if (object.getId() == i.getId()
							|| object.getDownUrl().equals(i.getDownUrl())) {
						info = i;
						break;
					}
				}
			}
			if (info != null) {
				d = super.remove(info);
			}
			return d;
		};

	};

	public static ShowApplication getInstance() {
		return instance;
	}

	private ShowTabActivity tabActivity;
	private String tabTag;
	// save QR code result
	private String mQRresult;

	public String getQRresult() {
		return mQRresult;
	}

	public void setQRresult(String result) {
		mQRresult = result;
	}

	/**
	 * When no tab host is registered, ShowTabActivity is started with clear-top and new-task
	 * flags. It registers itself only in its own onCreate, so this call still returns null.
	 */
	public ShowTabActivity getTabActivity(Context context) {
		if (tabActivity == null) {
			Intent tabIntent = new Intent(context, ShowTabActivity.class);
			tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(tabIntent);
		}
		return tabActivity;
	}

	public void setTabActivity(ShowTabActivity tabIs) {
		this.tabActivity = tabIs;
	}

	public String getTabTag() {
		return tabTag;
	}

	public void setTabTag(String tabTag) {
		this.tabTag = tabTag;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		database = new ShowDatabase(getApplicationContext());
		// ArrayList.addAll copies the elements directly and does not go through the overridden
		// add, so entries loaded here are not checked for duplicates.
		downLoadList.addAll(database.getDownLoadList());
		playListManager = new PlayListManager();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public ShowDatabase getDataBase() {
		return database;
	}

	public List<Music> getPlayList() {
		return playListManager.getPlayList();
	}

	public PlayListManager getPlayListManage() {
		return playListManager;
	}

	/**
	 * Passes the saved updatePlay listener to the new controller, so a listener registered before
	 * the service connected still receives updates.
	 */
	public void setMusicPlayControl(MusicPlayControl musicPlayControl) {
		this.musicPlayControl = musicPlayControl;
		registerUpdatePlay(updatePlay);
	}

	/**
	 * Same handover as setMusicPlayControl, for the saved loader listener.
	 */
	public void setDownLoader(DownLoader downLoader) {
		this.downLoader = downLoader;
		registerLoaderUpdate(updateLoader);
	}

	/**
	 * Starts the player service only if no controller has been registered yet.
	 */
	public void startPlayServer() {
		if (musicPlayControl == null) {
			startService(new Intent(this, MusicPlay.class));
		}
	}

	@Override
	public void play(Music music, boolean playImmediately) {
		if (musicPlayControl != null) {
			musicPlayControl.play(music, playImmediately);
		} else {
			// With no controller, the music travels as an intent extra with ACTION_PLAY and the
			// service is started.
			startMusicPlay(music);
		}
	}

	@Override
	public void play(int soundId, boolean playImmediately) {
		if (musicPlayControl != null) {
			musicPlayControl.play(soundId, playImmediately);
		} else {
			Intent it = new Intent(this, MusicPlay.class);
			it.setAction(MusicPlay.ACTION_PLAY_WITH_ID);
			it.putExtra(MusicPlay.MUSIC_KEY, soundId);
			startService(it);
		}
	}

	private void startMusicPlay(Music music) {
		Intent it = new Intent(this, MusicPlay.class);
		it.setAction(MusicPlay.ACTION_PLAY);
		it.putExtra(MusicPlay.MUSIC_KEY, music);
		startService(it);
	}

	/**
	 * pause, releaseMusicPlayer, preMusic, nextMusic and seekTo do nothing while no controller is
	 * registered.
	 */
	@Override
	public void pause() {
		if (musicPlayControl != null) {
			musicPlayControl.pause();
		}
	}

	@Override
	public void releaseMusicPlayer() {
		if (musicPlayControl != null) {
			musicPlayControl.releaseMusicPlayer();
		}
	}

	@Override
	public void preMusic() {
		if (musicPlayControl != null) {
			musicPlayControl.preMusic();
		}
	}

	@Override
	public void nextMusic() {
		if (musicPlayControl != null) {
			musicPlayControl.nextMusic();
		}
	}

	@Override
	public void seekTo(double pro) {
		if (musicPlayControl != null) {
			musicPlayControl.seekTo(pro);
		}
	}

	@Override
	public void registerUpdatePlay(UpdatePlay updatePlay) {
		// The listener is stored even when no controller exists, so the set methods can hand it
		// over later.
		this.updatePlay = updatePlay;
		if (musicPlayControl != null) {
			musicPlayControl.registerUpdatePlay(updatePlay);
		}
	}

	@Override
	public Music getPlayMusic() {
		// Returns null, and isPlaying returns false, while no controller is registered.
		return musicPlayControl != null ? musicPlayControl.getPlayMusic()
				: null;
	}

	@Override
	public boolean isPlaying() {
		return musicPlayControl != null && musicPlayControl.isPlaying();
	}

	@Override
	public void startLoader(DownLoadInfo down) {
		if (downLoader != null) {
			downLoader.startLoader(down);
		} else {
			startDownLoad(down, DownLoadServer.ACTION_ADD);
		}
	}

	@Override
	public void startLoader(String id) {
		if (downLoader != null) {
			downLoader.startLoader(id);
		} else {
			Intent it = new Intent(this, DownLoadServer.class);
			it.setAction(DownLoadServer.ACTION_ADD_WITH_ID);
			it.putExtra("data", id);
			startService(it);
		}
	}

	@Override
	public void deleteDownTask(DownLoadInfo downLoadInfo) {
		if (downLoader != null) {
			downLoader.deleteDownTask(downLoadInfo);
		}
	}

	/**
	 * Without a registered downloader, the service is started with no action or data. The local
	 * list is still returned at once, before the service has run.
	 */
	@Override
	public List<DownLoadInfo> getDownLoadList() {
		if (downLoader == null) {
			startDownLoad(null, null);
		}
		return downLoadList;
	}

	@Override
	public void registerLoaderUpdate(UpdateLoader updateLoader) {
		this.updateLoader = updateLoader;
		if (downLoader != null) {
			downLoader.registerLoaderUpdate(updateLoader);
		}
	}

	/**
	 * A null action or null info is simply left off the intent.
	 */
	private void startDownLoad(DownLoadInfo down, String action) {
		Intent it = new Intent(this, DownLoadServer.class);
		if (action != null) {
			it.setAction(action);
		}
		if (down != null) {
			it.putExtra("data", down);
		}
		startService(it);
	}

	@Override
	public NetMediaPlay.PLAYER_STATUS getState() {
		// Returns null when no controller is registered.
		return musicPlayControl != null ? musicPlayControl.getState() : null;
	}
}

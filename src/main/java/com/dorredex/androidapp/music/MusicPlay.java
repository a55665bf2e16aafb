/*
 * Android service that owns a single NetMediaPlay and exposes itself as MusicPlayControl, both
 * through its binder and through ShowApplication. Start intents, bound clients and player
 * callbacks all funnel into the play methods. These choose a local file or download URL, record
 * the song in PlayListManager and load it asynchronously. A handler loop pushes position and
 * duration to the registered UpdatePlay every 20 ms, and status changes are forwarded the same
 * way.
 */
package com.dorredex.androidapp.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dorredex.androidapp.ShowApplication;
import com.dorredex.androidapp.connect.MusicHelper;
import com.dorredex.androidapp.dao.ShowDatabase;
import com.dorredex.androidapp.music.NetMediaPlay.OnStatuChangeListener;
import com.dorredex.androidapp.music.NetMediaPlay.PLAYER_STATUS;

import java.io.IOException;

public class MusicPlay extends Service implements MusicPlayControl,
		OnPreparedListener, OnErrorListener, OnInfoListener,
		OnCompletionListener, OnStatuChangeListener {
	private NetMediaPlay player;
	private MusicBinder binder = new MusicBinder();
	private UpdatePlay updatePlay;
	/**
	 * Reschedules itself every 20 ms for the service's whole life, until onDestroy removes message
	 * 0. Progress is sent only when the player is prepared and a listener is registered.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (player != null && player.getStatus() != PLAYER_STATUS.UNPREPARED
					&& player.getStatus() != PLAYER_STATUS.PREPAREDING && updatePlay != null) {
				updatePlay.onPlayProcess(player.getCurrentPosition(), player.getDuration());
			}
			mHandler.sendEmptyMessageDelayed(0, 20);
		};
	};
	public static final String ACTION_PLAY = "action.showmusicplay";
	public static final String ACTION_PLAY_WITH_ID = "action.showmusicplay.withid";
	public static final String ACTION_STOP = "action.showmusicplay.stop";
	/**
	 * MUSIC_KEY holds a serialized Music for ACTION_PLAY but an int id for ACTION_PLAY_WITH_ID.
	 */
	public static final String MUSIC_KEY = "music_data";
	public static final String MUSIC_LIST_KEY = "music_list_data";
	private Music playedMusic;
	private PlayListManager listManager;
	private boolean autoPlay;
	/**
	 * Last URL handed to the player, compared in play(Music) to tell a resume from a new load.
	 */
	private String playedUrl;
	private Toast mToast;
	/**
	 * Set by onInfo and onError. The next play(null) then reloads playedMusic instead of just
	 * resuming.
	 */
	private boolean mError;

	@Override
	public void onCreate() {
		super.onCreate();
		// The loop starts before init creates the player, which is why handleMessage checks player
		// for null.
		mHandler.sendEmptyMessageDelayed(0, 20);
		init();
		ShowApplication.getInstance().setMusicPlayControl(this);
		listManager = ShowApplication.getInstance().getPlayListManage();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				Music music = (Music) intent
						.getSerializableExtra(MUSIC_KEY);
				play(music, true);
			} else if (ACTION_PLAY_WITH_ID.equals(action)) {
				// -1 is the missing-extra default, and such intents are ignored.
				int id = intent.getIntExtra(MUSIC_KEY, -1);
				if (id != -1) {
					play(id, true);
				}
			} else if (ACTION_STOP.equals(action)) {
				stopSelf();
			} 
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(0);
		player.release();
		ShowApplication.getInstance().setMusicPlayControl(null);
	}

	private void init() {
		initPlay();
	}

	private void initPlay() {
		player = new NetMediaPlay();
		initListeners();
	}

	private void initListeners() {
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnCompletionListener(this);
		player.setOnNetMediaPlayStatuChangeListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * A null music resumes the current song, or reloads it after an error. A non-null one is added
	 * to the list. If its URL matches the last one and the player is loaded, it just resumes.
	 * Otherwise it is loaded anew and listeners are told.
	 */
	@Override
	public void play(Music music,boolean autoPlay) {
		if (music == null) {
			if (mError) {
				mError = false;
				// mError is cleared before recursing. If playedMusic is null, the call lands in
				// the null branch again and just calls start().
				play(playedMusic, autoPlay);
			} else {
				start();
			}
		} else {
			mError = false;
			listManager.add(music);
			playedMusic = music;
			this.autoPlay = autoPlay;
			String toPlayUrl;
			if (music.isCached()) {
				toPlayUrl = music.getFile();
			} else {
				toPlayUrl = music.getDownUrl();
			}
			if (toPlayUrl == null) {
				showInfo("未知歌曲地址!");
			} else if (toPlayUrl.equals(playedUrl) && player.getNetMediaStatus() != PLAYER_STATUS.UNPREPARED) {
				start();
			} else {
				play(toPlayUrl);
				playedUrl = toPlayUrl;
				if (updatePlay != null) {
					updatePlay.onPlayMusicChanged(playedMusic);
				}
			}
		}
	}
	
	/**
	 * Reuses the current song when the id matches, always with autoPlay true. A cached database
	 * entry plays directly. Otherwise song info is fetched through MusicHelper and played from its
	 * callback.
	 */
	@Override
	public void play(int musicId,boolean autoPlay) {
		Music music = new ShowDatabase(getApplicationContext()).getSong(String.valueOf(musicId));
		if (music != null) {
			if (playedMusic != null && music.getId() == playedMusic.getId()) {
				play(null ,true);
				return;
			} else if (music.isCached()) {
				play(music, autoPlay);
				return;
			}
		}
		MusicHelper helper = new MusicHelper(String.valueOf(musicId));
		player.setToStartNewSong();
		helper.sync(new MusicHelper.OnMusicInfoListener() {
			
			@Override
			public void onMusicInfoDown(Music music) {
				MusicPlay.this.play(music,autoPlay);
			}
			@Override
			public void onError(String response) {
				// Uses a new toast rather than mToast, so it does not replace other messages.
				Toast.makeText(MusicPlay.this, response, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Listeners are registered again after reset. Playback begins only in onPrepared, when
	 * autoPlay is set. Any setup exception is shown as a message instead of propagating.
	 */
	private void play(String path) {
		try {
			player.reset();
			initListeners();
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showInfo(e.getMessage());
		} catch (SecurityException e) {
			e.printStackTrace();
			showInfo(e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showInfo(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			showInfo(e.getMessage());
		}
	}

	/**
	 * Toggles: pauses when playing, otherwise starts if loaded.
	 */
	@Override
	public void pause() {
		if (player.isPlaying())
			player.pause();
		else
			start();
		listManager.playedMusicChanged();
	}

	@Override
	public void preMusic() {
		// Ignored while preparing. The message appears only when a list exists but has nothing
		// before the current song.
		if (player.getStatus() != PLAYER_STATUS.PREPAREDING) {
			Music previousMusic = listManager.previousMusic(playedMusic);
			if (previousMusic != null) {
				play(previousMusic.getId() ,true);
			} else if (listManager.size() > 0){
				showInfo("已是第一首");
			}
		}
	}

	@Override
	public void nextMusic() {
		if (player.getStatus() != PLAYER_STATUS.PREPAREDING) {
			Music nextMusic = listManager.nextMusic(playedMusic);
			if (nextMusic != null) {
				play(nextMusic.getId(),true);
			} else if (listManager.size() > 0){
				showInfo("已是最后一首");
			}
		}
	}

	@Override
	public void seekTo(double progress) {
		if (player.getStatus() != PLAYER_STATUS.PREPAREDING) {
			player.seekTo((int) (player.getDuration() * progress));
		}
	}

	@Override
	public void registerUpdatePlay(UpdatePlay up) {
		updatePlay = up;
		if (updatePlay != null) {
			if (playedMusic != null) {
				updatePlay.onPlayMusicChanged(playedMusic);
			}
			if (player.getStatus() != PLAYER_STATUS.UNPREPARED && player.getStatus() != PLAYER_STATUS.PREPAREDING) {
				updatePlay.onPlayProcess(player.getCurrentPosition(), player.getDuration());
			}
			updatePlay.onMediaPlayerStatusChanged(player.getStatus());
		}
	}

	@Override
	public Music getPlayMusic() {
		return playedMusic;
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Any info code, including metadata updates, marks an error.
		mError = true;
		switch (what) {
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING :
				showInfo("MEDIA_INFO_VIDEO_TRACK_LAGGING");
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING :
				showInfo("MEDIA_INFO_BAD_INTERLEAVING");
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE :
				showInfo("MEDIA_INFO_NOT_SEEKABLE");
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE :
				showInfo("MEDIA_INFO_METADATA_UPDATE");
				break;
			// reported when the download of the song fails
			case NetMediaPlay.NETMEDIA_FILE_NOT_FOUND :
				showInfo("down load music faild!");
				break;
		}
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mError = true;
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED :
				showInfo("服务已挂掉！");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN :
				showInfo("播放器出现问题!");
				break;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (autoPlay)
			start();
	}
	
	@Override
	public void onStatusChanged(PLAYER_STATUS status) {
		if (updatePlay != null)
			updatePlay.onMediaPlayerStatusChanged(status);
		listManager.playedMusicChanged();
	}

	private void start() {
		if (player.getStatus() != PLAYER_STATUS.UNPREPARED)
			player.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Music nextMusic = listManager.nextMusic(playedMusic);
		if (nextMusic != null) {
			nextMusic();
		}
	}

	private void showInfo(String info) {
		// One toast is reused, so a new message replaces the one on screen.
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mToast.setText(info);
		mToast.show();
	}
	
	@Override
	public void releaseMusicPlayer() {
		if (player != null) {
			// Clearing playedUrl makes the next play of the same song reload rather than resume;
			// listeners receive a null song.
			player.reset();
			playedMusic = null;
			playedUrl = null;
		}
		if (updatePlay != null) {
			updatePlay.onPlayMusicChanged(playedMusic);
		}
	}

	/**
	 * Bound clients get the service only through the MusicPlayControl interface.
	 */
	public class MusicBinder extends Binder {
		public MusicPlayControl getService() {
			return MusicPlay.this;
		}
	}

	@Override
	public PLAYER_STATUS getState() {
		return player != null ? player.getStatus() : null;
	}
}

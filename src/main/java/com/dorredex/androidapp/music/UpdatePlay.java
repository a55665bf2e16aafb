/*
 * Callbacks for play progress, a changed song and player status.
 */
package com.dorredex.androidapp.music;

public interface UpdatePlay {
	void onPlayProcess(int current, int total);

	void onPlayMusicChanged(Music playMusic);

	void onMediaPlayerStatusChanged(NetMediaPlay.PLAYER_STATUS status);
}

/*
 * Operations the music service offers the app: load by object or id, toggle pause, step through
 * the list, seek by fraction, register a listener and query status.
 */
package com.dorredex.androidapp.music;

import com.dorredex.androidapp.music.NetMediaPlay.PLAYER_STATUS;

public interface MusicPlayControl {
	public void play(Music music,boolean autoPlay);

	public void play(int id ,boolean autoPlay);
	public void pause();
	public void preMusic();
	public void nextMusic();
	public void seekTo(double progress);
	public void registerUpdatePlay(UpdatePlay up);
	public Music getPlayMusic();
	public boolean isPlaying();
	public void releaseMusicPlayer();
	public PLAYER_STATUS getState();
}

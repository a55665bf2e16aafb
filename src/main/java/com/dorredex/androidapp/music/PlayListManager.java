/*
 * Keeps the in-memory playlist of database folder 1 and writes each add, update and removal
 * through to ShowDatabase, telling one OnPlayListChangeListener after list changes. Lookups by id
 * or index return null when nothing matches. next and previous walk the list by the current song's
 * position.
 */
package com.dorredex.androidapp.music;

import com.dorredex.androidapp.ShowApplication;
import com.dorredex.androidapp.dao.ShowDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayListManager {

	private final int FOLDER_ID = 1;
	/**
	 * add rejects a song whose id or download URL matches any entry; the new song's getDownUrl
	 * must be non-null. Only add runs this check; set in updateMusic does not.
	 */
	private final List<Music> list = new ArrayList<Music>() {
		@Override
		public boolean add(Music object) {
			Iterator<Music> iterator = iterator();
			boolean isRecoverd = false;
			while (iterator.hasNext()) {
				Music music = iterator.next();
				if (object.getId() == music.getId() || object.getDownUrl().equals(music.getDownUrl())) {
					isRecoverd = true;
				}
			}
			return !isRecoverd && super.add(object);
		}

		public int indexOf(Music object) {
			return super.indexOf(object);
		}
	};

	private ShowDatabase db;

	public PlayListManager() {
		db = ShowApplication.getInstance().getDataBase();
		list.clear();
		list.addAll(db.getMusicList(FOLDER_ID));
	}

	/**
	 * Returns the live list, so outside changes skip the database and listener.
	 */
	public List<Music> getPlayList() {
		return list;
	}

	public Music get(int index) {
		return getMusic(index);
	}

	public int size() {
		return list.size();
	}

	public Music getMusicById(int id) {
		return getMusic(indexOfMusicByid(id));
	}

	/**
	 * An unknown id gives index == size and goes to add, which may still reject a URL match;
	 * db.addSong runs either way.
	 */
	public void updateMusic(Music music) {
		if (music != null) {
			int index = indexOfMusicByid(music.getId());
			if (index == list.size()) {
				add(music);
			} else {
				list.set(index, music);
				onChanged();
			}
			db.addSong(music);
		}
	}
	
	/**
	 * Returns list.size(), not -1, when the id is absent; with three songs a missing id gives 3,
	 * which getMusic turns into null.
	 */
	private int indexOfMusicByid(int id) {
		int index = 0;
		for (Music music : list) {
			if (music.getId() == id) {
				break;
			}
			index++;
		}
		return index;
	}

	public boolean add(Music music) {
		boolean isSucces = false;
		if (music == null) {
			isSucces = false;
		} else {
			isSucces = list.add(music);
			if(isSucces){
				db.addSong(music);
				db.addSongToFolder(FOLDER_ID, music.getId());
			}
			if (isSucces) {
				onChanged();
			}
		}
		return isSucces;
	}
	
	/**
	 * The database row is removed even when the song is not in the list; the face file goes only
	 * when the song is not cached, and the player is released if this song is playing.
	 */
	public void deleteFromFolder(Music music) {
		if (music != null) {
			int indexOf = indexOfMusicByid(music.getId());
			if (indexOf < list.size()) {
				music = list.get(indexOf);
				if (list.remove(music)) {
					onChanged();
				}
			}
			db.deleteSongInFolder(String.valueOf(FOLDER_ID), String.valueOf(music.getId()));
			File faceFile = music.getFaceFile();
			if (!music.isCached() && faceFile != null && faceFile.exists()) {
				faceFile.delete();
			}
			Music playingMusic = ShowApplication.getInstance().getPlayMusic();
			if (playingMusic != null && playingMusic.getId() == music.getId()) {
				ShowApplication.getInstance().releaseMusicPlayer();
			}
		}
		
	}
	
	public void playedMusicChanged() {
		onChanged();
	}

	/**
	 * Fires at once, so the new listener gets the current list.
	 */
	public void setOnPlayListChangeListener(OnPlayListChangeListener changeListener) {
		this.changeListener = changeListener;
		onChanged();
	}

	private OnPlayListChangeListener changeListener;

	private void onChanged() {
		if (changeListener != null) {
			changeListener.onPlayListChanged(list);
		}
	}

	/**
	 * From the last song the index is size, giving null; an unknown current song gives size + 1,
	 * also null.
	 */
	public Music nextMusic(Music currentMusic) {
		if (currentMusic == null) {
			return getMusic(0);
		} else {
			int nextIndex = indexOfMusicByid(currentMusic.getId()) + 1;
			return getMusic(nextIndex);
		}
	}

	/**
	 * From the first song the index is -1, giving null; an unknown current song gives size - 1,
	 * the last song.
	 */
	public Music previousMusic(Music currentMusic) {
		if (currentMusic == null) {
			return getMusic(0);
		} else {
			int nextIndex = indexOfMusicByid(currentMusic.getId()) - 1;
			return getMusic(nextIndex);
		}
	}

	private Music getMusic(int index) {
		if (index >= 0 && index < list.size()) {
			return list.get(index);
		}
		return null;
	}

	public interface OnPlayListChangeListener {
		void onPlayListChanged(List<Music> list);
	}
}

/*
 * Parsed lyrics: title, singer, album and a list of timed lines, plus a cursor timeIndex that
 * marks the line showing now. setTime moves the cursor to match a play time and notifies one
 * listener when it moves. getLrc reads lines relative to the cursor and returns null outside the
 * list. The cursor starts at -1, before the first line.
 */
package com.dorredex.androidapp.lyric;

import java.util.List;

public class LrcInfo {
	private String title;
	private String singer;
	private String album;
	private List<Lrc> infos;
	private int timeIndex = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public List<Lrc> getInfos() {
		return infos;
	}

	public void setInfos(List<Lrc> infos) {
		this.infos = infos;
	}

	public void setTime(long time) {
		boolean reset = false;
		// The cursor steps one line at a time until the time falls within the current line's time
		// and the next line's time. Indexes past either end read as 0 or Long.MAX_VALUE, so the
		// loop stops at both ends. For example, with lines at 0, 5000 and 9000 ms and a time of
		// 6000, the cursor goes from -1 to 0 to 1 and stops there.
		while (time < getShowInfoTime() || time >= getNextShowInfoTime()) {
			if (time < getShowInfoTime()) {
				timeIndex--;
			} else if (time >= getNextShowInfoTime()) {
				timeIndex++;
			}
			reset = true;
		}
		//刷新
		if(reset && onLrcInfoListener!=null){
			onLrcInfoListener.onShowLrcIndexChanged();
		}
	}

	public String getLrc(int offsetShowIndex) {
		Lrc info = getInfo(timeIndex + offsetShowIndex);
		return info == null ? null : info.getContent();
	}

	private long getShowInfoTime() {
		Lrc info = getShowInfo();
		return info == null ? 0 : info.getTime();
	}

	private long getNextShowInfoTime() {
		Lrc info = getInfo(timeIndex + 1);
		return info == null ? Long.MAX_VALUE : info.getTime();
	}

	private Lrc getShowInfo() {
		return getInfo(timeIndex);
	}

	private Lrc getInfo(int index) {
		if (infos != null && index >= 0 && index < infos.size()) {
			return infos.get(index);
		} else {
			return null;
		}
	}
	private OnLrcInfoListener onLrcInfoListener;
	public static interface OnLrcInfoListener{
		public void onShowLrcIndexChanged();
	}

	public void setOnLrcInfoListener(OnLrcInfoListener onLrcInfoListener) {
		this.onLrcInfoListener = onLrcInfoListener;
	}

	public int getShowIndex() {
		return timeIndex;
	}
}

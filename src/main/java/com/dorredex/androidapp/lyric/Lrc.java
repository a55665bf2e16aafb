package com.dorredex.androidapp.lyric;

/**
 * One lyric line and the play time, in milliseconds, it starts at.
 */
public class Lrc {
	private final long time;
	private final String content;

	public Lrc(long time, String content) {
		this.time = time;
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}

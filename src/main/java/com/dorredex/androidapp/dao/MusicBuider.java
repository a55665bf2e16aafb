/*
 * Maps a Music to and from a row of the song table. deconstruct writes columns by name, putting
 * the getLrcContent and getWeixinUrl values into the generic string1 and string2 columns. build
 * reads positions 0 to 10, so it relies on the table keeping song_id, name, singer, face, info,
 * album, downUrl, file, cached, string1, string2 in that order.
 */
package com.dorredex.androidapp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorredex.androidapp.music.Music;

public class MusicBuider extends DatabaseBuilder<Music>{

	@Override
	public ContentValues deconstruct(Music t) {
		ContentValues vs = new ContentValues();
		vs.put("song_id", t.getId());
		vs.put("name", t.getName());
		vs.put("singer", t.getSinger());
		vs.put("face", t.getFace());
		vs.put("info", t.getInfo());
		vs.put("album", t.getAlbum());
		vs.put("downUrl", t.getDownUrl());
		vs.put("file", t.getFile());
		vs.put("cached", t.isCached() ? 1 : 0);
		vs.put("string1", t.getLrcContent());
		vs.put("string2", t.getWeixinUrl());
		return vs;
	}

	@Override
	public Music build(Cursor c) {
		Music t = new Music();
		t.setId(c.getInt(0));
		t.setName(c.getString(1));
		t.setSinger(c.getString(2));
		t.setFace(c.getString(3));
		t.setInfo(c.getString(4));
		t.setAlbum(c.getString(5));
		t.setDownUrl(c.getString(6));
		t.setFile(c.getString(7));
		t.setCached(c.getInt(8) == 1);
		t.setLrcContent(c.getString(9));
		t.setWeixinUrl(c.getString(10));
		return t;
	}

}

/*
 * Maps a DownLoadInfo to and from a row of the download table. deconstruct fills ContentValues by
 * column name, while build reads the cursor by column position. The two sides differ: deconstruct
 * never writes the key down_id, and build starts at index 1 because index 0 holds that key. The
 * table's column order must therefore match these indexes.
 */
package com.dorredex.androidapp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorredex.androidapp.down.DownLoadInfo;

public class DownLoaderInfoBuilder extends DatabaseBuilder<DownLoadInfo>{

	@Override
	public ContentValues deconstruct(DownLoadInfo t) {
		ContentValues vs = new ContentValues();
		vs.put("song_id", t.getId());
		vs.put("name", t.getName());
		vs.put("singer", t.getSinger());
		vs.put("face", t.getFace());
		vs.put("info", t.getInfo());
		vs.put("album", t.getAlbum());
		vs.put("downUrl", t.getDownUrl());
		vs.put("file", t.getFile());
		// Stored as 1 or 0; build turns only the value 1 back into true.
		vs.put("done", t.isCached() ? 1 : 0);
		vs.put("size", t.getSize());
		vs.put("downposition", t.getComplete());
		vs.put("status", t.getStatus());
		vs.put("lrcContent", t.getLrcContent());
		vs.put("creattime", t.getCreattime());
		vs.put("string1", t.getWeixinUrl());
		return vs;
	}


	@Override
	public DownLoadInfo build(Cursor c) {
		DownLoadInfo t = new DownLoadInfo();
		t.setId(c.getInt(1));
		t.setName(c.getString(2));
		t.setSinger(c.getString(3));
		t.setFace(c.getString(4));
		t.setInfo(c.getString(5));
		t.setAlbum(c.getString(6));
		t.setDownUrl(c.getString(7));
		t.setFile(c.getString(8));
		t.setCached(c.getInt(9) == 1);
		t.setSize(c.getInt(10));
		t.setComplete(c.getInt(11));
		t.setStatus(c.getInt(12));
		t.setLrcContent(c.getString(13));
		t.setCreattime(c.getLong(14));
		t.setWeixinUrl(c.getString(15));
		return t;
	}


}

/*
 * Maps a MusicFolder to the two folder table columns: build reads id and name from positions 0 and
 * 1, and deconstruct writes them under folder_id and folder_name.
 */
package com.dorredex.androidapp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorredex.androidapp.music.MusicFolder;

public class FolderBuilder extends DatabaseBuilder<MusicFolder>{

	@Override
	public MusicFolder build(Cursor c) {
		MusicFolder f = new MusicFolder();
		f.setId(c.getInt(0));
		f.setName(c.getString(1));
		return f;
	}

	@Override
	public ContentValues deconstruct(MusicFolder t) {
		ContentValues vs = new ContentValues();
		vs.put("folder_id", t.getId());
		vs.put("folder_name", t.getName());
		return vs;
	}

}

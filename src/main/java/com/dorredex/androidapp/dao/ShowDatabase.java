/*
 * Stores songs, playlist folders, folder membership and download records in one SQLite database.
 * Every public method takes the instance lock, opens a writable database through the helper, calls
 * a private overload that runs the SQL, and then closes the helper. Calls on one instance
 * therefore run one at a time, but the lock is per instance, so two ShowDatabase objects are not
 * serialized against each other. Songs, folders and downloads are saved as upserts: update by key,
 * then insert when no row changed. A finished download is copied into the song table as a cached
 * song, and deleting the download clears that flag again.
 */
package com.dorredex.androidapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorredex.androidapp.down.DownLoadInfo;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.music.MusicFolder;

import java.util.ArrayList;
import java.util.List;

public class ShowDatabase {
	private final static String NAME = "ShowMusic";
	private final static String SONG_TAB = "song_table";
	/**
	 * MusicBuider.build reads this table by position, so reordering these columns breaks indexes 0
	 * to 10 there.
	 */
	private final static String SONG_COL =
			  "(song_id INTEGER PRIMARY KEY, "
			+ "name TEXT, "
			+ "singer TEXT, "
			+ "face TEXT, "
			+ "info TEXT, "
			+ "album TEXT, "
			+ "downUrl TEXT, "
			+ "file TEXT, "
			+ "cached INTEGER, "
			+ "string1 TEXT, "
			+ "string2 TEXT, "
			+ "string3 TEXT, "
			+ "string4 TEXT, "
			+ "int1 INTEGER, "
			+ "int2 INTEGER, "
			+ "int3 INTEGER, "
			+ "int4 INTEGER)";
	private final static String FOLDER_TAB = "folder_table";
	private final static String FOLDER_COL = 
			"(folder_id INTEGER PRIMARY KEY, folder_name TEXT)";
	private final static String FOLDER_SONG = "folder_song";
	/**
	 * The composite key lets a song appear in a folder only once; a second insert of the same pair
	 * fails, and SQLiteDatabase.insert reports that by returning -1 rather than throwing.
	 */
	private final static String FOLDER_SONG_COL = 
			"(folder_id INTEGER, song_id LONG, PRIMARY KEY(folder_id, song_id))";
	private final static String DOWNLOAD_TAB = "download_table";
	/**
	 * DownLoaderInfoBuilder never writes down_id, so SQLite assigns it as the INTEGER PRIMARY KEY;
	 * it sits at column 0, which is why build reads from index 1.
	 */
	private final static String DOWNLOAD_COL = 
			"(down_id INTEGER PRIMARY KEY, " 
			+ "song_id INTEGER, "
			+ "name TEXT, "
			+ "singer TEXT, "
			+ "face TEXT, "
			+ "info TEXT, "
			+ "album TEXT, "
			+ "downUrl TEXT, "
			+ "file TEXT, "
			+ "done INTEGER, "
			+ "size INTEGER, "
			+ "downposition INTEGER, "
			+ "status INTEGER, "
			+ "lrcContent TEXT,"
			+ "creattime Long, "
			+ "string1 TEXT, "
			+ "string2 TEXT, "
			+ "string3 TEXT, "
			+ "string4 TEXT, "
			+ "int1 INTEGER, "
			+ "int2 INTEGER, "
			+ "int3 INTEGER, "
			+ "int4 INTEGER)";
	private final int VER = 7;
	private Object lock = new Object();
	private DatabaseOpenHelper helper;
	
	/**
	 * Registers the four tables with the helper, then makes sure folder 1 exists. Because
	 * addFolder updates a row that is already there, creating this object again resets folder 1's
	 * name to the fixed name instead of adding a duplicate.
	 */
	public ShowDatabase(Context context) {
		List<DatabaseTab> tabs = new ArrayList<>();
		tabs.add(new DatabaseTab(SONG_TAB, SONG_COL, null));
		tabs.add(new DatabaseTab(FOLDER_TAB, FOLDER_COL, null));
		tabs.add(new DatabaseTab(FOLDER_SONG, FOLDER_SONG_COL, null));
		tabs.add(new DatabaseTab(DOWNLOAD_TAB, DOWNLOAD_COL, null));
		helper = new DatabaseOpenHelper(NAME, VER, tabs, context);
		MusicFolder mf = new MusicFolder();
		mf.setName("默认播放列表");
		mf.setId(1);
		this.addFolder(mf);
	}
	
	public void addSong(Music music) {
		synchronized(lock) {
			SQLiteDatabase  db = helper.getWritableDatabase();
			this.addSong(db, music);
			helper.close();
		}
	}
	
	/**
	 * Upsert keyed on song_id: update first, and insert only when no row matched. For example,
	 * saving song 42 twice leaves one row holding the second set of values.
	 */
	private void addSong(SQLiteDatabase db, Music music) {
		MusicBuider builder = new MusicBuider();
		ContentValues vs = builder.deconstruct(music);
		int affecRow = db.update(SONG_TAB, vs, "song_id = ?", 
				new String[]{music.getId() + ""});
		if (affecRow == 0) {
			db.insert(SONG_TAB, null, vs);
		}
	}
	
	public void deleteSong(String id) {
		synchronized(lock) {
			SQLiteDatabase  db = helper.getWritableDatabase();
			this.deleteSong(db, id);
			helper.close();
		}
	}
	
	/**
	 * Also removes the song from every folder, so no membership row is left pointing at a deleted
	 * song.
	 */
	private void deleteSong(SQLiteDatabase db, String id) {
		db.delete(SONG_TAB, "song_id = ?", new String[]{id});
		db.delete(FOLDER_SONG, "song_id = ?", new String[]{id});
	}
	
	public Music getSong(String id) {
		synchronized(lock) {
			SQLiteDatabase  db = helper.getWritableDatabase();
			Music ms = this.getSong(db, id);
			helper.close();
			return ms;
		}
	}
	
	/**
	 * song_id is the table key, so at most one row matches; the result is null when none does.
	 */
	private Music getSong(SQLiteDatabase db, String id) {
		Music ms = null;
		Cursor c = db.query(SONG_TAB, null, "song_id = ?", 
				new String[]{id}, null, null, null);
		if (c.moveToFirst()) {
			ms = new MusicBuider().build(c);
		}
		c.close();
		return ms;
	}
	
	public int addFolder(MusicFolder folder) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			int id = this.addFolder(db, folder);
			helper.close();
			return id;
		}
	}
	
	public void deleteSongInFolder(String folderId, String songId) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.deleteSongInFolder(db, folderId, songId);
			helper.close();
		}
	}
	
	private void deleteSongInFolder(SQLiteDatabase db, String folderId, String songId) {
		db.delete(FOLDER_SONG, "song_id = ? and folder_id = ?", new String[]{songId, folderId});
	}
	
	/**
	 * Returns the caller's id when an existing row was updated. Otherwise it inserts the row and
	 * returns folder_id read back from the last inserted row, which is that row's rowid because
	 * folder_id is an INTEGER PRIMARY KEY.
	 */
	private int addFolder(SQLiteDatabase db, MusicFolder folder) {
		FolderBuilder builder = new FolderBuilder();
		ContentValues vs = builder.deconstruct(folder);
		int id = folder.getId();
		int affecRow = db.update(FOLDER_TAB, vs, "folder_id = ?", 
				new String[]{folder.getId() + ""});
		if (affecRow == 0) {
			db.insert(FOLDER_TAB, null, vs);
			// read back the id of the row just inserted
			Cursor c = db.query(FOLDER_TAB, null, "rowid = last_insert_rowid()", null, null, null, null);
			// At most one row matches. On an empty result, id stays folder.getId().
			while(c.moveToNext()) {
				id = c.getInt(0);
			}
			c.close();
			return id;
		}
		return id;
	}
	
	public void renameFolder(int id, String name) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.renameFolder(db, id, name);
			helper.close();
		}
	}
	
	/**
	 * Changes only the name; an unknown id matches no row, and nothing is created.
	 */
	private void renameFolder(SQLiteDatabase db, int id, String name) {
		ContentValues vs = new ContentValues();
		vs.put("folder_name", name);
		db.update(FOLDER_TAB, vs, "folder_id = ?", new String[]{id + ""});
	}
	
	public void deleteFolder(int id) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.deleteFolder(db, id);
			helper.close();
		}
	}
	
	/**
	 * Deletes the folder and its membership rows; the songs themselves stay in the song table.
	 */
	private void deleteFolder(SQLiteDatabase db, int id) {
		db.delete(FOLDER_TAB, "folder_id = ?", new String[]{id + ""});
		db.delete(FOLDER_SONG, "folder_id = ?", new String[]{id + ""});
	}
	
	public void addSongToFolder(int folderId, long song_id) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.addSongToFolder(db, folderId, song_id);
			helper.close();
		}
	}
	
	/**
	 * Does not check that the folder or the song exists; the pair is stored exactly as given.
	 */
	private void addSongToFolder(SQLiteDatabase db, int folderId, long song_id) {
		ContentValues vs = new ContentValues();
		vs.put("folder_id", folderId);
		vs.put("song_id", song_id);
		db.insert(FOLDER_SONG, null, vs);
	}
	
	public List<MusicFolder> getFolders() {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			List<MusicFolder> ls = this.getFolders(db);
			helper.close();
			return ls;
		}
	}
	
	private List<MusicFolder> getFolders(SQLiteDatabase db) {
		List<MusicFolder> ls = new ArrayList<>();
		Cursor c = db.query(FOLDER_TAB, null, null, null, null, null, null);
		FolderBuilder b = new FolderBuilder();
		while(c.moveToNext()) {
			ls.add(b.build(c));
		}
		c.close();
		return ls;
	}

	public List<Music> getMusicList(int folderId) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			List<Music> ls = this.getMusicList(db, folderId);
			helper.close();
			return ls;
		}
	}
	
	/**
	 * Works in two steps: it collects the folder's song ids, then fetches those songs with a
	 * single IN query. For example, membership rows (1,5) and (1,9) give "song_id IN (5,9)". There
	 * is no ORDER BY, so the list order is not tied to the order songs were added, and ids that
	 * have no song row are dropped.
	 */
	private List<Music> getMusicList(SQLiteDatabase db, int folderId) {
		Cursor c = db.query(FOLDER_SONG, null, "folder_id = ?", new String[]{folderId + ""},
				null, null, null);
		long[] songids = new long[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			// Column 1 is song_id, following the FOLDER_SONG_COL column order.
			songids[i] = c.getLong(1);
			i++;
		}
		c.close();
		List<Music> ls = new ArrayList<>();
		// An empty folder yields "IN ()", which SQLite accepts and which matches no rows, so the
		// returned list is empty.
		c = db.query(SONG_TAB, null, "song_id IN " + getInSql(songids), null, null, null, null);
		MusicBuider b = new MusicBuider();
		while(c.moveToNext()) {
			ls.add(b.build(c));
		}
		c.close();
		return ls;
	}
	
	public void addDownInfo(DownLoadInfo down) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.addDownInfo(db, down);
			helper.close();
		}
	}
	
	/**
	 * Upsert keyed on song_id, and the update writes whatever creattime the object already holds.
	 * On insert the time is set to now and the values are rebuilt, because vs was built before the
	 * timestamp changed.
	 */
	private void addDownInfo(SQLiteDatabase db, DownLoadInfo down) {
		DownLoaderInfoBuilder b = new DownLoaderInfoBuilder();
		ContentValues vs = b.deconstruct(down);
		int r = db.update(DOWNLOAD_TAB, vs, "song_id = ?", new String[]{down.getId() + ""});
		if (r == 0) {
			down.setCreattime(System.currentTimeMillis());
			db.insert(DOWNLOAD_TAB, null, b.deconstruct(down));
		}
	}
	
	public DownLoadInfo getDownLoadInfo(String id) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			DownLoadInfo di = this.getDownMusic(db, id);
			helper.close();
			return di;
		}
	}
	
	/**
	 * song_id has no unique constraint in this table, so only the first matching row is read; the
	 * result is null when no row matches.
	 */
	private DownLoadInfo getDownMusic(SQLiteDatabase db, String id) {
		DownLoadInfo di = null;
		Cursor c = db.query(DOWNLOAD_TAB, null, "song_id = ?", new String[]{id}, null, null, null);
		if (c.moveToFirst()) {
			DownLoaderInfoBuilder b = new DownLoaderInfoBuilder();
			di = b.build(c);
		}
		c.close();
		return di;
	}
	
	public void updateDownInfo(DownLoadInfo down) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.updateDownInfo(db, down);
			helper.close();
		}
	}
	
	/**
	 * Only updates: if no download row has this song id, nothing is stored in that table. The done
	 * column is written before setCached below, so it holds the flag the object had on entry.
	 */
	private void updateDownInfo(SQLiteDatabase db, DownLoadInfo down) {
		DownLoaderInfoBuilder b = new DownLoaderInfoBuilder();
		db.update(DOWNLOAD_TAB, b.deconstruct(down), "song_id = ?", 
				new String[]{down.getId() + ""});
		// a finished download is stored as a cached song
		if (down.getStatus() == DownLoadInfo.STATUS_DONE) {
			down.setCached(true);
			// The download object is passed as a Music, so MusicBuider writes only the song
			// columns, overwriting any existing row with the same song_id.
			this.addSong(db, down);
		}
	}
	
	public void deleteDownInfo(long song_id) {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			this.deleteDownInfo(db, song_id);
			helper.close();
		}
	}
	
	/**
	 * Keeps the song row but sets cached to 0, undoing what updateDownInfo set when the download
	 * finished.
	 */
	private void deleteDownInfo(SQLiteDatabase db, long song_id) {
		db.delete(DOWNLOAD_TAB, "song_id = ?", new String[]{song_id + ""});
		ContentValues vs = new ContentValues();
		vs.put("cached", 0);
		db.update(SONG_TAB, vs, "song_id = ?", new String[]{song_id + ""});
	}
	
	public List<DownLoadInfo> getDownLoadList() {
		synchronized(lock) {
			SQLiteDatabase db = helper.getWritableDatabase();	
			List<DownLoadInfo> lls = this.getDownLoadList(db);
			helper.close();
			return lls;
		}
	}
	
	private List<DownLoadInfo> getDownLoadList(SQLiteDatabase db) {
		List<DownLoadInfo> ls = new ArrayList<>();
		Cursor c = db.query(DOWNLOAD_TAB, null, null, null, null, null, null);
		DownLoaderInfoBuilder b = new DownLoaderInfoBuilder();
		while (c.moveToNext()) {
			ls.add(b.build(c));
		}
		c.close();
		return ls;
	}
	
	// builds "(id1,id2,...)" for an SQL IN clause
	private String getInSql(long[] ids) {
		// Example: {3,7} gives "(3,7)", while a null or empty array gives "()".
		StringBuffer idsbuf = new StringBuffer();
		idsbuf.append("(");
		if (ids != null) {
			for(int i = 0; i < ids.length; i ++) {
				idsbuf.append(ids[i]);
				if (i < ids.length - 1) {
					idsbuf.append(",");
				}
			}
		}
		idsbuf.append(")");
		return new String(idsbuf);
	}

}

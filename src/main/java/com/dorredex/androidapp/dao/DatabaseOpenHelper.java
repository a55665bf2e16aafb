/*
 * Creates and upgrades one SQLite database from the table list given at construction;
 * SQLiteOpenHelper calls onCreate when the database is first made and onUpgrade when the version
 * rises.
 */
package com.dorredex.androidapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Makes every table it is given; a new version drops them and makes them again.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private final List<DatabaseTab> tabs;

	public DatabaseOpenHelper(String name, int version, List<DatabaseTab> tabs, Context context) {
		super(context, name, null, version);
		this.tabs = tabs;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DatabaseTab tab : tabs) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tab.name + " " + tab.columns);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (DatabaseTab tab : tabs) {
			// On upgrade every listed table loses all its rows, while tables missing from the list
			// are left in place.
			db.execSQL("DROP TABLE IF EXISTS " + tab.name);
		}
		onCreate(db);
	}
}

/*
 * Converts in both directions between a cursor row and an object of type T.
 */
package com.dorredex.androidapp.dao;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T>{

	public abstract T build(Cursor c);
	
	public abstract ContentValues deconstruct(T t);
	
}

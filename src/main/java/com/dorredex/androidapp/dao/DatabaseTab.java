package com.dorredex.androidapp.dao;

/**
 * One table: its name and its column list as CREATE TABLE takes it. Every caller passes null as
 * the third argument, and nothing reads it.
 */
public class DatabaseTab {
	final String name;
	final String columns;

	public DatabaseTab(String name, String columns, String[] initSql) {
		this.name = name;
		this.columns = columns;
	}
}

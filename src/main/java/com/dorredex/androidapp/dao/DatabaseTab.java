package com.dorredex.androidapp.dao;

/**
 * One table: its name, its column list as CREATE TABLE takes it, and the statements (or null)
 * that run once the table is made.
 */
public class DatabaseTab {
	final String name;
	final String columns;
	final String[] initSql;

	public DatabaseTab(String name, String columns, String[] initSql) {
		this.name = name;
		this.columns = columns;
		this.initSql = initSql;
	}
}

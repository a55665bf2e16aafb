package com.example.file;

public class FileShowManager {

	/**
	 * What SortComparator orders file entries by.
	 */
	public enum SORTTYPE {
		LETTER, DATE, CHILDNUMS
	}
}

package com.dorredex.androidapp.music;

/**
 * A named play list, stored in folder_table.
 */
public class MusicFolder {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Serializable song record that holds metadata and works out where the song's cover image and
 * audio file live on external storage. The player service reads an instance from an intent extra.
 * It then uses the cached flag to choose between the local file path and the download URL.
 */
package com.dorredex.androidapp.music;

import android.os.Environment;

import com.dorredex.androidapp.utils.Utils;

import java.io.File;
import java.io.Serializable;

public class Music implements Serializable {
	/**
	 * Fixed so that a serialized Music can still be read back after fields are added, as long as
	 * the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String face;
	private String singer;
	private int id;
	private String info;
	private String album;
	private String downUrl;
	private String lrcContent;
	private String file;
	private String down;
	private String flower;
	private String weixinUrl;

	/**
	 * Relative to external storage: getFile prefixes it with the storage path. FACE_ROOT below is
	 * already absolute and is computed once, when the class loads.
	 */
	public static final String MUSIC_ROOT = "/Show160/music/";
	public static final String FACE_ROOT = Environment.getExternalStorageDirectory().getPath() + "/Show160/image/";
	private boolean isCached;
	private Long creattime;
	private String userUrl;
	
	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}
	
	public String getWeixinUrl() {
		return weixinUrl;
	}

	public Long getCreattime() {
		return creattime;
	}

	public void setCreattime(Long creattime) {
		this.creattime = creattime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}
	
	/**
	 * The cover file name is the MD5 of the face string plus ".jpg", so each distinct face value
	 * maps to one stable file name; null face gives null rather than a file.
	 */
	public File getFaceFile() {
		return face != null ? new File(FACE_ROOT + File.separatorChar + Utils.MD5(face) + ".jpg") : null;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getLrcContent() {
		return lrcContent;
	}

	public void setLrcContent(String lrcSource) {
		this.lrcContent = lrcSource;
	}

	/**
	 * Built from name on every call, e.g. name "abc" gives <external
	 * storage>/Show160/music/abc.mp3; a null name yields "null.mp3".
	 */
	public String getFile() {
		return Environment.getExternalStorageDirectory().getPath()
				+ MUSIC_ROOT + name + ".mp3";
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public boolean isCached() {
		return isCached;
	}

	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	public String getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}
	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		// Shows the local file path for cached songs and the download URL otherwise, matching the
		// source the player picks.
		b.append("name:").append(name).append(";").append("path:").append(isCached ? getFile() : downUrl);
		return new String(b);
	}
}

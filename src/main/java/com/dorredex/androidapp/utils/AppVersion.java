package com.dorredex.androidapp.utils;

/**
 * The newest version of the app as the site describes it.
 */
public class AppVersion {
	private int versionCode;
	private String versionName;
	private String url;
	private String intro;
	private String upDate;
	private String upLog;
	private int size;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Where the new version is downloaded from.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setUpDate(String upDate) {
		this.upDate = upDate;
	}

	public void setUpLog(String upLog) {
		this.upLog = upLog;
	}

	public void setSize(int size) {
		this.size = size;
	}
}

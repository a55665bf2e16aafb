/*
 * A download record that extends a song entry with bytes received, total size, a status code and a
 * creation time. Building one from a Music copies that song's fields, and the record starts as
 * done when the song is already cached. The download service and task move the status from NOR to
 * LOADING and then to DONE or ERROR. Sorting puts newer creation times first.
 */
package com.dorredex.androidapp.down;

import com.dorredex.androidapp.music.Music;

/**<p>
* @Description:下载信息
 */
public class DownLoadInfo extends Music implements Comparable<DownLoadInfo> {
	
	/** 加载失败 */
	public static final int STATUS_ERROR=-1;
	/** 未加载 */
	public static final int STATUS_NOR=0;
	/** 正在加载 */
	public static final int STATUS_LOADING=1;
	/** 加载完成 */
	public static final int STATUS_DONE=2;
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * 下载完成的大小
	 */
	private int complete;	
	private int size;//总大小
	private int status=STATUS_NOR;
	private Long creattime;
	
	
	public DownLoadInfo() {
	}
	public DownLoadInfo(Music m) {
		setAlbum(m.getAlbum());
		setCached(m.isCached());
		setDownUrl(m.getDownUrl());
		setFace(m.getFace());
		setFile(m.getFile());
		setId(m.getId());
		setInfo(m.getInfo());
		setLrcContent(m.getLrcContent());
		setName(m.getName());
		setSinger(m.getSinger());
		setCreattime(m.getCreattime());
		// A song that is already cached starts as DONE, so isCached and the service's retry check
		// treat it as finished.
		setStatus(m.isCached()?STATUS_DONE:STATUS_NOR);
		setWeixinUrl(m.getWeixinUrl());
		setDown(m.getDown());
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getSize() {
		// A size of zero, meaning not yet set, reads as Integer.MAX_VALUE, so any ratio of
		// complete to this value cannot divide by zero.
		return size==0?Integer.MAX_VALUE:size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	@Override
	public boolean isCached() {
		// A record whose status is DONE counts as cached even if the parent flag was never set.
		return super.isCached() || status==STATUS_DONE;
	}
	
	
	/**
	 * 创建时间
	 * @param creattime
	 */
	public void setCreattime(Long creattime) {
		this.creattime = creattime;
	}
	/**
	 * 创建时间
	 */
	@Override
	public Long getCreattime() {
		return creattime;
	}
	/**
	 * The arguments run in reverse, so a larger time sorts first: this=200, another=100 gives
	 * Long.compare(100, 200) = -1, which puts this ahead. A null other record compares as equal.
	 */
	@Override
	public int compareTo(DownLoadInfo another) {
		// Newest first. A missing time counts as 0, as a stored NULL reads back.
		return another==null ? 0 : Long.compare(another.creattime==null?0:another.creattime, creattime==null?0:creattime);
	}
}

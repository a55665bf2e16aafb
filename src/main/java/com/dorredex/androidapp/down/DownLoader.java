package com.dorredex.androidapp.down;

import java.util.List;

/**<p>
* @Description:下载服务
 */
public interface DownLoader {

	/**
	 * 删除下载任务
	 * @param down
	 */
	public void deleteDownTask(DownLoadInfo down);
	/**
	 * 获取正在下载列表
	 */
	public List<DownLoadInfo> getDownLoadList();
	/**
	 * 注册更新回调
	 * @param updateLoader
	 */
	public void registerLoaderUpdate(UpdateLoader updateLoader);
	/**
	 * 开始下载
	 * @param music
	 */
	public void startLoader(DownLoadInfo music);
	
	/**
	 * 开始下载
	 * @param musicId
	 */
	public void startLoader(String musicId);
}

package com.dorredex.androidapp.down;

/**<p>
* @Description:更新下载进度
 */
public interface UpdateLoader {

	/**
	 * 更新下载进度
	 * @param loader 下载服务
	 */
	public void onLoaderInfoChanged(DownLoader loader);
}

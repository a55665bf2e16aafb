package com.dorredex.androidapp.connect;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 页面同步请求辅助类
 * 
 * 
 */
public interface SyncHelper
{
	/**
	 * 线程池
	 */
	public static final ExecutorService pool=Executors.newFixedThreadPool(6);
}

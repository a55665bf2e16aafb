/*
 * Checks for an app update in the background. sync downloads the version XML on the shared pool,
 * parses it with VersionBean, and reports through a Handler on the thread that built the helper.
 * The callback gets a null version when fetching or parsing fails. The text is the exception
 * message for network errors and an empty string otherwise.
 */
package com.dorredex.androidapp.connect;

import android.os.Handler;

import com.dorredex.androidapp.utils.AppVersion;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class UpgradeCheckHelper implements SyncHelper
{
	private static final String MUSIC_UPGRADE_URL = "http://m.tunes-portal.example/soft/android.aspx";

	/**
	 * 更新回调接口
	 * 
	 * 
	 */
	public interface OnUpGradeChecked
	{
		/**
		 * 回调
		 * 
		 * @param verinfo
		 *            版本对象，获取或解析失败时为null
		 */
		void onResult(final AppVersion verinfo, String msg);
	}

	private Handler handler = new Handler();

	/**
	 * 检测更新
	 * 
	 * @param listener
	 */
	public void sync(final OnUpGradeChecked listener)
	{
		pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				AppVersion verinfo = null;
				String info = "";
				try
				{
					String er = ConnectUtils.openUrl(MUSIC_UPGRADE_URL);
					VersionBean vb = new VersionBean(er);
					verinfo = vb.parse();
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					info = e.getMessage();
				} catch (IOException e)
				{
					e.printStackTrace();
					info = e.getMessage();
				}
				// Reached both on success and after either caught exception, so the listener hears
				// back in those cases.
				onResult(verinfo, info, listener);
			}
		});
	}

	private void onResult(final AppVersion verinfo, final String info,
			final OnUpGradeChecked listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onResult(verinfo, info);
			}
		});

	}

}

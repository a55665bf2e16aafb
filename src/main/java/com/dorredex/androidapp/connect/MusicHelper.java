/*
 * Fetches one track's details off the main thread. sync runs the request on the shared pool,
 * parses the reply with MusicResponse, and hands back either the track or an error text through a
 * Handler. Because the Handler is created along with the helper, callbacks run on the thread that
 * constructed it, which must have a Looper.
 */
package com.dorredex.androidapp.connect;

import android.os.Handler;

import com.dorredex.androidapp.music.Music;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 获取歌曲信息辅助类（异步）
 * 
 */
public class MusicHelper implements SyncHelper
{
	public static final String MUSIC_INFO_URL = "http://m.tunes-portal.example/music/info.aspx?id=";
	private String url;

	public MusicHelper(String id)
	{
		// The id is appended as given, with no encoding.
		url = MUSIC_INFO_URL + id;
	}
	private Handler handler=new Handler();
	/**
	 * 异步获取数据
	 * 
	 * @param listener
	 */
	public void sync(final OnMusicInfoListener listener)
	{
		pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String r = ConnectUtils.openUrl(url);
					ResponseBean<Music> response = new MusicResponse(r);
					Music m=response.parse();
					// parse returns null when the XML cannot be read, and that is reported through
					// onError with a fixed message instead of a track.
					if(m!=null)
					{
						onDown(m,listener);
					} else
					{
						onError("解析歌曲信息失败",listener);
					}
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					onError(e.getMessage(),listener);
				} catch (IOException e)
				{
					e.printStackTrace();
					onError(e.getMessage(),listener);
				}

			}
		});

	}
	
	private void onDown(final Music m,final OnMusicInfoListener listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onMusicInfoDown(m);
			}
		});
	}
	private void onError(final String info,final OnMusicInfoListener listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onError(info);
			}
		});
	}
	/**
	 * 数据获取完成后的回调接口
	 * 
	 * 
	 */
	public interface OnMusicInfoListener
	{
		/**
		 * 解析数据成功，返回数据体
		 * 
		 * @param m
		 */
		void onMusicInfoDown(final Music m);

		/**
		 * 解析数据失败
		 * 
		 * @param info
		 */
		void onError(String info);
	}

}

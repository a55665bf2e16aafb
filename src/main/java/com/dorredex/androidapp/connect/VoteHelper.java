/*
 * Sends a vote request for one track id, with a cookie, on the shared pool, then parses the XML
 * reply and reports the outcome through a Handler on the thread that built the helper. There are
 * two listener types and two onResult overloads; sync uses OnVoteListener2 and the overload that
 * passes the flower text. Results start from defaults (a false state, a fixed failure text and an
 * empty flower), and the reply's elements overwrite them as they are found.
 */
package com.dorredex.androidapp.connect;

import android.os.Handler;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VoteHelper implements SyncHelper
{
	/**
	 * 投票完成后回调接口
	 * 
	 * 
	 */
	public interface OnVoteListener
	{
		/**
		 * 投票结果回调
		 * 
		 * @param voted
		 *            是否成功
		 * @param votedCount
		 * @param info
		 */
		void onResult(boolean voted, int votedCount, String info);
	}

	public interface OnVoteListener2
	{
		/**
		 * 投票结果回调
		 * 
		 * @param success
		 *            是否成功
		 * @param flower
		 *            返回的鲜花信息
		 * @param info
		 */
		void onResult(boolean success, String flower, String info);
	}

	private static final String MUSIC_VOTE_URL = "http://m.tunes-portal.example/music/vote.aspx?id=";
	private static final String TAG_STATE = "State";
	private static final String TAG_COUNT = "TicketCount";
	private static final String TAG_HINT = "Hint";
	private static final String TAG_FLOWER = "Flower";
	private Handler handler=new Handler();
	
	private String url;

	/**
	 * 根据歌曲id拼接投票地址
	 * 
	 * @param id
	 */
	public VoteHelper(String id)
	{
		url =MUSIC_VOTE_URL + id;
	}

	/**
	 * 投票
	 * 
	 * @param listener
	 */
	public void sync(final OnVoteListener2 listener,final String cookie)
	{
		pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener gets these defaults if the request or parsing throws before the
				// matching element is read; values parsed before a failure are kept.
				boolean voted = false;
				String info = "献花失败！";
				String flower = "";
				try
				{
					String r = ConnectUtils.openUrl(url,cookie);
					System.out.println(url + ":" + r);
					XmlPullParser parser = Xml.newPullParser();
					InputStream inputStream = new ByteArrayInputStream(r
							.getBytes());
					
					parser.setInput(inputStream, "utf-8");
					int eventType = parser.getEventType();
					String tagName;
					while (eventType != XmlPullParser.END_DOCUMENT)
					{
						switch (eventType)
						{
						case XmlPullParser.START_TAG:
							tagName = parser.getName();
							if (TAG_STATE.equals(tagName))
							{
								// Boolean.valueOf gives true only for the text true in any letter
								// case; anything else, such as 1 or yes, counts as not voted.
								voted = Boolean.valueOf(parser.nextText());
							} else if (TAG_COUNT.equals(tagName))
							{
								Integer.valueOf(parser.nextText());
							} else if (TAG_HINT.equals(tagName))
							{
								// The server's Hint replaces the default failure text, whether or
								// not the vote succeeded.
								info = parser.nextText();
							} else if (TAG_FLOWER.equals(tagName))
							{
								flower = parser.nextText();
							}
							break;
						}
						eventType = parser.next();
					}
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}
				// Runs after the caught exceptions as well as on success.
				onResult(voted, flower, info, listener);
			}
		});

	}

	private void onResult(final boolean voted,final String flower,final String info,final OnVoteListener2 listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onResult(voted, flower, info);
			}
		});
	}
	private void onResult(final boolean voted,final int votedCount,final String info,final OnVoteListener listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onResult(voted, votedCount, info);
			}
		});
	}

}

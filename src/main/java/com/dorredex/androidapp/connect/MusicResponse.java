/*
 * Turns the track-detail XML reply into a Music object with a pull parser, copying the text of
 * each recognised element into the matching setter. Elements are matched by exact, case-sensitive
 * name at any depth. Unknown elements are skipped, and a repeated element overwrites the earlier
 * value. Returns null when XML or stream reading fails; otherwise returns the filled Music, with
 * fields left unset for any elements the reply lacked.
 */
package com.dorredex.androidapp.connect;

import android.util.Xml;

import com.dorredex.androidapp.music.Music;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 歌曲信息数据解析
 * 
 * 
 */
public class MusicResponse extends ResponseBean<Music>
{
	public MusicResponse(String response)
	{
		super(response);
	}

	private static final String TAG_NAME = "MusicName";
	private static final String TAG_SINGER = "Singer";
	private static final String TAG_FACE = "Face";
	private static final String TAG_INFO = "Info";
	private static final String TAG_FLOWER = "Flower";
	private static final String TAG_LRC = "LRC";
	private static final String TAG_DOWN = "Down";
	private static final String TAG_ID = "ID";
	private static final String TAG_URL = "URL";
	private static final String TAG_WEIXINURL="WEIXINURL";
	private static final String TAG_USERURL="UserURL";
	@Override
	public Music parse()
	{
		XmlPullParser parser = Xml.newPullParser();
		// The parser reads an in-memory copy of the response bytes, and the finally block closes
		// it whatever the outcome.
		InputStream inputStream = new ByteArrayInputStream(getResponse()
				.getBytes());
		Music music=new Music();
		try
		{
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (TAG_NAME.equals(tagName))
					{
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the following next() moves past it.
						music.setName(parser.nextText());
					} else if (TAG_SINGER.equals(tagName))
					{
						music.setSinger(parser.nextText());
					} else if (TAG_FACE.equals(tagName))
					{
						music.setFace(parser.nextText());
					} else if (TAG_INFO.equals(tagName))
					{
						music.setInfo(parser.nextText());
					} else if (TAG_FLOWER.equals(tagName))
					{
						music.setFlower(parser.nextText());
					} else if (TAG_LRC.equals(tagName))
					{
						music.setLrcContent(parser.nextText());
					} else if (TAG_DOWN.equals(tagName))
					{
						music.setDown(parser.nextText());
					} else if (TAG_URL.equals(tagName))
					{
						String url=parser.nextText();
						// The regex matches a single backslash, so a value like a\b\c becomes
						// a/b/c.
						url=url.replaceAll("\\\\", "/");
						music.setDownUrl(url);
					} else if (TAG_ID.equals(tagName))
					{
						// The ID text must be a decimal integer for Integer.valueOf.
						music.setId(Integer.valueOf(parser.nextText()));
						
					} else if ( TAG_WEIXINURL.equals(tagName))
					{
						String url=parser.nextText();
						url=url.replaceAll("\\\\", "/");
						music.setWeixinUrl(url);
					} else if ( TAG_USERURL.equals(tagName))
					{
						String url=parser.nextText();
						url=url.replaceAll("\\\\", "/");
						music.setUserUrl(url);
					}
					break;
				
				}
				eventType = parser.next();
			}
			return music;
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				inputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
}

/*
 * Parses the update-check XML into an AppVersion by walking pull-parser events and copying the
 * text of each recognised element into the matching setter. A null response or an XML or IO
 * failure gives null. Otherwise the filled object is returned, with fields left unset for absent
 * elements.
 */
package com.dorredex.androidapp.connect;

import android.util.Xml;

import com.dorredex.androidapp.utils.AppVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionBean extends ResponseBean<AppVersion>
{
	public VersionBean(String response)
	{
		super(response);
	}

	private static final String TAG_VERSION_CODE = "VersionCode";
	private static final String TAG_VERSION_NAME = "VersionName";
	private static final String TAG_URL = "appUrl";
	private static final String TAG_INTRO = "Introduce";
	private static final String TAG_UPDATE_DATE = "UpgradeDate";
	private static final String TAG_UPDATE_LOG = "UpgradeLog";
	private static final String TAG_SIZE = "Size";

	@Override
	AppVersion parse()
	{
		XmlPullParser parser = Xml.newPullParser();
		// Checked before building the stream, since calling getBytes on a null response would
		// throw.
		if(getResponse()==null)
		{
			return null;
		}
		InputStream inputStream = new ByteArrayInputStream(getResponse()
				.getBytes());
		AppVersion ver = new AppVersion();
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
					if (TAG_VERSION_CODE.equals(tagName))
					{
						// VersionCode and Size text must be decimal integers for Integer.valueOf;
						// the other fields are kept as raw strings.
						ver.setVersionCode(Integer.valueOf(parser.nextText()));
					} else if (TAG_VERSION_NAME.equals(tagName))
					{
						ver.setVersionName(parser.nextText());
					} else if (TAG_URL.equals(tagName))
					{
						ver.setUrl(parser.nextText());
					} else if (TAG_INTRO.equals(tagName))
					{
						ver.setIntro(parser.nextText());
					} else if (TAG_UPDATE_DATE.equals(tagName))
					{
						ver.setUpDate(parser.nextText());
					} else if (TAG_UPDATE_LOG.equals(tagName))
					{
						ver.setUpLog(parser.nextText());
					} else if (TAG_SIZE.equals(tagName))
					{
						ver.setSize(Integer.valueOf(parser.nextText()));
					}
					break;
				}
				eventType = parser.next();
			}
			return ver;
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
				// Closing in finally releases the stream both after the return and after a caught
				// exception.
				inputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

}

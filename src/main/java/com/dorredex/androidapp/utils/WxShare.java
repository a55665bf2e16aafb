/*
 * Builds a WeChat music message from a Music's link, data URL, name and singer, adds an optional
 * scaled thumbnail, and sends it through the SDK under the app id taken from resources.
 */
package com.dorredex.androidapp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorredex.androidapp.R;
import com.dorredex.androidapp.music.Music;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a song to WeChat as a music message, under the app id in the string wx_appid.
 */
public class WxShare {
	private static final int THUMB_SIZE = 100;

	/**
	 * shareType 1 sends to the friends circle, any other to a chat.
	 */
	public static void shareByMusic(Context context, Music music, Bitmap thumb, int shareType) {
		String appId = context.getString(R.string.wx_appid);
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
		// The app registers on every call, so callers need no setup step before sharing.
		api.registerApp(appId);

		WXMusicObject musicObject = new WXMusicObject();
		musicObject.musicUrl = music.getWeixinUrl();
		musicObject.musicDataUrl = music.getDownUrl();
		WXMediaMessage msg = new WXMediaMessage(musicObject);
		msg.title = music.getName();
		msg.description = music.getSinger();
		if (thumb != null) {
			// The thumbnail is stretched to 100 by 100 pixels whatever its aspect ratio.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond clock gives each request its own transaction tag, unless two shares
		// happen in the same millisecond.
		req.transaction = "music" + System.currentTimeMillis();
		req.message = msg;
		req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}

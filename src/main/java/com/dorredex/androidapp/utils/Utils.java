package com.dorredex.androidapp.utils;

import android.content.Context;
import android.content.Intent;

import com.dorredex.androidapp.PlayActivity;
import com.dorredex.androidapp.ShowWebActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * Opens the player, which plays the song with this id.
	 */
	public static void startPlayActivity(Context context, String id) {
		Intent intent = new Intent(context, PlayActivity.class);
		intent.putExtra(PlayActivity.MUSIC_ID_SHOW160_KEY, id);
		context.startActivity(intent);
	}

	/**
	 * Shows the page at url in the app's own web screen.
	 */
	public static void openWithShowWeb(Context context, String url) {
		Intent intent = new Intent(context, ShowWebActivity.class);
		intent.putExtra(ShowWebActivity.URL, url);
		context.startActivity(intent);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

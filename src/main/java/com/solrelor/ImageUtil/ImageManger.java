package com.solrelor.ImageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorredex.androidapp.music.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageManger {
	private static final String TAG = "ImageManger";

	/**
	 * The image at url, kept as the cover file that Music.getFaceFile names for that url; a kept
	 * file is read back instead of fetched again. Null when it can't be had.
	 */
	public static Bitmap LoadImage(String url) {
		Music face = new Music();
		face.setFace(url);
		File file = face.getFaceFile();
		if (!file.exists()) {
			try {
				download(url, file);
			} catch (IOException e) {
				Log.e(TAG, "load " + url + " failed: " + e);
				file.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}

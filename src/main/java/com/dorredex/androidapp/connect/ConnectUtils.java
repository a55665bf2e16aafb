package com.dorredex.androidapp.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

/**
 * HTTP GET of the site's pages, through the JVM's proxy settings as HttpURLConnection follows them.
 */
public class ConnectUtils {
	private static final int TIMEOUT = 10000;

	public static String openUrl(String url) throws ClientProtocolException, IOException {
		return openUrl(url, null);
	}

	/**
	 * The body as UTF-8 text. The cookie, when given, goes in the Cookie header. An answer other
	 * than 2xx throws ClientProtocolException.
	 */
	public static String openUrl(String url, String cookie) throws ClientProtocolException,
			IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new ClientProtocolException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}

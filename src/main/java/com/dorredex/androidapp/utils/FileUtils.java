/*
 * Copies a file's bytes in 8 KB chunks and reports any failure only as a printed stack trace, so
 * callers get no sign that a copy failed or is incomplete.
 */
package com.dorredex.androidapp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies from over to, replacing what to held. A failure is only logged.
	 */
	public static void copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// Opening the target truncates it, so a failure partway through leaves a partial file.
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

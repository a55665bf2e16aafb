/*
 * Wraps android.util.Log behind a switch. LOG is false and nothing in this class changes it, so
 * every method returns 0 without writing anything.
 */
package com.solrelor.ImageUtil;

public class Log {
	private static boolean LOG = false;

	public static int v(String tag, String msg) {
		if (!LOG)
			return 0;
		return android.util.Log.v(tag, msg);
	}

	public static int d(String tag, String msg) {
		if (!LOG)
			return 0;
		return android.util.Log.d(tag, msg);
	}

	public static int e(String tag, String msg) {
		if (!LOG)
			return 0;
		return android.util.Log.e(tag, msg);
	}

	public static int w(String tag, String msg) {
		if (!LOG)
			return 0;
		return android.util.Log.w(tag, msg);
	}

	public static int i(String tag, String msg) {
		if (!LOG)
			return 0;
		return android.util.Log.i(tag, msg);
	}
}

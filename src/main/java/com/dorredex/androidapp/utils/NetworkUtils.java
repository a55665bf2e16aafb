/*
 * Reads connection state from the system ConnectivityManager: one check asks only about the Wi-Fi
 * network, and the other asks about whichever network is active.
 */
package com.dorredex.androidapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connection to reach the site with.
 */
public class NetworkUtils {

	public static boolean isConnectWifi(Context context) {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isConnectInternet(Context context) {
		// This is null when no network is active, which counts as not connected.
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}

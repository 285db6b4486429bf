package com.Drasafen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the activities.
 */
public class Utils {

	/**
	 * Whole days in the given number of milliseconds.
	 */
	public static long toDays(long milliseconds) {
		return TimeUnit.MILLISECONDS.toDays(milliseconds);
	}

	/**
	 * Whether the active network is connected.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

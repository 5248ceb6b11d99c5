/*
 * Stand-in for the OIS ad SDK: its log, written to android.util.Log.
 */
package com.peltevel.android.utils;

import android.util.Log;

public class OISlog {
	private static final String TAG = "OIS";

	public static void i(String message) { Log.i(TAG, message); }
	public static void d(String message) { Log.d(TAG, message); }
}

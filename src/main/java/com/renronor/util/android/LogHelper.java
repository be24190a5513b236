/*
 * Passes each tag and message straight to the android.util.Log method of the same level.
 */
package com.renronor.util.android;

import android.util.Log;

/**
 * Logging through android.util.Log, one method per level.
 */
public class LogHelper {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The name of the calling method in brackets, e.g. "[getCities]".
	 */
	public static String _FUNC_() {
		// Index 0 of the new Throwable's stack is _FUNC_ itself, so index 1 is its caller; calling
		// it through another helper would name that helper instead.
		return "[" + new Throwable().getStackTrace()[1].getMethodName() + "]";
	}
}

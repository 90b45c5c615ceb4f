package com.umeng.a.b;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's entry class, which can't be had here. It only logs each call
 * the game makes: a(String) when a level is started, b(String) when one is cleared, c(Context)
 * when the app starts, a(Context) when it pauses and b(Context) when it resumes.
 */
public class a {
	private static final String TAG = "analytics";

	public static void a(String event) {
		Log.i(TAG, "level started " + event);
	}

	public static void b(String event) {
		Log.i(TAG, "level cleared " + event);
	}

	public static void a(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void b(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void c(Context context) {
		Log.i(TAG, "start " + context.getClass().getSimpleName());
	}
}

package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the update SDK's entry class, which can't be had here: it only logs the check that
 * the game asks for at start-up.
 */
public class c {
	public static void a(Context context) {
		Log.i("update", "update check from " + context.getClass().getSimpleName());
	}
}

/*
 * Wraps a private SharedPreferences file named progress behind getters and setters for the current
 * level, the highest unlocked level and the sound flag. One cached instance is shared and is
 * rebuilt only when it is called with a different application context.
 */
package com.example.crazycar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's progress and sound setting, kept in SharedPreferences so that they survive a
 * restart.
 */
public class GameProgress {
	private static GameProgress instance;
	private final Context application;
	private final SharedPreferences preferences;

	private GameProgress(Context c) {
		application = c;
		preferences = c.getSharedPreferences("progress", Context.MODE_PRIVATE);
	}

	/**
	 * One instance for the application.
	 */
	public static synchronized GameProgress getInstance(Context c) {
		// Comparing application contexts means an instance never outlives the application it reads
		// through.
		if (instance == null || instance.application != c.getApplicationContext()) {
			instance = new GameProgress(c.getApplicationContext());
		}
		return instance;
	}

	// Values are committed at once: back on the main menu ends the process right after.
	private void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public int getLevel() {
		// Defaults to 1 when nothing is saved, so fresh progress starts on level 1.
		return preferences.getInt("level", 1);
	}

	public void setLevel(int level) {
		put("level", level);
	}

	/**
	 * The highest level reached; levels 1 to it are unlocked.
	 */
	public int getMaxLevel() {
		return preferences.getInt("maxLevel", 1);
	}

	public void setMaxLevel(int level) {
		put("maxLevel", level);
	}

	public boolean isSoundOn() {
		return preferences.getBoolean("soundOn", true);
	}

	public void setSoundOn(boolean on) {
		// Committed at once like put, but through its own editor, since put only takes ints.
		preferences.edit().putBoolean("soundOn", on).commit();
	}
}

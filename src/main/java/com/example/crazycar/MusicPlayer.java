/*
 * Holds two MediaPlayer objects that are prepared from assets when the singleton is built:
 * background music set to loop, and a one-shot finish sound. Callers start and pause the music and
 * replay the finish sound.
 */
package com.example.crazycar;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The looping background music and the sound played when the player's car leaves the board.
 */
public class MusicPlayer {
	private static MusicPlayer instance;
	private final Context application;
	final MediaPlayer music;
	final MediaPlayer finishSound;

	private MusicPlayer(Context c) {
		application = c;
		music = load("music.wav");
		music.setLooping(true);
		finishSound = load("finish.wav");
	}

	/**
	 * One instance for the application.
	 */
	public static synchronized MusicPlayer getInstance(Context c) {
		if (instance == null || instance.application != c.getApplicationContext()) {
			instance = new MusicPlayer(c.getApplicationContext());
		}
		return instance;
	}

	private MediaPlayer load(String asset) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor fd = application.getAssets().openFd(asset);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.prepare();
		} catch (IOException e) {
			// A missing or unreadable asset is only logged; the player is still returned.
			e.printStackTrace();
		}
		return player;
	}

	public void play() {
		music.start();
	}

	public void pause() {
		// Guarded so that pause is only called on music that is playing.
		if (music.isPlaying()) {
			music.pause();
		}
	}

	public void playFinishSound() {
		// Rewinds first, so a second finish replays the sound from its start.
		finishSound.seekTo(0);
		finishSound.start();
	}
}

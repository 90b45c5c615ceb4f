/*
 * Covers what GameProgress and MusicPlayer keep across screens and launches. The sound button,
 * tapped at 635, 1200 on the menu, flips MenuScreen.soundOn, the saved flag and the music
 * together. The last test wins level 1 with sound off and reads the preferences XML that commit
 * wrote. It then destroys the activity and launches again to check that the sound flag and the
 * level come back.
 */
package com.example.crazycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sound button, the music across pause and resume, and the progress that a restart reads back. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	@Test
	public void theSoundButtonTurnsTheMusicOffAndOnAndSavesIt() {
		MainActivity activity = Device.launch().get();
		MusicPlayer player = MusicPlayer.getInstance(activity);
		assertTrue(player.music.isPlaying());
		// The first tap turns sound off and the second turns it back on; each change is saved at
		// once.
		Device.tap(activity, 635, 1200);
		assertFalse(player.music.isPlaying());
		assertFalse(MenuScreen.soundOn);
		assertFalse(GameProgress.getInstance(activity).isSoundOn());
		Device.tap(activity, 635, 1200);
		assertTrue(player.music.isPlaying());
		assertTrue(MenuScreen.soundOn);
		assertTrue(GameProgress.getInstance(activity).isSoundOn());
	}

	@Test
	public void pausingPausesTheMusicAndResumingPlaysItWhenSoundIsOn() {
		ActivityController<MainActivity> controller = Device.launch();
		MusicPlayer player = MusicPlayer.getInstance(controller.get());
		// The controller's pause and resume run the activity's lifecycle, which pauses and
		// restarts the music.
		controller.pause();
		assertFalse(player.music.isPlaying());
		controller.resume();
		assertTrue(player.music.isPlaying());

		Device.tap(controller.get(), 635, 1200);
		// With sound off, resume leaves the music stopped.
		controller.pause().resume();
		assertFalse(player.music.isPlaying());
	}

	@Test
	public void winningWithSoundOffUnlocksTheNextLevelAndARestartReadsTheProgressBack() throws Exception {
		ActivityController<MainActivity> controller = Device.launch();
		MainActivity activity = controller.get();
		Device.tap(activity, 635, 1200);
		Device.tap(activity, 360, 722);
		LevelsTest.clear(activity);
		assertEquals(2, MySurfaceView.state);
		// Sound off also keeps the finish sound silent.
		assertFalse(MusicPlayer.getInstance(activity).finishSound.isPlaying());
		Device.key(activity, "BACK");
		assertEquals(0, MySurfaceView.state);
		Device.tap(activity, 360, 845);
		GridView grid = activity.findViewById(R.id.levelgrid);
		// Level 2 is now unlocked, with white text on tile index 1, while tile index 2 stays
		// locked in black.
		assertEquals(Color.WHITE, ((TextView) grid.getChildAt(1).findViewById(R.id.grid_text)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) grid.getChildAt(2).findViewById(R.id.grid_text)).getCurrentTextColor());
		Device.tapOn(activity, grid.getChildAt(1));
		assertEquals(1, MySurfaceView.state);

		// Reads the XML that SharedPreferences stores under the app's data directory, showing that
		// commit wrote the values to disk.
		String saved = new String(Files.readAllBytes(new File(activity.getDataDir(), "shared_prefs/progress.xml").toPath()));
		assertTrue(saved, saved.contains("name=\"level\" value=\"2\"") && saved.contains("name=\"maxLevel\" value=\"2\"")
				&& saved.contains("name=\"soundOn\" value=\"false\""));
		// Full teardown, then a new launch reads the store back through the same singletons.
		controller.pause().stop().destroy();
		MainActivity restarted = Device.launch().get();
		assertFalse(MenuScreen.soundOn);
		assertFalse(MusicPlayer.getInstance(restarted).music.isPlaying());
		Device.tap(restarted, 360, 722);
		java.util.HashMap<Integer, CarList> levels = new java.util.HashMap<>();
		BitmapLoader.getInstance().preload(levels);
		// Compares layouts, not car objects: the board after Start must match level 2 as read from
		// the file.
		assertEquals(LevelsTest.layout(levels.get(2).getCars()), LevelsTest.layout(MySurfaceView.getCars()));
	}
}

/*
 * Starts each test on level 1 by tapping Start at 360, 722 after launch, then plays with drags and
 * with taps on the button rectangles that MySurfaceView exposes. Car positions are checked in
 * pixels built from margin, trackTop and the cell size. The move count and start time are read by
 * reflection through LevelsTest.field. No game thread runs, so each drag is followed by tick to
 * apply the updates; one test starts its own thread calling updateState while the UI taps restart.
 */
package com.example.crazycar;

import static com.example.crazycar.LevelsTest.clear;
import static com.example.crazycar.LevelsTest.field;
import static com.example.crazycar.LevelsTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing from the menu's Start: the board, drags, winning, the buttons, the dialogs and the keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private MainActivity activity;
	private MySurfaceView view;

	@Before
	public void startLevel() {
		activity = Device.launch().get();
		view = activity.findViewById(R.id.mysuface);
		Device.tap(activity, 360, 722);
	}

	private void tap(RectF button) {
		// Taps the centre of the rectangle; the rectangles are static fields read at the moment of
		// the tap.
		Device.tap(activity, button.centerX(), button.centerY());
	}

	private Car car(int index) {
		return MySurfaceView.getCars().get(index);
	}

	@Test
	public void startPlaysTheCurrentLevel() {
		assertEquals(1, MySurfaceView.state);
		List<Car> cars = MySurfaceView.getCars();
		assertEquals(6, cars.size());
		assertTrue(car(0).isStarted());
		// Row 2 of the board is trackTop plus two cell heights.
		assertEquals(MySurfaceView.trackTop + 2 * MySurfaceView.cellHeight, car(0).getTop());
	}

	@Test
	public void carsSlideOnTheirAxisStopAtCarsAndEdgesAndCountMoves() throws Exception {
		// Level 1: H002 can go right up to H303; V234 stands on the bottom edge.
		int x = MySurfaceView.margin + MySurfaceView.cellWidth / 2, y = MySurfaceView.trackTop + MySurfaceView.cellHeight / 2;
		// Dragged four cells right and 200 px down: the vertical part is ignored, and the car
		// stops after one cell, at column 1, against H303.
		Device.drag(activity, x, y, x + 4 * MySurfaceView.cellWidth, y + 200);
		tick(view, 15);
		assertEquals(MySurfaceView.margin + MySurfaceView.cellWidth, car(1).getLeft());
		assertEquals(MySurfaceView.trackTop, car(1).getTop());
		// One drag that moves a car counts once, however many cells it crosses.
		assertEquals(1, field("moveCount"));

		x = car(2).getLeft() + MySurfaceView.cellWidth / 2;
		y = car(2).getTop() + MySurfaceView.cellHeight / 2;
		// The car is already on the bottom edge, so two cells down moves nothing and the count
		// stays at 1.
		Device.drag(activity, x, y, x, y + 2 * MySurfaceView.cellHeight);
		tick(view, 15);
		assertEquals(MySurfaceView.trackTop + 3 * MySurfaceView.cellHeight, car(2).getTop());
		assertEquals(1, field("moveCount"));

		// Half a cell up snaps to the next cell; three cells up stops under the moved H car.
		Device.drag(activity, x, y, x, y - MySurfaceView.cellHeight * 2 / 3);
		tick(view, 15);
		assertEquals(MySurfaceView.trackTop + 2 * MySurfaceView.cellHeight, car(2).getTop());
		y = car(2).getTop() + MySurfaceView.cellHeight / 2;
		// From row 2, three cells up stops at row 1, under the H car that now covers columns 1 and
		// 2 of row 0.
		Device.drag(activity, x, y, x, y - 3 * MySurfaceView.cellHeight);
		tick(view, 15);
		assertEquals(MySurfaceView.trackTop + MySurfaceView.cellHeight, car(2).getTop());
		assertEquals(3, field("moveCount"));
	}

	@Test
	public void winningShowsTheDialogWhoseButtonsReplayGoToTheMenuOrPlayOn() throws Exception {
		// Winning gives state 2, unlocks level 2 and plays the finish sound, since sound starts
		// on.
		clear(activity);
		assertEquals(2, MySurfaceView.state);
		assertEquals(2, GameProgress.getInstance(activity).getMaxLevel());
		assertTrue(MusicPlayer.getInstance(activity).finishSound.isPlaying());

		// The middle button replays the same level from its start position.
		tap(MySurfaceView.middleButtonRect);
		assertEquals(1, MySurfaceView.state);
		assertEquals(1, GameProgress.getInstance(activity).getLevel());
		assertEquals(MySurfaceView.margin, car(0).getLeft());

		clear(activity);
		// The left button goes to the menu, and the saved level has moved on to 2.
		tap(MySurfaceView.leftButtonRect);
		assertEquals(0, MySurfaceView.state);
		assertEquals(2, GameProgress.getInstance(activity).getLevel());

		// The level is set back to 1 so that the next Start replays level 1 for the right button.
		GameProgress.getInstance(activity).setLevel(1);
		Device.tap(activity, 360, 722);
		clear(activity);
		// The right button plays on to level 2 with the move count reset; maxLevel stays 2 after a
		// second win of level 1.
		tap(MySurfaceView.rightButtonRect);
		assertEquals(1, MySurfaceView.state);
		assertEquals(2, GameProgress.getInstance(activity).getLevel());
		assertEquals(0, field("moveCount"));
		assertEquals(2, GameProgress.getInstance(activity).getMaxLevel());
	}

	@Test
	public void menuRestartAndPauseButtonsAndThePauseDialog() throws Exception {
		int x = MySurfaceView.margin + MySurfaceView.cellWidth / 2, y = MySurfaceView.trackTop + MySurfaceView.cellHeight / 2;
		Device.drag(activity, x, y, x + MySurfaceView.cellWidth, y);
		tick(view, 15);
		// Restart puts the cars back and zeroes the counter.
		tap(MySurfaceView.restartRect);
		assertEquals(MySurfaceView.margin, car(1).getLeft());
		assertEquals(0, field("moveCount"));

		tap(MySurfaceView.pauseRect);
		// Pause gives state 4, and BACK there returns to play.
		assertEquals(4, MySurfaceView.state);
		Device.key(activity, "BACK");
		assertEquals(1, MySurfaceView.state);

		tap(MySurfaceView.pauseRect);
		// startTime is read before a 300 ms pause; resuming moves it forward by at least the time
		// paused.
		long started = field("startTime");
		Thread.sleep(300);
		tap(MySurfaceView.rightButtonRect);
		assertEquals(1, MySurfaceView.state);
		assertTrue(field("startTime") - started >= 300);

		Device.drag(activity, x, y, x + MySurfaceView.cellWidth, y);
		tick(view, 15);
		tap(MySurfaceView.pauseRect);
		// In the pause dialog, the middle button restarts the level and the left one goes to the
		// menu.
		tap(MySurfaceView.middleButtonRect);
		assertEquals(1, MySurfaceView.state);
		assertEquals(MySurfaceView.margin, car(1).getLeft());

		tap(MySurfaceView.pauseRect);
		tap(MySurfaceView.leftButtonRect);
		assertEquals(0, MySurfaceView.state);

		Device.tap(activity, 360, 722);
		// The menu button during play also returns to state 0.
		tap(MySurfaceView.menuRect);
		assertEquals(0, MySurfaceView.state);
	}

	@Test
	public void restartingWhileTheUpdateThreadMovesTheCarsLeavesItRunning() throws Exception {
		AtomicBoolean playing = new AtomicBoolean(true);
		AtomicReference<Throwable> crash = new AtomicReference<>();
		// Calls updateState in a tight loop on its own thread while the main thread taps restart
		// twenty times; any exception is caught by the handler and fails the test.
		Thread update = new Thread(() -> {
			while (playing.get()) {
				view.updateState();
			}
		});
		update.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
		update.start();
		for (int i = 0; i < 20; i++) {
			tap(MySurfaceView.restartRect);
		}
		playing.set(false);
		// join makes the thread's last write to crash visible before the check.
		update.join();
		assertNull(crash.get());
	}

	@Test
	public void backInPlayGoesToTheMenuAndVolumeKeysChangeTheMusicVolume() {
		// The device's music volume stands at 5.
		MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Each volume key moves the music stream by one step and leaves play in state 1.
		Device.key(activity, "VOLUME_UP");
		assertEquals(6, MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		Device.key(activity, "VOLUME_DOWN");
		assertEquals(5, MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, MySurfaceView.state);
		Device.key(activity, "BACK");
		assertEquals(0, MySurfaceView.state);
	}

	@Test
	public void clearingTheLastLevelShowsTheTwoEndingPicturesThenTheMenu() {
		// Goes back to the menu first, so the next Start reads the saved level 150.
		Device.key(activity, "BACK");
		GameProgress.getInstance(activity).setMaxLevel(150);
		GameProgress.getInstance(activity).setLevel(150);
		Device.tap(activity, 360, 722);
		clear(activity);
		// The last level leads to state 5 instead of the win dialog; taps at the screen centre
		// step to 6 and then to the menu.
		assertEquals(5, MySurfaceView.state);
		assertNotNull(MainActivity.endingFirstImage);
		assertNotNull(MainActivity.endingSecondImage);
		Device.tap(activity, 360, 640);
		assertEquals(6, MySurfaceView.state);
		Device.tap(activity, 360, 640);
		assertEquals(0, MySurfaceView.state);
	}
}

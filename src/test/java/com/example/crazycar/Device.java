/*
 * Runs the real MainActivity inside Robolectric with a shadow SurfaceView whose holder renders
 * into bitmaps, then drives it with touches, keys and timed waits. Display is static, so every
 * Screen shadow hands out the same holder, and shot reads the last frame that holder posted. start
 * resets the menu's static state before it builds the activity. Every input helper ends by passing
 * time, so the game's threads and the main looper catch up before the next step.
 */
package com.example.crazycar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: plays the game from MainActivity under Robolectric, doing a device's part and no more.
 * It gives the display (720x1280, robolectric.properties), a surface whose canvas draws into a
 * bitmap, and the media player's media info, then reads the file named by -Dinput, one step a line:
 * "tap X Y", "drag X1 Y1 X2 Y2", "key NAME" (a KeyEvent name without KEYCODE_), "wait MS" and
 * "shot FILE" (what the screen shows, as PNG). The tests use its launch and input steps too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class Device {

	/** Hands MySurfaceView a holder whose canvas draws into a bitmap, as a device's display does. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		/**
		 * One holder for every SurfaceView; play reaches it through Screen to fire surfaceCreated.
		 */
		static final Display display = new Display();

		@Implementation
		protected SurfaceHolder getHolder() {
			return display;
		}
	}

	static class Display extends ShadowSurfaceView.FakeSurfaceHolder {
		private Bitmap back;
		private Bitmap front;

		@Override
		public Canvas lockCanvas() {
			// Allocated once at the 720x1280 size the tests assume; every lock draws into the same
			// back bitmap, so anything not redrawn stays from the last frame.
			if (back == null) {
				back = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Posting copies the back buffer into an immutable front one, so shot reads a finished
			// frame while the game draws the next; this method and shown both lock the Display.
			front = back.copy(Bitmap.Config.ARGB_8888, false);
		}

		synchronized Bitmap shown() {
			return front;
		}
	}

	@Test
	public void play() throws IOException {
		MainActivity activity = start().get();
		// The holder's callbacks are fired by hand before any input, so the view sees its surface
		// created.
		for (SurfaceHolder.Callback callback : Screen.display.getCallbacks()) {
			callback.surfaceCreated(Screen.display);
		}
		for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
			// Splits on runs of whitespace; an unknown first word is skipped, and a blank line
			// gives an empty first word, which is skipped too.
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "tap":
				tap(activity, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				drag(activity, Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "key":
				key(activity, w[1]);
				break;
			case "wait":
				pass(Integer.parseInt(w[1]));
				break;
			case "shot":
				shot(activity, w[1]);
				break;
			}
		}
	}

	static ActivityController<MainActivity> start() {
		// The game keeps its screens in static fields; a new process starts on the main menu.
		MenuScreen.state = 0;
		// Gives every data source a duration of 60000 ms and no preparation delay, so both players
		// can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Starts the game and waits until AssetsReadyTask has taken the splash away. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = start();
		// Polls in 10 ms steps and gives up after 30000 ms, returning even if the splash still
		// shows.
		for (int waited = 0; controller.get().backgroundView.isShown() && waited < 30000; waited += 10) {
			pass(10);
		}
		return controller;
	}

	/** Lets the game's threads and the UI run on for ms milliseconds. */
	static void pass(int ms) {
		// Runs in 10 ms steps: the sleep lets other threads run in real time while idleFor moves
		// the main looper's clock. 15 ms runs two steps, so 20 ms in all.
		for (int i = 0; i < ms; i += 10) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; the final 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		// The 20 ms after each event lets the handlers it posts run.
		pass(20);
	}

	static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of a view in the window, such as a level grid's tile. */
	static void tapOn(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Location in the window plus half the size gives the centre, with integer division
		// rounding down.
		tap(activity, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		pass(200);
	}

	/** Down, ten moves and up, as a finger does. */
	static void drag(Activity activity, float x1, float y1, float x2, float y2) {
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			// Move i lies i tenths of the way, rounded; from 100 to 200 the moves are 110, 120 and
			// so on up to 200, so the last move already reaches the end point.
			touch(activity, MotionEvent.ACTION_MOVE, Math.round(x1 + (x2 - x1) * i / 10), Math.round(y1 + (y2 - y1) * i / 10));
		}
		touch(activity, MotionEvent.ACTION_UP, x2, y2);
	}

	static void key(Activity activity, String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		pass(20);
	}

	/** The surface, with the content views over it: a device shows the surface through them. */
	static void shot(Activity activity, String file) throws IOException {
		// Drawn at the fixed 720x1280 size; if no surface frame has been posted yet, that part
		// stays transparent.
		Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		Bitmap surface = Screen.display.shown();
		if (surface != null) {
			canvas.drawBitmap(surface, 0, 0, null);
		}
		View content = activity.findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		// Shifts the canvas so the content view draws where it sits in the window, on top of the
		// surface frame.
		canvas.translate(at[0], at[1]);
		content.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

/*
 * Draws and drives the start menu on the game's canvas, switching pages through the static state
 * field. On the main page it first plays a scrolling intro, then shows the title, the buttons and
 * the sound toggle. Buttons use a two-phase touch: down or move inside a button's rect sets its
 * pressed flag, and an up inside the same rect performs the action only if that flag is set.
 * Actions start the game, open the level grid view, show the about page or toggle and persist the
 * sound setting. The back key steps back to the main page or, from the main page, ends the
 * process.
 */
package com.example.crazycar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.game.UMGameAgent;

public class MenuScreen {
	private Context context;
	/**
	 * Static, so LevelClickListener can set it back to 0 when a level starts from the grid.
	 */
	public static int state = 0;
	/**
	 * Loaded from GameProgress in the constructor, flipped and saved by the sound button, and used
	 * to pick the sound icon.
	 */
	public static boolean soundOn;
	//state = 0 : main menu
	//state = 1 : about us page
	//state = 3 : choose level page

	private boolean introRunning = true;
	/**
	 * Pixel row of the intro image where the visible window starts; it grows by 16 each frame.
	 */
	private int introOffset = 0;
	private boolean startPressed = false;
	private boolean choosePressed = false;
	private boolean aboutPressed = false;
	/**
	 * Starts true, so the first up inside the sound rect toggles even without a prior down there.
	 */
	private boolean soundPressed = true;
	private Rect introClip;
	private RectF fullRect;
	private RectF titleRect;
	private RectF startRect;
	private RectF chooseRect;
	private RectF soundRect;
	private RectF aboutUsRect;
	private RectF aboutRect;
	
	/**
	 * Every rect is a fraction of the screen size. Example with a 1080x1920 screen: startRect
	 * spans x 290.5 to 789.5 and y 1023.4 to 1144.3. soundRect is square, using screenHeight*0.063
	 * as both width and height. aboutUsRect is a screen-width square whose top is at a quarter of
	 * the screen height.
	 */
	public MenuScreen(Resources resources, Context c) {
		context = c;
		soundOn = GameProgress.getInstance(context).isSoundOn();

		fullRect = MySurfaceView.screenRect;
		titleRect = new RectF(MySurfaceView.screenWidth * 0.153f, MySurfaceView.screenHeight * 0.196f, MySurfaceView.screenWidth * 0.847f, MySurfaceView.screenHeight * 0.412f);
		startRect = new RectF(MySurfaceView.screenWidth * 0.269f, MySurfaceView.screenHeight * 0.533f, MySurfaceView.screenWidth * 0.731f, MySurfaceView.screenHeight * 0.596f);
		chooseRect = new RectF(MySurfaceView.screenWidth * 0.269f, MySurfaceView.screenHeight * 0.628f, MySurfaceView.screenWidth * 0.731f, MySurfaceView.screenHeight * 0.691f);
		soundRect = new RectF(MySurfaceView.screenWidth * 0.826f, MySurfaceView.screenHeight * 0.905f, MySurfaceView.screenWidth * 0.826f + MySurfaceView.screenHeight * 0.063f, MySurfaceView.screenHeight * 0.968f);
		aboutUsRect = new RectF(0, MySurfaceView.screenHeight * 0.25f, MySurfaceView.screenWidth, MySurfaceView.screenHeight * 0.25f + MySurfaceView.screenWidth);
		aboutRect = new RectF(MySurfaceView.screenWidth * 0.269f, MySurfaceView.screenHeight * 0.723f, MySurfaceView.screenWidth * 0.731f, MySurfaceView.screenHeight * 0.786f);
	}

	/**
	 * Back on the main page stops the game loop flag, finishes the activity and exits the process.
	 * On the level page it also hides the grid view before returning to the main page.
	 */
	public void onKey(int keyCode, KeyEvent event) {
		switch (state) {
		case 0:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				MySurfaceView.running = false;
				MainActivity.activity.finish();
				System.exit(0);
			}
			break;
		case 1:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				state = 0;
			}
			break;

		case 3:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				state = 0;
				MainActivity.levelGrid.setVisibility(View.GONE);
			}
			break;
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		switch (state) {
		case 0:
			// The intro shows a window 84.2% of the image's height, stretched to the full screen,
			// and slides it down until the window's bottom reaches the image's bottom. Example:
			// for a 2000 px image, the window is 1684 px tall and offsets 0 through 304 draw,
			// which is 20 frames.
			if (introRunning && introOffset < MainActivity.introBitmap.getHeight() * 0.158) {
				introClip = new Rect(0, introOffset, MainActivity.introBitmap.getWidth(), (int) (introOffset + 0.842 * MainActivity.introBitmap.getHeight()));
				canvas.drawBitmap(MainActivity.introBitmap, introClip, fullRect, paint);
				introOffset += 16;
				break;
			}
			// After this, introRunning stays false, so the intro does not replay for this
			// instance.
			introRunning = false;
			canvas.drawBitmap(MainActivity.backgroundBitmap,null, MySurfaceView.screenRect, paint);
			canvas.drawBitmap(MainActivity.titleBitmap, null, titleRect, paint);
			if (startPressed)
				canvas.drawBitmap(MainActivity.startPressedBitmap, null, startRect, paint);
			else
				canvas.drawBitmap(MainActivity.startBitmap, null, startRect, paint);
			if (choosePressed)
				canvas.drawBitmap(MainActivity.choosePressedBitmap, null, chooseRect, paint);
			else
				canvas.drawBitmap(MainActivity.chooseBitmap, null, chooseRect, paint);
			if (aboutPressed)
				canvas.drawBitmap(MainActivity.aboutPressedBitmap, null, aboutRect, paint);
			else
				canvas.drawBitmap(MainActivity.aboutBitmap, null, aboutRect, paint);
			if (soundOn)
				canvas.drawBitmap(MainActivity.soundOnBitmap, null, soundRect, paint);
			else
				canvas.drawBitmap(MainActivity.soundOffBitmap, null, soundRect, paint);
			break;

		case 1:
			canvas.drawBitmap(MainActivity.backgroundBitmap, null, MySurfaceView.screenRect, paint);
			canvas.drawBitmap(MainActivity.aboutUsBitmap, null, aboutUsRect, paint);
			break;

		case 3:
			// The level page draws only the background; the level grid is a separate view shown on
			// top.
			canvas.drawBitmap(MainActivity.backgroundBitmap, null, MySurfaceView.screenRect,paint);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the main page handles touches. Hit tests use strict inequalities, so a touch exactly on
	 * a rect's edge misses. A pressed flag stays set until the matching button's up action clears
	 * it.
	 */
	public void onTouch(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		switch (state) {
		case 0:			
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				if (x < startRect.right && x > startRect.left && y > startRect.top && y < startRect.bottom) {
					startPressed = true;
				}
				if (x < chooseRect.right && x > chooseRect.left && y > chooseRect.top && y < chooseRect.bottom)
					choosePressed = true;
				if (x < aboutRect.right && x > aboutRect.left && y > aboutRect.top && y < aboutRect.bottom) {
					aboutPressed = true;
				}
				if (x < soundRect.right && x > soundRect.left && y > soundRect.top && y < soundRect.bottom) {
					soundPressed = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The else-if chain means only the first rect containing the up point acts.
				if (x < startRect.right && x > startRect.left && y > startRect.top && y < startRect.bottom) {
					if (startPressed)
					{
						// Resets the board and switches the surface view to game state 1, then
						// notifies the listener and logs the start of the level currently saved in
						// GameProgress.
						MySurfaceView.resetLevel();
						MySurfaceView.state = 1;
						if(MySurfaceView.listener!=null) MySurfaceView.listener.onAction();
						UMGameAgent.startLevel("n"+GameProgress.getInstance(context).getLevel());
						startPressed = false;
					}
				} else if (x < chooseRect.right && x > chooseRect.left && y > chooseRect.top && y < chooseRect.bottom) {
					if(choosePressed)
					{
						state = 3;
						// Showing the grid and refreshing the adapter makes the lock images
						// reflect the current max level.
						MainActivity.levelGrid.setVisibility(View.VISIBLE);
						MainActivity.levelAdapter.notifyDataSetChanged();
						choosePressed = false;
					}
				} else if (x < aboutRect.right && x > aboutRect.left && y > aboutRect.top && y < aboutRect.bottom) {
					if(aboutPressed)
					{
						state = 1;
						aboutPressed = false;
					}
				}  else if (x < soundRect.right && x > soundRect.left && y > soundRect.top && y < soundRect.bottom) {
					if (soundPressed)
					{
						soundPressed = false;
						// Music follows the new setting right away, and GameProgress stores it so
						// later menus load the same value.
						soundOn = !soundOn;
						if (soundOn)
						{
							MusicPlayer.getInstance(context).play();
						}
						else
						{
							MusicPlayer.getInstance(context).pause();
						}
						GameProgress.getInstance(context).setSoundOn(soundOn);
					}
				} 
			}
			break;

		default:
			break;
		}
	}
}

/*
 * Runs a car-sliding puzzle on a SurfaceView, with two threads started when the surface is created
 * and stopped when it is destroyed. One thread calls updateState about every 33 ms and the other
 * calls draw at most every 8 ms. The static state integer selects what draw paints, what touch and
 * key input does, and whether updateState moves cars and checks for a win; the UI-thread input
 * handlers change it. initLayout must run before play: it builds every rectangle and cell size,
 * loads car bitmaps and the menu, and calls resetLevel. Board data (cars, playerCar, moveCount,
 * startTime) is static and shared by all threads, and resetLevel and the animate loop both lock on
 * the class.
 */
package com.example.crazycar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	/**
	 * Holds a canvas only between lockCanvas and unlockCanvasAndPost inside draw.
	 */
	private Canvas canvas;
	// 0 menu, 1 running, 2 level passed, 4 paused, 5 and 6 ending screens
	public static int state = 0;
	/**
	 * Position of the dragged car when the drag began; recordMove compares a later position with
	 * this pair.
	 */
	private static int dragStartX;
	private static int dragStartY;
	/**
	 * Loop condition of both worker threads: set true in surfaceCreated before they start, and
	 * cleared in surfaceDestroyed so each loop ends after its current pass.
	 */
	public static boolean running = false;
	/**
	 * Replaced with a new map on each initLayout call and filled there under the keys it puts.
	 */
	public static HashMap<String, Bitmap> bitmaps;
	public static int screenWidth, screenHeight;
	/**
	 * Pixel sizes from initLayout. With a width of 1080, trackRight is (int)(1080*0.958) = 1034,
	 * so cellWidth is 1034/6 = 172.
	 */
	public static int trackBottom, trackRight, trackTop;
	/**
	 * Half of the 4.2% of the width left outside trackRight; for a width of 1080 it is (int)22.68
	 * = 22.
	 */
	public static int margin;
	public static int cellWidth, cellHeight;
	public static Context context;
	public static RectF screenRect;
	public static RectF trackRect;
	public static RectF menuRect;
	public static RectF restartRect;
	public static RectF pauseRect;
	public static RectF bottomRect;
	public static RectF dialogRect;
	public static RectF leftButtonRect;
	public static RectF middleButtonRect;
	public static RectF rightButtonRect;
	/**
	 * Pressed flags are set on ACTION_DOWN inside a button, and the button acts only on ACTION_UP
	 * inside that same button while its flag is set; draw uses them to pick the pressed bitmap.
	 * left and middle are shared by the state 2 and state 4 dialogs.
	 */
	private boolean menuPressed = false;
	private boolean restartPressed = false;
	private boolean pausePressed = false;
	private boolean leftPressed = false;
	private boolean middlePressed = false;
	private boolean resumePressed = false;
	private boolean rightPressed = false;

	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, CarList> levelConfigs = new HashMap<Integer, CarList>();
	private static int moveCount = 0;
	/**
	 * Briefly holds milliseconds inside draw before it is divided down to seconds.
	 */
	private long elapsedSeconds;
	private int hours;
	private int minutes;
	private int seconds;
	/**
	 * Reused each frame in state 1; states 2 and 4 only read it, so their clock shows the last
	 * time drawn while playing.
	 */
	private StringBuilder timeText;
	/**
	 * Set by resetLevel; resuming from pause moves it forward by the pause length so paused time
	 * is not counted.
	 */
	private static long startTime;
	private static long pauseStartTime = 0;
	private int decodeWidth;
	public static GameListener listener;

	/**
	 * Created once in the constructor and refilled in place by resetLevel, so the list returned by
	 * getCars stays the same object.
	 */
	private static ArrayList<Car> cars;
	/**
	 * The first started car in cars, whose position decides the win in updateState.
	 */
	private static Car playerCar;
	/**
	 * Receives the move and up events of the current drag; cleared on ACTION_UP.
	 */
	private static Car draggedCar;

	private SurfaceHolder holder;
	private Thread gameThread, renderThread;
	private Paint paint;//画笔
	/**
	 * Counts frames during the first six seconds of each clock minute zero; the player car is
	 * hidden while counter % 20 is 0 to 9 and shown for 10 to 19.
	 */
	private int blinkCounter = 0;

	/**
	 * Render loop that calls draw and sleeps off the rest of 8 ms, so a frame taking 3 ms is
	 * followed by a 5 ms sleep and a frame taking 8 ms or more by none.
	 */
	private Runnable renderLoop = new Runnable(){
		@Override
		public void run() {
			while(running){
				long before = System.currentTimeMillis();
				draw();
				long after = System.currentTimeMillis();
				if(after - before < 8){
					synchronized (this) {
						try {
							Thread.sleep(8 - (after - before));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	/**
	 * Draws and handles input for state 0; created in initLayout, so the key and touch handlers
	 * check it for null.
	 */
	private MenuScreen menu;

	/**
	 * Rebuilds the board for the current level from fresh Car copies of the stored config, so
	 * moving cars during play never changes the stored layout. The level must have an entry in
	 * levelConfigs. It holds the class lock, as updateState's animate loop does, so the list is
	 * never refilled while that loop runs over it.
	 */
	public static synchronized void resetLevel(){
		// The list is cleared rather than replaced, so holders of getCars see the new board.
		cars.clear();
		CarList levelCarList = levelConfigs.get(GameProgress.getInstance(context).getLevel());
		Car source, target;
		ArrayList<Car> list = levelCarList.getCars();
		for(int i = 0; i < list.size(); i++){
			source = list.get(i);
			target = new Car(source.getColumn(), source.getRow(), source.getLength(), source.getOrientation());
			if(source.isStarted()){
				target.start();
			}
			cars.add(target);
		}
		// If no copied car is started, playerCar keeps whatever it held before this call.
		for(int i = 0; i < cars.size(); i++){
			if(cars.get(i).isStarted()){
				playerCar = cars.get(i);
				break;
			}
		}
		// Restarting a level also restarts the move count and the clock.
		moveCount = 0;
		startTime = System.currentTimeMillis();
	}


	/**
	 * Paints one frame for the current state. Any exception, including one caused by lockCanvas
	 * returning null, drops only that frame, and the finally block posts whatever canvas was
	 * locked.
	 */
	private void draw() {
		try {
			canvas = holder.lockCanvas();
			switch (state) {
				case 0:
					menu.draw(canvas, paint);
					break;
				case 1:
					if (cars != null && !cars.isEmpty()) {
						// For 3725000 ms this gives 3725 s, then hours 1, minutes 125/60 = 2 and
						// seconds 5, so the text reads 01:02:05; single digits get a leading zero.
						elapsedSeconds = System.currentTimeMillis() - startTime;
						elapsedSeconds /= 1000;
						timeText.delete( 0, timeText.length());

						hours = (int) (elapsedSeconds / 3600);
						if (hours < 10) {
							timeText.append("0" + hours);
						} else {
							timeText.append(hours);
						}
						minutes = (int) (elapsedSeconds % 3600 / 60);
						if (minutes < 10) {
							timeText.append(":0" + minutes);
						} else {
							timeText.append(":" + minutes);
						}
						seconds = (int) (elapsedSeconds % 60);
						if (seconds < 10) {
							timeText.append(":0" + seconds);
						} else {
							timeText.append(":" + seconds);
						}

						canvas.drawBitmap(MainActivity.gameBackground, null, screenRect, paint);
						if(menuPressed){
							canvas.drawBitmap(MainActivity.menuButtonPressed, null, menuRect, paint);
						}else{
							canvas.drawBitmap(MainActivity.menuButton, null, menuRect, paint);
						}
						if(restartPressed){
							canvas.drawBitmap(MainActivity.restartButtonPressed, null, restartRect, paint);
						}else{
							canvas.drawBitmap(MainActivity.restartButton, null, restartRect, paint);
						}
						if(pausePressed){
							canvas.drawBitmap(MainActivity.pauseButtonPressed, null, pauseRect, paint);
						}else{
							canvas.drawBitmap(MainActivity.pauseButton, null, pauseRect, paint);
						}
						canvas.drawBitmap(MainActivity.boardBackground, null, trackRect, paint);
						canvas.drawBitmap(MainActivity.statusBar, null, bottomRect, paint);
						// Two short dividers at one and two thirds of the width split the status
						// bar into level, time and move sections.
						canvas.drawLine(screenWidth /3, screenHeight * (0.92f - 0.02f), screenWidth /3, screenHeight *0.92f, paint);
						canvas.drawLine(screenWidth /3 *2, screenHeight * (0.92f - 0.02f), screenWidth /3 *2, screenHeight *0.92f, paint);
						canvas.drawText("关卡 : " + GameProgress.getInstance(context).getLevel(), screenWidth *0.1f, screenHeight *0.92f, paint);
						canvas.drawText("时间 : " + timeText, screenWidth *0.4f, screenHeight *0.92f, paint);
						canvas.drawText("移动 : " + moveCount, screenWidth *0.76f, screenHeight *0.92f, paint);
						if (cars != null && !cars.isEmpty()) {
							// Counting depends only on minutes and seconds, while the hiding test
							// below also requires level 1 and the first two seconds.
							if (minutes == 0 && seconds < 6) {
								blinkCounter++;
							}
							for (int i = 0; i < cars.size(); i++) {
								Car car = cars.get(i);
								// Cars that are not started are drawn every frame; only the
								// started car can be skipped.
								if (!car.isStarted()) {
									car.draw(canvas, paint);
								} else if (GameProgress.getInstance(context).getLevel() == 1 && minutes == 0 && seconds < 2 && blinkCounter % 20 < 10) {
									// the player car blinks during the first seconds of level 1
								} else {
									car.draw(canvas, paint);
								}
							}
						}
					}
					break;
				// Level-passed screen: the frozen board, then a dimming overlay, then the success
				// dialog with menu, replay and next-level buttons.
				case 2:
					canvas.drawBitmap(MainActivity.gameBackground, null, screenRect, paint);
					if (menuPressed) {
						canvas.drawBitmap(MainActivity.menuButtonPressed, null, menuRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.menuButton, null, menuRect, paint);
					}
					if (restartPressed) {
						canvas.drawBitmap(MainActivity.restartButtonPressed, null, restartRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.restartButton, null, restartRect, paint);
					}
					if (pausePressed) {
						canvas.drawBitmap(MainActivity.pauseButtonPressed, null, pauseRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.pauseButton, null, pauseRect, paint);
					}
					canvas.drawBitmap(MainActivity.boardBackground, null, trackRect, paint);
					canvas.drawBitmap(MainActivity.statusBar, null, bottomRect, paint);
					canvas.drawLine(screenWidth / 3, screenHeight * (0.92f - 0.02f), screenWidth / 3, screenHeight * 0.92f, paint);
					canvas.drawLine(screenWidth / 3 * 2, screenHeight * (0.92f - 0.02f), screenWidth / 3 * 2, screenHeight * 0.92f, paint);
					canvas.drawText("关卡 : " + GameProgress.getInstance(context).getLevel(), screenWidth * 0.1f, screenHeight * 0.92f, paint);
					canvas.drawText("时间 : " + timeText, screenWidth * 0.4f, screenHeight * 0.92f, paint);
					canvas.drawText("移动 : " + moveCount, screenWidth * 0.76f, screenHeight * 0.92f, paint);
					if (cars != null && !cars.isEmpty()) {
					for(int i = 0; i < cars.size(); i++) {
						cars.get(i).draw(canvas, paint);
					}
					}
					// Filled over the whole board before the dialog is drawn, so the dialog stays
					// undimmed on top.
					canvas.drawColor(getResources().getColor(R.color.halfblack));
					canvas.drawBitmap(MainActivity.successDialog, null, dialogRect, paint);
					if (!leftPressed) {
						canvas.drawBitmap(MainActivity.menuButton, null, leftButtonRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.menuButtonPressed, null, leftButtonRect, paint);
					}
					if (!middlePressed) {
						canvas.drawBitmap(MainActivity.restartButton, null, middleButtonRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.restartButtonPressed, null, middleButtonRect, paint);
					}
					if (rightPressed) {
						canvas.drawBitmap(MainActivity.nextLevelButtonPressed, null, rightButtonRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.nextLevelButton, null, rightButtonRect, paint);
					}
					break;
				// Pause screen: the same frozen board and overlay, with the pause dialog and a
				// resume button in the right slot.
				case 4:
					canvas.drawBitmap(MainActivity.gameBackground, null, screenRect, paint);
					if (menuPressed) {
						canvas.drawBitmap(MainActivity.menuButtonPressed, null, menuRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.menuButton, null, menuRect, paint);
					}
					if (restartPressed) {
						canvas.drawBitmap(MainActivity.restartButtonPressed, null, restartRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.restartButton, null, restartRect, paint);
					}
					if (pausePressed) {
						canvas.drawBitmap(MainActivity.pauseButtonPressed, null, pauseRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.pauseButton, null, pauseRect, paint);
					}
					canvas.drawBitmap(MainActivity.boardBackground, null, trackRect, paint);
					canvas.drawBitmap(MainActivity.statusBar, null, bottomRect, paint);

					canvas.drawLine(screenWidth / 3, screenHeight * (0.92f - 0.02f), screenWidth / 3, screenHeight * 0.92f, paint);
					canvas.drawLine(screenWidth / 3 * 2, screenHeight * (0.92f - 0.02f), screenWidth / 3 * 2, screenHeight * 0.92f, paint);
					canvas.drawText("关卡 : " + GameProgress.getInstance(context).getLevel(), screenWidth * 0.1f, screenHeight * 0.92f, paint);
					canvas.drawText("时间 : " + timeText, screenWidth * 0.4f, screenHeight * 0.92f, paint);
					canvas.drawText("移动 : " + moveCount, screenWidth * 0.76f, screenHeight * 0.92f, paint);
					if (cars != null && !cars.isEmpty()) {
						for(int i = 0; i < cars.size(); i++) {
							cars.get(i).draw(canvas, paint);
						}
					}
					canvas.drawColor(getResources().getColor(R.color.halfblack));
					canvas.drawBitmap(MainActivity.pauseDialog, null, dialogRect, paint);
					if (!leftPressed) {
						canvas.drawBitmap(MainActivity.menuButton, null, leftButtonRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.menuButtonPressed, null, leftButtonRect, paint);
					}
					if (!middlePressed) {
						canvas.drawBitmap(MainActivity.restartButton, null, middleButtonRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.restartButtonPressed, null, middleButtonRect, paint);
					}
					if (resumePressed) {
						canvas.drawBitmap(MainActivity.resumeButtonPressed, null, rightButtonRect, paint);
					} else {
						canvas.drawBitmap(MainActivity.resumeButton, null, rightButtonRect, paint);
					}
					break;
				// Ending images are loaded by updateState just before it enters state 5, and a tap
				// on each one moves to the next state.
				case 5:
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(MainActivity.endingFirstImage, null, screenRect, paint);
					break;
				case 6:
					canvas.drawBitmap(MainActivity.endingSecondImage, null, screenRect, paint);
					break;
			}
		} catch (Exception e) {
			// a failed frame is skipped
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Adds one move only when the given position differs from where the dragged car was when the
	 * drag started, so a drag that brings the car back adds nothing.
	 */
	public static void recordMove(int left, int top) {
		if(dragStartX != left || dragStartY != top){
			moveCount++;
		}
	}

	/**
	 * Keeps the context in a static field for the static helpers and registers this view for the
	 * surface callbacks that start and stop the threads. Focus is requested so onKeyDown receives
	 * keys.
	 */
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MySurfaceView.context = context;
		holder = this.getHolder();
		holder.addCallback(this);
		cars = new ArrayList<Car>();
		paint = new Paint();// 创建画笔
		paint.setColor(Color.WHITE);// 设置画笔颜色为白色
		paint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setKeepScreenOn(true);
	}

	/**
	 * Does work only in state 1: checks for a win, then advances each car's animation by one step.
	 */
	final void updateState() {
		switch (state) {
			case 1:
				// A win is the player car's left edge reaching six cells past the margin; with
				// cellWidth 172 and margin 22 the threshold is 172*6 + 22 = 1054 px.
				if (playerCar != null && playerCar.getLeft() >= cellWidth * 6 + margin) {
					// Passing level 150 goes to the ending screens instead of the success dialog;
					// if either image fails to load the stack trace is printed and state stays 5.
					if(GameProgress.getInstance(context).getLevel() == 150){
						state = 5;
						try {
							MainActivity.endingSecondImage = BitmapLoader.loadBitmap(context.getAssets().open("swordcontent.jpg"), decodeWidth);
							MainActivity.endingFirstImage = BitmapLoader.loadBitmap(context.getAssets().open("chuan.png"), decodeWidth);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						state = 2;
						// The next level is unlocked and reported only when the highest unlocked
						// level is passed, so replaying an earlier level leaves the maximum
						// unchanged.
						if(GameProgress.getInstance(context).getLevel() == GameProgress.getInstance(context).getMaxLevel()){
							// 记录关卡
							UMGameAgent.finishLevel("n" + GameProgress.getInstance(context).getLevel());
							GameProgress.getInstance(context).setMaxLevel(GameProgress.getInstance(context).getLevel() + 1);
						}
					}
				}
				if (cars != null && !cars.isEmpty()) {
					// Locks the same class monitor as resetLevel, so cars are not refilled partway
					// through this loop.
					synchronized (MySurfaceView.class) {
						for (int i = 0; i < cars.size(); i++) {
							Car c = cars.get(i);
							c.animate();
						}
					}
				}
				break;
		}
	}

	public static ArrayList<Car> getCars() {
		return cars;
	}

	/**
	 * Sets up everything that draw and the handlers read. resetLevel runs after the bitmaps and
	 * the preload call, and state is set to 0 last so the menu is shown first.
	 */
	public void initLayout(int width, int height) {
		// Images are decoded for MainActivity's screen width, taken before this view's own width is
		// stored.
		decodeWidth = MainActivity.screenWidth;
		screenWidth = width;
		screenHeight = height;
		screenRect = new RectF(0, 0, screenWidth, screenHeight);
		// Text height is 2% of the screen height, which is 38.4 px on a 1920 px screen.
		paint.setTextSize(height *0.02f);
		trackRect = new RectF(0, height *0.201f, width, height *0.855f);
		trackRight = (int) (width *0.958f);
		trackBottom = (int) (height *0.631f);
		trackTop = (int) (height *0.215f);
		margin = (int) (width * ((1 - 0.958f) / 2));
		// Button squares use a side of width*0.118, and each button sits 0.171 of the width to the
		// right of the previous one.
		menuRect = new RectF(width *0.486f, height *0.118f, width *0.486f + width *0.118f, width *0.118f + height *0.118f);
		restartRect = new RectF(width *0.486f + width *0.171f, height *0.118f, width *0.486f + width * 0.171f + width *0.118f, height *0.118f + width *0.118f);
		pauseRect = new RectF(width *0.486f + width * 2 * 0.171f, height *0.118f, width *0.118f + width *0.486f + width * 2 * 0.171f, height *0.118f + width *0.118f);
		bottomRect = new RectF(0.053f * width, 0.882f * height, width * 0.947f, 0.944f * height);
		dialogRect = new RectF(0.15f * width, 0.375f * height , 0.85f * width, 0.625f * height);
		// The middle dialog button spans 0.441 to 0.559 of the width, centred; the left and right
		// buttons are the same box shifted by 0.171 of the width.
		middleButtonRect = new RectF((1 - 0.559f) * width, height * 0.503f, 0.559f * width, height * 0.503f + width * 0.118f);
		leftButtonRect = new RectF((1 - 0.559f) * width - width * 0.171f, height * 0.503f, 0.559f * width - width * 0.171f, height * 0.503f + width * 0.118f);
		rightButtonRect = new RectF((1 - 0.559f) * width + width * 0.171f, height * 0.503f, 0.559f * width + width * 0.171f, height * 0.503f + width * 0.118f);

		// With a height of 1920, trackBottom is (int)1211.52 = 1211, so each of the 7 rows is 173
		// px high.
		cellWidth = trackRight / 6;
		cellHeight = trackBottom / 7;
		bitmaps = new HashMap<String, Bitmap>();
		try {
			bitmaps.put("V2", BitmapLoader.loadBitmap(context.getAssets().open("v2.png"), decodeWidth));
			bitmaps.put("V3", BitmapLoader.loadBitmap(context.getAssets().open("v3.png"), decodeWidth));
			bitmaps.put("V4", BitmapLoader.loadBitmap(context.getAssets().open("v4.png"), decodeWidth));
			bitmaps.put("H2", BitmapLoader.loadBitmap(context.getAssets().open("h2.png"), decodeWidth));
			bitmaps.put("H3", BitmapLoader.loadBitmap(context.getAssets().open("h3.png"), decodeWidth));
			bitmaps.put("H4", BitmapLoader.loadBitmap(context.getAssets().open("h4.png"), decodeWidth));
			bitmaps.put("H1", BitmapLoader.loadBitmap(context.getAssets().open("h1.png"), decodeWidth));
			bitmaps.put("V1", BitmapLoader.loadBitmap(context.getAssets().open("v1.png"), decodeWidth));
			bitmaps.put("m", BitmapLoader.loadBitmap(context.getAssets().open("m.png"), decodeWidth));
		} catch (IOException e) {
			e.printStackTrace();
		}
		timeText = new StringBuilder();
		BitmapLoader.getInstance().preload(levelConfigs);
		menu = new MenuScreen(this.getResources(), context);
		resetLevel();
		state = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream in every state, before the state-specific handling
		// below.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			MainActivity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			MainActivity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		}
		switch (state) {
		case 0:
			if (keyCode == KeyEvent.KEYCODE_BACK && menu != null) {
				menu.onKey(keyCode, event);
			}
			
			break;
		// Back returns to the menu without resetting the board, so cars, moves and timer are left
		// as they are.
		case 1:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				state = 0;
			}
			break;
		case 2:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				state = 0;
			}
			break;
		// Any key resumes from pause and shifts startTime by the paused span; for a 4000 ms pause
		// the clock is moved forward 4000 ms.
		case 4:
			state = 1;
			startTime += System.currentTimeMillis() - pauseStartTime;
			break;
		}
		// Every key is reported as handled, so none reaches the default handling.
		return true;
	}

	/**
	 * Dispatches touches by state. Buttons use a press-then-release-inside pattern, and in state 1
	 * a car under the finger becomes the drag target.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int)event.getX(), touchY = (int)event.getY();
		switch (state) {
			case 0:
				if (menu != null) {
					menu.onTouch(event);
				}
				break;
			case 1:

				// Once the player car reports it is finished, board touches are ignored until the
				// state changes.
				if(playerCar != null && playerCar.isFinished()) {
					return true;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Top buttons are checked before cars, and strict comparisons mean a touch
						// exactly on an edge misses.
						if (event.getX() > menuRect.left && event.getX() < menuRect.right && event.getY() > menuRect.top && event.getY() < menuRect.bottom) {
							menuPressed = true;
							return true;
						} else if (event.getX() > restartRect.left && event.getX() < restartRect.right && event.getY() > restartRect.top && event.getY() < restartRect.bottom) {
							restartPressed = true;
							return true;
						} else if (event.getX() > pauseRect.left && event.getX() < pauseRect.right && event.getY() > pauseRect.top && event.getY() < pauseRect.bottom) {
							pausePressed = true;
							return true;
						}
						// The first car whose box contains the touch becomes the drag target, and
						// its start position is kept for recordMove.
						for (int i = 0; i < cars.size(); i++) {
							Car c = cars.get(i);
							if (touchX > c.getLeft() && touchY > c.getTop() && touchX < c.getRight() && touchY < c.getBottom()) {
								draggedCar = c;
								dragStartX = c.getLeft();
								dragStartY = c.getTop();
								draggedCar.onTouch(event);
								return true;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// A release acts only on the button that was pressed; returning false here
						// ends handling of the gesture.
						if (event.getX() > menuRect.left && event.getX() < menuRect.right && event.getY() > menuRect.top && event.getY() < menuRect.bottom && menuPressed) {
							state = 0;
							menuPressed = false;
							return false;
						} else if (event.getX() > restartRect.left && event.getX() < restartRect.right && event.getY() > restartRect.top && event.getY() < restartRect.bottom && restartPressed) {
							resetLevel();
							// 记录重新一关
							UMGameAgent.startLevel("n" + GameProgress.getInstance(context).getLevel());
							restartPressed = false;
							return false;
						} else if (event.getX() > pauseRect.left && event.getX() < pauseRect.right && event.getY() > pauseRect.top && event.getY() < pauseRect.bottom && pausePressed) {
							state = 4;
							pauseStartTime = System.currentTimeMillis();
							pausePressed = false;
							return false;
						}
						// A release outside the pressed button cancels all presses, and the
						// dragged car gets the up event before it is let go.
						menuPressed = false;
						restartPressed = false;
						pausePressed = false;
						if (draggedCar != null) {
							draggedCar.onTouch(event);
							draggedCar = null;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// While a button is held down, finger movement never starts or continues a
						// car drag.
						if (menuPressed || restartPressed || pausePressed) {
							return true;
						}
						if (draggedCar != null) {
							draggedCar.onTouch(event);
						} else {
							// A move with no target picks up a car under the finger; this loop
							// does not stop at the first match, so the last matching car in the
							// list ends up as draggedCar.
							for (int i = 0; i < cars.size(); i++) {
								Car c = cars.get(i);
								if (touchX > c.getLeft() && touchY > c.getTop() && touchX < c.getRight() && touchY < c.getBottom()) {
									draggedCar = c;
									dragStartX = c.getLeft();
									dragStartY = c.getTop();
									draggedCar.onTouch(event);
								}
							}
						}
						break;
				}
				break;
			case 2:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (touchX > leftButtonRect.left && touchX < leftButtonRect.right && touchY > leftButtonRect.top && touchY < leftButtonRect.bottom) {
							leftPressed = true;
						} else if (touchX > middleButtonRect.left && touchX < middleButtonRect.right && touchY > middleButtonRect.top && touchY < middleButtonRect.bottom) {
							middlePressed = true;
						} else if (touchX > rightButtonRect.left && touchX < rightButtonRect.right && touchY > rightButtonRect.top && touchY < rightButtonRect.bottom) {
							rightPressed = true;
						}
						return true;
					case MotionEvent.ACTION_UP:
						// The menu button on the success dialog also advances the current level by
						// one before returning to the menu.
						if (touchX > leftButtonRect.left && touchX < leftButtonRect.right && touchY > leftButtonRect.top && touchY < leftButtonRect.bottom && leftPressed) {
							state = 0;
							GameProgress.getInstance(context).setLevel(GameProgress.getInstance(context).getLevel() + 1);
							leftPressed = false;
							return false;
						} else if (touchX > middleButtonRect.left && touchX < middleButtonRect.right && touchY > middleButtonRect.top && touchY < middleButtonRect.bottom && middlePressed) {
							resetLevel();
							UMGameAgent.startLevel("n" + GameProgress.getInstance(context).getLevel());
							state = 1;
							middlePressed = false;
							return false;
						} else if (touchX > rightButtonRect.left && touchX < rightButtonRect.right && touchY > rightButtonRect.top && touchY < rightButtonRect.bottom && rightPressed) {
							// The level is raised before resetLevel so the new level's layout is
							// loaded, and it is reported with a "c" prefix, unlike the "n" used
							// for replays.
							GameProgress.getInstance(context).setLevel(GameProgress.getInstance(context).getLevel() + 1);
							resetLevel();
							UMGameAgent.startLevel("c" + GameProgress.getInstance(context).getLevel());
							state = 1;
							rightPressed = false;
							return false;
						}
						leftPressed = false;
						middlePressed = false;
						rightPressed = false;
						break;
				}
				
				break;
			case 4:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (touchX > leftButtonRect.left && touchX < leftButtonRect.right && touchY > leftButtonRect.top && touchY < leftButtonRect.bottom) {
							leftPressed = true;
						} else if (touchX > middleButtonRect.left && touchX < middleButtonRect.right && touchY > middleButtonRect.top && touchY < middleButtonRect.bottom) {
							middlePressed = true;
						} else if (touchX > rightButtonRect.left && touchX < rightButtonRect.right && touchY > rightButtonRect.top && touchY < rightButtonRect.bottom) {
							resumePressed = true;
						}
						return true;
					case MotionEvent.ACTION_UP:
						if (touchX > leftButtonRect.left && touchX < leftButtonRect.right && touchY > leftButtonRect.top && touchY < leftButtonRect.bottom && leftPressed) {
							state = 0;
							leftPressed = false;
							return false;
						} else if (touchX > middleButtonRect.left && touchX < middleButtonRect.right && touchY > middleButtonRect.top && touchY < middleButtonRect.bottom && middlePressed) {
							// No pause correction is needed here because resetLevel restarts the
							// clock.
							resetLevel();
							state = 1;
							middlePressed = false;
							return false;
						} else if (touchX > rightButtonRect.left && touchX < rightButtonRect.right && touchY > rightButtonRect.top && touchY < rightButtonRect.bottom && resumePressed) {
							// Adds the paused span to startTime so the clock continues from where
							// it stopped.
							state = 1;
							startTime += System.currentTimeMillis() - pauseStartTime;
							resumePressed = false;
							return false;
						}
						leftPressed = false;
						middlePressed = false;
						resumePressed = false;
						break;
				}
				break;
			case 5:
				// Each tap on an ending screen advances 5 to 6 to 0, back to the menu.
				if(event.getAction() == MotionEvent.ACTION_UP){
					state = 6;
				}
				break;
			case 6 :
				if(event.getAction() == MotionEvent.ACTION_UP){
					state = 0;
				}
				break;
			}
		return true;
	}

	@Override
	public void run() {
		while (running) {
			long before = System.currentTimeMillis();
			updateState();
			long after = System.currentTimeMillis();
			if (after - before < 33) {
				try {
					Thread.sleep(33 - (after - before));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setListener(GameListener listener) {
		MySurfaceView.listener = listener;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Sets running before starting the threads so their loops run from the start; each new
		// surface starts a fresh pair of threads.
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
		renderThread = new Thread(renderLoop);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Both loops see the cleared flag and end after their current pass; the threads are not
		// joined.
		running = false;
	}
}

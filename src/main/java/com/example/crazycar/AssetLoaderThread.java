/*
 * Decodes every image the game draws on a background thread and stores each one in a static field
 * of MainActivity, passing MainActivity.screenWidth to BitmapLoader.loadBitmap for every asset.
 * After the loads, it lays out the surface view using the display's pixel size. It then posts an
 * AssetsReadyTask to the activity's UI handler, so that task runs on the UI thread only after
 * every load and the layout call have happened. run reads screenWidth, surfaceView and uiHandler,
 * so these need to be set before the thread is started.
 */
package com.example.crazycar;

import java.io.IOException;

class AssetLoaderThread extends Thread {
	final MainActivity activity;
	
	AssetLoaderThread (MainActivity a) {
		activity = a;
	}
	
	@Override
	public void run () {
		// All loads share one try block: if an asset fails to open, the loads after it are skipped
		// and their fields keep whatever value they had, but the layout and the ready task below
		// still run.
		try {
			// Each stream comes from the APK's assets folder, and the screen width is passed as
			// BitmapLoader's second argument.
			MainActivity.lockedLevelBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("tire_2.png"),MainActivity.screenWidth);
			MainActivity.boardBackground = BitmapLoader.loadBitmap(activity.getAssets().open("parking.png"),MainActivity.screenWidth);
			MainActivity.gameBackground = BitmapLoader.loadBitmap(activity.getAssets().open("game_running_bg.jpg"), MainActivity.screenWidth);
			MainActivity.introBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("bg.jpg"), MainActivity.screenWidth);
			MainActivity.backgroundBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("bg_small.jpg"), MainActivity.screenWidth);			
			MainActivity.unlockedLevelBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("tire_1.png"),MainActivity.screenWidth);
			MainActivity.statusBar = BitmapLoader.loadBitmap(activity.getAssets().open("tab.png"),MainActivity.screenWidth);
			MainActivity.menuButton = BitmapLoader.loadBitmap(activity.getAssets().open("home_1.png"), MainActivity.screenWidth);
			MainActivity.menuButtonPressed = BitmapLoader.loadBitmap(activity.getAssets().open("home_2.png"), MainActivity.screenWidth);
			MainActivity.restartButton = BitmapLoader.loadBitmap(activity.getAssets().open("replay_1.png"), MainActivity.screenWidth);
			MainActivity.restartButtonPressed = BitmapLoader.loadBitmap(activity.getAssets().open("replay_2.png"), MainActivity.screenWidth);
			MainActivity.pauseButton = BitmapLoader.loadBitmap(activity.getAssets().open("suspend_1.png"), MainActivity.screenWidth);
			MainActivity.pauseButtonPressed = BitmapLoader.loadBitmap(activity.getAssets().open("suspend_2.png"), MainActivity.screenWidth);
			MainActivity.resumeButton = BitmapLoader.loadBitmap(activity.getAssets().open("play_1.png"), MainActivity.screenWidth);
			MainActivity.resumeButtonPressed = BitmapLoader.loadBitmap(activity.getAssets().open("play_2.png"), MainActivity.screenWidth);
			MainActivity.nextLevelButton = BitmapLoader.loadBitmap(activity.getAssets().open("next_1.png"), MainActivity.screenWidth);
			MainActivity.nextLevelButtonPressed = BitmapLoader.loadBitmap(activity.getAssets().open("next_2.png"), MainActivity.screenWidth);
			MainActivity.successDialog = BitmapLoader.loadBitmap(activity.getAssets().open("pop_up_1.png"), MainActivity.screenWidth);
			MainActivity.pauseDialog = BitmapLoader.loadBitmap(activity.getAssets().open("pop_up_2.png"), MainActivity.screenWidth);
			MainActivity.titleBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("title.png"), MainActivity.screenWidth);
			MainActivity.startBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("start_1.png"), MainActivity.screenWidth);
			MainActivity.chooseBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("choose_1.png"), MainActivity.screenWidth);
			MainActivity.aboutBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("about_1.png"), MainActivity.screenWidth);
			MainActivity.soundOnBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("voice_open.png"), MainActivity.screenWidth);
			MainActivity.startPressedBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("start_2.png"), MainActivity.screenWidth);
			MainActivity.choosePressedBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("choose_2.png"), MainActivity.screenWidth);
			MainActivity.aboutPressedBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("about_2.png"), MainActivity.screenWidth);
			MainActivity.soundOffBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("voice_shut.png"), MainActivity.screenWidth);
			MainActivity.aboutUsBitmap = BitmapLoader.loadBitmap(activity.getAssets().open("about_us.png"), MainActivity.screenWidth);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Layout uses the display metrics' pixel size, not the screenWidth field given to the
		// loader.
		activity.surfaceView.initLayout(activity.getResources()
				.getDisplayMetrics().widthPixels, activity.getResources()
				.getDisplayMetrics().heightPixels);
		// This runs last, so the task posted to the UI thread sees every field assigned above that
		// loaded.
		activity.uiHandler.post(new AssetsReadyTask(this));
	}
}

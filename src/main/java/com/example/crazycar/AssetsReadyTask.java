/*
 * Runnable that hides the splash view on whatever thread runs it, reaching the activity through
 * the loader it was built with.
 */
package com.example.crazycar;

import android.view.View;

/**
 * Posted by AssetLoaderThread once the assets are loaded; on the UI thread it takes the splash away
 * so that the menu drawn on the surface shows.
 */
class AssetsReadyTask implements Runnable {
	final AssetLoaderThread loader;

	AssetsReadyTask(AssetLoaderThread l) {
		loader = l;
	}

	@Override
	public void run() {
		loader.activity.backgroundView.setVisibility(View.GONE);
	}
}

/*
 * Starts the tapped level from the grid: it stores the 1-based level, hides the grid, returns the
 * menu to state 0, resets the board, switches the surface view to state 1, logs the level start
 * and notifies the listener if one is set.
 */
package com.example.crazycar;

import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.game.UMGameAgent;

class LevelClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;
	
	LevelClickListener(MainActivity a) {
		activity = a;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Taps on locked positions (pos >= max level) do nothing.
		if (pos < GameProgress.getInstance(activity).getMaxLevel()) {
			GameProgress.getInstance(activity).setLevel(pos+1);
			MainActivity.levelGrid.setVisibility(View.GONE);
			MenuScreen.state = 0;
			MySurfaceView.resetLevel();
			MySurfaceView.state = 1;
			UMGameAgent.startLevel("n"+GameProgress.getInstance(activity).getLevel());
			if(MySurfaceView.listener!=null) MySurfaceView.listener.onAction();
		}
	}

}

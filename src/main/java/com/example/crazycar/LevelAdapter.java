/*
 * Builds the level-select grid cells, one per list entry, each showing its 1-based number over an
 * unlocked or locked image. Only the position decides the look; the Boolean values are not read
 * here.
 */
package com.example.crazycar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LevelAdapter extends ArrayAdapter<Boolean> {

	final MainActivity activity;
	
	public LevelAdapter(MainActivity a, Context context,
			List<Boolean> levels) {
		super(context, android.R.layout.simple_list_item_1, levels);
		activity = a;
	}
	
	@Override
	public View getView(int position, View level, ViewGroup parent) {
      // A recycled view is reused; gridlayout is inflated only when none is passed in.
      if (level == null) {
          level = View.inflate(activity, R.layout.gridlayout, null);
      }
      // Example: with max level 3, positions 0 to 2 (shown as 1 to 3) get the unlocked image and
      // white text, and the rest get the locked image and black text.
      if (position < GameProgress.getInstance(activity).getMaxLevel()) {
    	  ((ImageView) level.findViewById(R.id.grid_image)).setImageBitmap(MainActivity.unlockedLevelBitmap);
          ((TextView) level.findViewById(R.id.grid_text)).setText(""+(position+1));
    	  ((TextView)level.findViewById(R.id.grid_text)).setTextColor(Color.WHITE);
    	  }
      
      else {
          ((ImageView) level.findViewById(R.id.grid_image)).setImageBitmap(MainActivity.lockedLevelBitmap);
          ((TextView) level.findViewById(R.id.grid_text)).setText(""+(position+1));
          ((TextView)level.findViewById(R.id.grid_text)).setTextColor(Color.BLACK);
      }
      return level;
	}

}

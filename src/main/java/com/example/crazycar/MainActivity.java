/*
 * Sets up the game's main screen: window flags, screen width, the background image, a five-column
 * grid of 150 level slots marked locked or unlocked from saved progress, and the game surface
 * view, which reports events through an action listener. It then starts a background asset loader
 * thread. Public static fields hold the activity, the level grid, its adapter, the screen width
 * and many bitmaps, so other classes can reach them without a reference to this instance. Music is
 * paused in onPause and resumed in onResume only while sound is switched on.
 */
package com.example.crazycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.umeng.analytics.game.UMGameAgent;
import com.w32d27.k3a62.R;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("InlinedApi") 
public class MainActivity extends Activity {
	
	/**
	 * Static, so these bitmaps outlive any single activity instance and keep their values across
	 * recreations.
	 */
	public static Bitmap bitmapA;
	public static Bitmap bitmapB;
	public static Bitmap bitmapC;
	public static Bitmap bitmapD;
	public static Bitmap bitmapE;
	public static Bitmap bitmapF;
	public static Bitmap bitmapG;
	public static Bitmap bitmapH;
	
	public static Bitmap bitmapE2;
	public static Bitmap bitmapF2;
	public static Bitmap bitmapG2;
	public static Bitmap bitmapH2;
	public static Bitmap bitmapI2;
	public static Bitmap bitmapJ;
	public static Bitmap bitmapK;
	public static Bitmap bitmapL;
	public static Bitmap bitmapM;
	public static Bitmap bitmapN;
	public static Bitmap bitmapO;
	public static Bitmap bitmapP;
	public static Bitmap bitmapQ;
	public static Bitmap bitmapR;
	public static Bitmap bitmapS;
	public static Bitmap bitmapT;
	public static Bitmap bitmapU;
	public static Bitmap bitmapV;
	public static Bitmap bitmapW;
	public static Bitmap bitmapX;
	public static Bitmap bitmapY;
	public static Bitmap bitmapZ;
	
	public static AudioManager audioManager;
	


	MySurfaceView surfaceView;

	
	public static Bitmap backgroundBitmap;
	public static Bitmap introBitmap, titleBitmap, aboutUsBitmap;
	public static Bitmap startBitmap, startPressedBitmap, chooseBitmap, choosePressedBitmap;
	public static Bitmap aboutBitmap, aboutPressedBitmap, soundOnBitmap, soundOffBitmap;
	public static Bitmap unlockedLevelBitmap, lockedLevelBitmap;
	public static Bitmap gameBackground, boardBackground, statusBar;
	public static Bitmap menuButton, menuButtonPressed, restartButton, restartButtonPressed;
	public static Bitmap pauseButton, pauseButtonPressed, resumeButton, resumeButtonPressed;
	public static Bitmap nextLevelButton, nextLevelButtonPressed, successDialog, pauseDialog;
	public static Bitmap endingFirstImage, endingSecondImage;
	ImageView backgroundView;

	/**
	 * Overwritten by each onCreate, so it always points at the most recently created instance.
	 */
	public static Activity activity;
	public static GridView levelGrid;
	public static LevelAdapter levelAdapter;
	
	/**
	 * Read once in onCreate and used as the target width when loading the background image.
	 */
	public static int screenWidth;

	/**
	 * Activity fields are initialised on the main thread, so this handler posts to the main
	 * looper.
	 */
	Handler uiHandler = new Handler(Looper.myLooper());
	
	private GameListener gameListener = new ActivityActionListener(this);
	
	private AdapterView.OnItemClickListener levelClickListener = new LevelClickListener(this);
	
	
	/**
	 * Setting the field to null after recycling makes a second call return early, and readers see
	 * null rather than a recycled bitmap.
	 */
	public void recycleBackground() {
		if (bitmapV == null) {
			return;
		}
		bitmapV.recycle();
		bitmapV = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// KitKat and later get a translucent status bar; older versions hide it with full-screen
		// mode instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Must be read before the background load below, which takes this width.
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		setContentView(R.layout.layout);
		UMGameAgent.init(this);
		
		//初始化更新
		com.umeng.update.c.a(this);
		
		
		//load background
		try {
			backgroundBitmap = BitmapLoader.loadBitmap(getAssets().open("bg_small.jpg"),
					screenWidth);
		} catch (IOException e) {
			// background stays unset if the asset cannot be read
		}
		// If loading failed on the first launch, backgroundBitmap is null and the view shows no
		// image.
		backgroundView = (ImageView) findViewById(R.id.background);
		backgroundView.setImageBitmap(backgroundBitmap);

		
		//load gridview
		levelAdapter = new LevelAdapter(this,this,new ArrayList<Boolean>());
		levelGrid = ((GridView)findViewById(R.id.levelgrid));
		levelGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		levelGrid.setNumColumns(5);
		levelGrid.setOnItemClickListener(levelClickListener);
		// The adapter starts empty and is filled by the loop below, so the grid is only refreshed
		// after all 150 entries are added.
		levelGrid.setAdapter(levelAdapter);
		// Always fills 150 level slots; the first getMaxLevel() are true (unlocked).
		// With a count of 3, slots 0 to 2 are true and 3 to 149 are false.
		for (int i = 0; i < 150; i++) {
			// The saved level count is fetched again on every pass, not cached before the loop.
			if (i < GameProgress.getInstance(this).getMaxLevel()) {
				levelAdapter.add(true);
			} else {
				levelAdapter.add(false);
			}
		}
		levelAdapter.notifyDataSetChanged();
		
		//设置 surface view
		surfaceView = (MySurfaceView) findViewById(R.id.mysuface);
		// The surface view sends game events to this activity through the listener.
		surfaceView.setListener(gameListener);

		// Started last, after all views have been found and wired up.
		new AssetLoaderThread(this).start();
	}

	@Override
	protected void onPause() {
		UMGameAgent.onPause(this);
		MusicPlayer.getInstance(this).pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		UMGameAgent.onResume(this);
		// Creates the player even when sound is off, so pause and play calls always have an
		// instance to act on.
		MusicPlayer.getInstance(this);
		// The sound setting is read through the surface view's static context, not this activity.
		if (GameProgress.getInstance(MySurfaceView.context).isSoundOn()) {
			MusicPlayer.getInstance(this).play();
		}
		super.onResume();
	}


}

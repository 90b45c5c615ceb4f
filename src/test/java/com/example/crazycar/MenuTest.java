/*
 * Drives the menu by tapping fixed points on the 720x1280 display and pressing BACK, then checks
 * the static states of MenuScreen and MySurfaceView and the views of the level grid. Every test
 * starts from a fresh launch with the splash already gone. The state numbers compared are the ones
 * these flows reach, such as 1 after the tap at 360, 965 and 3 after a locked tile.
 */
package com.example.crazycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch and the menu's pages: about, the level grid, and back on the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private MainActivity activity;

	@Before
	public void launch() {
		activity = Device.launch().get();
	}

	@Test
	public void launchShowsTheSplashWhileLoadingThenTheMenu() {
		ImageView splash = activity.findViewById(R.id.background);
		assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
		assertEquals(View.GONE, splash.getVisibility());
		// Right after launch, both screens are at state 0.
		assertEquals(0, MySurfaceView.state);
		assertEquals(0, MenuScreen.state);
		assertNotNull(MainActivity.titleBitmap);
		assertNotNull(MainActivity.aboutUsBitmap);
		assertNotNull(MySurfaceView.bitmaps.get("m"));
		// The board already holds six cars before Start is tapped.
		assertEquals(6, MySurfaceView.getCars().size());
	}

	@Test
	public void aboutShowsTheAboutPageAndBackReturns() {
		Device.tap(activity, 360, 965);
		assertEquals(1, MenuScreen.state);
		Device.key(activity, "BACK");
		assertEquals(0, MenuScreen.state);
		assertEquals(0, MySurfaceView.state);
	}

	@Test
	public void theGridPlaysUnlockedLevelsOnlyAndBackHidesIt() {
		Device.tap(activity, 360, 845);
		GridView grid = activity.findViewById(R.id.levelgrid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(150, grid.getAdapter().getCount());
		// On fresh progress, level 1 is unlocked and level 2 is locked: white text against black,
		// and the locked picture on the second tile.
		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		assertEquals("1", ((TextView) first.findViewById(R.id.grid_text)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) first.findViewById(R.id.grid_text)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) second.findViewById(R.id.grid_text)).getCurrentTextColor());
		// assertSame checks for the very same bitmap object, not just an equal one.
		assertSame(MainActivity.lockedLevelBitmap, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.grid_image)).getDrawable()).getBitmap());

		// A locked tile leaves play off, with MySurfaceView at state 0, and moves the menu to
		// state 3.
		Device.tapOn(activity, second);
		assertEquals(3, MenuScreen.state);
		assertEquals(0, MySurfaceView.state);
		Device.key(activity, "BACK");
		assertEquals(0, MenuScreen.state);
		assertEquals(View.GONE, grid.getVisibility());

		Device.tap(activity, 360, 845);
		// Tapping the unlocked tile starts play and hides the grid, and the saved level stays 1.
		Device.tapOn(activity, grid.getChildAt(0));
		assertEquals(1, MySurfaceView.state);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(1, GameProgress.getInstance(activity).getLevel());
	}

	@Test
	public void backOnTheMainMenuEndsTheApp() {
		// The current manager is kept so that finally can restore it whatever happens.
		SecurityManager manager = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Turning System.exit into an exception keeps the test JVM alive and records the
				// status.
				throw new SecurityException("exit " + status);
			}

			// Allows every other permission, so only exit is stopped.
			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		boolean exited = false;
		try {
			Device.key(activity, "BACK");
		} catch (SecurityException e) {
			// Only a status of 0 counts as the expected exit.
			exited = e.getMessage().equals("exit 0");
		} finally {
			System.setSecurityManager(manager);
		}
		assertTrue(exited);
		assertTrue(activity.isFinishing());
		// The static running flag is cleared on the way out.
		assertFalse(MySurfaceView.running);
	}
}

/*
 * Checks the level file against the board's rules, and supplies the helpers other tests use to win
 * a level. solve runs a breadth-first search over car positions on a board of 6 columns and 7
 * rows. clear turns the moves solve returns into drags in screen pixels and ticks the game's
 * update so the cars settle. tick calls updateState directly, and field reads a private static
 * number of MySurfaceView by reflection.
 */
package com.example.crazycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level data, and the helpers that play a level as a player does: a solver with the game's
 * moves, and drags that carry its moves out on the board.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Test
	public void everyLevelIsDistinctFitsTheBoardAndCanBeWon() {
		// Launching first makes the static context that preload reads through available.
		Device.launch();
		HashMap<Integer, CarList> levels = new HashMap<>();
		BitmapLoader.getInstance().preload(levels);
		assertEquals(150, levels.size());
		Set<String> seen = new HashSet<>();
		Set<String> kinds = new HashSet<>();
		for (int level = 1; level <= 150; level++) {
			List<Car> cars = levels.get(level).getCars();
			Car player = cars.get(0);
			assertTrue(player.isStarted() && player.getOrientation().equals("H") && player.getLength() == 2 && player.getRow() == 2);
			// Indexed [row][column], 7 rows by 6 columns; a cell filled twice or a cell off the
			// board fails the level.
			boolean[][] used = new boolean[7][6];
			for (Car car : cars) {
				assertTrue(car == player || !car.isStarted());
				for (int i = 0; i < car.getLength(); i++) {
					int column = car.getColumn() + (horizontal(car) ? i : 0);
					int row = car.getRow() + (horizontal(car) ? 0 : i);
					assertTrue("level " + level, column >= 0 && column < 6 && row >= 0 && row < 7 && !used[row][column]);
					used[row][column] = true;
				}
				// Orientation plus length, such as H2 or V3; eight such kinds must appear across
				// all levels.
				kinds.add(car.getOrientation() + car.getLength());
			}
			// Set.add returns false for a layout already seen, so two identical levels fail.
			assertTrue("level " + level, seen.add(layout(cars)));
			List<int[]> moves = solve(cars);
			assertNotNull("level " + level, moves);
			assertFalse("level " + level, moves.isEmpty());
		}
		assertEquals(8, kinds.size());
	}

	/** Each car's orientation, length and place on the board. */
	static String layout(List<Car> cars) {
		StringBuilder layout = new StringBuilder();
		for (Car c : cars) {
			// Uses pixel positions from getLeft and getTop, so two layouts compare equal only when
			// drawn at the same cell size.
			layout.append(c.getOrientation()).append(c.getLength()).append(c.getLeft()).append(',').append(c.getTop()).append(' ');
		}
		return layout.toString();
	}

	static boolean horizontal(Car car) {
		return car.getOrientation().equals("H");
	}

	/**
	 * The fewest moves of the game's own kind (H cars along their row, others along their column,
	 * cars of length 1 fixed) after which nothing stands right of the player's car, the first, in
	 * row 2: each the car's index and its new column or row. Null when there are none.
	 */
	static List<int[]> solve(List<Car> cars) {
		// A state holds one number per car: its column for H cars, its row for all others.
		List<Integer> start = new ArrayList<>();
		for (Car car : cars) {
			start.add(horizontal(car) ? car.getColumn() : car.getRow());
		}
		Map<List<Integer>, List<Integer>> parent = new HashMap<>();
		Map<List<Integer>, int[]> move = new HashMap<>();
		ArrayDeque<List<Integer>> queue = new ArrayDeque<>();
		// The start state has no parent, which ends the walk back when the path is rebuilt.
		parent.put(start, null);
		queue.add(start);
		while (!queue.isEmpty()) {
			List<Integer> state = queue.poll();
			if (won(cars, state)) {
				LinkedList<int[]> moves = new LinkedList<>();
				// Walks the parents back from the winning state, putting each move at the front so
				// the list runs from first move to last.
				for (List<Integer> s = state; parent.get(s) != null; s = parent.get(s)) {
					moves.addFirst(move.get(s));
				}
				// A level already won at the start returns an empty list, which the test above
				// rejects.
				return moves;
			}
			// Rebuilds the occupied cells for this state from each car's fixed axis and current
			// position.
			boolean[][] used = new boolean[7][6];
			for (int i = 0; i < cars.size(); i++) {
				for (int j = 0; j < cars.get(i).getLength(); j++) {
					used[row(cars.get(i), state.get(i) + j)][column(cars.get(i), state.get(i) + j)] = true;
				}
			}
			for (int i = 0; i < cars.size(); i++) {
				Car car = cars.get(i);
				// Tries step -1 and then +1; cars of length 1 skip both and never move.
				for (int step = -1; step <= 1 && car.getLength() > 1; step += 2) {
					// Slides cell by cell while the car stays within 6 columns or 7 rows; each
					// reachable spot counts as one move.
					for (int k = state.get(i) + step; k >= 0 && k + car.getLength() <= (horizontal(car) ? 6 : 7); k += step) {
						// The lead is the cell the car enters: its new first cell when going back,
						// its new last cell when going forward. Example: a car of length 2 at
						// column 1, moving right to k=2, checks column 3.
						int lead = step < 0 ? k : k + car.getLength() - 1;
						if (used[row(car, lead)][column(car, lead)]) {
							break;
						}
						List<Integer> next = new ArrayList<>(state);
						next.set(i, k);
						// Only unseen states are queued, so the first time a state is reached it
						// is by the fewest moves.
						if (!parent.containsKey(next)) {
							parent.put(next, state);
							move.put(next, new int[] {i, k});
							queue.add(next);
						}
					}
				}
			}
		}
		return null;
	}

	private static int row(Car car, int position) {
		return horizontal(car) ? car.getRow() : position;
	}

	private static int column(Car car, int position) {
		return horizontal(car) ? position : car.getColumn();
	}

	private static boolean won(List<Car> cars, List<Integer> state) {
		for (int i = 1; i < cars.size(); i++) {
			Car car = cars.get(i);
			int at = state.get(i);
			// H cars block only when they sit in row 2; other cars block when their span from at
			// to at+length-1 covers row 2. Example: a V car of length 3 at row 0 covers rows 0 to
			// 2 and blocks.
			boolean inRow = horizontal(car) ? car.getRow() == 2 : at <= 2 && at + car.getLength() > 2;
			// Only cars starting right of the player's front count: a player at column 1 spans
			// columns 1 and 2, so only cars from column 3 on block.
			if (column(car, at) >= state.get(0) + 2 && inRow) {
				return false;
			}
		}
		return true;
	}

	/** Clears the level on the board by dragging each car of its solution, then lets the player's car drive out. */
	static void clear(MainActivity activity) {
		MySurfaceView view = activity.findViewById(R.id.mysuface);
		List<Car> cars = MySurfaceView.getCars();
		for (int[] move : solve(cars)) {
			Car car = cars.get(move[0]);
			// Grabs the car at the middle of its first cell.
			int x = car.getLeft() + MySurfaceView.cellWidth / 2;
			int y = car.getTop() + MySurfaceView.cellHeight / 2;
			if (horizontal(car)) {
				// The drag distance is the target column's left edge in pixels, margin plus column
				// times cellWidth, minus the car's current left.
				Device.drag(activity, x, y, x + (move[1] * MySurfaceView.cellWidth + MySurfaceView.margin - car.getLeft()), y);
			} else {
				Device.drag(activity, x, y, x, y + (move[1] * MySurfaceView.cellHeight + MySurfaceView.trackTop - car.getTop()));
			}
			// Fifteen updates after each drag let the car settle before the next move is measured
			// from its position.
			tick(view, 15);
		}
		// Eighty more updates let the player's car drive out and the win take effect.
		tick(view, 80);
	}

	/** Runs the game's update as its thread does; the tests start no game threads. */
	static void tick(MySurfaceView view, int times) {
		for (int i = 0; i < times; i++) {
			view.updateState();
		}
	}

	static long field(String name) throws ReflectiveOperationException {
		Field field = MySurfaceView.class.getDeclaredField(name);
		field.setAccessible(true);
		// Reads a static field only, because get takes null; any Number is widened to long.
		return ((Number) field.get(null)).longValue();
	}
}

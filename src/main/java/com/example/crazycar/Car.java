/*
 * Models one sliding block on the puzzle board, with its pixel bounds derived from a grid column
 * and row through MySurfaceView.cellWidth, cellHeight, margin and trackTop. onTouch drags the car
 * along its axis, and every step is checked against all other cars from MySurfaceView.getCars().
 * Hitting a car, leaving the board or releasing the touch sets the snapping flag. animate is
 * called each frame: it eases a snapping car one tenth of a cell at a time onto a grid line and
 * records the move if the touch was released. Once start() has been called, animate instead waits
 * for the exit row to clear and then drives the car to the right.
 */
package com.example.crazycar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Car {
	private int column;
	private int row;
	private int length;
	/**
	 * Pixel bounds: the constructor and setColumn/setRow derive left and top from the grid
	 * position, while dragging changes them directly; right and bottom stay correct only after
	 * updateBounds.
	 */
	private int left;
	private int top;

	private int right;
	private int bottom;

	/**
	 * Pointer position from the previous touch event; each drag step is measured from here.
	 */
	private int lastTouchX = 0;
	private int lastTouchY = 0;

	/**
	 * Set by start(); from then on animate checks the exit row and moves the car instead of only
	 * snapping it.
	 */
	private boolean started = false;
	/**
	 * While true, down and move events are ignored and animate steps the car toward a grid line.
	 */
	private boolean snapping = false;
	/**
	 * Direction of the last drag step (right or down is true); it decides whether snapping goes to
	 * the next cell or back to the current one.
	 */
	private boolean forward = false;
	private boolean finished = false;
	
	/**
	 * True only after ACTION_UP, so only snaps that follow a release call recordMove.
	 */
	private boolean released = false;
	private int width;
	private int height;
	/**
	 * Holds "H" or "V"; the constructor turns any value other than "H" into "V".
	 */
	private String orientation;

	public Car() {
	}

	/**
	 * Example: cellWidth 100, margin 20, c 2, l 3, "H" gives left 220, width 300 and right 520.
	 * The MySurfaceView cell sizes must be set before any car is built.
	 */
	public Car(int c, int r, int l, String o) {
		column = c;
		row = r;
		left = MySurfaceView.cellWidth * column + MySurfaceView.margin;
		top = MySurfaceView.cellHeight * row + MySurfaceView.trackTop;
		length = l;

		if (o.equals("H")) {
			orientation = "H";
			width = length * MySurfaceView.cellWidth;
			height = MySurfaceView.cellHeight;
		} else {
			orientation = "V";
			width = MySurfaceView.cellWidth;
			height = length * MySurfaceView.cellHeight;
		}
		right = left + width;
		bottom = top + height;
	}

	/*
	 * Checks whether any car blocks the exit row to the right of this car.
	 * If the way is clear, marks this car as finished.
	 */
	private boolean tryAdvance() {
		ArrayList<Car> cars = MySurfaceView.getCars();
		for (Car c : cars) {
			if (c == this) {		//skip self
				continue;
			}
			// The exit band is row 2, from trackTop + 2*cellHeight to trackTop + 3*cellHeight. A
			// horizontal car blocks only if its top is exactly on that row. A vertical car blocks
			// if it spans the band, starts inside it or ends inside it. Example with trackTop 0
			// and cellHeight 100: a vertical car with top 100 and length 2 covers 100 to 300 and
			// blocks.
			if (c.getLeft() >= getLeft()+getLength()*MySurfaceView.cellWidth) {
				if (c.getOrientation().equals("H")) {
					if (c.getTop() == MySurfaceView.trackTop + MySurfaceView.cellHeight*2) {
						finished = false;
						return false;
					}
				} else if ((c.getTop() <= MySurfaceView.trackTop + 2*MySurfaceView.cellHeight && c.getTop()+c.getLength()*MySurfaceView.cellHeight >= MySurfaceView.trackTop + 3*MySurfaceView.cellHeight) ||
							(c.getTop() >= MySurfaceView.trackTop + 2*MySurfaceView.cellHeight && c.getTop() < MySurfaceView.trackTop + 3*MySurfaceView.cellHeight) ||
							(c.getTop()+c.getLength()*MySurfaceView.cellHeight > MySurfaceView.trackTop + 2*MySurfaceView.cellHeight && c.getTop()+c.getLength()*MySurfaceView.cellHeight <= MySurfaceView.trackTop + 3*MySurfaceView.cellHeight)) {
					finished = false;
					return false;
				}
			}
		}
		if (GameProgress.getInstance(MySurfaceView.context).isSoundOn())
		{
			MusicPlayer.getInstance(MySurfaceView.context).playFinishSound();
		}
		finished = true;
		return true;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * Only left is recomputed; right and bottom stay stale until updateBounds is called.
	 */
	public void setColumn(int column) {
		this.column = column;
		left = MySurfaceView.cellWidth * column + MySurfaceView.margin;
	}

	/**
	 * A started car is drawn with the bitmap under key "m"; other cars use orientation plus
	 * length, such as "H2" or "V3".
	 */
	public void draw(Canvas canvas, Paint paint) {
		RectF rect = new RectF(left, top, right, bottom);
		
		if(started)
		{
			canvas.drawBitmap(MySurfaceView.bitmaps.get("m"), null, rect, paint);
			return;
		}
		else
		{
			canvas.drawBitmap(MySurfaceView.bitmaps.get(orientation
				+ length), null, rect, paint);
			return;
		}
	}

	/**
	 * Length-1 cars ignore touches. A move is applied only if it keeps the car inside the board
	 * and is not blocked; otherwise snapping starts and later moves are dropped until animate
	 * finishes the snap.
	 */
	public void onTouch(MotionEvent event) {
		if (length == 1) return;		//cars of length 1 can't be dragged
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: //touch starts
			if (snapping) return;
			released = false;
			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE: //move
			if (snapping)
					return;
			released = false;
			// When the coordinate is unchanged, forward keeps its previous value.
			if (orientation.equals("H") && event.getX() > lastTouchX)
				forward = true;
			else if (orientation.equals("H") && event.getX() < lastTouchX)
				forward = false;
			else if (orientation.equals("V") && event.getY() > lastTouchY)
				forward = true;
			else if (orientation.equals("V") && event.getY() < lastTouchY)
				forward = false;

			if (orientation.equals("H")) {
				// The horizontal limits are strict. With margin 20 and cellWidth 100, left must
				// stay above 20 and right below 620, which is six columns.
				if (left + event.getX() - lastTouchX > MySurfaceView.margin
						&& right + event.getX() - lastTouchX < 6
								* MySurfaceView.cellWidth + MySurfaceView.margin) {
					// The delta is truncated to an int before the collision check, the same way it
					// is when applied.
					if (event.getX() - lastTouchX < 0
							&& !canMoveLeft((int) (event.getX() - lastTouchX))) {
						startSnapping();
						// Breaking here skips the lastTouch update, unlike the out-of-bounds case,
						// which falls through and updates it.
						break;
					} else if (event.getX() - lastTouchX > 0
							&& !canMoveRight((int) (event.getX() - lastTouchX))) {
						startSnapping();
						break;
					} else {
						left += (int) (event.getX() - lastTouchX);
						right += (int) (event.getX() - lastTouchX);
					}

				} else {
					startSnapping();
				}

			} else {
				// The vertical limit is trackTop + 7*cellHeight, not six cells like the horizontal
				// one.
				if (top + event.getY() - lastTouchY > MySurfaceView.trackTop
						&& bottom + event.getY() - lastTouchY < MySurfaceView.trackTop
								+ 7 * MySurfaceView.cellHeight) {
					if (event.getY() - lastTouchY < 0
							&& !canMoveUp((int) (event.getY() - lastTouchY))) {
						startSnapping();
						break;
					} else if (event.getY() - lastTouchY > 0
							&& !canMoveDown((int) (event.getY() - lastTouchY))) {
						startSnapping();
						break;
					} else {
						top += (int) (event.getY() - lastTouchY);
						bottom += (int) (event.getY() - lastTouchY);
					}
				} else {
					startSnapping();
				}
			}
			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();

			break;

		case MotionEvent.ACTION_UP: //touch ends
			// Marking the car released before snapping makes the finished snap call recordMove.
			released = true;
			startSnapping();
			break;
		}
	}

	public void setOrientation(String o) {
		orientation = o;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
		top = MySurfaceView.cellHeight * row + MySurfaceView.trackTop;
	}

	public void start() {
		started = true;
	}

	public void setLength(int l) {
		length = l;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Against a horizontal car in the same row, gap = left - (c.left + c.length*cellWidth). The
	 * move is blocked when gap >= 0 now and gap + dx < 0. Example: gap 30 and dx -40 give -10, so
	 * the result is false. Against a vertical car, it blocks when this car is at least one cell
	 * right of c, would end up within one cell of it, and this car's top lies in c's vertical
	 * span.
	 */
	public boolean canMoveLeft(int dx) {
		ArrayList<Car> cars = MySurfaceView.getCars();
		for (Car c : cars) {
			if (c == this)
				continue;
			if (c.getOrientation().equals("H")) {
				if (getLeft() - c.getLeft() - c.getLength()
						* MySurfaceView.cellWidth + dx < 0
						&& getLeft() - c.getLeft() - c.getLength()
								* MySurfaceView.cellWidth >= 0
						&& getTop() == c.getTop()) {
					return false;
				}
			} else {
				if (getLeft() - c.getLeft() + dx <= MySurfaceView.cellWidth
						&& getLeft() - c.getLeft() >= MySurfaceView.cellWidth
						&& getTop() >= c.getTop()
						&& getTop() < c.getTop() + c.getLength()
								* MySurfaceView.cellHeight) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * For both orientations, gap = c.left - (left + length*cellWidth), and the move is blocked
	 * when gap >= 0 and gap - dx < 0. A horizontal blocker must share this car's top; for a
	 * vertical one, this car's top must fall inside its vertical span.
	 */
	public boolean canMoveRight(int dx) {
		ArrayList<Car> cars = MySurfaceView.getCars();
		for (Car c : cars) {
			if (c == this)
				continue;
			if (c.getOrientation().equals("H")) {
				if (c.getLeft() - getLeft() - getLength()
						* MySurfaceView.cellWidth - dx < 0
						&& c.getLeft() - getLeft() - getLength()
								* MySurfaceView.cellWidth >= 0
						&& getTop() == c.getTop()) {
					return false;
				}
			} else {
				if (c.getLeft() - getLeft() - getLength()
						* MySurfaceView.cellWidth - dx < 0
						&& c.getLeft() - getLeft() - getLength()
								* MySurfaceView.cellWidth >= 0
						&& getTop() >= c.getTop()
						&& getTop() < c.getTop() + c.getLength()
								* MySurfaceView.cellHeight) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Recomputes width and height from length and orientation, then right and bottom from the
	 * current left and top.
	 */
	public void updateBounds() {
		if (orientation.equals("H")) {
			orientation = "H";
			width = length * MySurfaceView.cellWidth;
			height = MySurfaceView.cellHeight;
		} else {
			orientation = "V";
			width = MySurfaceView.cellWidth;
			height = length * MySurfaceView.cellHeight;
		}
		right = left + width;
		bottom = top + height;
	}

	/**
	 * A horizontal blocker must be at least a cell above and would be less than a cell above after
	 * dy, with this car's left inside its horizontal span. A vertical blocker must share this
	 * car's left edge, and its bottom gap (top - c.top - c.length*cellHeight) goes from
	 * non-negative to negative.
	 */
	public boolean canMoveUp(int dy) {
		ArrayList<Car> cars = MySurfaceView.getCars();
		for (Car c : cars) {
			if (c == this)
				continue;
			if (c.getOrientation().equals("H")) {
				if (getTop() - c.getTop() + dy < MySurfaceView.cellHeight
						&& getTop() - c.getTop() >= MySurfaceView.cellHeight
						&& getLeft() >= c.getLeft()
						&& getLeft() < c.getLeft() + c.getLength()
								* MySurfaceView.cellWidth) {
					return false;
				}
			} else {
				if (getTop() - c.getTop() - c.getLength()
						* MySurfaceView.cellHeight + dy < 0
						&& getTop() - c.getTop() - c.getLength()
								* MySurfaceView.cellHeight >= 0
						&& getLeft() == c.getLeft()) {
					return false;
				}
			}
		}
		return true;
	}

	public int getLeft() {
		return left;
	}

	/**
	 * The gap is c.top - (top + length*cellHeight) for both orientations, and the move is blocked
	 * when gap >= 0 but gap - dy < 0. A horizontal blocker must cover this car's left in its
	 * horizontal span; a vertical blocker must share the same left.
	 */
	public boolean canMoveDown(int dy) {
		ArrayList<Car> cars = MySurfaceView.getCars();
		for (Car c : cars) {
			if (c == this)
				continue;
			if (c.getOrientation().equals("H")) {
				if (c.getTop() - getTop() >= getLength()
						* MySurfaceView.cellHeight
						&& c.getTop() - getTop() - getLength()
								* MySurfaceView.cellHeight - dy < 0
						&& getLeft() >= c.getLeft()
						&& getLeft() < c.getLeft() + c.getLength()
								* MySurfaceView.cellWidth) {
					return false;
				}
			} else {
				if (c.getTop() - getTop() - getLength()
						* MySurfaceView.cellHeight - dy < 0
						&& c.getTop() - getTop() - getLength()
								* MySurfaceView.cellHeight >= 0
						&& getLeft() == c.getLeft()) {
					return false;
				}
			}
		}
		return true;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	public String getOrientation() {
		return orientation;
	}

	public int getLength() {
		return length;
	}

	/*
	 * When put down a car, just snap it to the closest grid.
	 */
	public void startSnapping() {
		snapping = true;
	}

	/*
	 * The car actually moves on the canvas here.
	 */
	public void animate() {
		if (started) {
			if (!finished)
				tryAdvance();
			else {
				left += MySurfaceView.cellWidth / 10;
				updateBounds();
			}
		}

		if (snapping) {
			if (orientation.equals("H")) {
				column = (left - MySurfaceView.margin)
						/ MySurfaceView.cellWidth;
				if (forward) { //It's moving forward
					// The empty branch means no step: the car is already on a grid line or has
					// reached the next cell.
					if ((left - MySurfaceView.margin) % MySurfaceView.cellWidth == 0 || left >= (column+1)*MySurfaceView.cellWidth+MySurfaceView.margin) {
					//if it is a good position or completely moved into the next block
					} else {
						left += MySurfaceView.cellWidth / 10;
						if (left > (column+1) * MySurfaceView.cellWidth + MySurfaceView.margin) {
							left = (column+1) * MySurfaceView.cellWidth
									+ MySurfaceView.margin;
						}
					}
					// Either cell boundary ends a forward snap. Blocked snaps during a drag stop
					// here without recording, because released is still false.
					if (left == (column+1) * MySurfaceView.cellWidth + MySurfaceView.margin || left == column * MySurfaceView.cellWidth + MySurfaceView.margin) {
						if(released)
						{
							MySurfaceView.recordMove(left, top);
						}
						snapping = false;
					}
				} else {
					// Integer division already rounds down to the cell behind, so a backward snap
					// targets column*cellWidth + margin.
					if ((left - MySurfaceView.margin) % MySurfaceView.cellWidth == 0 || left <= column*MySurfaceView.cellWidth+MySurfaceView.margin) {
					//if it is a good position or completely moved into the previous block
					} else {
						left -= MySurfaceView.cellWidth / 10;
						if (left < column * MySurfaceView.cellWidth + MySurfaceView.margin) {
							left = column * MySurfaceView.cellWidth + MySurfaceView.margin;
						}
					}
					if (left == column * MySurfaceView.cellWidth + MySurfaceView.margin) {
						if(released)
						{
							MySurfaceView.recordMove(left, top);
						}
						snapping = false;
					}
				}
			} else {
				// Vertical snapping mirrors the horizontal case, with row, top, cellHeight and
				// trackTop.
				row = (top - MySurfaceView.trackTop)
						/ MySurfaceView.cellHeight;
				if (forward) {
					if ((top - MySurfaceView.trackTop) % MySurfaceView.cellHeight == 0 || top >= (row+1)*MySurfaceView.cellHeight+MySurfaceView.trackTop) {
					
					} else {
						top += MySurfaceView.cellHeight / 10;
						if (top > (row+1) * MySurfaceView.cellHeight + MySurfaceView.trackTop) {
							top = (row+1) * MySurfaceView.cellHeight
									+ MySurfaceView.trackTop;
						}
					}
					if (top == (row+1) * MySurfaceView.cellHeight + MySurfaceView.trackTop || top == row * MySurfaceView.cellHeight + MySurfaceView.trackTop) {
						if(released)
						{
							MySurfaceView.recordMove(left, top);
						}
						snapping = false;
					}
				} else {
					if ((top - MySurfaceView.trackTop) % MySurfaceView.cellHeight == 0 || top <= row*MySurfaceView.cellHeight+MySurfaceView.trackTop) {
					
					} else {
						top -= MySurfaceView.cellHeight / 10;
						if (top < row * MySurfaceView.cellHeight + MySurfaceView.trackTop) {
							top = row * MySurfaceView.cellHeight + MySurfaceView.trackTop;
						}
					}
					if (top == row * MySurfaceView.cellHeight + MySurfaceView.trackTop) {
						if(released)
						{
							MySurfaceView.recordMove(left, top);
						}
						snapping = false;
					}
				}
			}
			// Refreshes right and bottom after each snap step so drawing and collision checks use
			// the moved top or left.
			updateBounds();
		}
	}
}

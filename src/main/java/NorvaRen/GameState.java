/*
 * Holds a mutable record of flags and integers. The start overloads set active and copy only the
 * fields they take, leaving every other field as a previous call left it. reset and markFinished
 * both clear active and counter and differ only in the finished flag. Nothing here reads the
 * fields; callers use them directly.
 */
package NorvaRen;

public class GameState {

	public boolean active;
	public boolean finished;
	public int step;
	public int delay;
	public int counter;
	public int startX;
	public int startY;
	public int health;
	public int damage;
	public int points;
	public int value;
	public int aim;
	public int total;
	public int extra;

	public GameState() {
		reset();
	}

	// ---------------------------------------------------------
	// Reset - restores the state to inactive and unfinished
	// ---------------------------------------------------------
	public void reset() {
		active = false;
		finished = false;
		counter = 0;
	}

	// ---------------------------------------------------------
	// Mark as completed finish
	public void markFinished() {
		active = false;
		finished = true;
		counter = 0;
	}

	// ---------------------------------------------------------
	// start with full parameters
	public void start(int sx, int sy, int health, int damage, int points) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.health = health;
		this.damage = damage;
		this.points = points;
		this.delay = 0;
	}

	/**
	 * Like the five-argument start, but stores val as delay instead of zero.
	 */
	public void start(int sx, int sy, int health, int damage, int points, int val, boolean f) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.health = health;
		this.damage = damage;
		this.points = points;
		this.delay = val;
	}

	/**
	 * Sets delay to zero and keeps val in value, so three overloads with six or seven ints differ
	 * only in where val goes.
	 */
	public void start(int sx, int sy, int health, int damage, int points, int val) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.health = health;
		this.damage = damage;
		this.points = points;
		this.delay = 0;
		this.value = val;
	}

	// start with start X/Y only
	public void start(int sx, int sy) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.delay = 0;
	}

	// start with start X/Y + aim
	public void start(int sx, int sy, int aim) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.delay = 0;
		this.aim = aim;
	}

}

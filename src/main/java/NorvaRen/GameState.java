package NorvaRen;

public class GameState {

	public boolean active;
	public boolean finished;
	public int step;
	public int delay;
	public int counter;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int stepSize;
	public int value;
	public int limit;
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
	public void start(int sx, int sy, int ex, int ey, int step) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.endX = ex;
		this.endY = ey;
		this.stepSize = step;
		this.delay = 0;
	}

	public void start(int sx, int sy, int ex, int ey, int step, int val, boolean f) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.endX = ex;
		this.endY = ey;
		this.stepSize = step;
		this.delay = val;
	}

	public void start(int sx, int sy, int ex, int ey, int step, int val) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.endX = ex;
		this.endY = ey;
		this.stepSize = step;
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

	// start with start X/Y + limit
	public void start(int sx, int sy, int limit) {
		active = true;
		this.startX = sx;
		this.startY = sy;
		this.delay = 0;
		this.limit = limit;
	}

}

package NorvaRen;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's headless mode and works it as a player would. */
public final class Phone {

	/**
	 * Negative key codes the emulator sends for the arrows, the centre key and the soft keys; the
	 * game's menus take -6 and -7 as the soft keys.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private Phone() {
	}

	/** Starts GameMidlet and waits for the game's canvas. */
	public static Object start() {
		Headless.main(new String[] { "--quiet", "NorvaRen.GameMidlet" });
		// Startup shows the loading screen first, so wait until the game canvas is current.
		waitFor("GameCanvas current", () -> isA(current(), "GameCanvas"));
		return current();
	}

	/** From the splash through the character select and the stage card into play. */
	static Object play() {
		Object game = start();
		press(53);
		waitFor("the title", () -> num(game, "state") == -1);
		playFromTitle(game);
		return game;
	}

	/** Selects, leaves the stage card and waits for play, with no enemies yet as at a stage's start. */
	static void playFromTitle(Object game) {
		// State 0 is the stage card; key 5 leaves it. Play is state 1 with ready set.
		press(SELECT);
		waitFor("the stage card", () -> num(game, "state") == 0);
		press(53);
		waitFor("play", () -> num(game, "state") == 1 && is(game, "ready"));
		set(game, "spawnTimer", 0);
	}

	/** Puts an enemy bullet on the player once the spawn shield is down. */
	static void hitPlayer(Object game) {
		waitFor("the spawn shield to drop", () -> !is(game, "spawnShield"));
		Object player = get(game, "player");
		// Takes the first pool slot. It is placed on the player before active is set, so it goes
		// live already on target.
		Object bullet = ((Object[]) get(game, "enemyPool"))[0];
		set(bullet, "step", 20);
		set(bullet, "startX", num(player, "startX") + 4);
		set(bullet, "startY", num(player, "startY") + 10);
		set(bullet, "active", true);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Object current() {
		return display().getCurrent();
	}

	static boolean isA(Object o, String simpleName) {
		return o != null && o.getClass().getSimpleName().equals(simpleName);
	}

	static void press(int key) {
		hold(key, 0);
	}

	/**
	 * Sleeping between press and release lets the game see the key as held over several frames.
	 */
	static void hold(int key, long millis) {
		DisplayAccess display = display();
		display.keyPressed(key);
		sleep(millis);
		display.keyReleased(key);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Polls every 20 ms and fails after 30 s. fail throws an AssertionError, which stops the loop.
	 */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	public static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only for int fields; the boxed Integer is unwrapped, and other field types throw
	 * ClassCastException.
	 */
	public static int num(Object o, String name) {
		return ((Integer) get(o, name)).intValue();
	}

	static boolean is(Object o, String name) {
		return ((Boolean) get(o, name)).booleanValue();
	}

	/**
	 * value must be the boxed field type, which reflection unwraps into primitive fields.
	 */
	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Searches from the object's class upward, so a subclass field hides a superclass field of the
	 * same name. Private fields are found too.
	 */
	private static Field field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}

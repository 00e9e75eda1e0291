/*
 * Starts the game once for the whole class. One test checks that the loading screen finished full
 * and stopped, leaving the splash at state -2. The other checks that a pause and a resume keep the
 * same canvas and logic thread.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

	private static Object game;

	@BeforeClass
	public static void startTheGame() {
		game = Phone.start();
	}

	@Test
	public void theLoadingScreenEndsOnTheSplash() {
		Object loading = Phone.get(MIDletBridge.getCurrentMIDlet(), "loadingCanvas");
		// A finished bar has progress equal to its width.
		assertEquals(Phone.num(loading, "barWidth"), Phone.num(loading, "progress"));
		assertFalse(Phone.is(loading, "running"));
		assertEquals(-2, Phone.num(game, "state"));
	}

	@Test
	public void aResumeAfterAPauseKeepsTheGameAndItsThreads() throws Exception {
		Object logic = Phone.get(game, "logicThread");
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.pauseApp();
		// startApp runs on its own thread with a 30 s join, so a resume that blocks fails the test
		// instead of hanging it.
		Thread resume = new Thread(() -> {
			try {
				access.startApp();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		resume.start();
		resume.join(30000);
		assertFalse("startApp hung", resume.isAlive());
		assertSame(game, Phone.current());
		// The same logicThread object shows the resume did not start a new game loop.
		assertSame(logic, Phone.get(game, "logicThread"));
	}
}

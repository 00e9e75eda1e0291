/*
 * Checks that LoadingCanvas.finish returns only after the loading thread has stopped, and that a
 * second call returns once that thread has died. Each call runs on a side thread with a 30 s
 * limit, so a hang shows up as a failure.
 */
package app.ui;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import NorvaRen.Phone;

public class LoadingCanvasTest {

	@BeforeClass
	public static void startTheEmulator() {
		Phone.start();
	}

	@Test
	public void finishWaitsForTheLoadingThreadToEndAndReturnsWhenCalledAgain() throws Exception {
		LoadingCanvas loading = new LoadingCanvas(10, 1, 1, 0, 0, "");
		// The thread is read before start so the test can later join the exact thread the canvas
		// ran.
		Thread thread = loading.loadThread;
		loading.start();
		finishWithin30s(loading);
		assertFalse("the loading thread still runs", loading.threadRunning);
		thread.join();
		finishWithin30s(loading);
	}

	private static void finishWithin30s(LoadingCanvas loading) throws InterruptedException {
		Thread finish = new Thread(loading::finish);
		finish.start();
		finish.join(30000);
		assertFalse("finish hung", finish.isAlive());
	}
}

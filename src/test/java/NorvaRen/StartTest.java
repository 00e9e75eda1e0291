package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void theLoadingScreenEndsOnTheSplash() {
		Object game = Phone.start();
		Object loading = Phone.get(MIDletBridge.getCurrentMIDlet(), "loadingCanvas");
		assertEquals(Phone.num(loading, "barWidth"), Phone.num(loading, "progress"));
		assertFalse(Phone.is(loading, "running"));
		assertEquals(-2, Phone.num(game, "state"));
	}
}

/*
 * Reads the game's RecordStore directly to check the five default entries. It then adds a score
 * through the game's own score object and builds a second game canvas, which should read the new
 * entry back in rank order.
 */
package NorvaRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HighScoresTest {

	@Test
	public void theStoreStartsWithTheDefaultsAndKeepsANewScoreAcrossStarts() throws Exception {
		Object game = Phone.start();
		RecordStore store = RecordStore.openRecordStore("NorvaRen", false);
		assertEquals(5, store.getNumRecords());
		String[] expected = { "老大 100", "老二 80", "老三 60", "老四 40", "小五 20" };
		for (int i = 0; i < 5; i++) {
			// Record ids start at 1, and each record holds an int score followed by a UTF name.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
			int score = in.readInt();
			assertEquals(expected[i], in.readUTF() + " " + score);
		}
		store.closeRecordStore();

		Object scores = Phone.get(game, "scores");
		scores.getClass().getMethod("addScore", String.class, int.class).invoke(scores, "阿七", 70);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		// A second canvas is built with the running MIDlet, so its scores come through a new
		// instance rather than the one just changed.
		Object again = game.getClass().getConstructor(midlet.getClass()).newInstance(midlet);
		Object reloaded = Phone.get(again, "scores");
		// 70 falls between 80 and 60, so it takes third place and 小五 with 20 drops off the end.
		assertArrayEquals(new String[] { "老大", "老二", "阿七", "老三", "老四" }, (String[]) Phone.get(reloaded, "names"));
		assertArrayEquals(new int[] { 100, 80, 70, 60, 40 }, (int[]) Phone.get(reloaded, "scores"));
	}
}

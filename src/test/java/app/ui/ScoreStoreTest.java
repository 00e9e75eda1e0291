/*
 * Each case uses its own named RecordStore, so it starts from the five defaults. The test adds 新
 * and reads a fresh ScoreStore back in rank order. The cases cover a top score, a middle one, a
 * tie, one too low to place, and a store with a record deleted.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import NorvaRen.Phone;

public class ScoreStoreTest {

	@BeforeClass
	public static void startTheEmulator() {
		Phone.start();
	}

	@Test
	public void addScoreInsertsInRankAndTheSixthDropsOut() {
		assertEquals("新 200, 老大 100, 老二 80, 老三 60, 老四 40", addTo("top", 200));
		assertEquals("老大 100, 老二 80, 新 70, 老三 60, 老四 40", addTo("middle", 70));
		// A tie at 80 is placed after the existing 80.
		assertEquals("老大 100, 老二 80, 新 80, 老三 60, 老四 40", addTo("equal", 80));
		// 10 is below 小五's 20, so the list stays at the defaults.
		assertEquals("老大 100, 老二 80, 老三 60, 老四 40, 小五 20", addTo("below", 10));
	}

	@Test
	public void aStoreShortOfFiveRecordsIsWrittenBackAsFive() throws Exception {
		ScoreStore scores = new ScoreStore("short");
		scores.openStore();
		// With record 2 deleted the store holds four records. The ranks read back still match a
		// full default store, and the store holds five records again.
		scores.deleteRecord(2);
		scores.closeStore();
		assertEquals("老大 100, 老二 80, 新 70, 老三 60, 老四 40", addTo("short", 70));
		RecordStore store = RecordStore.openRecordStore("short", false);
		assertEquals(5, store.getNumRecords());
		store.closeRecordStore();
	}

	/** Adds 新 to the store (a new one starts at the defaults) and reads the store back. */
	private static String addTo(String storeName, int score) {
		new ScoreStore(storeName).addScore("新", score);
		ScoreStore reread = new ScoreStore(storeName);
		String ranks = "";
		for (int i = 0; i < 5; i++) {
			ranks += (i == 0 ? "" : ", ") + reread.names[i] + " " + reread.scores[i];
		}
		return ranks;
	}
}

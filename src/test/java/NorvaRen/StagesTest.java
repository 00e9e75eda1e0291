/*
 * Beats the three bosses in turn by pushing the game's own counters forward instead of playing. It
 * sets frameCounter to reach the boss, scrollProgress to finish the boss's intro, and the boss's
 * health down to 1. After stage 3 the pass screen leads to a second run from stage 1 with
 * healthScale 20.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StagesTest {

	@Test
	public void eachBossDestroyedAdvancesTheStageAndThePassLeadsToASecondRun() {
		Object game = Phone.play();
		// Nine lives keep stray hits during the boss fights from ending the run.
		Phone.set(game, "lives", 9);
		beatBoss(game, 1, 176);
		leaveCard(game);
		beatBoss(game, 2, 153);
		leaveCard(game);
		Phone.set(Phone.get(game, "player"), "startY", 45); // in line with the third boss
		beatBoss(game, 3, 105);
		Phone.waitFor("the pass screen", () -> Phone.is(game, "secondRun"));
		Phone.press(53);
		Phone.waitFor("stage 1 again", () -> Phone.num(game, "stage") == 1);
		assertEquals(0, Phone.num(game, "state"));
		assertEquals(20, Phone.num(game, "healthScale"));
	}

	/** Plays on to the boss, its intro scrolled and its health worn down, and waits for the next card. */
	private static void beatBoss(Object game, int stage, int introFrames) {
		assertEquals(stage, Phone.num(game, "stage"));
		Phone.set(game, "frameCounter", 2000);
		Phone.waitFor("the boss of stage " + stage, () -> Phone.is(game, "bossMode"));
		// introFrames is the stage's intro length, so setting scrollProgress one below it leaves a
		// single intro step to play out.
		Phone.set(game, "scrollProgress", introFrames - 1);
		Phone.waitFor("the boss in place", () -> Phone.is(game, "bossEntered")); // startWave has set its health
		// With health 1, the next damage the boss takes destroys it and moves the game to the next
		// stage card.
		Phone.set(Phone.get(game, "bossActor"), "health", 1);
		Phone.waitFor("the card after stage " + stage,
				() -> Phone.num(game, "stage") == stage + 1 && Phone.num(game, "state") == 0);
	}

	private static void leaveCard(Object game) {
		Phone.press(53);
		Phone.waitFor("play", () -> Phone.num(game, "state") == 1 && Phone.is(game, "ready"));
		assertTrue(!Phone.is(game, "bossMode"));
	}
}

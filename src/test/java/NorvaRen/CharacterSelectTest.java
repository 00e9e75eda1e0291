/*
 * Drives the title's character choice with key presses and checks which stage and variant play
 * starts with. After each press the test polls the game's fields, because the game acts on them on
 * its own thread.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterSelectTest {

	@Test
	public void leftAndRightSwitchTheChoiceAndSelectStartsStageOne() {
		Object game = Phone.start();
		Phone.press(35);
		Phone.waitFor("the title", () -> Phone.num(game, "state") == -1);
		// Each pair is a key code and the titleOption it should leave. 54 and 52 are MIDP's
		// KEY_NUM6 and KEY_NUM4, so the digits switch the choice just as RIGHT and LEFT do.
		int[][] keysAndChoices = { { Phone.RIGHT, 1 }, { Phone.LEFT, 0 }, { 54, 1 }, { 52, 0 } };
		for (int[] keyAndChoice : keysAndChoices) {
			Phone.press(keyAndChoice[0]);
			Phone.waitFor("choice " + keyAndChoice[1], () -> Phone.num(game, "titleOption") == keyAndChoice[1]);
		}
		Phone.press(Phone.SELECT);
		Phone.waitFor("the stage card", () -> Phone.num(game, "state") == 0);
		assertEquals(1, Phone.num(game, "stage"));
		// The choice ended at titleOption 0, and that gives variant 1.
		assertEquals(1, Phone.num(game, "variant"));
	}

	@Test
	public void theOtherCharacterWithNumFive() {
		Object game = Phone.start();
		// The first 53 (KEY_NUM5) leaves the splash, 54 moves the choice to 1, and the second 53
		// selects it, which gives variant 0.
		Phone.press(53);
		Phone.press(54);
		Phone.press(53);
		Phone.waitFor("the stage card", () -> Phone.num(game, "state") == 0);
		assertEquals(1, Phone.num(game, "stage"));
		assertEquals(0, Phone.num(game, "variant"));
	}
}

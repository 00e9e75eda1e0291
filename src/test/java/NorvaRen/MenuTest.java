/*
 * Walks every item of the in-game menu in one running game: resume, the sound toggle, the high
 * scores, the scrolling help, the service page, restart and quit. The menu keeps its selection
 * between visits, so each step's presses depend on where the last step left it. Counting from 0,
 * the items run from 返回游戏 at 0 and 重新游戏 at 1 through 音效 at 2, 排行榜 at 3, 游戏帮助 at 4 and 客服信息 at 5,
 * to 退出游戏 at 6.
 */
package NorvaRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void everyMenuItemDoesItsJob() {
		Object game = Phone.play();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the menu", () -> Phone.isA(Phone.current(), "MenuCanvas"));
		Object menu = Phone.current();
		// menuOpen is set while the menu canvas is shown.
		assertTrue(Phone.is(game, "menuOpen"));

		// 返回游戏: play goes on
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the game", () -> Phone.current() == game && !Phone.is(game, "menuOpen"));
		// A rising totalFrames shows the game loop runs again once the menu closes.
		int frames = Phone.num(game, "totalFrames");
		Phone.waitFor("play going on", () -> Phone.num(game, "totalFrames") > frames);

		// 音效 toggles, and the explosion sound with it
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		// The selection stayed on 返回游戏 at 0, so two DOWNs reach 音效 at 2, and each SELECT flips
		// both the label and soundOn.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor("音效：关", () -> "音效：关".equals(((String[]) Phone.get(menu, "items"))[2]));
		assertFalse(Phone.is(game, "soundOn"));
		Phone.press(Phone.SELECT);
		Phone.waitFor("音效：开", () -> "音效：开".equals(((String[]) Phone.get(menu, "items"))[2]));
		assertTrue(Phone.is(game, "soundOn"));

		// 排行榜, then -7 back to the menu
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		// state 1 is the menu canvas showing a text page, and state 0 is its list.
		Phone.waitFor("the high scores", () -> "排行榜".equals(Phone.get(menu, "title")) && Phone.num(menu, "state") == 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", () -> Phone.num(menu, "state") == 0);

		// 游戏帮助 scrolls with up and down
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		// lineCount and linesPerPage are filled when the page is laid out. Waiting until the text
		// is longer than a page means the scroll steps below have room to move.
		Phone.waitFor("the help laid out", () -> "游戏帮助".equals(Phone.get(menu, "title"))
				&& Phone.num(menu, "lineCount") > Phone.num(menu, "linesPerPage"));
		// UP at the top leaves scrollOffset at 0, so the following DOWN makes it exactly 1.
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		Phone.waitFor("scrolled down", () -> Phone.num(menu, "scrollOffset") == 1);
		Phone.press(Phone.UP);
		Phone.waitFor("scrolled up", () -> Phone.num(menu, "scrollOffset") == 0);
		// SOFT_RIGHT returns from the help page to the list, with 游戏帮助 still selected at 4.
		Phone.press(Phone.SOFT_RIGHT);

		// 客服信息, then -6 back to the game
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the service page", () -> "客服信息".equals(Phone.get(menu, "title")));
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the game", () -> Phone.current() == game && !Phone.is(game, "menuOpen"));

		// a life at 30000 points
		Phone.set(game, "score", 30000);
		Phone.waitFor("the extra life", () -> Phone.num(game, "extraLifeScore") == 30000);

		// 重新游戏 goes to the title, and the next game again gives a life at 30000
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		// The selection kept 客服信息 at 5, so four UPs land on 重新游戏 at 1.
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.SELECT);
		Phone.waitFor("the title", () -> Phone.current() == game && Phone.num(game, "state") == -1);

		Phone.playFromTitle(game);
		Phone.set(game, "score", 30000);
		// Reaching lives 4 after the restart shows the 30000 extra life is granted again in the
		// new run.
		Phone.waitFor("an extra life", () -> Phone.num(game, "lives") == 4);

		// at game over any key opens the menu
		Phone.set(game, "score", 0);
		Phone.set(game, "lives", 1);
		Phone.hitPlayer(game);
		Phone.waitFor("game over", () -> Phone.num(game, "state") == 2);
		// 53 is KEY_NUM5; at state 2 any key should bring up the menu.
		Phone.press(53);
		Phone.waitFor("the menu", () -> Phone.current() == menu);

		// 退出游戏, two up from 重新游戏 round the top
		Object midlet = MIDletBridge.getCurrentMIDlet();
		// The menu opens on 重新游戏 at 1 after game over, so two UPs wrap past 0 to 退出游戏 at 6.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.waitFor("退出游戏 selected", () -> Phone.num(menu, "selected") == 6);
		Phone.press(Phone.SELECT);
		// Quitting destroys the MIDlet, which changes the emulator's current MIDlet.
		Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}

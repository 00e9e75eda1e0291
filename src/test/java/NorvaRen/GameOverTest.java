/*
 * Plays two runs to game over. A score that ranks in the top five goes through the name form into
 * the stored high scores. A score that does not rank leaves the game canvas current. The form's
 * save command is sent through the display's commandAction, as a command press would be.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void aTopFiveScoreIsNamedAndStoredAndALowOneEndsTheGame() {
		Object game = Phone.play();
		// One life and a single hit end the run, and 500 beats the default top score of 100.
		Phone.set(game, "lives", 1);
		Phone.set(game, "score", 500);
		Phone.hitPlayer(game);
		Phone.waitFor("the name form", () -> Phone.isA(Phone.current(), "NameEntryForm"));
		Form form = (Form) Phone.current();
		assertEquals("恭喜进入前五名", form.getTitle());
		((TextField) Phone.get(form, "nameField")).setString("阿七");
		Phone.display().commandAction((Command) Phone.get(form, "saveCommand"), (Displayable) form);
		Phone.waitFor("the high scores", () -> Phone.isA(Phone.current(), "MenuCanvas"));
		Object menu = Phone.current();
		assertEquals("排行榜", Phone.get(menu, "title"));
		// The listing separates its entries with '_', so the new 500 stands first, ahead of the
		// default 100.
		assertTrue((String) Phone.get(menu, "text"), ((String) Phone.get(menu, "text")).startsWith("1： 阿七  500_2： 老大  100"));

		// back to the menu, 重新游戏, and a run that ends below the fifth place
		Phone.press(Phone.SOFT_RIGHT);
		// SOFT_RIGHT leaves the listing for the menu, DOWN moves from 返回游戏 to 重新游戏, and SOFT_LEFT
		// picks it.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the title", () -> Phone.current() == game && Phone.num(game, "state") == -1);
		Phone.playFromTitle(game);
		Phone.set(game, "lives", 1);
		Phone.set(game, "score", 10);
		Phone.hitPlayer(game);
		Phone.waitFor("game over", () -> Phone.num(game, "state") == 2);
		// The 300 ms pause gives a name form time to appear. A score of 10 is below the fifth
		// place of 20, so no form appears and the game canvas stays current.
		Phone.sleep(300);
		assertSame(game, Phone.current());
	}
}

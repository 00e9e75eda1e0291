/*
 * Builds MenuCanvas directly with generated item names and a listener that records the chosen
 * index and name. It drives the canvas with keyPressed on the test thread. One test checks
 * selection wrapping and the visible window of the list; the other checks that a text page's
 * scrolling stops at both ends.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import NorvaRen.Phone;

public class MenuCanvasTest {

	private static final int UP = -1, DOWN = -2, FIRE = -5;

	private String chosen;

	@BeforeClass
	public static void startTheEmulator() {
		Phone.start();
	}

	private MenuCanvas menu(int items) {
		String[] names = new String[items];
		for (int i = 0; i < items; i++) {
			names[i] = "item" + i;
		}
		// -6 and -7 are passed as the canvas's two soft keys, and the list test shows -6 choosing
		// the selected item just as FIRE does.
		return new MenuCanvas(MIDletBridge.getCurrentMIDlet(), null, (index, item) -> chosen = index + " " + item,
				names, -6, -7);
	}

	@Test
	public void selectionWrapsRoundBothEndsAndTheListScrollsWithIt() {
		MenuCanvas menu = menu(30);
		int rows = Phone.num(menu, "visibleRows");
		// With 30 items, UP from 0 wraps to 29 and the window shows the last rows; with 8 visible
		// rows that would be rows 22 to 29.
		menu.keyPressed(UP);
		assertEquals("29 " + (30 - rows) + " 29", window(menu));
		menu.keyPressed(FIRE);
		assertEquals("29 item29", chosen);
		menu.keyPressed(DOWN);
		// DOWN from 29 wraps to 0, and the window goes back to 0 through rows - 1.
		assertEquals("0 0 " + (rows - 1), window(menu));
		for (int i = 0; i < rows; i++) {
			menu.keyPressed(DOWN);
		}
		// rows more DOWNs move the selection to index rows, one past the first window, so the
		// window slides by one to run from 1 to rows.
		assertEquals(rows + " 1 " + rows, window(menu));
		menu.keyPressed(-6);
		assertEquals(rows + " item" + rows, chosen);
	}

	private static String window(MenuCanvas menu) {
		return Phone.num(menu, "selected") + " " + Phone.num(menu, "firstVisible") + " " + Phone.num(menu, "lastVisible");
	}

	@Test
	public void textPagesStopScrollingAtBothEnds() {
		MenuCanvas menu = menu(3);
		menu.showText("游戏帮助", "a_b_c_d_e_f_g_h_i_j_k_l_m_n_o_p_q_r_s_t");
		// The text is laid out in paint, so lineCount is read after painting onto an off-screen
		// image.
		menu.paint(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		assertEquals(20, Phone.num(menu, "lineCount"));
		int last = 20 - Phone.num(menu, "linesPerPage");
		menu.keyPressed(UP);
		assertEquals(0, Phone.num(menu, "scrollOffset"));
		// 25 DOWNs are more than the 20 lines, so scrollOffset stops at 20 minus linesPerPage.
		for (int i = 0; i < 25; i++) {
			menu.keyPressed(DOWN);
		}
		assertEquals(last, Phone.num(menu, "scrollOffset"));
	}
}

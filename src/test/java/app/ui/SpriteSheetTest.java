/*
 * Builds a 40x30 image in which each 10x10 cell has its own colour, so one painted pixel tells
 * which cell was drawn. The tests check which cuts SpriteSheet.create refuses and that frames are
 * numbered row by row from the cut's corner. They also check that paintFrame's clip follows the
 * anchor and that setFrameIndexes starts on its first entry.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import NorvaRen.Phone;

public class SpriteSheetTest {

	private static Image sheet;

	/** 40x30: a 10x10 frame grid, each frame its own colour. */
	@BeforeClass
	public static void startTheEmulator() {
		Phone.start();
		int[] rgb = new int[40 * 30];
		for (int i = 0; i < rgb.length; i++) {
			// Column (i % 40) / 10 and row i / 40 / 10 pick the cell. For example, i = 435 is x
			// 35, y 10, which is cell (3, 1).
			rgb[i] = 0xff000000 | colour((i % 40) / 10, i / 40 / 10);
		}
		sheet = Image.createRGBImage(rgb, 40, 30, false);
	}

	private static int colour(int col, int row) {
		// Red grows with the column and blue with the row, so colour(1, 0) is 0x20 << 16 | 0x10,
		// which is 0x200010.
		return 0x10 * (col + 1) << 16 | 0x10 * (row + 1);
	}

	@Test
	public void createRefusesACutOutsideTheImageOrOffTheFrameGrid() {
		// Each row is x, y, width, height, frame width and frame height. The cuts are a negative
		// origin, a zero size, a cut past the 40x30 edge, a zero frame size, and a width or height
		// that is not a whole number of frames.
		int[][] cuts = { { -1, 0, 10, 10, 10, 10 }, { 0, -1, 10, 10, 10, 10 }, { 0, 0, 0, 10, 10, 10 },
				{ 0, 0, 10, 0, 10, 10 }, { 10, 0, 40, 10, 10, 10 }, { 0, 10, 10, 30, 10, 10 },
				{ 0, 0, 10, 10, 0, 10 }, { 0, 0, 10, 10, 10, 0 }, { 0, 0, 30, 10, 20, 10 }, { 0, 0, 10, 30, 10, 20 } };
		for (int[] c : cuts) {
			try {
				SpriteSheet.create(sheet, c[0], c[1], c[2], c[3], c[4], c[5]);
				fail("cut accepted: " + java.util.Arrays.toString(c));
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
		// The 30x30 cut at x 10 holds 3 by 3 frames of 10x10, which is 9 frames.
		assertEquals(9, SpriteSheet.create(sheet, 10, 0, 30, 30, 10, 10).getFrameCount());
	}

	@Test
	public void framesRunRowByRowFromTheCutsOrigin() {
		SpriteSheet s = SpriteSheet.create(sheet, 10, 10, 30, 20, 10, 10);
		assertEquals(6, s.getFrameCount());
		// The offsets are image coordinates. Frame 4 of a 3-wide cut is column 1 in row 1, so it
		// lies at 10 + 10 = 20 on each axis, in cell (2, 2).
		assertEquals(20, s.offsetX[4]);
		assertEquals(20, s.offsetY[4]);
		assertEquals(colour(2, 2), paint(s, 4, 0, 0, Graphics.TOP | Graphics.LEFT, 0, 0));
	}

	@Test
	public void paintFramePlacesTheFrameByItsAnchor() {
		SpriteSheet s = SpriteSheet.create(sheet, 0, 0, 40, 30, 10, 10);
		// The clip is the frame's 10x10 box. TOP|LEFT puts it at (20, 20), HCENTER|VCENTER at (15,
		// 15) and RIGHT|BOTTOM at (10, 10); frame 1 is cell (1, 0) each time.
		assertEquals(colour(1, 0), paint(s, 1, 20, 20, Graphics.TOP | Graphics.LEFT, 20, 20));
		assertEquals(colour(1, 0), paint(s, 1, 20, 20, Graphics.HCENTER | Graphics.VCENTER, 15, 15));
		assertEquals(colour(1, 0), paint(s, 1, 20, 20, Graphics.RIGHT | Graphics.BOTTOM, 10, 10));
	}

	@Test
	public void newFrameIndexesStartAtTheirFirstFrame() {
		SpriteSheet s = SpriteSheet.create(sheet, 0, 0, 40, 30, 10, 10);
		// Frame 11 is set first. setFrameIndexes then switches to {5, 6} starting at frame 5,
		// which in the 4-wide grid is cell (1, 1).
		s.setFrame(11);
		s.setFrameIndexes(new int[] { 5, 6 });
		Image screen = Image.createImage(40, 40);
		s.paintCurrent(screen.getGraphics(), 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 9, 9, 1, 1);
		assertEquals(colour(1, 1), pixel[0] & 0xffffff);
	}

	/** Paints a frame on a white screen; returns the colour at (x, y) when the clip starts there, else -1. */
	private static int paint(SpriteSheet s, int frame, int x, int y, int anchor, int atX, int atY) {
		Image screen = Image.createImage(40, 40);
		Graphics g = screen.getGraphics();
		s.paintFrame(g, frame, x, y, anchor);
		// Returning -1 when the clip is elsewhere makes a misplaced frame fail the colour check.
		if (g.getClipX() != atX || g.getClipY() != atY || g.getClipWidth() != 10 || g.getClipHeight() != 10) {
			return -1;
		}
		int[] pixel = new int[1];
		// The pixel at (9, 9) inside the clip lies in the frame's cell, and the mask drops the
		// alpha byte.
		screen.getRGB(pixel, 0, 1, atX + 9, atY + 9, 1, 1);
		return pixel[0] & 0xffffff;
	}
}

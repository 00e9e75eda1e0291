/*
 * Runs a full-screen canvas in one of two states. State 0 draws a titled, scrollable item list
 * with a highlighted row and a scroll bar. State 1 draws a titled text page wrapped by character
 * count. In the list, keyPressed moves the selection with wrap-around and keeps
 * firstVisible..lastVisible as the rows in view. It passes the chosen index and text to the
 * SelectListener. In the text state it scrolls line by line. showText switches to the text state.
 * back() reports -1 to the listener and returns the display to the screen given at construction.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MenuCanvas extends FullCanvas {

	private MIDlet midlet;
	private Displayable returnScreen;
	private SelectListener listener;

	private int width, height;
	private int selectKey, backKey;

	private String[] items;
	private Font bold = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font plain = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// ---------------- Colors ----------------
	private int bgColor = 0x000000; // background color
	private int fgColor = 0xffffff; // Background text
	private int selectBgColor=0x073f3f;//选择项的背景色
	private int selectedTextColor=0x33cc66;//选择项的文字色

	// 滚动条
	private int highlightColor = 0xffff00; // titlecolor
	private int scrollColor = 0xffff00; // sroll bg color
	private int scrollThumbColor = 0x63652a; // scroll style color

	// 菜单
	private int textColor = 0xffffff; // menu color
	private int selected= 0; // selected item
	private int firstVisible = 0; // first visible row
	private int visibleRows, listTop;
	private int lineHeight = bold.getHeight()+2;
	/**
	 * At initialisation visibleRows is still 0, so this is -1 until the constructor recomputes it.
	 */
	private int lastVisible = firstVisible + visibleRows - 1;
	private int itemY=20;

	private final int mode = 1;
	private final int startRow = 0;

	// 帮助信息
	private int textLength;
	private int charsPerLine;
	private String text;
	private String title;
	private int linesPerPage;
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;
	private String separator = "_";
	private int plainHeight;
	private int charWidth;
	private int scrollOffset;
	private int lineCount;

	// 状态 0菜单，1说明信息
	private int state = 0;


	public MenuCanvas(MIDlet parent, Displayable returnScreen,
			SelectListener listener, String[] items, int selectKey, int backKey) {
		this.midlet = parent;
		this.returnScreen = returnScreen;
		this.listener = listener;
		this.items = items;
		this.selectKey = selectKey;
		this.backKey = backKey;

		width = getWidth();
		height = getHeight();
		state = 0;
		// Selected area number
		visibleRows = (height - lineHeight - 4-20) / lineHeight;
		listTop = 20;
		firstVisible = 0;
		lastVisible = firstVisible + visibleRows - 1;
		scrollOffset = 0;
		titleY = 5;
		textX = 10;
		textY = titleY + 20;
		textWidth = width - 20;
		// The text area leaves room for the title above and the soft-key labels below.
		textHeight = height - 28 - 20;
		separator = "_";
		plainHeight = plain.getHeight();
		// The width of "aa" serves both as the per-character width for wrapping and as the
		// paragraph indent.
		charWidth = plain.stringWidth("aa");

	}

	public void setItem(int i, String item) {
		items[i] = item;
		repaint();
	}

	
	
	protected void paint(Graphics g)

	{
		// 画外底图
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);
		g.setColor(fgColor);

		g.setClip(0, 0, width, height);

		g.setFont(bold);

		if (state == 0) {
			g.setColor(highlightColor);

			// 菜单页标题
			title = "-=菜单=-";
			g.drawString(title, width / 2, 2, Graphics.TOP | Graphics.HCENTER);
			
			g.drawLine(5, lineHeight, width - 5, lineHeight);

			// 调整为菜单可操作的区域，防止菜单清理时破坏本来的东西
			// 在画选中项目背景色的时候，起始的Y要检查一下，就是要包括最上层的东西
			g.setClip(0, lineHeight + 1, width, visibleRows * lineHeight + 10);

			// 选中项起始Y坐标
			itemY = listTop - firstVisible * lineHeight;

			g.setColor(selectBgColor);
			// The highlight starts 2 px above the selected item's text so the bar covers the
			// glyphs.
			g.fillRect(0, (itemY - 2) + selected * lineHeight, width, lineHeight);

			// Every item is drawn; the clip set above hides rows outside the visible window.
			for (int i = 0; i < items.length; ++i) {
				if (i == selected) {
					g.setColor(selectedTextColor);
					g.setFont(bold);

					g.drawString("* " + items[i] + " *", width / 2, itemY
							+ (lineHeight * i), Graphics.TOP | Graphics.HCENTER);

				} else {
					g.setColor(textColor);
					g.setFont(plain);

					g.drawString(items[i], width / 2, itemY + (lineHeight * i),
							Graphics.TOP | Graphics.HCENTER);
				}
			}

			// 滚动条
			g.setColor(scrollColor);
			g.fillRect(width - 5, listTop, 5, visibleRows * lineHeight + 10);
			if (items.length > visibleRows) {

				g.setColor(scrollThumbColor);
				// The thumb height is the track divided by the item count, and it moves one such
				// step per selected index. A 170-px track and 17 items give 10-px steps, so item 5
				// puts the thumb at listTop+50.
				g.fillRect((width - 5 + 1), listTop + ((visibleRows * lineHeight + 10) / items.length) * selected,
						3, (visibleRows * lineHeight + 10) / items.length);
			}
			// 恢复反色范围
			g.setClip(0, 0, width, height);

			// 底部提示文字
			g.setColor(highlightColor);
			g.drawString("选择", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", width - 2, height - 2, Graphics.BOTTOM
					| Graphics.RIGHT);

		} else if (state == 1) {
			g.setColor(bgColor);
			g.fillRect(0, 0, width, height);

			g.setColor(highlightColor);
			g.drawString(title, width / 2, titleY, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("回游戏", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("回菜单", width, height - 2, Graphics.BOTTOM
					| Graphics.RIGHT);

			g.setClip(textX, textY, textWidth, textHeight);
			g.setColor(fgColor);
			int start = 0;
			int end;
			lineCount = 0;
			int curCharLen = 0;
			int offset = charWidth; // 段首缩进

			// 这两页每行的字符数加倍，只在本次绘制中使用
			int lineChars = charsPerLine;
			if ("客服信息".equals(title) || "排行榜".equals(title)) {
				lineChars = charsPerLine*2;
			}
			// A line ends when it reaches lineChars characters, meets the separator, or reaches
			// the last character. After a separator, the separator is skipped and the next line is
			// indented as a new paragraph. After a length break, the next line continues
			// unindented.
			for (int i = 0; i < textLength; i++) {
				curCharLen++;

				if ((curCharLen == lineChars)
						|| text.substring(i, i + 1).equals(separator)
						|| (i == textLength - 1)) {
					// Only at the last character is char i included in the line; otherwise char i
					// is left to begin the next line.
					if (i == (textLength - 1)) {
						end = textLength;
					} else {
						end = i;
					}

					// Lines before scrollOffset get negative row offsets and are hidden by the
					// clip; each row is the font height plus 5 px.
					g.drawString(text.substring(start, end), textX + offset, textY
							+ ((lineCount -scrollOffset)* (plainHeight + 5)),
							Graphics.TOP | Graphics.LEFT);

					if (text.substring(i, i + 1).equals(separator)) {
						start = end + 1; // 加一是为了去掉分隔符
						offset = charWidth;
						curCharLen = 0;
					} else {
						start = end;
						offset = 0;
						curCharLen = 0;
					}
					// lineCount from this paint bounds how far DOWN can scroll in keyPressed.
					lineCount++;
				}
			}
			// 恢复原来的裁减和显示区域
			g.setClip(0, 0, width, height);

		}
	}

	// -------------------- 按键处理 --------------------

	protected void keyPressed(int key) {
		int action = getGameAction(key);

		if (state == 0) {
			switch (action) {

			case UP:
				// 游标到了最上边继续向上键
				// 转移到最下面去继续翻阅
				selected--;
				if (selected < 0) {
					selected = items.length - 1;
					lastVisible = items.length - 1;
					firstVisible = lastVisible - visibleRows + 1;
					if (firstVisible < 0) {
						firstVisible = 0;
					}
				} else if (selected < firstVisible) {
					firstVisible--;
					lastVisible--;
				}
				break;

			case DOWN:
				// 到了最下面，游标回到最上面
				selected++;
				if (selected >= items.length) {
					selected = 0;
					firstVisible = 0;
					lastVisible = firstVisible + visibleRows - 1;
				} else if (selected > lastVisible) {
					// 向上翻
					firstVisible++;
					lastVisible++;
				}
				break;
			}

			// enter key
			if (key == selectKey || action ==FIRE) {
				listener.onSelect(selected, items[selected]);
			}

			// set key 可以统一设置
			if (key == backKey) {
				back();
			}
		} else if (state == 1) {

			// The select key leaves through back() to the return screen, while the back key only
			// returns to the list, matching the left and right labels drawn in state 1.
			if (key == selectKey) {
				state = 0;
				back();
			} else if (key == backKey) {
				state = 0;
			} else {
				if (action == UP) {
					if (scrollOffset > 0) {
						scrollOffset--;
					}
				}
				if (action == DOWN) {
					// Scrolling stops once the last line sits at the bottom of the page.
					if (scrollOffset < lineCount - linesPerPage) {
						scrollOffset++;
					}
				}
			}

		}

		// menu key 用户操作后刷新界面
		repaint();
	}

	// -------------------- 公共方法 --------------------

	public void show() {
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void back() {
		// Without a listener back() does nothing and this canvas stays displayed.
		if (listener != null) {
			listener.onSelect(-1, null);
			Display.getDisplay(midlet).setCurrent(returnScreen);
		}
	}

	private int titleY;

	public void showText(String title, String text) {
		this.title = title;
		this.text = text;
		// For example, a 156-px text area with 12-px character pairs gives 13 characters per line;
		// each page holds as many rows of font height plus 5 px as fit.
		this.charsPerLine = textWidth / charWidth;
		this.textLength = this.text.length();
		this.linesPerPage = textHeight / (plainHeight + 5);
		this.scrollOffset = 0;
		this.state = 1;
		repaint();
	}

}

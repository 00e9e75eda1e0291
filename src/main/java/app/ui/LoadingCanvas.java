/*
 * Draws a full-screen loading screen while its own thread advances a progress bar. start()
 * launches the thread. It keeps the splash image for one second, then about every 10 ms adds
 * barScale pixels to progress until barWidth, repainting and flushing each step. paint shows the
 * splash once, then clears the screen once, draws the box and logo images a single time each and
 * drops them, and redraws the border, text and filled part on every call. finish() waits for a
 * full bar, stops the loop, waits for the thread to end and releases the images.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends FullCanvas implements Runnable {

	Thread loadThread = new Thread(this);

	// 进度条宽度、厚度
	public int barWidth;
	public int barHeight;

	// 每更新一次 barScale 像素
	public int barScale;

	// 进度操作提示文字
	private String text = "";
	// borderColor：进度条边色 progressColor：进度条颜色
	public int borderColor;
	public int progressColor;

	// 进度条块的尺寸
	private int unitWidth;

	// 进度条左上角的点
	private int barX;
	private int barY;

	// 当前进度
	private volatile int progress = 0;

	// 背景、进度提示文字的颜色
	private int backgroundColor = 0xffffff;
	private Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	// 装载的进度条图片
	private Image logoImage;
	private Image boxImage;
	private Image firstImage;

	// 是否显示首张图片
	private boolean showingFirst = true;
	// 画完背景图片清之
	private boolean needsClear = true;

	// 是否开始进度条
	boolean running = false;

	// run 方法是否正在执行
	volatile boolean threadRunning = false;

	// 创建 LoadingCanvas 对象
	public LoadingCanvas(int barWidth, int barHeight, int barScale,
			int borderColor, int progressColor, String text) {
		this.barWidth = barWidth;
		this.barHeight = barHeight;
		this.barScale = barScale;
		this.borderColor = borderColor == 0 ? 0x626466 : borderColor;
		this.progressColor = progressColor == 0 ? 0xab9d : progressColor;
		this.text = text.equals("") ? "Loading......" : text;

		// 计算各部分布局的坐标等
		computeLayout();

		// 装载 Logo、box 等小图片
		loadImages();
	}

	public void setText(String info) {
		text = info;

	}

	private void computeLayout() {
		// barScale must be non-zero, or construction throws ArithmeticException.
		unitWidth = barWidth / barScale;

		// Centres the bar: a 176-px-wide screen and a 100-px bar give barX 38. barY puts the bar
		// 30 px below the middle, under the logo drawn at middle plus 10.
		barX = (getWidth() - barWidth) / 2;

		barY = getHeight() / 2 + 30;
	}

	private void loadImages() {
		try {
			logoImage = Image.createImage("/res/logo.png");
			boxImage = Image.createImage("/res/box.png");
			firstImage = Image.createImage("/res/first.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g) {

		// 第一张图片
		if (showingFirst) {
			if (firstImage != null) {
				g.drawImage(firstImage, getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}

			// The splash is drawn on one paint only; later paints before showingFirst clears draw
			// nothing.
			firstImage = null;

			return;
		}
		if (needsClear) {

			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			needsClear = false;
			// Starts the bar empty on the first paint after the splash.
			progress = 0;
		}

		// Loading 的背景框图片
		if (boxImage != null) {
			g.drawImage(boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			boxImage = null;
		}

		// 中部文件碎片logo 图片
		if (logoImage != null) {
			g.drawImage(logoImage, getWidth() / 2, getHeight() / 2 + 10,
					Graphics.VCENTER | Graphics.HCENTER);
			logoImage = null;
		}

		// 进度条边框，边宽 1 像素
		g.setColor(borderColor);
		g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);

		// 进度操作提示文字
		g.setFont(font);
		g.drawString(text, getWidth() / 2, barY + barHeight + 4,
				Graphics.TOP | Graphics.HCENTER);

		g.setColor(progressColor);
		// The filled width is progress pixels, so the bar is full when progress equals barWidth.
		g.fillRect(barX, barY, progress, barHeight);

	}

	// 在 MIDlet 构造方法中调用，开始加载游戏的进度条
	public void start() {
		running = true;
		loadThread.start();
	}

	// 游戏装载完成，渐渐结束 loading 0-100% ，注意：要使进度条走到底部在此 canvas 中执行
	public void finish() {

		// Spins on the caller's thread until the loader thread has pushed progress to barWidth.
		while (progress < barWidth) {
		}

		// 关闭
		running = false;

		// 等待线程结束
		while (threadRunning) {
		}

		// 清空图片
		logoImage = null;
		boxImage = null;
		firstImage = null;
		loadThread = null;

		System.gc();
	}

	// loading 画面线程
	public void run() {
		// run 方法开始执行
		threadRunning = true;

		while (true) {
			try {
				do {
					// 第一张图片显示 1 秒
					if (showingFirst) {
						Thread.sleep(1000);
						showingFirst = false;
					} else {
						// Only the thread created with this canvas advances progress.
						if (Thread.currentThread() == loadThread) {
							// Steps never push progress past barWidth. With 100 and 1 the bar
							// fills after 100 steps of roughly 10 ms each plus repaint time.
							if ((progress + barScale) <= barWidth) {

								progress += barScale;

							}

						}
					}
					Thread.sleep(10);
					repaint();
					serviceRepaints();

				} while (running);
			} catch (Exception ex) {
				ex.printStackTrace();
				// After an exception the do-loop runs again, so threadRunning is cleared only
				// after a normal exit once running is false.
				continue;
			}

			// 结束本线程，run 方法执行结束
			threadRunning = false;
			return;
		}
	}
}

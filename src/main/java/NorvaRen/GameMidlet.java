/*
 * Shows a loading canvas as soon as the MIDlet is built, then in startApp creates the game canvas,
 * waits for the loading bar to fill, starts the game threads and switches the display to the game.
 * The static instance lets quit() end the MIDlet from any class.
 */
package NorvaRen;

import app.ui.LoadingCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	//当前MIDlet实例的引用
	public static GameMidlet instance;
	//Display对象引用
	public Display display;
	//游戏画布
	private GameCanvas game;

	public LoadingCanvas loadingCanvas;

	public GameMidlet() {
		instance = this;
		display = Display.getDisplay(this);
		// A zero border or bar colour selects the loading canvas's default colour, and its bar is
		// 100 px wide and advances 1 px per step.
		loadingCanvas = new LoadingCanvas(100, 1, 1, 0, 0, "游戏装载中...");
		Display.getDisplay(this).setCurrent(loadingCanvas);
		loadingCanvas.start();
	}

	public void startApp() {
		// 暂停后恢复时沿用原来的画布和线程
		if (game != null) {
			return;
		}
		game = new GameCanvas(this);
		// finish() does not return until the bar is full and its thread has stopped, so the game
		// canvas is shown only after the loading animation ends.
		loadingCanvas.finish();
		game.startThreads();
		Display.getDisplay(this).setCurrent(game);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	//游戏退出
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}

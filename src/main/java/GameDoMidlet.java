/*
 * Runs the game as a MIDlet: it keeps a static singleton and an engine, starts the canvas on its
 * own thread, and forwards pause and destroy to static canvas hooks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameDoMidlet extends MIDlet {
	private Engine engine;
	static GameDoMidlet instance;
	static GameCanvas screen = null;
	private static Display display = null;

	public GameDoMidlet() {
		instance = this;
		this.engine = new Engine();
	}

	public void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}

		// A second startApp after a pause reuses the existing canvas and starts no new thread.
		if (screen == null) {
			screen = new GameCanvas(instance);
			display.setCurrent(screen);
			new Thread(screen).start();
		}

	}

	public void pauseApp() {
		this.notifyPaused();
		GameCanvas.pauseGame();
	}

	public void destroyApp(boolean unconditional) {
		if (screen != null) {
			GameCanvas.reset();
		}

		this.notifyDestroyed();
	}
}

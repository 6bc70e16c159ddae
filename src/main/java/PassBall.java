import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; it owns the display, the canvas and the game, and builds them once.
 */
public class PassBall extends MIDlet {
	private Game game;
	private GameCanvas canvas;
	public Display display;
	private boolean paused = false;

	public PassBall() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		game = new Game(this, canvas);
	}

	public void startApp() {
		display.setCurrent(canvas);
		startGame();
	}

	public void startGame() {
		game.startLoop();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// A save in progress is written only in these states, and from the in-game menu only
		// outside the tutorial; high scores are written on every exit.
		if (game.state == 4 || game.state == 11 || game.state == 6
				|| game.state == 10 && game.saveItem.isEnabled() || game.state == 5) {
			game.saveGame();
		}
		game.saveScores();
		game.stop();
		notifyDestroyed();
	}
}

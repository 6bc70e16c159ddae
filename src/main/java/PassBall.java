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
		if (game.state == Game.STATE_PLAYING || game.state == Game.STATE_HINT || game.state == Game.STATE_BUS
				|| game.state == Game.STATE_GAME_MENU && game.saveItem.isEnabled() || game.state == Game.STATE_PAUSED) {
			game.saveGame();
		}
		game.saveScores();
		game.stop();
		notifyDestroyed();
	}
}

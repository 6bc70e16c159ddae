/*
 * Draws each game screen according to game.state and hands key presses to the game by writing the
 * code into game.pendingKey. Play, round-lost, tutorial and bus screens are built in a 101x80
 * off-screen image: it is filled green, the layer manager paints its sprites, state-specific
 * overlays go on top, and the whole image is copied to the screen. Menu, hint, name and warning
 * screens draw straight to the screen, and their text images are rendered anew on every paint.
 * setGame must run before the first paint or key press, since both read the game.
 */
import game.TextRenderer;
import game.sprite.LayerManager;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
	private Game game;
	private PassBall midlet;

	public Image titleImage;
	public Image morphemeImage;
	public Image gameOverImage;
	public Image chancesImage;
	public Image totalScoreImage;
	public Image levelScoreImage;
	public Image nextLevelImage;
	public Image textImage;
	public Image passScoreImage;
	public Image bonusImage;

	public static final int SOFT_KEY_RIGHT = -4;
	public static final int SOFT_KEY_LEFT = -1;

	public static final int BUFFER_WIDTH = 101;
	public static final int BUFFER_HEIGHT = 80;

	private static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public boolean ready = true;

	public LayerManager background;
	public Image bufferImage;
	public Graphics bufferGraphics;

	public GameCanvas(PassBall midlet) {
		this.midlet = midlet;
		loadImages();
	}

	/**
	 * Loads the title and splash images, creates the layer manager and the off-screen buffer, and
	 * renders the two round-lost banners. If any step throws, the exception is printed and the
	 * fields not yet set stay null.
	 */
	public void loadImages() {
		try {
			titleImage = Image.createImage("/title.png");
			morphemeImage = Image.createImage("/morpheme.png");

			background = new LayerManager();

			// The buffer has a fixed size of 101x80, whatever the canvas size, and every buffered
			// screen is laid out in these coordinates.
			bufferImage = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);
			bufferGraphics = bufferImage.getGraphics();

			gameOverImage = TextRenderer.renderText("GAME OVER");
			chancesImage = TextRenderer.renderText("CHANCES LEFT");
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	public void setGame(Game g) {
		game = g;
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void keyPressed(int keyCode) {
		// Only the latest code is kept, so a second press before the game reads pendingKey
		// replaces the first. Repeats and releases are ignored.
		game.pendingKey = keyCode;
	}

	protected void keyReleased(int keyCode) {
	}

	public void paint(Graphics g) {
		try {
			// No lock on the game here: the loop holds it while it waits in serviceRepaints for this
			// paint, so a frame it asked for still sees no change halfway through.
				if (game.state == Game.STATE_PLAYING || game.state == Game.STATE_ROUND_LOST || game.state == Game.STATE_BUS
						|| game.state == Game.STATE_TUTORIAL || game.state == Game.STATE_TUTORIAL_LOST) {
					bufferGraphics.setColor(0x99cc33);
					bufferGraphics.fillRect(0, 0, 101, 80);
					// This uses a new Graphics on the same buffer, so the sprites land on top of
					// the green fill drawn just above.
					background.paint(bufferImage.getGraphics(), 0, 0);
					if (game.state == Game.STATE_BUS) {
						// Anchor 20 is Graphics.TOP (16) plus Graphics.LEFT (4), so every x and y
						// here is the image's top-left corner.
						bufferGraphics.drawImage(passScoreImage, 6, 32, 20);
						bufferGraphics.drawImage(bonusImage, 6, 40, 20);
						bufferGraphics.drawImage(levelScoreImage, 6, 48, 20);
						bufferGraphics.drawImage(totalScoreImage, 6, 56, 20);
						// The next level line appears only after 160 ticks in this state.
						if (game.stateTicks > 160)
							bufferGraphics.drawImage(nextLevelImage, 6, 16, 20);
					} else if (game.state == Game.STATE_TUTORIAL) {
						// The tutorial is drawn only while it is visible; otherwise the frame
						// shows the background alone.
						if (game.tutorial.isVisible())
							game.tutorial.paint(bufferImage);
					} else if (game.state == Game.STATE_ROUND_LOST || game.state == Game.STATE_TUTORIAL_LOST) {
						// When chancesUsed is 5 the banner reads GAME OVER, otherwise CHANCES
						// LEFT.
						if (game.chancesUsed == 5) {
							bufferGraphics.drawImage(gameOverImage, 22, 10, 20);
						} else {
							bufferGraphics.drawImage(chancesImage, 14, 10, 20);
						}
					}
					g.drawImage(bufferImage, 0, 0, 20);
				} else if (game.state == Game.STATE_SPLASH) {
					g.drawImage(morphemeImage, 0, 0, 20);
				} else if (game.state == Game.STATE_STORAGE_WARNING) {
					g.setColor(0x99cc33);
					g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
					// The warning text is rendered into a 96x64 box on every repaint of this
					// state.
					textImage = TextRenderer
							.renderText(
									"NOT ENOUGH APPLICATION MEMORY TO SAVE GAME PROGRESS. REMOVE APPLICATIONS TO ENABLE SAVE FEATURE.",
									96, 64);
					g.drawImage(textImage, 0, 0, 20);
				} else if (game.state == Game.STATE_TITLE) {
					g.drawImage(titleImage, 2, 0, 20);
				} else if (game.state == Game.STATE_MAIN_MENU) {
					game.mainMenu.paint(g);
				} else if (game.state == Game.STATE_GAME_MENU) {
					game.gameMenu.paint(g);
				} else if (game.state == Game.STATE_HINT) {
					g.setColor(0x99cc33);
					g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
					textImage = TextRenderer.renderText("HAIKU WISDOM");
					g.drawImage(textImage, 12, 2, 20);
					// The hint is picked once, when the game enters this state.
					textImage = TextRenderer.renderText(Game.hints[game.hintIndex].toUpperCase(), 96,
							64);
					g.drawImage(textImage, 2, 16, 20);
				} else if (game.state == Game.STATE_ENTER_NAME) {
					g.setColor(0x99cc33);
					g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
					game.nameEntry.paint(g);
				} else if (game.state == Game.STATE_HIGH_SCORES) {
					bufferGraphics.setColor(0x99cc33);
					bufferGraphics.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
					// Five rows are drawn 10 pixels apart, starting at y 10, so they sit at 10,
					// 20, 30, 40 and 50. Each score is right-aligned to x 96, so a score 20 pixels
					// wide is drawn at x 76.
					for (int i = 0; i < 5; i++) {
						textImage = TextRenderer.renderText(game.highScoreNames[i].toUpperCase());
						bufferGraphics.drawImage(textImage, 2, 10 + i * 10, 20);
						textImage = TextRenderer.renderText("" + game.highScores[i]);
						bufferGraphics.drawImage(textImage, 96 - textImage.getWidth(), 10 + i * 10, 20);
					}
					g.drawImage(bufferImage, 0, 0, 20);
				}
		} catch (Exception e) {
			// Any exception leaves the frame as far as it was drawn and is only printed.
			System.out.println("screen:paint: " + e);
		}
	}
}

/*
 * Runs a ball-passing puzzle on a 6 by 4 grid of players as a byte-coded state machine driven by a
 * background thread. run ticks every 50 ms (15 ms during the bus scene), hands the single pending
 * key to handleKey and then calls the update method for the current state, while menu actions and
 * key handling switch the shared state field. The board array holds cell codes that restoreBoard
 * turns into Player states. encodeBoard and decodeBoard pack the board into one long, which is
 * kept for replaying a lost round and written to the "saved" record store. High scores, names and
 * the sound flag live in a separate "scores" store that is read at startup and rewritten on each
 * new entry.
 */
import game.Action;
import game.Menu;
import game.MenuItem;
import game.ResourceReader;
import game.SoundPlayer;
import game.TextEntry;
import game.TextRenderer;
import game.Tutorial;
import game.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game implements Runnable {
   public GameCanvas canvas;
   private PassBall midlet;
   private Random rng;
   private boolean stopped;
   /**
    * Current screen, one of the STATE_ constants. It is read by the loop thread and changed by
    * handleKey, the menu actions and the update methods.
    */
   public byte state;
	public static final int TURN_TICKS = 80;
	public static final byte STATE_SPLASH = 0x00;
	public static final byte STATE_INTRO = 0x01;
	public static final byte STATE_TITLE = 0x02;
	public static final byte STATE_INSTRUCTIONS = 0x03;
	public static final byte STATE_PLAYING = 0x04;
	public static final byte STATE_PAUSED = 0x05;
	public static final byte STATE_BUS = 0x06;
	public static final byte STATE_ROUND_LOST = 0x07;
	public static final byte STATE_GAME_OVER = 0x08;
	public static final byte STATE_MAIN_MENU = 0x09;
	public static final byte STATE_GAME_MENU = 0x0A;
	public static final byte STATE_HINT = 0x0B;
	public static final byte STATE_ENTER_NAME = 0x0C;
	public static final byte STATE_HIGH_SCORES = 0x0D;
	public static final byte STATE_TUTORIAL = 0x0E;
	public static final byte STATE_TUTORIAL_LOST = 0x0F;
	public static final byte STATE_STORAGE_WARNING = 0x10;
	/**
	 * Columns are the first array index and rows the second throughout, as in board[col][row] and
	 * players[col][row].
	 */
	public static final byte BOARD_COLS = 0x06;
	public static final byte BOARD_ROWS = 0x04;
	/**
	 * These codes are also canMove's direction argument and the action code handleKey passes to
	 * the player who gives up the ball.
	 */
	public static final byte DIR_UP = 0x00;
	public static final byte DIR_DOWN = 0x01;
	public static final byte DIR_LEFT = 0x02;
	public static final byte DIR_RIGHT = 0x03;
	/**
	 * Cell codes in board. generateBoard turns an empty cell into a single on the first visit and
	 * a single into a double on the second. The _BALL codes mark the ball's cell only in board,
	 * because encodeBoard stores the ball position separately.
	 */
	public static final byte TILE_DOUBLE = 0x00;
	public static final byte TILE_DOUBLE_BALL = 0x01;
	public static final byte TILE_SINGLE = 0x02;
	public static final byte TILE_SINGLE_BALL = 0x03;
	public static final byte TILE_EMPTY = 0x04;
	/**
	 * updateBallPath adds one to passScore for each pass. finishLevel adds LEVEL_BONUS, or
	 * TARGET_BONUS (50) when the ball ends on the target.
	 */
	public static final byte PASS_POINTS = 0x01;
	public static final byte LEVEL_BONUS = 0x0A;
	public static final byte TARGET_BONUS = 0x32;
	public static final byte SCORE_COUNT = 0x05;
	public static final byte NAME_LENGTH = 0x08;
	/**
	 * Ticks during which keys are ignored after a menu choice. At 50 ms per tick this is about a
	 * quarter second.
	 */
	public static final byte MENU_COOLDOWN = 0x05;
	public static final byte BUS_SUMOS = 0x04;
	/**
	 * Equals BOARD_COLS times BOARD_ROWS.
	 */
	public static final byte CELL_COUNT = 0x18;
	public Player[][] players;
	/**
	 * Ball position. restoreBoard keeps it in step with the ball code in board, and handleKey
	 * moves it.
	 */
	public int ballCol;
	public int ballRow;
	public int levelsCleared;
	public int chancesUsed;
	/**
	 * Counts loop ticks since the current state began. The splash, bus and round-lost timings
	 * compare against it.
	 */
	public int stateTicks;
	public int totalScore;
	/**
	 * While this is positive, handleKey drops keys. The loop counts it down once per tick.
	 */
	public int inputCooldown;
	public int passScore;
	/**
	 * Key code waiting for the loop thread, or -100 when there is none.
	 */
	public int pendingKey;
	/**
	 * Sub-tick counter that slows sprite animation. updateSumoIntro resets it after 3 and
	 * updateRoundLost after 2.
	 */
	public int animTick;
	public int hintIndex;
	public Sprite[] crowd;
	public Sprite[] sumos;
	public Sprite bus;
	public byte[][] board;
	/**
	 * Target cell stored as col + row * 6, so 17 is column 5, row 2.
	 */
	public byte targetIndex;
	/**
	 * Code from the last encodeBoard or load. restoreBoard(-1) decodes it again when a lost round
	 * is replayed.
	 */
	public long lastBoardCode;
   public MenuItem resumeItem;
   public MenuItem saveItem;
   public Menu mainMenu;
   public Menu gameMenu;
	public TextEntry nameEntry;
	public Tutorial tutorial;
   public RecordStore scoreStore;
   public RecordStore savedStore;
   public RecordStore unusedStore;
	/**
	 * Kept in descending order, with index 0 the best. highScoreNames holds the matching names.
	 */
	public int[] highScores = {1000, 500, 250, 100, 10};
	public String[] highScoreNames = {"Kenta", "Goro", "Mika", "Ito", "Saki"};
   public String playerName;
	/**
	 * Set by a key press during the bus scene to end that scene on the next tick.
	 */
	public boolean sumoDone;
	/**
	 * True when the scores store reported little free space or threw. On the title screen it
	 * routes the first press to the storage warning.
	 */
	public boolean saveFailed;
	public boolean soundOn;
	/**
	 * updateSumoIntro picks one at random after every odd-numbered level.
	 */
	public static final String[] hints = {
		    "The ball is passed on. Another sumo is down. When will the end be?", 
		    "First this one has it. And now it moves somewhere else. Like the parcel passed.", 
		    "The sumos pass ball. They do it during the day. Spend night on the bus.", 
		    "Please help with the ball. It must end with only one. All sumos fall over.", 
		    "Reach dancing sumo. Give him the ball at the end. You receive big score.", 
		    "If ball cannot move. And more than one sumo left. Ball will eat the head.", 
		    "A challenge is set. Let battle commence forthwith. Defend your honour.", 
		    "Great Sumo Master. Hold onto your nappy tight. Honour is at stake.", 
		    "If there is no ball. Then there is nothing to pass. What would be the point?", 
		    "The Sumo will dance. When passing ball task is through. He has earned the right.", 
		    "Pass ball task is long. Perhaps it will never end. Who can really say?", 
		    "Which is the best route? The one which ends in success.That should be obvious.", 
		    "Passed from hand to hand, Sumos turn and fall away, But the ball remains", 
		    "Think not of the ball as passed, but a static orb that passes sumos", 
		    "The ball is heavy. Not any man can lift it. It requires sumo.", 
		    "Level is complete. Onward to another one. You are doing great!"
	};

   /**
    * setGame runs before loadSprites, which builds the players, sprites and menus and loads the
    * scores, so all of them exist once the constructor returns.
    */
   public Game(PassBall ball, GameCanvas gameCanvas) {
      this.midlet = ball;
      this.canvas = gameCanvas;
      this.rng = new Random();
      gameCanvas.setGame(this);
      this.state = STATE_SPLASH;
      this.board = new byte[6][4];
		this.nameEntry = new TextEntry(NAME_LENGTH, "HIGH SCORE!");
		this.tutorial = new Tutorial();
		this.soundOn = true;

      this.loadSprites();
      SoundPlayer.initSoundSystem();
   }

   public byte[][] loadBoard(String name) {
		// Bytes are laid out row by row: byte i lands at column i % 6, row i / 6, so byte 7 is
		// column 1, row 1. Cells past the end of a short file stay 0, which is a double.
		byte[] data = ResourceReader.readResource("/" + name + ".map");
		byte[][] map = new byte[6][4];

		for(int i = 0; i < data.length; ++i) {
			map[i % 6][i / 6] = data[i];
      }

		return map;
   }

	public void playSound(int tune) {
		if(!this.soundOn) {
         return;
      }

      SoundPlayer.playTune(tune);
   }

   public void saveScores() {
      try {
         // Marked failed up front so that every early return or exception leaves it true. Only a
         // completed write clears it.
         this.saveFailed = true;
			this.scoreStore = RecordStore.openRecordStore("scores", true);
         // With under 400 bytes free the write is skipped. The record itself is 64 bytes: five
         // entries of 4 plus 8 bytes, then a 4-byte flag.
         if(this.scoreStore.getSizeAvailable() < 400) {
            this.scoreStore.closeRecordStore();
            return;
         }

         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);

			int i;
			int length;
			int j;
			for(i = 0; i < SCORE_COUNT; ++i) {
				out.writeInt(this.highScores[i]);
				length = this.highScoreNames[i].length();

				// names are stored padded to eight characters
				for(j = 0; j < NAME_LENGTH - length; ++j) {
					// Padding is appended to the array entry itself, so the in-memory names keep
					// the trailing spaces afterwards.
					this.highScoreNames[i] = this.highScoreNames[i] + " ";
            }

				// Only the first eight characters are written, each cast to one byte, so longer
				// names are cut in the store but not in memory.
				for(j = 0; j < NAME_LENGTH; ++j) {
					out.writeByte((byte)this.highScoreNames[i].charAt(j));
            }
         }

			int soundFlag = 0;
			if(this.soundOn) {
				soundFlag = 1;
         }

			out.writeInt(soundFlag);
			byte[] record = bytes.toByteArray();
			// The store holds a single record. The first save adds it, and later saves overwrite
			// record id 1.
			if(this.scoreStore.getNumRecords() == 0) {
				this.scoreStore.addRecord(record, 0, record.length);
         } else {
				this.scoreStore.setRecord(1, record, 0, record.length);
         }

			out.close();
			bytes.close();
			this.scoreStore.closeRecordStore();
			this.saveFailed = false;
		} catch (Exception e) {
			this.saveFailed = true;
			// Closing can fail too, for example when opening threw. That second failure is
			// ignored.
			try {
				this.scoreStore.closeRecordStore();
			} catch (Exception closeError) {
            ;
         }
      }

   }

   public void loadScores() {
      try {
			this.scoreStore = RecordStore.openRecordStore("scores", true);
         this.saveFailed = false;
         // Less than 1024 bytes free flags a storage problem, but reading still continues.
         if(this.scoreStore.getSizeAvailable() < 1024) {
            this.saveFailed = true;
         }

			// With no record yet the defaults stay. Names read back are the space-padded eight
			// characters that saveScores wrote.
			if(this.scoreStore.getNumRecords() > 0) {
				byte[] record = this.scoreStore.getRecord(1);
				ByteArrayInputStream bytes = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(bytes);

				for(int i = 0; i < SCORE_COUNT; ++i) {
               this.highScores[i] = in.readInt();
               this.highScoreNames[i] = "";

               for(int j = 0; j < NAME_LENGTH; ++j) {
                  this.highScoreNames[i] = this.highScoreNames[i] + (char)in.readByte();
               }
				}

				// The sound choice is stored only in this record, so a change made in the Sound
				// menu persists the next time scores are saved.
				this.soundOn = in.readInt() == 1;
         }

			this.scoreStore.closeRecordStore();
		} catch (Exception e) {
			this.saveFailed = true;
      }

   }

   /**
    * Opening with create set to true means the store exists after the first call. The answer
    * depends only on whether it holds a record.
    */
   public boolean hasSavedGame() {
      try {
			this.savedStore = RecordStore.openRecordStore("saved", true);
			boolean hasRecords = this.savedStore.getNumRecords() > 0;
			this.savedStore.closeRecordStore();
			return hasRecords;
		} catch (Exception e) {
			e.printStackTrace();
         return false;
      }
   }

   /**
    * Record layout: an 8-byte board code, then score, levels cleared and chances used as 4-byte
    * ints. loadGame reads them in this order. Failures are silently dropped, so the save may not
    * have happened.
    */
   public void saveGame() {
      try {
			this.savedStore = RecordStore.openRecordStore("saved", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeLong(this.encodeBoard());
			out.writeInt(this.totalScore);
			out.writeInt(this.levelsCleared);
			out.writeInt(this.chancesUsed);
			byte[] record = bytes.toByteArray();
			if(this.savedStore.getNumRecords() == 0) {
				this.savedStore.addRecord(record, 0, record.length);
         } else {
				this.savedStore.setRecord(1, record, 0, record.length);
         }

			out.close();
			bytes.close();
			this.savedStore.closeRecordStore();
		} catch (Exception e) {
         ;
      }

   }

   /**
    * Reads the layout written by saveGame. Decoding goes through restoreBoard, so the loaded board
    * also becomes lastBoardCode for replays.
    */
   public void loadGame() {
      try {
			this.savedStore = RecordStore.openRecordStore("saved", true);
			// Takes the first id the enumeration yields instead of assuming id 1. An empty store
			// makes this throw, which is swallowed before any game field has changed.
			int recordId = this.savedStore.enumerateRecords(null, null, false).nextRecordId();
			byte[] record = this.savedStore.getRecord(recordId);
			ByteArrayInputStream bytes = new ByteArrayInputStream(record);
			DataInputStream in = new DataInputStream(bytes);
			this.restoreBoard(in.readLong());
			this.totalScore = in.readInt();
			this.levelsCleared = in.readInt();
			this.chancesUsed = in.readInt();

			for(int i = 0; i < 5; ++i) {
            // Frame 31 marks a crowd slot that is still waiting. Frame 21 marks one sumo already
            // out, one for each entry in chancesUsed.
            this.crowd[i].setFrame(31);
         }

			for(int i = 0; i < this.chancesUsed; ++i) {
            this.crowd[i].setFrame(21);
         }

			in.close();
			bytes.close();
			this.savedStore.closeRecordStore();
		} catch (Exception e) {
         ;
      }

   }

   /**
    * The store is checked again after saving, so Resume Saved is enabled only if a record is
    * actually there.
    */
   public void saveAndQuit() {
		this.saveGame();
		this.resumeItem.setEnabled(this.hasSavedGame());
   }

   /**
    * Disabling Save & Quit also serves as the tutorial marker that the game menu's Continue action
    * reads.
    */
   public void startTutorial() {
		this.resetCrowdFrames();
		this.saveItem.setEnabled(false);
		this.state = STATE_TUTORIAL;
		this.chancesUsed = 0;
		this.tutorial.reset();
		this.board = this.loadBoard("tutorial");
		// The target cell is fixed at index 17, which is column 5, row 2. It is set first, so
		// the board code kept for replays holds it.
		this.targetIndex = 17;
		this.restoreBoard(-2L);
		this.players[this.targetIndex % 6][this.targetIndex / 6].makeTarget();
   }

   /**
    * resetBoard(true) generates a fresh board and sets lastBoardCode before the counters are
    * cleared and play begins.
    */
   public void startNewGame() {
		this.resetCrowdFrames();
		this.resetBoard(true);
		this.saveItem.setEnabled(true);
		this.totalScore = 0;
		this.levelsCleared = 0;
		this.chancesUsed = 0;
		this.state = STATE_PLAYING;
		this.setTilesVisible(true);
		this.setCrowdVisible(false);
		this.canvas.ready = true;
		this.canvas.repaint();
		this.canvas.serviceRepaints();
   }

   /**
    * passScore is not part of the saved record, so the resumed level counts passes from zero.
    */
   public void resumeGame() {
		this.saveItem.setEnabled(true);
		this.loadGame();
		this.passScore = 0;
		this.state = STATE_PLAYING;
		this.canvas.repaint();
		this.canvas.serviceRepaints();
   }

   public void showHighScores() {
		this.state = STATE_HIGH_SCORES;
		this.canvas.repaint();
		this.canvas.serviceRepaints();
   }

   /**
    * Builds two menu trees: the main menu with Play, Sound, High Scores and Exit, and the in-game
    * menu with Continue, Save & Quit and Quit to Menu. On select, an item with a submenu opens it,
    * an item with a next menu jumps to that menu, and an item with an action runs it. resumeItem
    * and saveItem are kept in fields so that other methods can enable or disable them. This needs
    * the canvas size and the saved store, and it runs at the end of loadSprites.
    */
   private void buildMenus() {
		this.mainMenu = new Menu("PassTheBall", this.canvas.getWidth(), this.canvas.getHeight());
		Menu playMenu = new Menu("Play", this.canvas.getWidth(), this.canvas.getHeight());
		MenuItem playItem = new MenuItem("Play");
		playItem.setSubMenu(playMenu);
		this.resumeItem = new MenuItem("Resume Saved");
      this.resumeItem.setAction(new Action() {
         public void run() {
            Game.this.resumeGame();
         }
      });
		// Resume starts disabled when no saved record exists at startup. saveAndQuit enables it
		// again once a save succeeds.
		if(!this.hasSavedGame()) {
			this.resumeItem.setEnabled(false);
      }

		MenuItem newGameItem = new MenuItem("New Game");
      newGameItem.setAction(new Action() {
         public void run() {
            Game.this.startNewGame();
         }
      });
		MenuItem tutorialItem = new MenuItem("Tutorial");
		tutorialItem.setAction(new Action() {
			public void run() {
				Game.this.startTutorial();
			}
		});
		MenuItem highScoresItem = new MenuItem("High Scores");
      highScoresItem.setAction(new Action() {
         public void run() {
            Game.this.showHighScores();
         }
      });
		Menu exitMenu = new Menu("Are you sure?", this.canvas.getWidth(), this.canvas.getHeight());
		MenuItem exitYesItem = new MenuItem("Yes");
		exitYesItem.setAction(new Action() {
			public void run() {
				// The exit path asks the midlet to clean up and then tells the platform that it
				// has finished.
				Game.this.midlet.destroyApp(true);
				Game.this.midlet.notifyDestroyed();
			}
		});
		MenuItem exitNoItem = new MenuItem("No");
		exitNoItem.setNextMenu(this.mainMenu);
		exitMenu.addItem(exitYesItem);
		exitMenu.addItem(exitNoItem);
		MenuItem exitItem = new MenuItem("Exit");
		exitItem.setSubMenu(exitMenu);
		Menu soundMenu = new Menu("Sound", this.canvas.getWidth(), this.canvas.getHeight());
		MenuItem soundOnItem = new MenuItem("On");
		soundOnItem.setAction(new Action() {
			public void run() {
				Game.this.soundOn = true;
				Game.this.mainMenu.exitSubMenu();
			}
		});
		MenuItem soundOffItem = new MenuItem("Off");
		soundOffItem.setAction(new Action() {
			public void run() {
				Game.this.soundOn = false;
				Game.this.mainMenu.exitSubMenu();
			}
		});
		soundMenu.addItem(soundOnItem);
		soundMenu.addItem(soundOffItem);
		MenuItem soundItem = new MenuItem("Sound");
		soundItem.setSubMenu(soundMenu);
		MenuItem backItem = new MenuItem("Back");
		backItem.setNextMenu(this.mainMenu);
		playMenu.addItem(newGameItem);
		playMenu.addItem(this.resumeItem);
		playMenu.addItem(tutorialItem);
		playMenu.addItem(backItem);
		this.mainMenu.addItem(playItem);
		this.mainMenu.addItem(soundItem);
		this.mainMenu.addItem(highScoresItem);
		this.mainMenu.addItem(exitItem);
		this.gameMenu = new Menu("PassTheBall", this.canvas.getWidth(), this.canvas.getHeight());
		MenuItem continueItem = new MenuItem("Continue");
      continueItem.setAction(new Action() {
         public void run() {
				// Save & Quit is disabled only in the tutorial, which goes on in its own state.
				Game.this.state = Game.this.saveItem.isEnabled() ? STATE_PLAYING : STATE_TUTORIAL;
         }
      });
		this.gameMenu.addItem(continueItem);
		Menu overwriteMenu = new Menu("Overwrite?", this.canvas.getWidth(), this.canvas.getHeight());
		MenuItem overwriteYesItem = new MenuItem("Yes");
      overwriteYesItem.setAction(new Action() {
         public void run() {
				// Both menus leave their submenus, so each one reopens at its top level next time.
				Game.this.gameMenu.exitSubMenu();
            Game.this.saveAndQuit();
				Game.this.state = STATE_MAIN_MENU;
				Game.this.mainMenu.exitSubMenu();
            Game.this.canvas.repaint();
            Game.this.canvas.serviceRepaints();
         }
      });
		MenuItem overwriteNoItem = new MenuItem("No");
		overwriteNoItem.setNextMenu(this.gameMenu);
		overwriteMenu.addItem(overwriteYesItem);
		overwriteMenu.addItem(overwriteNoItem);
		this.saveItem = new MenuItem("Save & Quit");
		this.saveItem.setSubMenu(overwriteMenu);
		this.gameMenu.addItem(this.saveItem);
		MenuItem quitItem = new MenuItem("Quit to Menu");
      quitItem.setAction(new Action() {
         public void run() {
				Game.this.state = STATE_MAIN_MENU;
            Game.this.canvas.repaint();
            Game.this.canvas.serviceRepaints();
         }
      });
		this.gameMenu.addItem(quitItem);
   }

   // Packs the board (2 bits per cell, one byte per column), the ball cell and the target cell into a long.
   public long encodeBoard() {
		byte[] packed = new byte[8];
		byte bits = 0;
		byte ballX = 0;
		byte ballY = 0;

		// Worked example: a column whose rows hold 0, 2, 4, 4 gives 3 + (2 << 2) + (1 << 4) + (1
		// << 6) = 3 + 8 + 16 + 64 = 91. Every cell writes a nonzero pair, so no column byte is
		// ever 0.
		for(byte col = 0; col < 6; ++col) {
			for(byte row = 0; row < 4; ++row) {
				switch(this.board[col][row]) {
				case 0:
					bits = (byte)(3 << (row << 1));
					break;
				case 1:
					bits = (byte)(3 << (row << 1));
					ballX = col;
					ballY = row;
					break;
				case 2:
					bits = (byte)(2 << (row << 1));
					break;
				case 3:
					bits = (byte)(2 << (row << 1));
					ballX = col;
					ballY = row;
					break;
				case 4:
					bits = (byte)(1 << (row << 1));
               }

				packed[col] |= bits;
         }
      }

		// The ball index is at most 5 + 3 * 6 = 23, so byte 6 never reaches 0xFF. This keeps real
		// codes apart from the -1 and -2 sentinels in restoreBoard, and because byte 0 is never 0,
		// a real code is never 0 either.
		packed[6] = (byte)(ballX + ballY * 6);
		packed[7] = this.targetIndex;
		long code = 0L;

		// Bytes are shifted in from index 0, so packed[0] ends up in the top byte and the target
		// in the lowest.
		for(byte i = 0; i < 8; ++i) {
			code = code << 8 | (packed[i] & 255);
      }

		return code;
   }

   /**
    * Reverses encodeBoard. Bytes come off the low end into packed[7] down to packed[0]. Each
    * column byte then yields its rows from the low two bits up, shifting right by two each time.
    * Only strength survives encoding, so the ball cell is marked again afterwards from byte 6.
    * this.board is overwritten in place.
    */
   public void decodeBoard(long code) {
      try {
			byte[] packed = new byte[8];

         for(byte i = 7; i >= 0; --i) {
				packed[i] = (byte)(255L & code);
				code >>= 8;
         }

			for(byte col = 0; col < 6; ++col) {
				for(byte row = 0; row < 4; ++row) {
					byte bits = (byte)(packed[col] & 3);
					switch(bits) {
					case 1:
						this.board[col][row] = 4;
						break;
					case 2:
						this.board[col][row] = 2;
						break;
					case 3:
						this.board[col][row] = 0;
                  }

					// The signed shift does no harm here, because only the low two bits are read
					// and each byte is shifted just four times.
					packed[col] >>= 2;
            }
         }

			// For example, byte 20 gives column 20 % 6 = 2 and row 20 / 6 = 3.
			byte ballX = (byte)(packed[6] % 6);
			byte ballY = (byte)(packed[6] / 6);
			this.targetIndex = packed[7];
			// A decoded single becomes code 3. Otherwise the cell is set to 1.
			if(this.board[ballX][ballY] == 2) {
				this.board[ballX][ballY] = 3;
         } else {
				this.board[ballX][ballY] = 1;
			}
		} catch (Exception e) {
         ;
      }

   }

   // 0 generates a new board, -1 restores the last board, -2 keeps the current board.
   public void restoreBoard(long code) {
      // Requests a collection before the board work. The call is only a hint to the VM.
      System.gc();

      try {
         if(code == 0L) {
				this.generateBoard();
				this.lastBoardCode = this.encodeBoard();
			} else if(code == -1L) {
				this.decodeBoard(this.lastBoardCode);
			} else if(code == -2L) {
				// Keeps the board as already set, as startTutorial does after loading its map, and
				// records it as the replay code.
				this.lastBoardCode = this.encodeBoard();
         } else {
				this.decodeBoard(code);
				this.lastBoardCode = code;
         }

			// Rebuilds every Player from board: doubles become strong, singles weak and empty
			// cells dying, and the ball cell also takes the ball with hit code 0. The scan runs
			// rows outer and columns inner, and the last ball code it meets sets ballCol and
			// ballRow.
			for(byte row = 0; row < 4; ++row) {
				for(byte col = 0; col < 6; ++col) {
					this.players[col][row].resetState();
					switch(this.board[col][row]) {
					case 0:
						this.players[col][row].setStrong();
						break;
					case 1:
						this.players[col][row].setStrong();
						this.ballCol = col;
						this.ballRow = row;
						this.players[this.ballCol][this.ballRow].setHit((byte)0);
						break;
					case 2:
						this.players[col][row].setWeak();
						break;
					case 3:
						this.players[col][row].setWeak();
						this.ballCol = col;
						this.ballRow = row;
						this.players[this.ballCol][this.ballRow].setHit((byte)0);
						break;
					default:
						this.players[col][row].setDying();
               }
            }
         }

			// The player on the target cell is always marked as the target, whatever the branch above
			// did.
			this.players[this.targetIndex % 6][this.targetIndex / 6].makeTarget();
			if(this.state == STATE_TUTORIAL) {
				this.tutorial.handleKey((byte)0);
         }
		} catch (Exception e) {
         ;
      }

   }

   /**
    * Builds a layout by a random walk. All cells start empty and a random start cell is chosen.
    * Each successful step into an empty or single cell raises that cell one level, so the walk can
    * cross a cell at most twice. The first cell entered becomes the target, and the cell where the
    * walk stops gets the ball. A shared budget of 40 tries, successful or not, bounds the walk.
    */
   public void generateBoard() {
      try {
         for(int i = 0; i < 6; ++i) {
				for(int j = 0; j < 4; ++j) {
					this.board[i][j] = 4;
            }
         }

			int col = this.randomInt(6);
			int row = this.randomInt(4);
			byte steps = 40;
			boolean targetSet = false;

			// random walk that lays out the sumos along the ball's path
			while(steps > 0) {
				while(true) {
					// Each try costs one step whether or not it moves, so a walk boxed in by
					// doubles and edges ends when the budget runs out.
					int direction = this.randomInt(4);
					--steps;
					boolean moved = this.canMove(col, row, direction);
					if(moved || steps <= 0) {
                  if(moved) {
                     switch(direction) {
                        case 0:
                           --row;
                           break;
                        case 1:
                           ++row;
                           break;
                        case 2:
									--col;
                           break;
                        case 3:
									++col;
								}

								// Entering an empty cell makes it a single, and entering a single
								// makes it a double. canMove never allows entering a double.
								if(this.board[col][row] == 2) {
									this.board[col][row] = 0;
								} else if(this.board[col][row] == 4) {
									this.board[col][row] = 2;
                        }

								// Example: a walk that starts at column 2, row 1 and first moves
								// right sets the target to 3 + 1 * 6 = 9.
								if(!targetSet) {
									this.targetIndex = (byte)(col + row * 6);
									targetSet = true;
								}
							}
						break;
					}
            }
         }

			// The final cell becomes the ball holder at its current strength. The start cell
			// itself is raised only if the walk returns to it.
			if(this.board[col][row] == 2) {
				this.board[col][row] = 3;
			} else if(this.board[col][row] == 0) {
				this.board[col][row] = 1;
         }
      } catch (Exception e) {
         ;
		}

	}

   /**
    * The edge tests come first, so the neighbour reads below never leave the array. A move is
    * allowed only into an empty or single cell. For example, at column 0 direction 2 (left) is
    * refused at once.
    */
   public boolean canMove(int col, int row, int direction) {
      try {
         if(col == 0 && direction == 2) {
				return false;
         } else if(row == 0 && direction == 0) {
				return false;
         } else if(col == 5 && direction == 3) {
				return false;
         } else if(row == 3 && direction == 1) {
				return false;
         } else if(direction == 2 && (this.board[col - 1][row] == 4 || this.board[col - 1][row] == 2)) {
				return true;
         } else if(direction == 3 && (this.board[col + 1][row] == 4 || this.board[col + 1][row] == 2)) {
				return true;
         } else if(direction == 0 && (this.board[col][row - 1] == 4 || this.board[col][row - 1] == 2)) {
				return true;
         } else {
            return direction == 1 && (this.board[col][row + 1] == 4 || this.board[col][row + 1] == 2);
         }
      } catch (Exception e) {
			return false;
      }
   }

   /**
    * The players and the crowd share one image. The bus, sumos and crowd are added as layers to
    * the canvas background and start hidden. A failure in the sprite part skips the rest of that
    * part, but scores are still loaded and the menus still built afterwards.
    */
   private void loadSprites() {
      try {
			Image peepsImage = Image.createImage("/peeps.png");
			this.players = new Player[6][4];

         for(byte col = 0; col < 6; ++col) {
            for(byte row = 0; row < 4; ++row) {
					this.players[col][row] = new Player(this, peepsImage, col, row);
            }
         }

			Image sumoImage = Image.createImage("/sumo.png");
			this.sumos = new Sprite[BUS_SUMOS];

			for(int i = 0; i < BUS_SUMOS; ++i) {
				this.sumos[i] = new Sprite(sumoImage, 4, 16, 16, 4);
				// The sumos start off the left edge in a queue at x = -16, -32, -48 and -64, and
				// updateSumoIntro walks them right.
				this.sumos[i].setPosition(-16 - (i << 4), 8);
				this.canvas.background.addLayer(this.sumos[i]);
				this.sumos[i].setVisible(false);
         }

			Image busImage = Image.createImage("/bus.png");
			this.bus = new Sprite(busImage, 5, 32, 24, 5);
			this.bus.setPosition(24, 4);
			this.canvas.background.addLayer(this.bus);
			this.bus.setVisible(false);
			this.crowd = new Sprite[5];

			for(byte i = 0; i < 5; ++i) {
				this.crowd[i] = new Sprite(peepsImage, 41, 16, 16, 6);
				// Five 16-pixel sprites are 80 pixels wide, so (width - 80) / 2 centres the row.
				// For a 176-pixel canvas, x runs from 48 to 112.
				this.crowd[i].setPosition((i << 4) + (this.canvas.getWidth() - 80 >> 1), this.canvas.getHeight() - 16 >> 1);
				this.crowd[i].setFrame(31);
				this.crowd[i].setVisible(false);
				this.canvas.background.addLayer(this.crowd[i]);
         }

			this.levelsCleared = 0;
			this.chancesUsed = 0;
			this.pendingKey = -100;
		} catch (Exception e) {
         ;
      }

		try {
			this.loadScores();
		} catch (Exception e) {
         ;
      }

		this.buildMenus();
   }

   public void setTilesVisible(boolean visible) {
		for(byte col = 0; col < 6; ++col) {
			for(byte row = 0; row < 4; ++row) {
				this.players[col][row].sprite.setVisible(visible);
         }
      }

   }

   public void setCrowdVisible(boolean visible) {
		for(int i = 0; i < 5; ++i) {
			this.crowd[i].setVisible(visible);
      }

   }

   public void setSumosVisible(boolean visible) {
      for(int i = 0; i < BUS_SUMOS; ++i) {
			this.sumos[i].setVisible(visible);
      }

   }

   /**
    * Hides the board and shows the crowd. chancesUsed then indexes the crowd sprite that
    * updateRoundLost animates, so it has to stay between 1 and 5.
    */
   public void loseRound() {
		++this.chancesUsed;
		this.stateTicks = 0;
		if(this.state == STATE_PLAYING) {
			// State 7 follows a real game round and state 15 follows a tutorial round.
			// updateRoundLost uses this to choose where to go back to.
			this.state = STATE_ROUND_LOST;
      } else {
			this.state = STATE_TUTORIAL_LOST;
      }

		this.setTilesVisible(false);
		this.setCrowdVisible(true);
   }

	/**
	 * Clears every player before restoreBoard rebuilds them: true makes a new board, and false
	 * replays lastBoardCode. The level's pass count starts over in both cases.
	 */
	private void resetBoard(boolean newBoard) {
		for(byte col = 0; col < 6; ++col) {
			for(byte row = 0; row < 4; ++row) {
				this.players[col][row].resetState();
         }
      }

		if(newBoard) {
			this.restoreBoard(0L);
      } else {
			this.restoreBoard(-1L);
      }

		this.passScore = 0;
   }

   public void startLoop() {
      Thread thread = new Thread(this);
      thread.start();
   }

   /**
    * Each tick holds the lock on this Game for the whole iteration, sleep included, and handles at
    * most one pending key before the per-state update. In the playing and tutorial states it
    * updates all players, makes the target dance and repaints. Other states repaint from their own
    * update methods or from handleKey. Exceptions are swallowed, so the loop keeps running until
    * stopLoop sets the flag.
    */
   public void run() {
		this.stopped = false;

      while(!this.stopped) {
         synchronized(this) {
            try {
					// The bus scene ticks at 15 ms instead of 50, so its 200-tick limit lasts
					// about 3 seconds.
					if(this.state == STATE_BUS) {
                  Thread.sleep(15L);
               } else {
                  Thread.sleep(50L);
               }

					// -100 means no key is pending
					if(this.pendingKey != -100) {
						this.handleKey(this.pendingKey);
						// The key is cleared even when the cooldown made handleKey ignore it, so
						// keys pressed during a cooldown are lost rather than queued.
						this.pendingKey = -100;
               }

					if(this.inputCooldown > 0) {
						--this.inputCooldown;
               }

					if(this.state != STATE_PLAYING && this.state != STATE_TUTORIAL) {
						if(this.state == STATE_SPLASH) {
							++this.stateTicks;
							// 80 ticks at 50 ms keep the splash on screen for about 4 seconds.
							if(this.stateTicks == 80) {
								this.playSound(0);
								this.stateTicks = 0;
								this.state = STATE_TITLE;
								this.canvas.repaint();
								this.canvas.serviceRepaints();
                     }
						} else if(this.state == STATE_BUS) {
							this.updateSumoIntro();
						} else if(this.state == STATE_ROUND_LOST || this.state == STATE_TUTORIAL_LOST) {
							this.updateRoundLost();
               }
					} else {
						for(byte col = 0; col < 6; ++col) {
							for(byte row = 0; row < 4; ++row) {
								this.players[col][row].update();
								if(!this.players[col][row].isTarget()) {
									// Live players next to the ball cell, horizontally or
									// vertically, blink.
									if(row == this.ballRow && (col - 1 == this.ballCol || col + 1 == this.ballCol)) {
										this.players[col][row].blink();
                           }

									if(col == this.ballCol && (row - 1 == this.ballRow || row + 1 == this.ballRow)) {
										this.players[col][row].blink();
                           }
                        }
                     }
                  }

						this.players[this.targetIndex % 6][this.targetIndex / 6].dance();
						this.canvas.repaint();
						this.canvas.serviceRepaints();
               }
				} catch (Exception e) {
               ;
            }
         }
      }
   }

   /**
    * Plays the scene between levels, timed by stateTicks. Up to tick 99 the sumos walk right 2
    * pixels a tick and vanish one by one once x passes 16, and the bus frame changes as the second
    * and fourth vanish. From tick 91 the bus drives right 1 pixel a tick. After tick 200, or at
    * once when a key has set sumoDone, everything is reset and a new board is made.
    */
   public void updateSumoIntro() {
		++this.stateTicks;
		if(this.stateTicks < 100) {
			++this.animTick;

			for(int i = 0; i < BUS_SUMOS; ++i) {
				// animTick runs 1, 2, 3 and then resets, so the walking frames advance on two
				// ticks out of every three.
				if(this.animTick > 1) {
					int frame = this.sumos[i].getFrameIndex();
					++frame;
					if(frame > 3) {
						frame = 0;
               }

					this.sumos[i].setFrame(frame);
            }

				int x = this.sumos[i].getPositionX();
				x += 2;
				this.sumos[i].setPosition(x, 8);
				// Sumo 0 starts at -16 and passes 16 after 17 ticks. Sumo 3 starts at -64 and
				// passes it after 41 ticks, well before tick 100.
				if(x > 16 && this.sumos[i].isVisible()) {
					this.playSound(6);
					this.sumos[i].setVisible(false);
					if(i == 1) {
						this.bus.setFrame(1);
					} else if(i == 3) {
						this.bus.setFrame(2);
               }
            }
         }

			if(this.animTick > 2) {
				this.animTick = 0;
         }
      }

		if(this.stateTicks > 90) {
			if(this.stateTicks == 91) {
				this.playSound(7);
         }

			int busX = this.bus.getPositionX();
			++busX;
			this.bus.setPosition(busX, 4);
			int busFrame;
			// Alternates bus frames 3 and 4 on every tick to animate the drive.
			if(this.bus.getFrameIndex() == 3) {
				busFrame = 4;
         } else {
				busFrame = 3;
         }

			this.bus.setFrame(busFrame);
      }

		if(this.stateTicks > 200 || this.sumoDone) {
			this.sumoDone = false;
			this.bus.setPosition(24, 4);
			this.bus.setFrame(0);
			this.bus.setVisible(false);
			this.setSumosVisible(false);

			for(int i = 0; i < BUS_SUMOS; ++i) {
				this.sumos[i].setPosition(-16 - (i << 4), 8);
         }

			this.setTilesVisible(true);
			this.stateTicks = 0;
			// After an odd number of cleared levels a random hint is shown before play. resetBoard
			// below runs in both cases, so the new board is ready behind the hint.
			if(this.levelsCleared % 2 == 1) {
				this.playSound(1);
				this.hintIndex = this.randomInt(hints.length);
				this.state = STATE_HINT;
         } else {
				this.state = STATE_PLAYING;
         }

			this.resetBoard(true);
      }

		this.canvas.repaint();
		this.canvas.serviceRepaints();
   }

   private void resetCrowdFrames() {
      for(byte i = 0; i < 5; ++i) {
			this.crowd[i].setFrame(31);
      }

   }

   /**
    * Animates the crowd after a lost round, changing sprites on every second call. The sprite for
    * the chance just lost, index chancesUsed - 1, flickers between frames 31 and 32 until tick 40,
    * then steps through 16 to 21 and stays at 21. Sprites for the chances still left keep
    * flickering. At tick 80 the game either ends, when all five chances are gone, or replays the
    * same board.
    */
   public void updateRoundLost() {
		++this.animTick;
		if(this.animTick > 1) {
			this.animTick = 0;
			if(this.stateTicks > 40) {
				// chancesUsed must be at least 1 here. loseRound always increments it before
				// entering states 7 and 15.
				int frame = this.crowd[this.chancesUsed - 1].getFrameIndex();
				// A waiting frame (31 or 32) restarts the sequence at 15 with a sound, so the
				// increment below gives 16. From then on the frame climbs by one per change and
				// stops at 21.
				if(frame > 21) {
					frame = 15;
					this.playSound(4);
            }

				++frame;
				if(frame > 21) {
					frame = 21;
            }

				this.crowd[this.chancesUsed - 1].setFrame(frame);
			} else if(this.crowd[this.chancesUsed - 1].getFrameIndex() == 31) {
				this.crowd[this.chancesUsed - 1].setFrame(32);
         } else {
				this.crowd[this.chancesUsed - 1].setFrame(31);
         }

			for(int i = this.chancesUsed; i < 5; ++i) {
				if(this.crowd[i].getFrameIndex() == 31) {
					this.crowd[i].setFrame(32);
            } else {
					this.crowd[i].setFrame(31);
            }
         }
      }

		++this.stateTicks;
		if(this.stateTicks == 80) {
			if(this.chancesUsed == 5) {
				this.setCrowdVisible(false);
				this.playSound(5);
				// The tutorial never asks for a name. A real game asks only when the score reaches
				// the lowest table entry; otherwise the score is dropped.
				if(this.state != STATE_TUTORIAL_LOST && this.qualifiesForHighScore()) {
					this.state = STATE_ENTER_NAME;
            } else {
               this.state = STATE_MAIN_MENU;
					this.totalScore = 0;
            }

				this.chancesUsed = 0;
				this.levelsCleared = 0;
         } else {
				this.setTilesVisible(true);
				this.setCrowdVisible(false);
				if(this.state == STATE_TUTORIAL_LOST) {
					this.tutorial.reset();
					this.stateTicks = 0;
					this.state = STATE_TUTORIAL;
					// resetBoard(false) decodes lastBoardCode, so the round restarts on the same
					// layout it began with.
					this.resetBoard(false);
            } else {
					this.stateTicks = 0;
					this.state = STATE_PLAYING;
					this.resetBoard(false);
            }
         }
      }

		this.canvas.repaint();
		this.canvas.serviceRepaints();
   }

   /**
    * Ties with the lowest entry qualify: with the default table, a score of exactly 10 does.
    */
   public boolean qualifiesForHighScore() {
		return this.totalScore >= this.highScores[4];
   }

   /**
    * In the tutorial, finishing just returns to the main menu with no score. Otherwise it renders
    * the summary lines for the canvas, adds the bonus and switches to the bus scene.
    */
   public void finishLevel() {
		if(this.state == STATE_TUTORIAL) {
			this.tutorial.reset();
			this.state = STATE_MAIN_MENU;
			this.canvas.repaint();
			this.canvas.serviceRepaints();
      } else {
			// This line is rendered before the bonus is added, so it shows the passes alone, while
			// the level line below includes the bonus. For example, 12 passes that end on the
			// target show 12 here and then 62.
			this.canvas.passScoreImage = TextRenderer.renderText("PASS SCORE  " + this.passScore);
			if(this.ballCol == this.targetIndex % 6 && this.ballRow == this.targetIndex / 6) {
				this.passScore += TARGET_BONUS;
				this.canvas.bonusImage = TextRenderer.renderText("BONUS       50");
         } else {
				this.passScore += LEVEL_BONUS;
				this.canvas.bonusImage = TextRenderer.renderText("BONUS       10");
         }

			this.totalScore += this.passScore;
			++this.levelsCleared;
			this.canvas.levelScoreImage = TextRenderer.renderText("THAT LEVEL  " + this.passScore);
			this.canvas.totalScoreImage = TextRenderer.renderText("TOTAL SCORE " + this.totalScore);
			this.canvas.nextLevelImage = TextRenderer.renderText("ON TO LEVEL " + (this.levelsCleared + 1));
			this.setTilesVisible(false);
			this.bus.setVisible(true);
			this.setSumosVisible(true);
			this.state = STATE_BUS;
      }

   }

   /**
    * Runs after each move. It counts the pass, then acts only when the new holder has no live
    * neighbour. If any other live player remains anywhere, the holder gets a stun timer. If none
    * remain, the holder gets a hit timer and a sound chosen by whether the ball sits on the
    * target.
    */
   public void updateBallPath() {
		++this.passScore;
		if(!this.hasAdjacentSumo()) {
			for(byte col = 0; col < 6; ++col) {
				for(byte row = 0; row < 4; ++row) {
					// The first live player found other than the holder is enough, and the scan
					// stops there.
					if((col != this.ballCol || row != this.ballRow) && this.players[col][row].isAlive()) {
						this.players[this.ballCol][this.ballRow].setStunTimer();
						return;
               }
            }
         }

         this.players[this.ballCol][this.ballRow].setHitTimer();
			if(this.ballCol == this.targetIndex % 6 && this.ballRow == this.targetIndex / 6) {
				this.playSound(10);
         } else {
				this.playSound(9);
         }
      }
   }

   /**
    * Checks the four neighbours in the order up, left, down, right, each behind its own edge test
    * so that no index leaves the grid.
    */
   public boolean hasAdjacentSumo() {
		if(this.ballRow > 0 && this.players[this.ballCol][this.ballRow - 1].isAlive()) {
         return true;
		} else if(this.ballCol > 0 && this.players[this.ballCol - 1][this.ballRow].isAlive()) {
         return true;
		} else if(this.ballRow < 3 && this.players[this.ballCol][this.ballRow + 1].isAlive()) {
         return true;
		} else {
			return this.ballCol < 5 && this.players[this.ballCol + 1][this.ballRow].isAlive();
      }
   }

   /**
    * Dispatches one key by state. Menu-like states move a cursor or leave the screen on select. In
    * the playing and tutorial states, the arrow keys pass the ball to a live neighbour and the
    * soft keys open the game menu. Any exception is swallowed.
    */
   public void handleKey(int keyCode) {
      try {
			if(this.inputCooldown > 0) {
            return;
         }

			// getGameAction maps the raw code to UP, DOWN, LEFT, RIGHT or FIRE. The raw code is
			// still used for the soft keys, which are compared against GameCanvas constants.
			int gameAction = this.canvas.getGameAction(keyCode);
			if(this.state != STATE_PLAYING && this.state != STATE_TUTORIAL) {
				if(this.state == STATE_TITLE) {
					if(keyCode == GameCanvas.SOFT_KEY_RIGHT || gameAction == Canvas.FIRE) {
						// A saveFailed flag set by loadScores or saveScores sends the first press
						// through the storage warning.
						if(!this.saveFailed) {
							this.state = STATE_MAIN_MENU;
                  } else {
							this.state = STATE_STORAGE_WARNING;
                  }

						this.canvas.repaint();
						this.canvas.serviceRepaints();
               }
				} else if(this.state == STATE_STORAGE_WARNING) {
					if(keyCode == GameCanvas.SOFT_KEY_RIGHT || gameAction == Canvas.FIRE) {
						this.state = STATE_MAIN_MENU;
                  this.canvas.repaint();
						this.inputCooldown = MENU_COOLDOWN;
               }
				} else if(this.state == STATE_MAIN_MENU) {
					if(gameAction == Canvas.UP) {
						this.mainMenu.moveUp();
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(gameAction == Canvas.DOWN) {
						this.mainMenu.moveDown();
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(keyCode == GameCanvas.SOFT_KEY_RIGHT || gameAction == Canvas.FIRE) {
						this.mainMenu.select();
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
						this.inputCooldown = MENU_COOLDOWN;
               }
				} else if(this.state == STATE_GAME_MENU) {
					if(gameAction == Canvas.UP) {
						this.gameMenu.moveUp();
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(gameAction == Canvas.DOWN) {
						this.gameMenu.moveDown();
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(keyCode == GameCanvas.SOFT_KEY_RIGHT || gameAction == Canvas.FIRE) {
						this.gameMenu.select();
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
						this.inputCooldown = MENU_COOLDOWN;
               }
				} else if(this.state == STATE_HINT) {
               SoundPlayer.stopTune();
					this.state = STATE_PLAYING;
					this.inputCooldown = MENU_COOLDOWN;
               this.canvas.repaint();
               this.canvas.serviceRepaints();
				} else if(this.state == STATE_HIGH_SCORES) {
					this.state = STATE_MAIN_MENU;
					this.inputCooldown = MENU_COOLDOWN;
               this.canvas.repaint();
               this.canvas.serviceRepaints();
				} else if(this.state == STATE_BUS) {
               SoundPlayer.stopTune();
					this.sumoDone = true;
					this.inputCooldown = MENU_COOLDOWN;
				} else if(this.state == STATE_ENTER_NAME) {
					if(gameAction == Canvas.UP) {
						this.nameEntry.handleKey(TextEntry.DIR_UP);
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(gameAction == Canvas.DOWN) {
						this.nameEntry.handleKey(TextEntry.DIR_DOWN);
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(gameAction == Canvas.LEFT) {
						this.nameEntry.handleKey(TextEntry.DIR_LEFT);
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

					if(gameAction == Canvas.RIGHT) {
						this.nameEntry.handleKey(TextEntry.DIR_RIGHT);
                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }

               if(gameAction == Canvas.FIRE) {
                  this.nameEntry.selectChar();
						if(this.nameEntry.isDone()) {
							String name = this.nameEntry.getText();
                     if(name.length() == 0) {
								name = "ANON";
                     }

							// This is reached only after the score qualified, so rankForScore sees
							// a score at or above the lowest entry.
							this.insertHighScore(this.rankForScore(this.totalScore), this.totalScore, name);
							this.nameEntry.reset();
							this.totalScore = 0;
							this.state = STATE_HIGH_SCORES;
                  }

                  this.canvas.repaint();
                  this.canvas.serviceRepaints();
               }
            }
         } else {
				// In the tutorial, the first key hides the overlay and is still used as a move.
				if(this.state == STATE_TUTORIAL && this.tutorial.isVisible()) {
					this.tutorial.hide();
            }

				// Each move tells the old holder which way it passed, using the direction code,
				// and tells the new holder the direction the ball came from, then counts the pass.
				// The 2-tick cooldown limits passes to about one per 100 ms.
				if(gameAction == Canvas.UP && this.ballRow > 0 && this.players[this.ballCol][this.ballRow - 1].isAlive()) {
					this.players[this.ballCol][this.ballRow].setAction((byte)0);
					--this.ballRow;
					this.players[this.ballCol][this.ballRow].setHit((byte)1);
               this.updateBallPath();
					this.inputCooldown = 2;
            }

				if(gameAction == Canvas.RIGHT && this.ballCol < 5 && this.players[this.ballCol + 1][this.ballRow].isAlive()) {
					this.players[this.ballCol][this.ballRow].setAction((byte)3);
					++this.ballCol;
					this.players[this.ballCol][this.ballRow].setHit((byte)2);
               this.updateBallPath();
					this.inputCooldown = 2;
            }

				if(gameAction == Canvas.DOWN && this.ballRow < 3 && this.players[this.ballCol][this.ballRow + 1].isAlive()) {
					this.players[this.ballCol][this.ballRow].setAction((byte)1);
					++this.ballRow;
					this.players[this.ballCol][this.ballRow].setHit((byte)0);
               this.updateBallPath();
					this.inputCooldown = 2;
            }

				if(gameAction == Canvas.LEFT && this.ballCol > 0 && this.players[this.ballCol - 1][this.ballRow].isAlive()) {
					this.players[this.ballCol][this.ballRow].setAction((byte)2);
					--this.ballCol;
					this.players[this.ballCol][this.ballRow].setHit((byte)3);
               this.updateBallPath();
					this.inputCooldown = 2;
            }

				if(keyCode == GameCanvas.SOFT_KEY_RIGHT || keyCode == GameCanvas.SOFT_KEY_LEFT) {
					this.state = STATE_GAME_MENU;
               this.canvas.repaint();
               this.canvas.serviceRepaints();
					this.inputCooldown = MENU_COOLDOWN;
            }
         }
		} catch (Exception e) {
         ;
      }

   }

   /**
    * Scans from the bottom for the slot where score is at or above an entry and below the one
    * before it. With {1000, 500, 250, 100, 10}, 300 gives 2 and 500 gives 1, so a tie is placed
    * above the older equal score, and 1200 falls through to 0. A score below the lowest entry also
    * gives 0, so this relies on qualifiesForHighScore having been checked.
    */
   public int rankForScore(int score) {
      try {
			for(int rank = 4; rank > 0; --rank) {
				if(score >= this.highScores[rank] && score < this.highScores[rank - 1]) {
               return rank;
            }
         }

         return 0;
		} catch (Exception e) {
         return 0;
      }
   }

   /**
    * Shifts the entries below rank down by one, dropping the last, then writes the new entry and
    * saves. For rank 2, entries 2 and 3 move to 3 and 4, and the old entry 4 is lost.
    */
   public void insertHighScore(int rank, int score, String name) {
      try {
			for(int i = 4; i > rank; --i) {
				this.highScores[i] = this.highScores[i - 1];
				this.highScoreNames[i] = this.highScoreNames[i - 1];
         }

			this.highScores[rank] = score;
			this.highScoreNames[rank] = name;
			this.saveScores();
		} catch (Exception e) {
         ;
      }

   }

   public void stop() {
      this.stopLoop();
   }

   /**
    * The loop checks the flag at the start of each iteration, so it exits after the current tick
    * finishes.
    */
   public void stopLoop() {
		this.stopped = true;
   }

   /**
    * The remainder of nextInt keeps its sign, and abs folds it into 0 to bound - 1. For bound 6, a
    * draw of -13 gives abs(-1) = 1.
    */
   public int randomInt(int bound) {
		return Math.abs(this.rng.nextInt() % bound);
   }

   /**
    * Assembles a big-endian int from four bytes, masking each one to undo sign extension. Bytes 0,
    * 0, 1, 2 give 258.
    */
   private static int readInt(byte[] data, int offset) {
      return data[offset + 3] & 255 | (data[offset + 2] & 255) << 8 | (data[offset + 1] & 255) << 16 | (data[offset] & 255) << 24;
   }

}

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the PassBall MIDlet in MicroEmulator, headless and in this JVM, presses its keys and reads
 * its fields. The MIDlet's classes come from MicroEmulator's class loader, so they are reached by
 * reflection.
 */
public class Driver {
	/**
	 * Raw key codes handed to the display's keyPressed, not the game's logical key indexes.
	 */
	public static final int SOFT1 = -1, SOFT2 = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -5;

	/** Starts a new emulator, with an empty record store, on the Siemens device. */
	public static void boot() throws Exception {
		boot("target/classes");
	}

	/** Starts a new emulator as boot does, with the MIDlet's classes and resources from this folder. */
	public static void boot(String classes) throws Exception {
		// Each call starts a new emulator in this JVM, with the MIDlet loaded from the given
		// folder.
		Headless.main(new String[] {"--device", "siemens/device.xml", "--appclasspath", classes, "PassBall"});
	}

	/** Boots and waits for the title screen. */
	public static void bootToTitle() throws Exception {
		boot();
		// State 2 is the title, as bootToTitle's comment says.
		waitState(2);
	}

	/** Boots and selects on the title, which leads to the main menu. */
	public static void bootToMenu() throws Exception {
		bootToTitle();
		press(SELECT);
	}

	/** Ends the MIDlet as the platform does. */
	public static void end() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() != null) {
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		}
		// the loop returns at its next step; the next MIDlet's loop is then the only one
		waitFor(() -> loop() == null);
	}

	/** Ends the MIDlet and starts it anew in the same emulator and record store, up to the title. */
	public static void restart() throws Exception {
		end();
		relaunch();
	}

	/** Starts the MIDlet anew in the same emulator and record store, up to the title. */
	public static void relaunch() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitState(2);
	}

	/**
	 * Read directly, not through field, so fetching the game never waits on the loop.
	 */
	public static Object game() throws Exception {
		Object midlet = MIDletBridge.getCurrentMIDlet();
		return find(midlet, "game").get(midlet);
	}

	/**
	 * Reads a field, private ones too, between two steps of the game's loop. The loop holds the
	 * game's lock nearly all the time (it sleeps inside it), so a reader that waited for the lock
	 * could miss whole scenes. Between steps the loop sleeps, waits for the host to paint, or waits
	 * for the lock.
	 */
	public static Object field(Object owner, String name) throws Exception {
		Thread loop = loop();
		// A loop thread that sleeps, waits or is blocked on the lock is not RUNNABLE, so this
		// spins only while a step runs. With no loop, the field is read at once.
		while (loop != null && loop.getState() == Thread.State.RUNNABLE) {
			Thread.yield();
		}
		return find(owner, name).get(owner);
	}

	/**
	 * Cached so that the stacks of all threads are scanned only when no loop is known or the known
	 * one has died.
	 */
	private static Thread loopThread;

	/** The thread that runs Game.run for the current game. */
	private static Thread loop() throws Exception {
		if (loopThread == null || !loopThread.isAlive()) {
			loopThread = null;
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : e.getValue()) {
					// Matches the class named Game in the default package. If several threads have
					// Game.run on their stack, the last one found wins.
					if (frame.getClassName().equals("Game") && frame.getMethodName().equals("run")) {
						loopThread = e.getKey();
					}
				}
			}
		}
		return loopThread;
	}

	public static Object get(String name) throws Exception {
		return field(game(), name);
	}

	public static int num(String name) throws Exception {
		// Read through Number, so byte, short and int fields all come back as an int.
		return ((Number) get(name)).intValue();
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		// Taken under the game's lock so a loop step never sees half a change. The lock is
		// reentrant, so layBoard can call this while it holds it.
		synchronized (game()) {
			find(owner, name).set(owner, value);
		}
	}

	/** Calls a method of the game under its lock, as the loop calls them. */
	public static Object call(String name, Object... args) throws Exception {
		Object game = game();
		for (Method m : game.getClass().getMethods()) {
			// The first public method with this name and parameter count is called. Overloads with
			// the same count are not told apart.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				synchronized (game) {
					return m.invoke(game, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Lays a known board through the game's own encodeBoard and restoreBoard, as a saved game is
	 * laid: cells row after row, with Game's TILE_ values, and the dancing sumo's cell.
	 */
	public static void layBoard(int target, String cells) throws Exception {
		Object game = game();
		synchronized (game) {
			byte[][] board = (byte[][]) get("board");
			// The board is indexed [column][row], with 6 columns and 4 rows. For example, i = 7
			// gives board[1][1]. Each character '0' to '9' gives a value of 0 to 9.
			for (int i = 0; i < 24; i++) {
				board[i % 6][i / 6] = (byte) (cells.charAt(i) - '0');
			}
			set(game, "targetIndex", (byte) target);
			// A round trip through the save format, so that the game rebuilds the rest of its
			// state from the board, as when a saved game is loaded.
			call("restoreBoard", call("encodeBoard"));
		}
	}

	/** The tune SoundPlayer played last. */
	public static int tune() throws Exception {
		return ((Number) field(soundPlayer(), "currentTune")).intValue();
	}

	/** SoundPlayer as the MIDlet's class loader has it. */
	public static Class<?> soundPlayer() throws Exception {
		// The class is loaded by the MIDlet's loader. The test's own loader would give a separate
		// class with separate statics.
		return game().getClass().getClassLoader().loadClass("game.SoundPlayer");
	}

	public static Object player(int col, int row) throws Exception {
		// Players are indexed [column][row], like the board.
		return ((Object[]) ((Object[]) get("players"))[col])[row];
	}

	public static boolean alive(int col, int row) throws Exception {
		return (Boolean) field(player(col, row), "alive");
	}

	/** Boots to the main menu and starts a new game. */
	public static void newGame() throws Exception {
		bootToMenu();
		// The first SELECT opens Play and the second takes its first item. State 4 is play.
		press(SELECT, SELECT);
		waitState(4);
	}

	/** Presses each key once the game takes keys again, and waits until it has handled it. */
	public static void press(int... codes) throws Exception {
		for (int code : codes) {
			// Waiting first means a key is never sent while the game is not yet taking keys.
			waitIdle();
			DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
			display.keyPressed(code);
			// key events are queued for the host's event thread: wait until it has passed this one
			CountDownLatch delivered = new CountDownLatch(1);
			display.getDisplay().callSerially(delivered::countDown);
			delivered.await();
			// The game takes the key on a later loop step, so wait until it has consumed the key
			// and its cooldown has run out.
			waitIdle();
		}
	}

	private static void waitIdle() throws Exception {
		waitFor(() -> {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet == null || !midlet.getClass().getName().equals("PassBall")) {
				// a key that ended the MIDlet: its loop ends it, and meanwhile MicroEmulator's
				// launcher is the current MIDlet for a moment
				return loop() == null;
			}
			return num("pendingKey") == -100 && num("inputCooldown") == 0;
		});
	}

	public static void waitState(int state) throws Exception {
		waitFor(() -> num("state") == state);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception {
		// Gives up after 20 seconds and reports the game's state, to show where it stopped.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + num("state"));
			}
			Thread.sleep(2);
		}
	}

	private static Field find(Object owner, String name) throws Exception {
		// When the owner is a Class, its static fields are searched. Superclasses are searched
		// too, and the field nearest the owner's class wins.
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}

/*
 * Drives the MIDlet under MicroEmulator through Driver. It checks that Exit, Yes stops the game
 * loop, ends the MIDlet and keeps the sound setting, with no saved game. It also checks that
 * ending the MIDlet during play saves the game, so that Resume brings back the same board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: Exit, Yes ends the MIDlet and keeps the scores; an ended game in progress is saved. */
public class ExitTest {
	@After
	public void end() throws Exception {
		Driver.end();
	}

	@Test
	public void exitYesSavesTheScoresStopsTheLoopAndEnds() throws Exception {
		Driver.bootToMenu();
		// The first DOWN, SELECT opens the Sound submenu, and the second DOWN, SELECT turns sound
		// off, as MainMenuTest shows.
		Driver.press(Driver.DOWN, Driver.SELECT, Driver.DOWN, Driver.SELECT);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Object game = Driver.game();
		// DOWN twice reaches Exit, the first SELECT opens its submenu, and the second picks Yes,
		// the item above No.
		Driver.press(Driver.DOWN, Driver.DOWN, Driver.SELECT, Driver.SELECT);
		assertTrue((Boolean) Driver.field(game, "stopped"));
		assertEquals(null, MIDletBridge.getCurrentMIDlet());

		Driver.relaunch();
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// A new MIDlet instance still has sound off, so the setting outlived the end.
		assertFalse((Boolean) Driver.get("soundOn"));
		assertFalse((Boolean) Driver.call("hasSavedGame"));
	}

	@Test
	public void endingTheMidletDuringPlaySavesTheGame() throws Exception {
		Driver.newGame();
		// The board code is read before the restart, so it can be compared once the game is
		// resumed.
		Object code = Driver.get("lastBoardCode");
		Driver.restart();
		Driver.press(Driver.SELECT);
		assertTrue((Boolean) Driver.field(Driver.get("resumeItem"), "enabled"));
		// SELECT opens Play, and DOWN lands on Resume, at index 1 when a save exists.
		Driver.press(Driver.SELECT, Driver.DOWN, Driver.SELECT);
		assertEquals(code, Driver.call("encodeBoard"));
	}
}

/*
 * Boots the MIDlet and checks the path from splash to title to main menu. It also checks that a
 * failed save inserts a storage warning before the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 1: splash, title, main menu; the storage warning when the record store is short. */
public class StartTest {
	@After
	public void end() throws Exception {
		Driver.end();
	}

	@Test
	public void splashThenTitleThenMainMenu() throws Exception {
		Driver.boot();
		assertEquals(0, Driver.num("state"));
		// The canvas width comes from the emulated device, which is 101 pixels wide.
		assertEquals(101, ((javax.microedition.lcdui.Canvas) Driver.get("canvas")).getWidth());
		Driver.waitState(2);
		// The title was reached in under 80 ticks of its state.
		assertTrue(Driver.num("stateTicks") < 80);
		Driver.press(Driver.SELECT);
		assertEquals(9, Driver.num("state"));
	}

	@Test
	public void storageWarningComesBeforeTheMenu() throws Exception {
		Driver.bootToTitle();
		// The flag is set on the game by reflection, so the title's next key press behaves as if a
		// record store write had failed.
		Driver.set(Driver.game(), "saveFailed", true);
		Driver.press(Driver.SOFT2);
		// State 16 is the warning; SELECT then leads on to the menu, state 9.
		assertEquals(16, Driver.num("state"));
		Driver.press(Driver.SELECT);
		assertEquals(9, Driver.num("state"));
	}
}

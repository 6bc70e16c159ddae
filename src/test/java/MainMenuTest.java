/*
 * Boots to the main menu and moves through it with Driver key presses. Selection and open submenus
 * are read by reflection on the menu object's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 2: the main menu, its Play, Sound and Exit submenus. */
public class MainMenuTest {
	/**
	 * This is the main menu object of the running game instance; it is read again after each
	 * restart.
	 */
	private Object menu;

	@Before
	public void toMenu() throws Exception {
		Driver.bootToMenu();
		menu = Driver.get("mainMenu");
	}

	@After
	public void end() throws Exception {
		Driver.end();
	}

	private int selected(Object m) throws Exception {
		// The field is read as a Number and converted, so this works whatever integer type the
		// field uses.
		return ((Number) Driver.field(m, "selected")).intValue();
	}

	private int active() throws Exception {
		// activeIndex is the index of the item whose submenu is open, or -1 when none is open.
		return ((Number) Driver.field(menu, "activeIndex")).intValue();
	}

	private Object playMenu() throws Exception {
		Object items = Driver.field(menu, "items");
		// Play is the first element of the items Vector, and its submenu hangs on that item.
		return Driver.field(((java.util.Vector<?>) items).elementAt(0), "subMenu");
	}

	@Test
	public void movesWrapBothWays() throws Exception {
		Driver.press(Driver.UP);
		// UP from 0 wraps to 3, the last of four items.
		assertEquals(3, selected(menu));
		Driver.press(Driver.DOWN);
		assertEquals(0, selected(menu));
		Driver.press(Driver.DOWN, Driver.DOWN);
		assertEquals(2, selected(menu));
	}

	@Test
	public void playSubmenuSkipsResumeWithoutASaveAndBackReturns() throws Exception {
		Driver.press(Driver.SELECT);
		assertEquals(0, active());
		Driver.press(Driver.DOWN);
		// Without a save, DOWN moves from 0 to 2, past Resume at 1.
		assertEquals(2, selected(playMenu()));
		Driver.press(Driver.DOWN, Driver.SELECT);
		// The item after the Tutorial closes the submenu: activeIndex goes back to -1 and the
		// state stays 9.
		assertEquals(-1, active());
		assertEquals(9, Driver.num("state"));
	}

	@Test
	public void playSubmenuOffersResumeWhenASaveExists() throws Exception {
		Driver.call("saveGame");
		Driver.restart();
		Driver.press(Driver.SELECT);
		// The restart built a new game, so the menu object taken in setup belongs to the ended
		// instance.
		menu = Driver.get("mainMenu");
		Driver.press(Driver.SELECT, Driver.DOWN);
		assertEquals(1, selected(playMenu()));
	}

	@Test
	public void soundSubmenuTurnsSoundOffAndOn() throws Exception {
		Driver.press(Driver.DOWN, Driver.SELECT, Driver.DOWN, Driver.SELECT);
		assertFalse((Boolean) Driver.get("soundOn"));
		assertEquals(-1, active());
		Driver.press(Driver.SELECT, Driver.UP, Driver.SELECT);
		assertEquals(true, Driver.get("soundOn"));
	}

	@Test
	public void exitNoReturnsToTheMenu() throws Exception {
		Driver.press(Driver.UP, Driver.SELECT);
		// UP from Play wraps to Exit at 3, and SELECT opens its submenu.
		assertEquals(3, active());
		// DOWN moves from Yes to No.
		Driver.press(Driver.DOWN, Driver.SELECT);
		assertEquals(-1, active());
		assertEquals(9, Driver.num("state"));
	}
}

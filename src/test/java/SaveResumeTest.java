/*
 * Plays through the in-game menu with Driver presses and reads game fields by name. The second
 * test builds a game with a cleared level and a lost round, and saves it with Save & Quit. It then
 * checks that a new game quit to the menu leaves that save in place, and that Resume Saved
 * restores the board, score, levels and chances.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 and 7: the in-game menu, Save & Quit, Quit to Menu, and Resume Saved. */
public class SaveResumeTest {
	@After
	public void end() throws Exception {
		Driver.end();
	}

	private int active(String menu) throws Exception {
		// The menu object is looked up by field name on each call, so the check sees the game's
		// current menu.
		return ((Number) Driver.field(Driver.get(menu), "activeIndex")).intValue();
	}

	@Test
	public void continueAndOverwriteNoReturnToTheGame() throws Exception {
		Driver.newGame();
		Driver.press(Driver.SOFT1);
		// SOFT1 during play opens the in-game menu, state 10; SELECT on its first item returns to
		// play, state 4.
		assertEquals(10, Driver.num("state"));
		Driver.press(Driver.SELECT);
		assertEquals(4, Driver.num("state"));
		// SOFT2, DOWN, SELECT opens the submenu of item 1; the following DOWN, SELECT closes it
		// again without saving.
		Driver.press(Driver.SOFT2, Driver.DOWN, Driver.SELECT);
		assertEquals(1, active("gameMenu"));
		Driver.press(Driver.DOWN, Driver.SELECT);
		assertEquals(-1, active("gameMenu"));
		assertEquals(10, Driver.num("state"));
		assertFalse((Boolean) Driver.call("hasSavedGame"));
	}

	@Test
	public void saveAndQuitThenResumeBringsTheGameBack() throws Exception {
		Driver.newGame();
		// win a level, then lose a round on a board that gets stuck
		Driver.layBoard(1, "324444" + PlayTest.EMPTY_ROWS);
		Driver.press(Driver.RIGHT);
		// The level is cleared, and the SELECT, wait and SELECT steps go through the same scenes
		// PlayTest passes after a win.
		Driver.waitState(6);
		Driver.press(Driver.SELECT);
		Driver.waitState(11);
		Driver.press(Driver.SELECT);
		Driver.layBoard(0, "320424" + PlayTest.EMPTY_ROWS);
		Driver.press(Driver.RIGHT, Driver.RIGHT);
		// Losing the round replays the board; the code is taken only after play resumes, in state
		// 4.
		Driver.waitState(7);
		Driver.waitState(4);
		Object code = Driver.call("encodeBoard");
		Driver.press(Driver.RIGHT);
		// One pass is made after the snapshot, so the save holds a non-zero pass score.
		assertEquals(1, Driver.num("passScore"));

		// DOWN, SELECT, SELECT picks Save & Quit and confirms it, leaving the game at the main
		// menu with Resume enabled.
		Driver.press(Driver.SOFT1, Driver.DOWN, Driver.SELECT, Driver.SELECT);
		assertEquals(9, Driver.num("state"));
		assertTrue((Boolean) Driver.field(Driver.get("resumeItem"), "enabled"));

		// a new game quit to the menu saves nothing
		Driver.press(Driver.SELECT, Driver.SELECT);
		Driver.waitState(4);
		// A new game starts at zero, so the later 51 can only come from the save.
		assertEquals(0, Driver.num("totalScore"));
		Driver.layBoard(0, "300444" + PlayTest.EMPTY_ROWS);
		Driver.press(Driver.RIGHT);
		// Quit to Menu is one item without a confirm here, and it does not replace the earlier
		// save.
		Driver.press(Driver.SOFT1, Driver.DOWN, Driver.SELECT);
		assertEquals(9, Driver.num("state"));

		Driver.press(Driver.DOWN, Driver.SELECT);
		assertEquals(4, Driver.num("state"));
		// The resumed board matches the snapshot from before the pass, and passScore is back at 0.
		assertEquals(code, Driver.call("encodeBoard"));
		assertEquals(51, Driver.num("totalScore"));
		assertEquals(1, Driver.num("levelsCleared"));
		assertEquals(1, Driver.num("chancesUsed"));
		assertEquals(0, Driver.num("passScore"));
	}
}

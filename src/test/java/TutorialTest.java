/*
 * Starts the tutorial from the Play submenu and follows its step counter, its target cell and the
 * ball as Driver presses make passes. It checks that the tutorial ends at the menu and that its
 * in-game menu saves no game. It also checks that a lost round lays the same board again, with its
 * target and start reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 8: the tutorial's board, its lines, and its replay. */
public class TutorialTest {
	@Before
	public void startTutorial() throws Exception {
		Driver.bootToMenu();
		// SELECT opens Play, and DOWN goes to index 2, past Resume when there is no save; this is
		// the Tutorial, state 14.
		Driver.press(Driver.SELECT, Driver.DOWN, Driver.SELECT);
		assertEquals(14, Driver.num("state"));
	}

	@After
	public void end() throws Exception {
		Driver.end();
	}

	private int step() throws Exception {
		// step is read from the tutorial object on each call, since it changes with every pass.
		return ((Number) Driver.field(Driver.get("tutorial"), "step")).intValue();
	}

	private boolean isTarget(int col, int row) throws Exception {
		return (Boolean) Driver.field(Driver.player(col, row), "target");
	}

	@Test
	public void linesFollowThePassesAndTheEndReturnsToTheMenu() throws Exception {
		assertEquals(0, step());
		int[] keys = {Driver.RIGHT, Driver.RIGHT, Driver.RIGHT, Driver.RIGHT, Driver.UP, Driver.LEFT, Driver.DOWN,
				Driver.RIGHT, Driver.RIGHT};
		// The two arrays are paired by position: the first four passes each advance the step, and
		// every pass after them leaves it at 5.
		int[] steps = {1, 2, 3, 4, 5, 5, 5, 5, 5};
		for (int i = 0; i < keys.length; i++) {
			Driver.press(keys[i]);
			assertEquals("after pass " + i, steps[i], step());
		}
		assertEquals(5, Driver.num("ballCol"));
		// The last pass leaves the ball on (5,2), the cell the third test finds to be the target.
		assertEquals(2, Driver.num("ballRow"));
		Driver.waitState(9);
	}

	@Test
	public void theGameMenuGoesBackToTheTutorialAndSavesNoGame() throws Exception {
		// SOFT1 opens the in-game menu, and SELECT goes back to the tutorial, state 14.
		Driver.press(Driver.SOFT1, Driver.SELECT);
		assertEquals(14, Driver.num("state"));
		Driver.press(Driver.RIGHT);
		assertEquals(1, step());
		Driver.press(Driver.SOFT1);
		// The restart ends the MIDlet with the tutorial running, yet no game save is left.
		Driver.restart();
		assertFalse((Boolean) Driver.call("hasSavedGame"));
	}

	@Test
	public void aLostRoundReplaysTheBoardWithItsTarget() throws Exception {
		assertTrue(isTarget(5, 2));
		assertFalse(isTarget(0, 0));
		// This order of passes, unlike the winning one, ends the round lost: state 15, then back
		// to 14.
		Driver.press(Driver.RIGHT, Driver.RIGHT, Driver.RIGHT, Driver.RIGHT, Driver.UP, Driver.DOWN, Driver.RIGHT);
		Driver.waitState(15);
		Driver.waitState(14);
		// 17 matches column 5 plus row 2 times six on six-cell rows, the target kept after the
		// board is laid again.
		assertEquals(17, Driver.num("targetIndex"));
		assertTrue(isTarget(5, 2));
		assertFalse(isTarget(0, 0));
		assertEquals(0, Driver.num("ballCol"));
		assertEquals(2, Driver.num("ballRow"));
		// The ball and the step both start over.
		assertEquals(0, step());
	}
}

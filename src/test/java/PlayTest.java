import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 3: play a level, win it, the bus scene, the hint, the next level. */
public class PlayTest {
	static final String EMPTY_ROWS = "444444444444444444";

	@After
	public void end() throws Exception {
		Driver.end();
	}

	@Test
	public void passesWinsBusHintAndTheNextLevel() throws Exception {
		Driver.newGame();
		// A new game's board encodes to a non-zero code.
		assertTrue(((Number) Driver.get("lastBoardCode")).longValue() != 0);
		// weak with the ball, strong, weak; a weak one below the strong one, which is the target
		Driver.layBoard(7, "302444" + "424444" + "444444" + "444444");
		Driver.press(Driver.RIGHT);
		assertFalse(Driver.alive(0, 0));
		assertEquals(2, Driver.tune());
		Driver.press(Driver.RIGHT);
		assertTrue(Driver.alive(1, 0));
		assertEquals(3, Driver.tune());
		Driver.press(Driver.LEFT, Driver.DOWN);
		assertFalse(Driver.alive(1, 0));
		assertEquals(10, Driver.tune());
		assertEquals(4, Driver.num("passScore"));

		Driver.waitState(6);
		assertEquals(54, Driver.num("totalScore"));
		assertEquals(1, Driver.num("levelsCleared"));
		Driver.press(Driver.SELECT);
		// An odd number of levels cleared shows the hint (state 11) before the next level.
		Driver.waitState(11);
		assertEquals(1, Driver.tune());
		Driver.press(Driver.SELECT);
		assertEquals(4, Driver.num("state"));
		assertEquals(0, Driver.num("passScore"));

		// the second level ends off the target, and an even level count goes straight to play
		Driver.layBoard(0, "324444" + EMPTY_ROWS);
		Driver.press(Driver.RIGHT);
		assertEquals(9, Driver.tune());
		Driver.waitState(6);
		// This level, ended off the target, adds 11 to the 54 from before.
		assertEquals(54 + 11, Driver.num("totalScore"));
		Driver.waitState(4);
		assertEquals(2, Driver.num("levelsCleared"));
	}
}

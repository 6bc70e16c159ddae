import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 4: a lost round, the chances-left scene, the same board again, and game over. */
public class LoseTest {
	@After
	public void end() throws Exception {
		Driver.end();
	}

	@Test
	public void lostRoundsReplayTheBoardUntilTheFifthEndsTheGame() throws Exception {
		Driver.newGame();
		// the ball can go one cell to the right, where it is stuck with a sumo standing apart
		Driver.layBoard(0, "324244" + PlayTest.EMPTY_ROWS);
		Object code = Driver.get("lastBoardCode");
		for (int round = 1; round <= 5; round++) {
			Driver.press(Driver.RIGHT);
			Driver.waitState(7);
			assertEquals(8, Driver.tune());
			assertEquals(round, Driver.num("chancesUsed"));
			if (round < 5) {
				// Rounds 1 to 4 replay the same board, with the ball back in column 0 and both
				// sumos alive again.
				Driver.waitState(4);
				assertEquals(4, Driver.tune());
				assertEquals(code, Driver.get("lastBoardCode"));
				assertEquals(0, Driver.num("ballCol"));
				assertTrue(Driver.alive(0, 0) && Driver.alive(3, 0));
			}
		}
		// a score of 0 does not reach the table
		Driver.waitState(9);
		assertEquals(5, Driver.tune());
		// Game over clears the count of chances used.
		assertEquals(0, Driver.num("chancesUsed"));
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 5: name entry on the on-screen keyboard, the table, and the table kept in the record store. */
public class HighScoreTest {
	@Before
	public void toNameEntry() throws Exception {
		Driver.newGame();
		// a score of 300 with four rounds lost; the fifth loss ends the game
		Driver.set(Driver.game(), "totalScore", 300);
		Driver.set(Driver.game(), "chancesUsed", 4);
		// The same stuck board as in LoseTest, so one pass right loses the fifth round.
		Driver.layBoard(0, "324244" + PlayTest.EMPTY_ROWS);
		Driver.press(Driver.RIGHT);
		// State 12 is name entry.
		Driver.waitState(12);
	}

	@After
	public void end() throws Exception {
		Driver.end();
	}

	private String[] names() throws Exception {
		String[] names = ((String[]) Driver.get("highScoreNames")).clone();
		for (int i = 0; i < names.length; i++) {
			// Compared trimmed, so trailing spaces in the stored names do not matter.
			names[i] = names[i].trim();
		}
		return names;
	}

	@Test
	public void enteredNameTakesItsRankAndIsKept() throws Exception {
		// A, SPC, B, C, DEL, END
		Driver.press(Driver.SELECT, Driver.UP, Driver.RIGHT, Driver.RIGHT, Driver.SELECT, Driver.DOWN, Driver.LEFT,
				Driver.SELECT, Driver.RIGHT, Driver.SELECT, Driver.UP, Driver.RIGHT, Driver.SELECT, Driver.RIGHT,
				Driver.SELECT);
		assertEquals(13, Driver.num("state"));
		// 300 ranks third, between 500 and 250, and the lowest entry drops off.
		String[] table = {"Kenta", "Goro", "A B", "Mika", "Ito"};
		assertArrayEquals(table, names());
		assertArrayEquals(new int[] {1000, 500, 300, 250, 100}, (int[]) Driver.get("highScores"));
		// The score is cleared once it is in the table.
		assertEquals(0, Driver.num("totalScore"));
		Driver.press(Driver.SELECT);
		assertEquals(9, Driver.num("state"));

		// After the restart, the table must come back from the record store.
		Driver.restart();
		assertArrayEquals(table, names());
		assertArrayEquals(new int[] {1000, 500, 300, 250, 100}, (int[]) Driver.get("highScores"));
	}

	@Test
	public void emptyNameIsStoredAsAnon() throws Exception {
		// END at once: up to the last row, left past its first column onto END
		Driver.press(Driver.UP, Driver.LEFT, Driver.SELECT);
		assertEquals("ANON", names()[2]);
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

/** Job 9: the tunes read at start, Sound Off and On, and the setting kept with the scores. */
public class SoundTest {
	@After
	public void end() throws Exception {
		Driver.end();
	}

	/** From the main menu's top level: a new game on a board where a weak sumo passes and falls. */
	private void passOnce() throws Exception {
		// From Sound, UP moves to Play, then New Game is selected.
		Driver.press(Driver.UP, Driver.SELECT, Driver.SELECT);
		Driver.waitState(4);
		Driver.layBoard(0, "322444" + PlayTest.EMPTY_ROWS);
		Driver.press(Driver.RIGHT);
	}

	@Test
	public void tunesEndingInALineBreakStillStartTheGame() throws Exception {
		// Works on a copy, so the tunes resource can be changed without touching target/classes.
		Path source = Paths.get("target/classes"), classes = Paths.get("target/tunes-with-line-break");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = classes.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// An appended CR LF gives the tunes one more, empty, line, as EngineDataTest shows.
		Files.write(classes.resolve("tunes"), "\r\n".getBytes(), StandardOpenOption.APPEND);
		Driver.boot(classes.toString());
		Driver.waitState(2);
		Object[] melodies = (Object[]) Driver.field(Driver.soundPlayer(), "melodies");
		// All 11 tunes must still load despite the extra line.
		for (int i = 0; i < 11; i++) {
			assertNotNull(melodies[i]);
		}
	}

	@Test
	public void soundOffSilencesTunesUntilSoundOn() throws Exception {
		Driver.bootToMenu();
		Object[] melodies = (Object[]) Driver.field(Driver.soundPlayer(), "melodies");
		assertEquals(11, melodies.length);
		for (Object melody : melodies) {
			assertNotNull(melody);
		}
		assertEquals(0, Driver.tune());

		Driver.press(Driver.DOWN, Driver.SELECT, Driver.DOWN, Driver.SELECT);
		assertFalse((Boolean) Driver.get("soundOn"));
		passOnce();
		assertFalse(Driver.alive(0, 0));
		// The sumo fell, yet with sound off no tune played.
		assertEquals(0, Driver.tune());

		Driver.restart();
		assertFalse((Boolean) Driver.get("soundOn"));
		// Opens Sound from the menu's top level and selects its first item, On.
		Driver.press(Driver.SELECT, Driver.DOWN, Driver.SELECT, Driver.SELECT);
		assertEquals(true, Driver.get("soundOn"));
		passOnce();
		// Tune 2 is the tune a falling sumo plays, as in PlayTest.
		assertEquals(2, Driver.tune());
	}
}

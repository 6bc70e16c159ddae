/*
 * Checks the two data helpers without a device. ResourceReader reads a classpath resource whole,
 * or as lines from any InputStream, with a line ending at CR and the byte after it dropped.
 * PropertyParser finds values by a key that starts a line, and parses comma lists into bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import game.PropertyParser;
import game.ResourceReader;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Job 11: ResourceReader and PropertyParser. */
public class EngineDataTest {
	@Test
	public void readsAResourceWholeAndAsLines() {
		// 24 is the byte count of the resource as the test resources hold it; the whole-file read
		// is a static call taking a classpath path.
		assertEquals(24, ResourceReader.readResource("/tutorial.map").length);
		String[] tunes = new ResourceReader(getClass().getResourceAsStream("/tunes")).readLineArray();
		assertEquals(11, tunes.length);
		// Only the first line's length is checked here: two more than a multiple of four.
		assertEquals(0, (tunes[0].length() - 2) % 4);
	}

	@Test
	public void missingResourceGivesNull() {
		assertNull(ResourceReader.readResource("/no-such-resource"));
	}

	@Test
	public void linesEndAtCrAndDropTheByteAfterIt() {
		ResourceReader reader = new ResourceReader(new ByteArrayInputStream("ab\r\ncd\r\n".getBytes()));
		// The trailing CR LF ends "cd" and opens one more line, which is empty, so three strings
		// come back.
		assertArrayEquals(new String[] {"ab", "cd", ""}, reader.readLineArray());
		reader = new ResourceReader(new ByteArrayInputStream("ab\r\ncd".getBytes()));
		// With no terminator after "cd", the last line is still returned, and no empty string
		// follows it.
		assertArrayEquals(new String[] {"ab", "cd"}, reader.readLineArray());
	}

	@Test
	public void valuesAreFoundByKeyAtTheStartOfALine() {
		String text = "width = 6\nsub.width = 9\nheight =  4 \nlast = -3";
		// "width" yields 6 and not the 9 of "sub.width", so a key must match from the start of its
		// line.
		assertEquals(6, PropertyParser.getInt("width", text));
		// The spaces around 4 are dropped before the number is parsed.
		assertEquals(4, PropertyParser.getShort("height", text));
		assertEquals(9, PropertyParser.getByte("sub.width", text));
		assertEquals("-3", PropertyParser.getValue("last", text));
		assertEquals("", PropertyParser.getValue("depth", text));
		// "idth" appears inside "width" but not at a line start, so it is not found and gives "".
		assertEquals("", PropertyParser.getValue("idth", "width = 6\n"));
	}

	@Test
	public void byteListsAreCommaSeparated() {
		assertArrayEquals(new byte[] {1, -2, 30}, PropertyParser.parseByteList("1,-2,30"));
		// The count 2 limits the result to 4 and 5; the 6 and the trailing comma are never
		// reached.
		assertArrayEquals(new byte[] {4, 5}, PropertyParser.parseBytes("4,5,6,", 2));
	}
}

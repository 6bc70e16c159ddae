/*
 * Checks KeyMap on its own. It maps Siemens key codes to logical key indexes and holds at most one
 * key, the one pressed last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: Siemens key codes to logical keys, one held at a time. */
public class KeyMapTest {
	@Test
	public void onlyTheLastPressedKeyIsHeld() {
		KeyMap keys = new KeyMap();
		// -62 is the code that maps to KEY_RIGHT.
		keys.pressKey(-62);
		assertTrue(keys.isPressed(KeyMap.KEY_RIGHT));
		keys.pressKey(-59);
		assertTrue(keys.isPressed(KeyMap.KEY_UP));
		// Pressing UP released RIGHT without any releaseKey call for -62.
		assertTrue(keys.isReleased(KeyMap.KEY_RIGHT));
		keys.releaseKey(-59);
		assertTrue(keys.isReleased(KeyMap.KEY_UP));
	}

	@Test
	public void unknownCodesHoldNothing() {
		KeyMap keys = new KeyMap();
		// -61 maps to KEY_LEFT, but pressing the unknown 99 after it releases LEFT and holds
		// nothing in its place.
		keys.pressKey(-61);
		keys.pressKey(99);
		for (int i = 0; i < KeyMap.KEY_COUNT; i++) {
			assertFalse(keys.isPressed(i));
		}
		// -4 is outside the map, so keyToIndex gives KEY_NONE rather than an index.
		assertEquals(KeyMap.KEY_NONE, keys.keyToIndex(-4));
	}

	@Test
	public void codesMapToTheirKeys() {
		KeyMap keys = new KeyMap();
		// The two arrays are paired by position; the digits, '*' and '#' are passed as their char
		// codes.
		int[] codes = {-61, -62, -59, -60, -6, '0', '5', '9', '*', '#', -7};
		int[] indexes = {KeyMap.KEY_LEFT, KeyMap.KEY_RIGHT, KeyMap.KEY_UP, KeyMap.KEY_DOWN, KeyMap.LEFT_SOFT_KEY,
				KeyMap.KEY_0, KeyMap.KEY_5, KeyMap.KEY_9, KeyMap.KEY_STAR, KeyMap.KEY_HASH, KeyMap.RIGHT_SOFT_KEY};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(indexes[i], keys.keyToIndex(codes[i]));
		}
	}
}

/**
 * Records which of 18 keys are down in a boolean array, and keyToIndex turns raw key codes into
 * indices. Codes with no mapping give KEY_NONE and change nothing. pressKey clears every entry
 * before it sets the new one, so right after it at most one key reads as pressed. releaseKey
 * clears only its own key.
 */
public class KeyMap {

	// key states
	private boolean[] pressed = new boolean[KEY_COUNT];

	// key index
	public static final int KEY_LEFT = 0;
	public static final int KEY_RIGHT = 1;
	public static final int KEY_UP = 2;
	public static final int KEY_DOWN = 3;
	public static final int LEFT_SOFT_KEY = 4;
	public static final int KEY_0 = 5;
	public static final int KEY_1 = 6;
	public static final int KEY_2 = 7;
	public static final int KEY_3 = 8;
	public static final int KEY_4 = 9;
	public static final int KEY_5 = 10;
	public static final int KEY_6 = 11;
	public static final int KEY_7 = 12;
	public static final int KEY_8 = 13;
	public static final int KEY_9 = 14;
	public static final int KEY_STAR = 15;
	public static final int KEY_HASH = 16;
	public static final int RIGHT_SOFT_KEY = 17;

	public static final int KEY_NONE = -1;
	public static final int KEY_COUNT = 18;

	public void pressKey(int key) {
		System.out.println("key = " + key);
		for(int i = 0; i< KEY_COUNT;i++) {
			pressed[i] = false;
		}
		setKeyState(key, true);
		
	}

	public void releaseKey(int key) {
		setKeyState(key, false);
	}

	/**
	 * The index must be one of the constants, from 0 to 17, and not a raw key code; any other
	 * value throws an ArrayIndexOutOfBoundsException.
	 */
	public boolean isPressed(int index) {
		
		return pressed[index];
	}

	public boolean isReleased(int index) {
		return !isPressed(index);
	}

	private void setKeyState(int key, boolean state) {
		int index = keyToIndex(key);
		if(index != KEY_NONE) {
			pressed[index]=state;
		}
	}

	/**
	 * Codes 48 to 57 are the MIDP digit key codes for 0 to 9, and 35 and 42 are the pound and star
	 * keys. For example, 53 gives KEY_5, which is 10, and any code not listed returns -1.
	 */
	public int keyToIndex(int key) {
		int index = KEY_NONE;
		switch (key) {
		case -62:
			index = KEY_RIGHT;
			break;
		case -61:
			index = KEY_LEFT;
			break;
		case -60:
			index = KEY_DOWN;
			break;
		case -59:
			index = KEY_UP;
			break;
		case -7:
			index = RIGHT_SOFT_KEY;
			break;
		case -6:
			index = LEFT_SOFT_KEY;
			break;
		case 35:
			index = KEY_HASH;
			break;
		case 42:
			index = KEY_STAR;
			break;
		case 48:
			index = KEY_0;
			break;
		case 49:
			index = KEY_1;
			break;
		case 50:
			index = KEY_2;
			break;
		case 51:
			index = KEY_3;
			break;
		case 52:
			index = KEY_4;
			break;
		case 53:
			index = KEY_5;
			break;
		case 54:
			index = KEY_6;
			break;
		case 55:
			index = KEY_7;
			break;
		case 56:
			index = KEY_8;
			break;
		case 57:
			index = KEY_9;
			break;
		}

		return index;
	}

}

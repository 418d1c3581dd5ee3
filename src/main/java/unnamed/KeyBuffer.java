/*
 * Queues key presses and releases as characters in a 50-slot ring buffer. pressKey and releaseKey
 * translate a key code and append it with type 0 or 1. readKey removes the oldest entry, returns
 * its character and leaves its type in lastType. hasKey tells whether unread entries remain.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyBuffer {
	private byte[] keyTypes = new byte[50];
	private char[] keyChars = new char[50];
	private int readIndex;
	private int writeIndex = 0;
	public int lastType;
	private char lastChar;
	public boolean hasKey;

	public KeyBuffer() {
		readIndex = 0;
		hasKey = false;
	}

	public final synchronized char readKey() {
		if (!hasKey) {
			return '\uFFFF';
		}

		lastType = keyTypes[readIndex];
		lastChar = keyChars[readIndex];
		readIndex++;

		if (readIndex == 50) {
			readIndex = 0;
		}

		// The read position reaches the write position when the queue is empty, so hasKey becomes
		// false.
		hasKey = readIndex != writeIndex;
		return lastChar;
	}

	/**
	 * Drops every unread entry by moving the read position to the write position.
	 */
	public final void clear() {
		readIndex = writeIndex;
		hasKey = false;
	}

	private void push(byte eventType, char keyChar) {
		keyChars[writeIndex] = keyChar;
		keyTypes[writeIndex] = eventType;
		writeIndex++;

		if (writeIndex == 50) {
			writeIndex = 0;
		}

		hasKey = true;
	}

	public final synchronized void pressKey(int keyCode) {
		int keyIndex;
		// Number keys map to an index into "0123456789*#"; for example, KEY_STAR gives 10 and so
		// '*'.
		if ((keyIndex = digitIndex(keyCode)) != -1) {
			push((byte) 0, "0123456789*#".charAt(keyIndex));
		} else {
			char command;
			// Keys that are neither digits nor listed in specialKeyChar are ignored and queue
			// nothing.
			if ((command = specialKeyChar(keyCode)) != '\uFFFF') {
				push((byte) 0, command);
			}
		}
	}

	public final synchronized void releaseKey(int keyCode) {
		int keyIndex;
		if ((keyIndex = digitIndex(keyCode)) != -1) {
			push((byte) 1, "0123456789*#".charAt(keyIndex));
		} else {
			char command;
			if ((command = specialKeyChar(keyCode)) != '\uFFFF') {
				push((byte) 1, command);
			}
		}
	}

	private static int digitIndex(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM0:
				return 0;
			case Canvas.KEY_NUM1:
				return 1;
			case Canvas.KEY_NUM2:
				return 2;
			case Canvas.KEY_NUM3:
				return 3;
			case Canvas.KEY_NUM4:
				return 4;
			case Canvas.KEY_NUM5:
				return 5;
			case Canvas.KEY_NUM6:
				return 6;
			case Canvas.KEY_NUM7:
				return 7;
			case Canvas.KEY_NUM8:
				return 8;
			case Canvas.KEY_NUM9:
				return 9;
			case Canvas.KEY_POUND:
				return 11;
			case Canvas.KEY_STAR:
				return 10;
			default:
				return -1;
		}
	}

	private static char specialKeyChar(int keyCode) {
		switch (keyCode) {
			case -6:
			case 6:
				return 'Z';
			case -5:
			case 5:
				return '\\';
			case -7:
			case 7:
				return '[';
			case -4:
			case 4:
				return '^';
			case -3:
			case 3:
				return ']';
			case -2:
			case 2:
				return '`';
			case -1:
			case 1:
				return '_';
			default:
				return '\uFFFF';
		}
	}
}

/*
 * Names each string the game shows by its position in the loaded language table, so code reads
 * text as strings[KEY] rather than by its content. The single keys cover 0 to 42 and the arrays
 * continue without a gap through 99, so the file needs at least 100 lines, and inserting a line
 * shifts every later key.
 */
package unnamed;

/**
 * Indices into PinballCanvas.strings, the lines of res/txt.lang; the arrays are groups of them.
 */
public final class StringKeys {
	/**
	 * A key is a line's position counted from 0, since StringSplitter.load keeps every line in
	 * order, empty ones included.
	 */
	public static final int COINS = 0;
	public static final int TICKETS = 1;
	public static final int POINTS = 2;
	public static final int BONUS = 3;
	public static final int TOTAL = 4;
	public static final int BALL = 5;
	public static final int BALL_LOST = 6;
	public static final int BALL_SAVED = 7;
	public static final int BONUS_GAME = 8;
	public static final int ENTER_NAME = 9;
	public static final int GAME_OVER = 10;
	public static final int HIGH_SCORES = 11;
	public static final int INTRO = 12;
	public static final int MATCH = 13;
	public static final int NEW_HIGH_SCORE = 14;
	public static final int NO = 15;
	public static final int YES = 16;
	public static final int SOUND_PROMPT = 17;
	public static final int WELCOME = 18;
	public static final int WIN = 19;
	public static final int cameraFollow = 20;
	public static final int cameraLabel = 21;
	public static final int cameraFixed = 22;
	public static final int helpText = 23;
	public static final int tableReady = 24;
	public static final int loadingText = 25;
	public static final int exitGamePrompt = 26;
	public static final int quitToMenuPrompt = 27;
	public static final int off = 28;
	public static final int on = 29;
	public static final int pressAnyKey = 30;
	public static final int softKeyLeft = 31;
	public static final int softKeyRight = 32;
	public static final int soundLabel = 33;
	/**
	 * Keys 34 to 42 serve the online screens; ScreenOwner, for one, titles its GameScreen with
	 * MENU_TITLE and labels the soft keys with RESULT_LEFT_KEY and RESULT_RIGHT_KEY.
	 */
	public static final int DIALOG_TITLE = 34;
	public static final int ITEM_MENU_TITLE = 35;
	public static final int CONNECTING_MESSAGE = 36;
	public static final int MENU_TITLE = 37;
	public static final int RESULT_LEFT_KEY = 38;
	public static final int RESULT_OPTION = 39;
	public static final int RESULT_RIGHT_KEY = 40;
	public static final int SCORE_RIGHT_KEY = 41;
	public static final int START_MESSAGE = 42;
	/**
	 * Holds 25 consecutive keys, 43 to 67: entry n is key 43 + n, so an index into it stays below
	 * 25.
	 */
	public static final int[] MESSAGES = { 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67 };
	public static final int[] MODES = { 68, 69, 70, 71, 72 };
	public static final int[] SLOT_SYMBOLS = { 73, 74, 75, 76, 77, 78 };
	public static final int[] RESULT_TEXTS = { 79, 80 };
	public static final int[] aboutLines = { 81, 82, 83, 84, 85, 86 };
	public static final int[] levelNames = { 87 };
	public static final int[] menuKeys = { 88, 89, 90, 91, 92, 93, 94 };
	/**
	 * Ends at 99, the highest key of the table.
	 */
	public static final int[] optionLabels = { 95, 96, 97, 98, 99 };
}

/*
 * Runs the game's single canvas: run() repaints about every 15 ms, and paint() both advances and
 * draws whichever screen screenState selects, from logos and menus through loading to the table.
 * buildTables reads the table from /res/table.cdb: sprites with their board shapes, paths joined
 * into zones, and per-object and per-zone script blocks of condition and action lists. During play
 * the board reports hits and path points through the two onEvent methods. fireEvents then tests
 * each block with checkConditions and runs the chosen list with runEventBlock, which changes the
 * score, sprite states, timers, gates and the HUD script held in events. The HUD strip is drawn by
 * paintHud according to displayMode and eventId, while gameMode picks the play phase: attract,
 * launch, play, ball lost, match, game over and initials entry. Screens that need assets are
 * reached through showScreen, which unloads the level and lets run() call startLoading on screen
 * state 4 while a helper thread keeps repainting.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import game.Pinball;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Acts as the repaint loop (Runnable) and as the board's callback target (the two onEvent
 * methods), and publishes itself through the static instance field at the end of its constructor.
 */
public final class PinballCanvas extends GameCanvas implements Runnable, EventHandler {
	public static BitmapFont fontSmall;
	public static BitmapFont fontOrange;
	/**
	 * Every table sprite in file order; scripts reach them by this index (condition 2, actions 7
	 * and 43) or by id through findSprite, which expects no null entries.
	 */
	public Actor[] sprites;
	/**
	 * Indexed by the board shape slot that addRect or addCircle returned, not by read order, so
	 * onEvent(byte,int,int) can use the slot it receives directly as the index.
	 */
	public SlotInfo[] objects;
	public PhysicsWorld board;
	public boolean running;
	/**
	 * Table scroll in pixels; clampView keeps offsetX within 240 - viewWidth to 0 and offsetY
	 * within 320 - viewHeight to 27, the 27 leaving the HUD strip uncovered.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Size of the table picture, taken from the first sprite's image, or 240 by 415 when that
	 * sprite has no image.
	 */
	public int viewWidth;
	public int viewHeight;
	public Actor ballSprite;
	public Actor[] flipperSprites = new Actor[2];
	public Ball ball;
	public AnimatedSprite display;
	public Image displayImage;
	public int bonusPhase;
	public int timer;
	/**
	 * HUD script entries, each an action list from the object with id -1253848971; eventIndex
	 * selects the running entry and argIndex walks it.
	 */
	public Vector events = new Vector();
	/**
	 * Read position inside the current events entry; every step consumes two slots, an id string
	 * and its argument array.
	 */
	public int argIndex;
	/**
	 * Id of the running HUD step; paintHud picks what to draw from it and updateTimers picks how
	 * the step ends.
	 */
	public byte eventId;
	/**
	 * HUD strip content: 0 runs the script, 1 shows multiplier and remaining hits, 4 mode select,
	 * 5 random award, 6 reels, 7 the 51-pixel bonus game, 8 the mode name.
	 */
	public byte displayMode;
	/**
	 * The mode active before the last real change; modes 1, 5 and 8 return to it when they end.
	 */
	public byte lastDisplayMode;
	public int stepTimer = 0;
	/**
	 * Current events entry; a negative value makes advanceEvents return at once and keeps paintHud
	 * from drawing script content.
	 */
	public byte eventIndex;
	/**
	 * Entry that was running before the last setScriptStep; the ball-save phase in paintScreen
	 * resumes it.
	 */
	public byte prevEventIndex;
	/**
	 * Display animation that drainBall saves before playing animation 8, restored by paintStats
	 * once phase 7 reports the animation finished.
	 */
	public int savedDisplayIndex;
	public boolean displayFinished;
	public String currentMessage;
	public TextBlock messageBox;
	public int messageTimer;
	/**
	 * Set from the display animation's draw result in paintDisplay; step 23 starts counting its
	 * hold only once this is true.
	 */
	public boolean actionDone;
	public boolean messageDone;
	/**
	 * Frames a step holds after it finishes before the next step starts; a negative value holds it
	 * until some action calls setScriptStep.
	 */
	public int waitFrames;
	/**
	 * Timer slot whose remaining seconds paintTimer shows for steps 25 and 45.
	 */
	public byte infoSlot;
	/**
	 * Per object slot, one list per script block; the action, condition and alternate arrays share
	 * the slot and block index, and alternates run when a block's conditions fail.
	 */
	public Object[][][] objectActions;
	public Object[][][] objectConditions;
	public Object[][][] objectAlternates;
	/**
	 * Trigger blocks of every object and path section that has blocks, appended in read order
	 * together with triggerConditions, so entry i of both belongs to the same section; all of them
	 * are tested every frame.
	 */
	public Vector triggerActions;
	public Vector triggerConditions;
	/**
	 * Same layout as the object arrays but indexed by path index, the order in which paths appear
	 * in the file.
	 */
	public Object[][][] zoneActions;
	public Object[][][] zoneConditions;
	public Object[][][] zoneAlternates;
	public byte prevScreenState;
	/**
	 * Top-level screen: 0 table, 1 pause options, 2 main menu, 3 exit confirm, 4 loading, 5 static
	 * logos, 6 intro, 7 help, 8 about, 9 sound prompt, 10 high-score list, 11 text intro, 12
	 * settings, 13 animated logo.
	 */
	public byte screenState = 0;
	/**
	 * Script variables: action 0 sets subState and zeroes both counters through setSubState,
	 * actions 15 and 16 set the counters, and conditions 0, 9, 10, 15, 16 and 17 test them.
	 */
	public byte subState;
	public byte counterA;
	public byte counterB;
	public byte exitChoice;
	/**
	 * Play phase drawn by paintScreen: 0 play, 1 launch wait, 2 game over, 3 initials entry, 4
	 * match, 5 ball-lost tally, 6 ball save, 8 high-score pages, 9 attract, 11 next ball ready.
	 */
	public byte gameMode;
	public byte prevGameMode;
	/**
	 * Initials screen step: 0 shows the message, 1 the score, 2 accepts letters.
	 */
	public byte highScoreStep;
	/**
	 * Read position shared by checkConditions and runEventBlock; each sets it to 0 before walking
	 * its list.
	 */
	private short eventCursor;
	public byte helpPhase;
	public byte aboutPhase;
	public byte optionsPhase;
	/**
	 * Menu screen phases; the input handlers here act only when a phase is 1, the idle step, and
	 * loadingPhase 2 means the table is loaded and waits for a key.
	 */
	public byte selectPhase;
	public byte settingsPhase;
	public byte exitPhase;
	public byte loadingPhase;
	public byte introPhase;
	public long frameTime;
	/**
	 * A strip of ten digit cells, each one tenth of its width; when it is null, numbers are drawn
	 * as fontSmall text.
	 */
	public Image numberImage;
	public Image commaImage;
	public int digitWidth;
	public int digitHeight;
	public int commaWidth;
	/**
	 * Free-camera target that run() moves 6 units per loop while a direction flag is set;
	 * updateGame moves the ball there.
	 */
	public int targetX;
	public int targetY;
	public boolean soundOn = true;
	public boolean musicOn = true;
	public Image picImage;
	private Image[] logoImages;
	public AnimatedSprite logoDisplay;
	private int[] logoDurations;
	private byte logoIndex;
	private byte logoTimer;
	/**
	 * Keeps the repaint thread that showScreen starts alive; finishLoading clears it.
	 */
	public boolean repainting;
	/**
	 * What showScreen asked to load and where finishLoading then goes: 0 table, 1 main menu, 2
	 * sound prompt, 3 score submission.
	 */
	public byte startMode;
	public boolean bobUp;
	public TextBlock helpText;
	public TextBlock aboutText;
	public int margin = 12;
	public byte animPhase;
	public byte statsPhase;
	public String bonusCode;
	public int animTimer;
	public int statsTimer;
	/**
	 * First high-score row of the current two-row page in paintHighScorePages.
	 */
	public int listOffset;
	public int pageTimer;
	public int pageState;
	public byte slideState;
	public int slideTimer;
	public int blinkTimer;
	public boolean blinkOn = true;
	public int textTimer;
	public int pathSpeed;
	public SlotInfo[] linkedObjects;
	/**
	 * Frame count on the text intro screen 11; both updateScreenState and paint add one per frame,
	 * so the limit of 50 is reached in about 25 frames.
	 */
	public int fadeCounter;
	public MenuScreen menu;
	public SceneView sceneView;
	public GameState gameState;
	/**
	 * Id of each path index that became a zone, -1 for linked paths; holds path indexes 0 to 19.
	 */
	public int[] zoneIds = new int[20];
	/**
	 * Fifteen values read from the shape with property 1, used by loadLevel as three flippers of
	 * five values each, all converted to fixed point.
	 */
	public int[] tableValues;
	public int slotCount;
	/**
	 * Free-camera body position in fixed point; handleTableInput moves it and writes it to board
	 * body 0.
	 */
	public int cameraX = FixedMath.toFixed(225);
	public int cameraY = FixedMath.toFixed(375);
	/**
	 * Vector handed to board body 0 as its velocity when free camera ends; in free camera the
	 * action key with direction keys scales or extends it.
	 */
	public Vector2 cameraPosition = new Vector2(FixedMath.ONE * 5, FixedMath.ONE * 5);
	public final int launchX = FixedMath.toFixed(226);
	public final int launchY = FixedMath.toFixed(392);
	public Actor[] targetSprites;
	public Zone[] zones;
	/**
	 * Maps a board path slot to its zone index; sized by the slot count read from the
	 * board-defining shape.
	 */
	public int[] boardSlots;
	public static String[] strings;
	public boolean animRunning;
	public Actor bonusSprite;
	public boolean menuPending;
	/**
	 * Shapes with property 5, room for three; holding key bit 1048576 switches their material and
	 * state.
	 */
	public SlotInfo[] kickers;
	public int kickerCount;
	public Image[] explosionImages;
	public AnimatedSprite timeMachine;
	public BonusGame bonusGame;
	/**
	 * Four sprites picked out by fixed ids while reading the table; the first starts in state 4.
	 */
	public Actor[] idSprites;
	/**
	 * Shared blink flags stepped by updateBlinks once per game tick: slowBlink spends six ticks on
	 * and six off, fastBlink two and two.
	 */
	public static boolean slowBlink;
	public static boolean fastBlink;
	public int slowBlinkTimer;
	public int fastBlinkTimer;
	/**
	 * Score kept for the score-submission thread started by finishLoading, since the level and its
	 * GameState are replaced before it runs.
	 */
	public int lastScore;
	public static PinballCanvas instance;
	public String coinsLabel;
	public String ticketsLabel;
	public String pointsLabel;
	public String bonusLabel;
	public String totalLabel;
	public String ballsLabel;
	/**
	 * Random-award texts; paintRandomAward uses indexes 0 to 5.
	 */
	public String[] slotSymbols;
	public long paintTime;
	public long lastPaintTime;
	public boolean paused;
	public boolean upHeld;
	public boolean downHeld;
	public boolean leftHeld;
	public boolean rightHeld;
	public int backgroundColor;
	/**
	 * Vertical offset, 0 to 5, of the bobbing arrow drawn at the bottom of the table screen.
	 */
	public int bobOffset;
	/**
	 * Set by startLoading after its work; screen 4 finishes only when this is true and
	 * MenuScreen.loadProgress has reached 100.
	 */
	public boolean loading;
	public byte listScroll;
	public byte listPhase;
	/**
	 * Eight scores in falling order with their names, kept in the "highScore" store.
	 */
	public int[] highScores;
	public String[] highScoreNames;
	public int visibleRows;
	/**
	 * Default table used when no scores are saved, from 50,000,000 down to 1,000,000.
	 */
	public final int[] scoreThresholds;
	public boolean newHighScore;
	/**
	 * One-based place of the new score, set by findRank.
	 */
	public int highScoreRank;
	public StringBuffer initials;
	public int initialIndex;
	/**
	 * Index into the 27-character alphabet A to Z plus space for the letter under the cursor.
	 */
	public int charIndex;
	public int currentChar;
	public int cursorBlink;
	public boolean cursorOn;
	/**
	 * Saved as one byte under key "0" in the "cameraType" store.
	 */
	public byte cameraMode;
	public static String ecapUrl;
	public static String onlineUrl;
	/**
	 * True only when the URL_ECAP_GMG property is set and is neither "0" nor empty; menu row 4 is
	 * skipped otherwise.
	 */
	public boolean moreGamesEnabled;
	public byte randomPhase;
	public byte randomTimer;
	public boolean symbolBlink;
	public int symbolIndex;
	public final String[] comboNames;
	/**
	 * Six reel results, each an index into comboNames.
	 */
	public int[] reelIndices;
	public int reelCount;
	public int matchIndex;
	public byte reelState;
	public int reelTimer;
	public int reelPause;
	public byte bonusGamePhase;
	public int bonusGameTimer;
	public String bonusGameText;
	public MusicPlayer titleMusic;
	public MusicPlayer launchSound;
	public MusicPlayer bumpSound;
	public MusicPlayer boardSound;
	public MusicPlayer loseSound;
	public MusicPlayer scoreSound;
	/**
	 * Player started most recently; MusicPlayer.play stops it before starting another, and
	 * hideNotify and toggleSound stop it.
	 */
	public MusicPlayer playingMusic;
	public MusicPlayer[] soundEffects;
	/**
	 * Attract light chase state for updateFormation: group index, frame counter, end-of-run count
	 * and direction.
	 */
	public int formationIndex;
	public int formationTimer;
	public int formationCount;
	public boolean formationForward;
	/** The aim direction that SceneView draws as a triangle while GameState.aimVisible is set. */
	public Vector2 aim = new Vector2();
	/** The screen state of play. */
	public byte playState;

	static {
		// Constructs a Bootstrap when the class initialises; both URLs stay null until
		// loadAppProperties reads the application properties.
		new Bootstrap();
		ecapUrl = null;
		onlineUrl = null;
	}

	/**
	 * Order matters: strings must be loaded before the labels at the end index them, the fonts set
	 * the Layout line heights used by text blocks, and gameState must exist before loadSettings.
	 * loadLogos leaves the canvas on screen 13 before the menu exists, which works only because
	 * setScreenState does nothing else for state 13.
	 */
	public PinballCanvas() {
		backgroundColor = 0x670707;
		highScores = new int[8];
		highScoreNames = new String[8];
		scoreThresholds = new int[] { 50000000, 20000000, 10000000, 7000000, 5000000, 3000000, 2000000, 1000000 };
		initials = new StringBuffer("AAA");
		cursorOn = true;
		comboNames = new String[] { "J", "Q", "K", "JJ", "QQ", "KK", "JJJ", "QQQ", "KKK" };
		reelCount = 1;
		formationForward = true;
		loadLanguage();
		// The fonts are static, so only the first canvas loads them and later ones reuse them.
		if (fontSmall == null) {
			fontSmall = new BitmapFont(new DataInputStream(this.getClass().getResourceAsStream("/res/font.ssf")));
			Layout.lineHeight = fontSmall.ascent + fontSmall.descent;
			fontOrange = new BitmapFont(new DataInputStream(this.getClass().getResourceAsStream("/res/res_3d/font_orange.ssf")));
			Layout.orangeLineHeight = fontOrange.ascent + fontOrange.descent;
		}
		loadHighScores();
		loadAppProperties();
		Keys.init();
		loadLogos();
		menu = new MenuScreen(this);
		gameState = new GameState(this);
		loadSettings();
		loadTitleMusic();
		System.gc();
		instance = this;
		coinsLabel = strings[StringKeys.COINS];
		ticketsLabel = strings[StringKeys.TICKETS];
		pointsLabel = strings[StringKeys.POINTS];
		bonusLabel = strings[StringKeys.BONUS];
		totalLabel = strings[StringKeys.TOTAL];
		// Entry 24 of the message list labels the remaining-hits line drawn by paintOptionsBar.
		ballsLabel = lookupStrings(StringKeys.MESSAGES)[24];
		slotSymbols = lookupStrings(StringKeys.SLOT_SYMBOLS);
	}

	/**
	 * Loads the language file into the static strings table that every string key indexes.
	 */
	private static void loadLanguage() {
		strings = new StringSplitter().load("/res/txt.lang");
	}

	/**
	 * Maps string keys to their texts in the same order; every key must be a valid index into
	 * strings.
	 */
	public static String[] lookupStrings(int[] ints) {
		String[] res = new String[ints.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = strings[ints[i]];
		}
		return res;
	}

	/**
	 * One frame of both logic and drawing: updateScreenState handles input and state first, then
	 * the screen is drawn, and on screen 0 paintScreen also advances the game. An exception is
	 * printed and ends only this frame.
	 */
	public final void paint(Graphics g) {
		paintTime = System.currentTimeMillis();
		lastPaintTime = paintTime;
		// Keys.update is called once per painted frame, before any key test of the frame.
		Keys.update();
		DirectUtils.getDirectGraphics(g);
		try {
			// When the GameCanvas overlay takes this frame, nothing else is updated or drawn.
			if (super.paintOverlay(g))
				return;

			updateScreenState();
			switch (screenState) {
			case 0:
				paintScreen(g);
				break;
			case 1:
				// Pause options are drawn over the frozen table; the strip behind them is cleared
				// to 27 pixels, or 51 while the bonus game mode 7 is shown.
				sceneView.render(g);
				g.setColor(backgroundColor);
				if (this.displayMode != 7) {
					g.setClip(0, 0, 240, 27);
					g.fillRect(0, 0, 240, 27);
				} else {
					g.setClip(0, 0, 240, 51);
					g.fillRect(0, 0, 240, 51);
				}
				paintScanlines(g);
				menu.paintOptions(g);
				break;
			case 2:
				menu.paintSelectMenu(g);
				break;
			case 3:
				menu.paintExitConfirm(g, exitChoice);
				break;
			case 4:
				menu.paintLoading(g);
				// A table load (startMode 0) waits in loadingPhase 2 for key bit 1048576, handled
				// in updateScreenState; other loads finish as soon as progress reaches 100.
				if (MenuScreen.loadProgress >= 100 && loading) {
					if (startMode == 0) {
						loadingPhase = 2;
						break;
					}
					finishLoading();
				}
				break;
			case 5:
				paintLogo(g);
				break;
			case 6:
				menu.paintIntro(g);
				break;
			case 7:
				menu.paintHelp(g);
				break;
			case 8:
				menu.paintAbout(g);
				break;
			case 9: {
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				// Centred vertically by line count, for example three lines of height 14 start at
				// (320 - 42) / 2 = 139.
				TextBlock prompt = new TextBlock(strings[StringKeys.SOUND_PROMPT], 240 - margin * 2, Layout.lineHeight, 10, Layout.font, true, MenuScreen.font);
				prompt.setStyle((byte) 3, 0xFFFFFF, 0, 0);
				prompt.draw(g, margin, (320 - (prompt.lines.length * Layout.lineHeight)) / 2);
				menu.drawSoftKeys(g, strings[StringKeys.YES], strings[StringKeys.NO]);
				break; }
			case 10:
				menu.paintList(g);
				break;
			case 11: {
				// Shows the text intro until fadeCounter reaches 50, then showScreen(2) loads the
				// sound prompt.
				TextBlock intro = new TextBlock(strings[StringKeys.INTRO], 160, Layout.lineHeight, 10, Layout.font, true, fontSmall);
				intro.setStyle((byte) 3, 0xFFFFFF, 0, 0);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				intro.draw(g, 40, (320 - (intro.lines.length * Layout.lineHeight)) / 2);
				if (fadeCounter < 50) {
					fadeCounter++;
					break;
				}
				showScreen((byte) 2);
				break; }
			case 12:
				menu.paintSettings(g);
				break;
			case 13: {
				g.setClip(0, 0, 240, 320);
				g.setColor(0x670707);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 195, 240, 27);
				// The animated logo plays at (120, 195) on a 27-pixel black band; once its draw
				// reports done, the static logos of screen 5 follow.
				if (logoDisplay != null && logoDisplay.draw(g, 120, 195)) {
					setScreenState((byte) 5);
				}
				// Darker stripes on every even row of the band.
				for (int y = 0; y < 27; y++) {
					if (y % 2 == 0) {
						g.setClip(0, 0, 240, 320);
						g.setColor(0x600000);
						g.fillRect(0, 195 + y, 240, 1);
					}
				}
				break; }
			default:
				break;
			}
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			printError("paint error!!!");
			e.printStackTrace();
		}

		// Drawn after the screen so the cheat marker appears over every screen while cheat mode is
		// on.
		g.setColor(0xFFBB);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (gameState != null && gameState.cheatMode)
			g.drawString("CHEAT", 0, 70, 0);
	}

	/**
	 * Per-frame input and state logic for the current screen, run by paint before drawing; the
	 * table screen dispatches again on gameMode.
	 */
	private void updateScreenState() {
		switch (screenState) {
		case 0:
			switch (gameMode) {
			case 0:
				// Flipper and pause input needs a ball; mode-select input runs only while the HUD
				// shows the mode picker.
				if (ball != null) {
					handleTableInput();
				}
				if (displayMode == 4) {
					handleSelectInput();
				}
				return;
			case 1:
			case 8:
			case 11:
				handleLaunchInput();
				return;
			case 2:
			case 4:
			case 5:
				// During game over, match and tally, key bit 65536 pauses into the options screen.
				if (Keys.wasPressed(65536) && !paused) {
					paused = true;
					setScreenState((byte) 1);
					return;
				}
				break;
			case 3:
				if (Keys.wasPressed(65536) && !paused) {
					paused = true;
					setScreenState((byte) 1);
					return;
				}
				// Letters can be changed only once the entry screen has shown the message and the
				// score.
				if (highScoreStep == 2) {
					updateInitials();
				}
				break;
			case 9:
				handleAttractInput();
				return;
			default:
				break;
			}
			return;
		case 1:
			menu.handleOptionsInput();
			return;
		case 2:
			updateSelectMenu();
			return;
		case 3:
			updateExitConfirm();
			return;
		case 4:
			// The loaded table starts only on this key, after paint has set loadingPhase 2.
			if (loadingPhase == 2 && Keys.wasPressed(1048576)) {
				finishLoading();
				return;
			}
			break;
		case 5:
			return;
		case 6:
			if (introPhase == 1) {
				updateIntro();
				return;
			}
			break;
		case 7:
			updateTextScreen();
			return;
		case 8:
			updateTextScreen();
			return;
		case 9:
			// Key bit 65536 turns sound on and 131072 turns it off; either way the intro follows
			// and title music is asked to start, which MusicPlayer.play skips while soundOn is
			// false.
			if (Keys.wasPressed(65536)) {
				soundOn = true;
				setScreenState((byte) 6);
				if (titleMusic != null) {
					try {
						titleMusic.play(-1);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				break;
			}
			if (Keys.wasPressed(131072)) {
				soundOn = false;
				setScreenState((byte) 6);
				if (titleMusic != null) {
					try {
						titleMusic.play(-1);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
			break;
		case 10:
			updateHighScoreList();
			break;
		case 11:
			// The key skips the intro at once; otherwise it ends when fadeCounter reaches 50.
			if (Keys.wasPressed(1048576)) {
				showScreen((byte) 2);
			}
			if (fadeCounter < 50) {
				fadeCounter++;
				return;
			}
			showScreen((byte) 2);
			return;
		case 12:
			menu.handleSettingsInput();
			return;
		default:
			break;
		}
	}

	/**
	 * Builds the table on the loop thread, called by startLoading for startMode 0. resetGame must
	 * run first because it drops the board that buildTables recreates, and the ball and flippers
	 * need that new board. Ends in attract mode 9 with the welcome message.
	 */
	private void loadLevel() throws Exception {
		resetGame();
		buildTables();
		sceneView = new SceneView(this);
		loadDisplay();
		numberImage = Image.createImage("/res/num.png");
		commaImage = Image.createImage("/res/comma.png");
		// Each digit cell is a tenth of the strip, for example a 120-pixel strip gives cells 12
		// pixels wide.
		digitWidth = numberImage.getWidth() / 10;
		digitHeight = numberImage.getHeight();
		commaWidth = commaImage.getWidth();
		picImage = Image.createImage("/res/pic.png");
		showMessage(strings[StringKeys.WELCOME]);
		setGameMode((byte) 9);
		slideState = 0;
		formationIndex = 0;
		formationTimer = 0;
		formationCount = 0;
		formationForward = true;
		createBall();
		sceneView.start();
		// Three flippers from tableValues 0 to 4, 5 to 9 and 10 to 14; the first is added plain,
		// the other two mirrored.
		board.addFlipper(new Vector2(FixedMath.toFixed(tableValues[0]), FixedMath.toFixed(tableValues[1])), FixedMath.toFixed(tableValues[2]),
				FixedMath.toFixed(tableValues[3]), FixedMath.toFixed(tableValues[4]));
		board.addMirroredFlipper(new Vector2(FixedMath.toFixed(tableValues[5]), FixedMath.toFixed(tableValues[6])), FixedMath.toFixed(tableValues[7]),
				FixedMath.toFixed(tableValues[8]), FixedMath.toFixed(tableValues[9]));
		board.addMirroredFlipper(new Vector2(FixedMath.toFixed(tableValues[10]), FixedMath.toFixed(tableValues[11])), FixedMath.toFixed(tableValues[12]),
				FixedMath.toFixed(tableValues[13]), FixedMath.toFixed(tableValues[14]));
		// Step 23 makes the HUD show the display animation from the first frame, before any script
		// step has run.
		eventId = 23;
		if (display != null) {
			display.play(0);
		}
		PhysicsWorld.drawShapes = false;
		PhysicsWorld.drawPaths = false;
		PhysicsWorld.collisionsEnabled = true;
		PhysicsWorld.drawGrid = false;
		explosionImages = new Image[3];
		for (int i = 0; i < explosionImages.length; i++) {
			explosionImages[i] = Image.createImage("/res/e" + i + ".png");
		}
		timeMachine = new AnimatedSprite("/res/timeMachine.dat", "/res/timeMachine.png");
		// The ball draws the time machine sprite for its launch and respawn animations in
		// paintScreen.
		ball.animation = timeMachine;
	}

	/**
	 * Drops level images so the next screen's assets can load; it clears only references held
	 * here, then asks for a collection and yields.
	 */
	private void unloadLevel() {
		numberImage = null;
		picImage = null;
		ball = null;
		if (display != null) {
			display.data.image = null;
		}
		display = null;
		displayImage = null;
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				Actor s = sprites[i];
				s.image = null;
			}
		}
		if (explosionImages != null) {
			for (int i = 0; i < explosionImages.length; i++) {
				explosionImages[i] = null;
			}
		}
		explosionImages = null;
		timeMachine = null;
		System.gc();
		Thread.yield();
	}

	/**
	 * Parses /res/table.cdb: an int object count, an image table of id bytes and file names, the
	 * sprites with their shapes and script blocks, then the paths with their scripts and
	 * waypoints. All earlier tables are dropped first. A read error is printed and leaves the
	 * tables partly built.
	 */
	private void buildTables() {
		boardSlots = null;
		zones = null;
		objectActions = null;
		objectAlternates = null;
		objectConditions = null;
		zoneActions = null;
		zoneAlternates = null;
		zoneConditions = null;
		triggerActions = null;
		triggerConditions = null;
		triggerActions = new Vector();
		triggerConditions = new Vector();
		tableValues = new int[15];
		targetSprites = new Actor[7];
		kickers = new SlotInfo[3];
		kickerCount = 0;
		idSprites = null;
		idSprites = new Actor[4];

		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/res/table.cdb"));
			// The count sizes the object arrays and is passed to PhysicsWorld as its shape
			// capacity.
			int count = in.readInt();
			objectActions = new Object[count][][];
			objectAlternates = new Object[count][][];
			objectConditions = new Object[count][][];
			objects = new SlotInfo[count];
			short size = in.readShort();
			byte[] imageIds = new byte[size];
			String[] imageFiles = new String[size];
			Hashtable images = new Hashtable();
			for (int i = 0; i < size; i++) {
				imageIds[i] = in.readByte();
				imageFiles[i] = in.readUTF();
			}
			short spriteCount = in.readShort();
			sprites = new Actor[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				int spriteId = in.readInt();
				byte imgId = in.readByte();
				Actor sprite = new Actor(spriteId, imageIds[imgId], (Image) images.get(imageFiles[imgId]), this);
				// The first sprite is the table picture, so its image fixes the scrollable view
				// size.
				if (i == 0) {
					if (sprite.image != null) {
						viewHeight = sprite.image.getHeight();
						viewWidth = sprite.image.getWidth();
					} else {
						viewHeight = 415;
						viewWidth = 240;
					}
				}
				if (sprite.type == 12) {
					SceneView.resetCommand(sprite);
				}
				switch (sprite.type) {
				case 14:
					targetSprites[0] = sprite;
					break;
				case 15:
					targetSprites[1] = sprite;
					break;
				case 16:
					targetSprites[2] = sprite;
					break;
				case 17:
					targetSprites[3] = sprite;
					break;
				case 18:
					targetSprites[4] = sprite;
					break;
				case 19:
					targetSprites[5] = sprite;
					break;
				case 20:
					targetSprites[6] = sprite;
					break;
				case 30:
					bonusSprite = sprite;
					break;
				default:
					break;
				}
				// Sprites in a flying state start in state 2.
				if (sprite.isFlyingState()) {
					sprite.setState((byte) 2);
				}
				// Speed bytes 0 to 3 give speeds 1, 2, 4 and 8, and speed 1 also resets
				// lastDirection; larger bytes give speed 2 and direction byte minus 4, so 6 gives
				// direction 2.
				byte speed = in.readByte();
				if (speed <= 3) {
					sprite.speed = 1 << speed;
					if (sprite.speed == 1) {
						sprite.lastDirection = 0;
					}
				} else {
					sprite.lastDirection = (byte) (speed - 4);
					sprite.speed = 2;
				}
				// The position comes after the speed because setPosition takes the speed.
				sprite.setPosition(in.readShort(), in.readShort(), sprite.speed);

				switch (sprite.type) {
				case 4:
					ballSprite = sprite;
					break;
				case 5:
					flipperSprites[0] = sprite;
					break;
				case 11:
					flipperSprites[1] = sprite;
					break;
				default:
					break;
				}
				switch (sprite.id) {
				case 1631594430:
					idSprites[0] = sprite;
					idSprites[0].setState((byte) 4);
					break;
				case -100717211:
					idSprites[1] = sprite;
					break;
				case 466468292:
					idSprites[2] = sprite;
					break;
				case -1122074770:
					idSprites[3] = sprite;
					break;
				default:
					break;
				}
				// Each sprite carries its own shapes: type 0 is a rectangle of two corners and
				// type 1 a circle.
				byte zoneCount = in.readByte();
				short minX = 0;
				short minY = 0;
				short maxX = 0;
				short maxY = 0;
				for (int j = 0; j < zoneCount; j++) {
					int slotIndex = 0;
					int id = in.readInt();
					byte type = in.readByte();
					switch (type) {
					case 0: {
						short x1 = in.readShort();
						short y1 = in.readShort();
						short x2 = in.readShort();
						short y2 = in.readShort();
						if (board != null) {
							// addRect returns the board slot, which becomes this shape's index
							// into objects and into the object script arrays.
							slotIndex = board.addRect(new Vector2(FixedMath.toFixed(x1), FixedMath.toFixed(y1)),
									new Vector2(FixedMath.toFixed(x2), FixedMath.toFixed(y2)));
							break;
						}
						// the board bounds arrive before the board exists; keep them until it is created
						minX = x1;
						maxX = x2;
						minY = y1;
						maxY = y2;
						break; }
					case 1: {
						short centerX = in.readShort();
						short centerY = in.readShort();
						// The file stores a diameter, so a stored 20 gives a radius of 10.
						int radius = in.readShort() >> 1;
						slotIndex = board.addCircle(new Vector2(FixedMath.toFixed(centerX), FixedMath.toFixed(centerY)), FixedMath.toFixed(radius));
						break; }
					default:
						break;
					}
					// For the bounds rectangle read before the board exists, slotIndex is still 0
					// here; property 3 below then assigns it the slot that addRect returns.
					objects[slotIndex] = new SlotInfo(id, this, slotIndex);
					if (board != null) {
						sprite.shape = board.shapes[slotIndex];
					}
					// Property 1 enables the shape and reads the fifteen table values, 2 only
					// enables it, 3 creates the board, 4 sets material 2, and 5 sets material 3
					// and records a kicker.
					byte slotProperty = in.readByte();
					switch (slotProperty) {
					case 1:
						board.setEnabled(slotIndex, true);
						for (int i2 = 0; i2 < tableValues.length; i2++) {
							tableValues[i2] = Integer.parseInt(in.readUTF());
						}
						break;
					case 2:
						board.setEnabled(slotIndex, true);
						break;
					case 3:
						slotCount = in.readByte();
						Ball.stepCount = in.readByte();
						// The board is created by the shape with property 3, so that shape must
						// come before any shape that needs the board; earlier shapes may only be
						// bounds rectangles.
						board = new PhysicsWorld(1, count, 1, 2, slotCount, this);
						slotIndex = board.addRect(new Vector2(FixedMath.toFixed(minX), FixedMath.toFixed(minY)),
								new Vector2(FixedMath.toFixed(maxX), FixedMath.toFixed(maxY)));
						boardSlots = new int[slotCount];
						PhysicsWorld.togglePause();
						break;
					case 4:
						board.setMaterial(slotIndex, (byte) 2);
						break;
					case 5:
						board.setMaterial(slotIndex, (byte) 3);
						// kickers has room for three shapes of this property.
						kickers[kickerCount] = objects[slotIndex];
						kickerCount++;
						break;
					default:
						break;
					}
					// Mode 0 reads this shape's script blocks into the object arrays under
					// slotIndex.
					readBlock(slotIndex, in, 0);
				}
				sprites[i] = sprite;
			}
			// Paths follow the sprites; each gets script arrays under its path index.
			short pathCount = in.readShort();
			zoneActions = new Object[pathCount][][];
			zoneAlternates = new Object[pathCount][][];
			zoneConditions = new Object[pathCount][][];
			zones = new Zone[pathCount];
			// mainTemplate[i][0] holds 13 ints: id, 0 for a main path or -1 for a linked one,
			// start and end values, eight linked path ids (or -1), and the path index;
			// mainTemplate[i][1] holds fixed-point x,y pairs.
			int[][][] mainTemplate = new int[pathCount][2][];
			int[][] waypointData = new int[pathCount][];
			byte[] zoneConfig = new byte[pathCount];
			for (int i = 0; i < pathCount; i++) {
				mainTemplate[i][0] = new int[13];
				int id = in.readInt();
				mainTemplate[i][0][0] = id;
				mainTemplate[i][0][12] = i;
				// One byte is read and not kept, to stay in step with the file.
				in.readByte();
				byte flipType = in.readByte();
				// Type 0 marks a main path; for any other type the eight link entries are read and
				// replaced by -1.
				if (flipType == 0) {
					mainTemplate[i][0][1] = flipType;
				} else {
					mainTemplate[i][0][1] = -1;
				}
				mainTemplate[i][0][2] = Integer.parseInt(in.readUTF());
				mainTemplate[i][0][3] = Integer.parseInt(in.readUTF());
				for (int i2 = 0; i2 < 8; i2++) {
					if (mainTemplate[i][0][1] == 0) {
						mainTemplate[i][0][i2 + 4] = Integer.parseInt(in.readUTF());
					} else {
						mainTemplate[i][0][i2 + 4] = -1;
						in.readUTF();
					}
				}
				zoneConfig[i] = in.readByte();
				// Mode 1 reads this path's script blocks under index i.
				readBlock(i, in, 1);
				int wayPointCount;
				if ((wayPointCount = in.readInt()) == 0) {
					printError("wayPoint export error " + id);
				}
				// long paths keep only every fifth point
				if (wayPointCount > 20) {
					// Paths over 20 points keep one point in five: 47 points keep 9, giving 18
					// ints of coordinates and 9 waypoint values.
					mainTemplate[i][1] = new int[(wayPointCount / 5) * 2];
					waypointData[i] = new int[wayPointCount / 5];
				} else {
					mainTemplate[i][1] = new int[wayPointCount * 2];
					waypointData[i] = new int[wayPointCount];
				}
				// Waypoint values step evenly from start to end: start 0, end 90 and 10 values
				// give a step of 9, so 0, 9, ... 72, with the last forced to 90.
				int startX = FixedMath.toFixed(mainTemplate[i][0][2]);
				int endX = FixedMath.toFixed(mainTemplate[i][0][3]);
				int deltaX = FixedMath.divide(endX - startX, FixedMath.toFixed(waypointData[i].length));
				for (int k = 0; k < waypointData[i].length; k++) {
					if (k == 0) {
						waypointData[i][k] = startX;
					} else if (k == waypointData[i].length - 1) {
						waypointData[i][k] = endX;
					} else {
						waypointData[i][k] = waypointData[i][k - 1] + deltaX;
					}
				}
				int idx = 0;
				// All points are read to stay in step with the file; with 47 points, indexes 0, 5,
				// ... 45 are candidates, but only 9 pairs fit, so the tenth is read and dropped by
				// the idx check.
				for (int k = 0; k < wayPointCount; k++) {
					if (wayPointCount > 20) {
						if (k % 5 != 0) {
							in.readShort();
							in.readShort();
						} else if (idx >= mainTemplate[i][1].length - 1) {
							in.readShort();
							in.readShort();
						} else {
							mainTemplate[i][1][idx] = FixedMath.toFixed(in.readShort());
							idx++;
							mainTemplate[i][1][idx] = FixedMath.toFixed(in.readShort());
							idx++;
						}
					} else {
						mainTemplate[i][1][idx] = FixedMath.toFixed(in.readShort());
						idx++;
						mainTemplate[i][1][idx] = FixedMath.toFixed(in.readShort());
						idx++;
					}
				}
			}
			// Every index starts as -1 and only main paths get their id below.
			for (int i = 0; i < zoneIds.length; i++) {
				zoneIds[i] = -1;
			}
			// Counts main paths in the order they are added; the gate settings below address the
			// board with it.
			int realZone = 0;
			for (int i = 0; i < mainTemplate.length; i++) {
				int currFinalTemplateIdx = 0;
				int currFinalWaypointIdx = 0;
				// Scratch space for one joined path: up to 200 waypoint values and 400 coordinate
				// ints, filled with -1 to mark empty.
				int[] wayPointsTemp = new int[200];
				int[] finalTemplate = new int[400];
				for (int ii = 0; ii < finalTemplate.length; ii++) {
					finalTemplate[ii] = -1;
				}
				for (int ii = 0; ii < wayPointsTemp.length; ii++) {
					wayPointsTemp[ii] = -1;
				}
				// Linked paths become no zone of their own; their points appear only when a main
				// path lists them.
				if (mainTemplate[i][0][1] != 0)
					continue;
				zoneIds[i] = mainTemplate[i][0][0];
				zones[mainTemplate[i][0][12]] = new Zone(mainTemplate[i][0][0], mainTemplate[i][0][12]);
				for (int ii = 0; ii < mainTemplate[i][1].length; ii++) {
					finalTemplate[currFinalTemplateIdx] = mainTemplate[i][1][ii];
					currFinalTemplateIdx++;
				}
				for (int ii = 0; ii < waypointData[i].length; ii++) {
					wayPointsTemp[currFinalWaypointIdx] = waypointData[i][ii];
					currFinalWaypointIdx++;
				}
				// append the points of every linked path
				for (int k = 0; k < 8; k++) {
					if (mainTemplate[i][0][k + 4] == -1)
						continue;
					// Every path whose id matches the link is appended after the main path's own
					// points.
					for (int j1 = 0; j1 < mainTemplate.length; j1++) {
						if (mainTemplate[j1][0][0] != mainTemplate[i][0][k + 4])
							continue;
						for (int ii = 0; ii < mainTemplate[j1][1].length; ii++) {
							finalTemplate[currFinalTemplateIdx] = mainTemplate[j1][1][ii];
							currFinalTemplateIdx++;
						}
						for (int ii = 0; ii < waypointData[j1].length; ii++) {
							wayPointsTemp[currFinalWaypointIdx] = waypointData[j1][ii];
							currFinalWaypointIdx++;
						}
					}
				}
				// The joined length is the number of entries no longer -1.
				int validPointsCount = 0;
				for (int k1 = 0; k1 < finalTemplate.length; k1++) {
					if (finalTemplate[k1] != -1) {
						validPointsCount++;
					}
				}
				int[] finalPoints = new int[validPointsCount];
				// Each point is two ints, so the waypoint count is half the coordinate count.
				int[] finalWaypoints = new int[validPointsCount / 2];
				for (int i2 = 0; i2 < finalPoints.length; i2++) {
					finalPoints[i2] = finalTemplate[i2];
				}
				for (int i2 = 0; i2 < finalWaypoints.length; i2++) {
					finalWaypoints[i2] = wayPointsTemp[i2];
				}
				int slot = board.addPath(finalPoints, finalWaypoints);
				// boardSlots maps a board path slot back to a zone index; the path onEvent relies
				// on this.
				boardSlots[slot] = zones[mainTemplate[i][0][12]].index;
				zones[mainTemplate[i][0][12]].slot = slot;
				// Config 1 closes gate 1 of the path and config 2 closes gate 0.
				switch (zoneConfig[i]) {
				case 1:
					board.setPathGate(realZone, 1, false);
					break;
				case 2:
					board.setPathGate(realZone, 0, false);
					break;
				default:
					break;
				}
				realZone++;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createBall() {
		ball = new Ball(-1, (byte) 7, this);
	}

	/**
	 * Steps the board once per frame unless the ball is captured; while PhysicsWorld is paused,
	 * key bit 32 steps a single frame.
	 */
	private void updateTableLoop() {
		if (!ball.captured) {
			if (!PhysicsWorld.isPaused()) {
				board.step();
			} else if (Keys.wasPressed(32)) {
				board.step();
			}
		}
	}

	/**
	 * Loop thread: each pass updates the free camera or starts loading, asks for a repaint except
	 * on the loading screen, which has its own repaint thread from showScreen, and sleeps 15 ms.
	 * It ends when running is false or on any exception.
	 */
	public final void run() {
		try {
			while (running) {
				long startTime = System.currentTimeMillis();
				if (!isSuspended()) {
					switch (screenState) {
					case 0:
						if (gameState.freeCamera) {
							// One axis per pass, with up taking precedence over down and left over
							// right.
							if (upHeld)
								targetY -= 6;
							else if (downHeld)
								targetY += 6;
							else if (leftHeld)
								targetX -= 6;
							else if (rightHeld)
								targetX += 6;
						}
						break;
					case 4:
						// startLoading sets loading to true when done, so it runs once per visit;
						// showScreen sets it back to false.
						if (!loading) {
							startLoading();
						}
						break;
					default:
						break;
					}
				}
				if (screenState != 4) {
					repaint();
				}
				Thread.sleep(15);
				long endTime = System.currentTimeMillis();
				// Measures the whole pass, the sleep included.
				frameTime = endTime - startTime;
			}
		} catch (Exception e) {
			printError("run error!!!");
			e.printStackTrace();
		}
	}

	/**
	 * One game tick, called from paintScreen in gameMode 0 while neither paused nor draining:
	 * combo and reset timers, physics, ball, view, triggers and game timers, then HUD script
	 * timers, mode lights and blink flags.
	 */
	private void updateGame() {
		if (ball != null) {
			if (gameState.comboActive) {
				// The combo timer stops at 5.
				if (gameState.comboTimer < 5) {
					gameState.comboTimer++;
				}
			}
			if (gameState.resetPending) {
				// After the reset timer has counted to 5, the next tick sets every linked object
				// back to state 0.
				if (gameState.resetTimer < 5) {
					gameState.resetTimer++;
				} else {
					gameState.resetTimer = 0;
					gameState.resetPending = false;
					if (linkedObjects != null) {
						for (int i = 0; i < linkedObjects.length; i++) {
							linkedObjects[i].state = 0;
						}
					}
				}
			}
			if (gameState.freeCamera) {
				ball.moveTo(targetX, targetY);
			}
			updateTableLoop();
			ball.update();
			clampView();
			// Triggers are tested after the ball has moved, so their conditions see this tick's
			// states.
			fireTriggers();
			if (ball != null && !ball.captured) {
				// Game timers advance only while the ball is free.
				tickTimers();
			}
		}
		updateTimers();
		updateModeTargets();
		updateBlinks();
		Actor s;
		// Action 31 hides the gate sprite -1754547419 and sets gateOpening; once that sprite is
		// visible again, the HUD switches to mode select.
		if (gameState != null && gameState.gateOpening && (s = findSprite(-1754547419)) != null && s.visible) {
			gameState.gateOpening = false;
			setDisplayMode((byte) 4);
		}
	}

	/**
	 * Lights the current mode's targets in state 3 and puts the mode's exit target in state 4
	 * while it is still unlit; mode 4 is skipped.
	 */
	private void updateModeTargets() {
		if (gameState.mode == 4) {
			return;
		}
		// All seven target sprites, types 14 to 20, must be present because this loop does not
		// check for null.
		for (int i = 0; i < 7; i++) {
			if (gameState.isTargetLit(gameState.mode, (byte) i)) {
				targetSprites[i].setState((byte) 3);
			}
		}
		if (!gameState.isTargetLit(gameState.mode, gameState.exitTargets[gameState.mode])) {
			if (targetSprites != null) {
				Actor exitGate = targetSprites[gameState.exitTargets[gameState.mode]];
				if (exitGate != null) {
					exitGate.setState((byte) 4);
				}
			}
		}
	}

	/**
	 * Hiding the app during play, or on options while optionsPhase is 0 or 2, pauses into options
	 * so the game does not run unseen; music stops too.
	 */
	public final void hideNotify() {
		if (screenState == 0 || screenState == 1 && (optionsPhase == 0 || optionsPhase == 2)) {
			paused = true;
			setScreenState((byte) 1);
		}
		if (soundOn && playingMusic != null && playingMusic.player != null) {
			playingMusic.stop();
		}
	}

	/**
	 * Waits a second, then only with sound on and on screens 2, 6, 7, 8, 10, 12 and 99, or on exit
	 * confirm while not paused, replaces the title player and starts it again from the beginning.
	 */
	public final void showNotify() {
		try {
			Thread.sleep(1000L);
			if (!soundOn || (paused || screenState != 3) && screenState != 2 && screenState != 6 && screenState != 8
					&& screenState != 7 && screenState != 12 && screenState != 10 && screenState != 99) {
				return;
			}
			// The old title player and the last playing one are closed before a new MusicPlayer is
			// made.
			try {
				if (titleMusic != null) {
					titleMusic.player.realize();
					titleMusic.player.prefetch();
					titleMusic.close();
				}
				titleMusic = null;
				if (playingMusic != null) {
					playingMusic.close();
				}
				playingMusic = null;
				if (titleMusic == null) {
					titleMusic = new MusicPlayer();
				}
				if (titleMusic != null) {
					titleMusic.play(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys receives the absolute key code, so a negative code is recorded under its positive
	 * value.
	 */
	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		Keys.pressKey(Math.abs(keyCode));
	}

	public final void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		Keys.releaseKey(Math.abs(keyCode));
	}

	/**
	 * Per-frame table input: pause, cheats, free camera, flippers and kickers. Key bit 4 raises
	 * the left flipper and 8 the right, 1048576 and 512 raise both, and swapped flippers exchange
	 * the board sides.
	 */
	private void handleTableInput() {
		// This four-key sequence turns cheat mode on or off.
		if (Keys.matchSequence(new int[] { 32, 128, 128, 32 })) {
			gameState.cheatMode = !gameState.cheatMode;
		}
		// A pause toggle ends the method, so flippers are not touched that frame.
		if (Keys.wasPressed(65536)) {
			if (paused) {
				paused = false;
				setScreenState((byte) 0);
			} else {
				paused = true;
				setScreenState((byte) 1);
			}
			return;
		}
		// In cheat mode key bit 32768 toggles free camera: entering pauses physics and copies body
		// 0's position, leaving unpauses and sets body 0's velocity to cameraPosition through
		// moveCamera.
		if (gameState.cheatMode && Keys.wasPressed(32768)) {
			if (!gameState.freeCamera) {
				gameState.freeCamera = true;
				PhysicsWorld.togglePause();
				cameraX = board.getBodyPosition(0).x;
				cameraY = board.getBodyPosition(0).y;
			} else {
				gameState.freeCamera = false;
				PhysicsWorld.togglePause();
				moveCamera(cameraPosition);
			}
		}
		if (gameState.freeCamera) {
			// With 1048576 held the direction keys scale cameraPosition by 0.9 or 1.1 or extend it
			// by 4; otherwise they move body 0 by 4 sideways or 2 vertically per frame.
			if (Keys.isDown(1048576)) {
				if (Keys.isDown(4)) {
					cameraPosition.scale(FixedMath.parse("0.9"));
				}
				if (Keys.isDown(8)) {
					cameraPosition.scale(FixedMath.parse("1.1"));
				}
				if (Keys.isDown(1)) {
					cameraPosition.extend(-FixedMath.ONE * 4);
				}
				if (Keys.isDown(2)) {
					cameraPosition.extend(FixedMath.ONE * 4);
				}
			} else {
				if (Keys.isDown(4)) {
					cameraX -= FixedMath.ONE * 4;
				}
				if (Keys.isDown(8)) {
					cameraX += FixedMath.ONE * 4;
				}
				if (Keys.isDown(1)) {
					cameraY -= FixedMath.ONE * 2;
				}
				if (Keys.isDown(2)) {
					cameraY += FixedMath.ONE * 2;
				}
				board.setBodyPosition(0, new Vector2(cameraX, cameraY));
				ball.update();
			}
		}
		// A coin flip, 0 or 1, made each frame for the swapped case below.
		int randomSide = Math.abs(gameState.random.nextInt()) % 2;
		// No left or both-side key held, so the left side goes down.
		if (!Keys.isDown(4) && !Keys.isDown(1048576) && !Keys.isDown(512)) {
			if (!gameState.flippersSwapped) {
				board.setLeftFlipper(false);
				setFlippersRight(true);
			} else {
				board.setRightFlipper(false);
				setFlippersRight(false);
			}
		} else {
			// with swapped flippers the action keys pick a random side
			if (gameState.flippersSwapped && (Keys.isDown(1048576) || Keys.isDown(512)) && randomSide == 0) {
				if (!gameState.flippersSwapped) {
					board.setRightFlipper(true);
					setFlippersLeft(false);
					return;
				}
				board.setLeftFlipper(true);
				setFlippersLeft(true);
				return;
			}
			if (!gameState.flippersSwapped) {
				board.setLeftFlipper(true);
				setFlippersLeft(true);
			} else {
				board.setRightFlipper(true);
				setFlippersLeft(false);
			}
		}
		if (!Keys.isDown(8) && !Keys.isDown(1048576) && !Keys.isDown(512)) {
			if (!gameState.flippersSwapped) {
				board.setRightFlipper(false);
				setFlippersRight(false);
			} else {
				board.setLeftFlipper(false);
				setFlippersRight(true);
			}
		} else {
			// With swapped flippers and a both-side key, only one board flipper lifts per frame:
			// randomSide 0 returned above after the left, and 1 returns here after the right,
			// skipping the kicker code for that frame.
			if (gameState.flippersSwapped && (Keys.isDown(1048576) || Keys.isDown(512)) && randomSide == 1) {
				return;
			}
			if (!gameState.flippersSwapped) {
				board.setRightFlipper(true);
				setFlippersLeft(false);
			} else {
				board.setLeftFlipper(true);
				setFlippersLeft(true);
			}
		}
		// While 1048576 is held, kickers get material -1 and state 1; on release they return to
		// material 3 and state 0.
		if (Keys.isDown(1048576)) {
			for (int i = 0; i < kickers.length; i++) {
				if (kickers[i] != null) {
					board.setMaterial(kickers[i].slot, (byte) -1);
					kickers[i].state = 1;
				}
			}
		} else {
			for (int i = 0; i < kickers.length; i++) {
				if (kickers[i] != null) {
					board.setMaterial(kickers[i].slot, (byte) 3);
					kickers[i].state = 0;
				}
			}
		}
		// Cheat sequences complete the current mode, or step the mode from 0 to 4 and then back to
		// 0.
		if (gameState.cheatMode) {
			if (Keys.matchSequence(new int[] { 32, 128, 2048, 8192 })) {
				if (gameState.mode != 4) {
					gameState.completeMode(gameState.mode);
					return;
				}
			} else if (Keys.matchSequence(new int[] { 8192, 2048, 128, 32 })) {
				if (gameState.mode < 4) {
					gameState.selectMode((byte) (gameState.mode + 1));
					return;
				}
				gameState.selectMode((byte) 0);
			}
		}
	}

	/**
	 * In attract mode key bit 1048576 starts a game: launch mode 1, HUD entry 26, ball reset,
	 * flying sprites back to state 2 and mode 0.
	 */
	private void handleAttractInput() {
		if (Keys.wasPressed(65536)) {
			if (!paused) {
				paused = true;
				setScreenState((byte) 1);
			}
			return;
		}
		if (Keys.wasPressed(1048576)) {
			setGameMode((byte) 1);
			setScriptStep((byte) 26);
			ball.reset();
			ball.update();
			clampView();
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null && sprites[i].isFlyingState()) {
					sprites[i].setState((byte) 2);
				}
			}
			gameState.selectMode((byte) 0);
			if (loseSound != null) {
				loseSound.play(1);
			}
			animRunning = false;
		}
	}

	/**
	 * Key bit 1048576 launches the ball and enters play, unless the pause key came first this
	 * frame.
	 */
	private void handleLaunchInput() {
		if (Keys.wasPressed(65536)) {
			if (!paused) {
				paused = true;
				setScreenState((byte) 1);
			}
			return;
		}
		if (Keys.wasPressed(1048576)) {
			releaseBall();
			setGameMode((byte) 0);
			// Cleared once play mode is set, since play mode reads the same key for flippers and
			// kickers.
			Keys.clearKey(1048576);
		}
	}

	/**
	 * With true, moves ballSprite, the type-4 sprite, from state 0 to 1; with false, moves both
	 * flipperSprites (types 5 and 11) from 0 to 1; other states are left alone.
	 */
	private void setFlippersLeft(boolean opened) {
		if (opened) {
			if (ballSprite != null && ballSprite.state == 0) {
				ballSprite.state = 1;
			}
			return;
		}
		for (int i = 0; i < flipperSprites.length; i++) {
			if (flipperSprites[i] != null && flipperSprites[i].state == 0) {
				flipperSprites[i].state = 1;
			}
		}
	}

	/**
	 * The reverse of setFlippersLeft: true moves ballSprite from 1 to 0, false moves both flipper
	 * sprites from 1 to 0.
	 */
	private void setFlippersRight(boolean opened) {
		if (opened) {
			if (ballSprite != null && ballSprite.state == 1) {
				ballSprite.state = 0;
			}
			return;
		}
		for (int i = 0; i < flipperSprites.length; i++) {
			if (flipperSprites[i] != null && flipperSprites[i].state == 1) {
				flipperSprites[i].state = 0;
			}
		}
	}

	/**
	 * Scrolls so the ball stays near (120, 160) within the offset limits. For viewHeight 415,
	 * offsetY lies in -95 to 27; a ball at screenY 100 with offsetY 0 lies above 160, so offsetY
	 * grows by 60 and is then clamped to 27.
	 */
	private void clampView() {
		if (ball != null) {
			if (ball.screenX + offsetX > 120) {
				if (offsetX - ball.screenX + offsetX - 120 > 240 - viewWidth) {
					offsetX -= ball.screenX + offsetX - 120;
				} else {
					offsetX = 240 - viewWidth;
				}
			}
			if (ball.screenX + offsetX < 120) {
				if (offsetX < 0) {
					offsetX += 120 - (ball.screenX + offsetX);
				}
				if (offsetX > 0) {
					offsetX = 0;
				}
			}
			if (ball.screenY + offsetY > 160) {
				if (offsetY > 320 - viewHeight) {
					offsetY -= ball.screenY + offsetY - 160;
				}
				if (offsetY < 320 - viewHeight) {
					offsetY = 320 - viewHeight;
				}
			}
			if (ball.screenY + offsetY < 160) {
				if (offsetY < 27) {
					offsetY += 160 - (ball.screenY + offsetY);
				}
				if (offsetY > 27) {
					offsetY = 27;
				}
			}
		}
	}

	/**
	 * A missing display.png leaves displayImage null and the display is still built from
	 * display.dat.
	 */
	private void loadDisplay() {
		try {
			displayImage = Image.createImage("/res/display.png");
		} catch (IOException e) {
		}
		display = null;
		display = new AnimatedSprite("/res/display.dat", displayImage);
	}

	/**
	 * Draws the HUD strip, 27 pixels or 51 in bonus game mode 7, by displayMode, then the side
	 * pictures and scanlines over it; in mode 0 the script step eventId picks the content while
	 * eventIndex is not negative.
	 */
	private void paintHud(Graphics g) {
		g.setColor(backgroundColor);
		if (this.displayMode != 7) {
			g.setClip(0, 0, 240, 27);
			g.fillRect(0, 0, 240, 27);
		} else {
			g.setClip(0, 0, 240, 51);
			g.fillRect(0, 0, 240, 51);
		}
		switch (displayMode) {
		case 0:
			if (eventIndex >= 0) {
				switch (eventId) {
				case -98:
					paintRandomAward(g);
					break;
				case 23:
					paintDisplay(g);
					break;
				case 24:
					paintMessage(g);
					break;
				case 25:
					paintDisplay(g);
					paintTimer(g);
					break;
				case 26:
					drawCounter(g, gameState.zoneScore);
					break;
				case 27:
					paintBonusBanner(g);
					break;
				case 36:
					paintCounter(g);
					break;
				case 44:
					drawCounter(g, gameState.timeScore);
					break;
				case 45: {
					paintDisplay(g);
					paintTimer(g);
					// The percentage is centred in the space left between the two timer numbers.
					int y = 1 + Layout.lineHeight - 2;
					TextBlock wordWrap = new TextBlock(gameState.percent + "%", 176 - digitWidth * 5,
							Layout.lineHeight, 2, Layout.font, true, fontSmall);
					wordWrap.setStyle((byte) 0, 0xFFFFFF, 0, 0);
					wordWrap.draw(g, (240 - (176 - digitWidth * 5)) / 2, y + 2);
					break; }
				default:
					break;
				}
			}
			break;
		case 1:
			paintOptionsBar(g);
			break;
		case 4:
			paintModeSelect(g);
			break;
		case 5:
			paintRandomAward(g);
			break;
		case 6:
			paintReels(g);
			break;
		case 7:
			paintBonusGame(g);
			break;
		case 8: {
			// The mode name stays for 50 frames, then the previous HUD mode returns.
			drawCentered(g, lookupStrings(StringKeys.MODES)[gameState.mode], 176, 27, (byte) 3);
			if (gameState.modeNameTimer < 50) {
				gameState.modeNameTimer++;
				break;
			}
			setDisplayMode(lastDisplayMode);
			break; }
		default:
			break;
		}
		paintSides(g);
		paintScanlines(g);
	}

	/**
	 * Starts entry newMode from its first argument, keeping the old entry in prevEventIndex;
	 * advanceEvents starts its first step at once.
	 */
	private void setScriptStep(byte newMode) {
		prevEventIndex = eventIndex;
		eventIndex = newMode;
		argIndex = 0;
		advanceEvents();
	}

	/**
	 * Setting the current mode again is ignored, so lastDisplayMode keeps the mode before it; a
	 * real change restarts stepTimer.
	 */
	public final void setDisplayMode(byte newCounter) {
		if (displayMode == newCounter) {
			return;
		}
		lastDisplayMode = displayMode;
		displayMode = newCounter;
		stepTimer = 0;
	}

	/**
	 * Starts the next step of the current entry from its id and arguments, resetting the hold
	 * counters. An exhausted entry restarts at argument 0 through setScriptStep, so entries loop.
	 * Returns quietly for a negative or out-of-range index, a null entry or no display.
	 */
	private void advanceEvents() {
		if (eventIndex < 0) {
			return;
		} else if (events == null) {
			return;
		} else if (display == null) {
			return;
		}
		if (events.size() > 0) {
			if (eventIndex >= events.size()) {
				return;
			}
			Object[] steps = (Object[]) events.elementAt(eventIndex);
			timer = 0;
			waitFrames = 0;
			actionDone = false;
			messageDone = false;
			if (steps == null) {
				return;
			} else if (argIndex < steps.length) {
				eventId = Byte.parseByte((String) nextArg(steps));
				int[][] promptCondition = null;
				byte[][] timeFrames = null;
				// Step 36 carries int arguments; all other steps carry byte arguments.
				if (eventId != 36) {
					timeFrames = (byte[][]) nextArg(steps);
				} else {
					promptCondition = (int[][]) nextArg(steps);
				}
				switch (eventId) {
				case 23: {
					// Step 23 plays display animation [0][0] and holds [0][1] frames after it
					// finishes.
					byte step = timeFrames[0][0];
					waitFrames = timeFrames[0][1];
					if (display != null) {
						display.play(step);
					}
					break; }
				case 24: {
					String[] items = lookupStrings(StringKeys.MESSAGES);
					// Message index -1 shows the bonus text followed by " 1".
					if (timeFrames[0][0] != -1) {
						showMessage(items[timeFrames[0][0]]);
					} else {
						showMessage(strings[StringKeys.BONUS] + " 1");
					}
					waitFrames = timeFrames[0][1];
					break; }
				case 25:
					infoSlot = timeFrames[0][0];
					waitFrames = timeFrames[0][1];
					// A third argument of -1 keeps the current animation.
					if (timeFrames[0][2] != -1 && display != null) {
						display.play(timeFrames[0][2]);
					}
					break;
				case 26:
				case 27:
				case 44:
					waitFrames = timeFrames[0][0];
					if (eventId == 27) {
						textTimer = 0;
						bonusPhase = 0;
					}
					break;
				case 28: {
					// Step 28 jumps at once to another entry, or restarts the current one when the
					// target is negative.
					byte nextStep = timeFrames[0][0];
					if (nextStep >= 0) {
						setScriptStep(nextStep);
					} else {
						setScriptStep(eventIndex);
					}
					break; }
				case 36:
					if (promptCondition != null) {
						gameState.counter = promptCondition[0][0];
						waitFrames = promptCondition[0][1];
					}
					break;
				case 45:
					infoSlot = timeFrames[0][0];
					waitFrames = timeFrames[0][1];
					break;
				default:
					break;
				}
			} else {
				setScriptStep(eventIndex);
			}
		}
	}

	/**
	 * Counts the running HUD step's hold and starts the next step when it ends; in displayMode 1
	 * it instead waits 50 frames and then returns to lastDisplayMode, or to 0 when that was 4, 5
	 * or 8.
	 */
	private void updateTimers() {
		switch (displayMode) {
		case 0:
			switch (eventId) {
			case 23:
				// Step 23 holds only after its animation is done: with waitFrames 10 the counter
				// runs ten frames and the eleventh frame advances.
				if (actionDone && waitFrames >= 0) {
					if (timer < waitFrames) {
						timer++;
						break;
					}
					advanceEvents();
				}
				break;
			case 24:
				if (messageDone) {
					if (waitFrames >= 0) {
						if (timer < waitFrames) {
							timer++;
							break;
						}
						advanceEvents();
					}
					break;
				}
				// A multi-line message turns a page every 50 frames until nextPage reports the
				// end; a single-line message is done at once, and the hold counts from then.
				if (messageBox != null) {
					if (messageBox.lines.length > 1) {
						if (messageTimer < 50) {
							messageTimer++;
							break;
						}
						boolean finished = messageBox.pager.nextPage();
						messageTimer = 0;
						if (finished) {
							messageDone = true;
						}
						break;
					}
					messageDone = true;
				}
				break;
			case 25:
			case 26:
			case 27:
			case 36:
			case 44:
			case 45:
				if (waitFrames >= 0) {
					if (timer < waitFrames) {
						timer++;
						break;
					}
					advanceEvents();
				}
				break;
			default:
				break;
			}
			return;
		case 1:
			if (stepTimer < 50) {
				stepTimer++;
				return;
			}
			// Modes 4, 5 and 8 end themselves elsewhere, so the options bar falls back to the
			// script instead of to them.
			if (lastDisplayMode != 4 && lastDisplayMode != 5 && lastDisplayMode != 8) {
				setDisplayMode(lastDisplayMode);
				return;
			}
			setDisplayMode((byte) 0);
			break;
		default:
			break;
		}
	}

	private Object nextArg(Object[] steps) {
		Object arg = steps[argIndex];
		argIndex++;
		return arg;
	}

	/**
	 * Places the message in the middle 176 pixels: two lines at y 1 (13 when gameMode is 7), three
	 * or more centred, one line centred, so one line of height 14 in 27 starts at 1 + 13 / 2 = 7.
	 */
	private void paintMessage(Graphics g) {
		if (messageBox != null) {
			int screenHeight;
			if (gameMode == 7) {
				screenHeight = 51;
			} else {
				screenHeight = 27;
			}
			g.setClip(32, 0, 176, screenHeight);
			if (messageBox.lines.length > 1 && messageBox.lines.length < 3) {
				if (gameMode != 7) {
					messageBox.draw(g, 32, 1);
				} else {
					messageBox.draw(g, 32, 13);
				}
			} else if (messageBox.lines.length >= 3) {
				messageBox.draw(g, 32, (screenHeight - messageBox.lines.length * Layout.lineHeight) / 2 + 1);
			} else {
				messageBox.draw(g, 32, 1 + (screenHeight - Layout.lineHeight) / 2);
			}
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Step 36 shows gameState.counter, other steps the score, centred in the 176-pixel middle that
	 * starts at x 32.
	 */
	private void paintCounter(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int space = 2;
		if (numberImage != null) {
			String snum = null;
			int snumWidth = 0;
			if (eventId == 36) {
				snum = "" + gameState.counter;
				snumWidth = measureNumber(gameState.counter, space);
			} else if (eventId == 27) {
				snum = "" + gameState.score;
				snumWidth = measureNumber(gameState.score, space);
			} else {
				snum = "" + gameState.score;
				snumWidth = measureNumber(gameState.score, space);
			}
			drawNumber(g, numberImage, snum, 32 + (176 - snumWidth) / 2, (27 - digitHeight) / 2, digitWidth, digitHeight, space, (byte) 0, false);
		} else {
			String snum = null;
			int snumWidth = 0;
			if (eventId == 36) {
				snum = "" + gameState.counter;
				snumWidth = measureNumber(gameState.counter, space);
			} else if (eventId == 27) {
				snum = "" + gameState.score;
				snumWidth = measureNumber(gameState.score, space);
			} else {
				snum = "" + gameState.score;
				snumWidth = measureNumber(gameState.score, space);
			}
			drawNumber(g, numberImage, snum, 32 + (176 - snumWidth) / 2, (27 - Layout.lineHeight - 10) / 2, digitWidth, digitHeight, space, (byte) 0, false);
		}
	}

	/**
	 * Centres the number over the full 240-pixel width; without the digit strip nothing is drawn.
	 */
	private void drawCounter(Graphics g, int num) {
		g.setClip(0, 0, 240, 320);
		int space = 2;
		if (numberImage != null) {
			String snum = "" + num;
			int snumWidth = measureNumber(num, space);
			drawNumber(g, numberImage, snum, (240 - snumWidth) / 2, (27 - digitHeight) / 2, digitWidth, digitHeight, space, (byte) 0, false);
		}
	}

	/**
	 * Draws the display animation into the middle of the strip and records whether it has
	 * finished; without a display the step counts as done and the bonus banner is drawn instead.
	 */
	private boolean paintDisplay(Graphics g) {
		g.setClip(32, 0, 176, 27);
		if (display != null) {
			actionDone = display.draw(g, 120, 0);
		} else {
			actionDone = true;
			paintBonusBanner(g);
		}
		// When the launch entry 26 finishes during launch mode, the high-score pages follow in
		// gameMode 8.
		if (actionDone && eventIndex == 26 && gameMode == 1) {
			setGameMode((byte) 8);
			listOffset = 0;
			pageTimer = 0;
			pageState = 0;
			showMessage(strings[StringKeys.HIGH_SCORES]);
		}
		return actionDone;
	}

	private void paintTimer(Graphics g) {
		g.setClip(0, 0, 240, 320);
		String stime = "";
		int stimeWidth = 0;
		if (gameState.timers[infoSlot] != null) {
			GameTimer timer = gameState.timers[infoSlot];
			// Whole seconds left, rounded down: 15,400 ms shows 15.
			stime = "" + ((timer.end - timer.elapsed) / 1000L);
			stimeWidth = measureNumber((int) ((timer.end - timer.elapsed) / 1000L), 2);
		}
		if (numberImage != null) {
			drawNumber(g, numberImage, stime, 32, (27 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
			drawNumber(g, numberImage, stime, 208 - stimeWidth, (27 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
			return;
		}
		int x0 = fontSmall.stringWidth(stime.toCharArray());
		g.setClip(0, 0, 240, 320);
		drawTextBlock(g, stime, 208 - x0, (27 - Layout.lineHeight) / 2, 0xFFFFFF, 0, true, 176, 1, Layout.font, 0, true);
		drawTextBlock(g, stime, 32, (27 - Layout.lineHeight) / 2, 0xFFFFFF, 0, true, 176, 1, Layout.font, 0, true);
	}

	/**
	 * Draws a non-negative decimal string from the digit strip, cutting out each digit's cell with
	 * a clip and putting a comma after each full group of three counted from the right. Strings
	 * starting with "-" draw nothing. Without a strip it draws text, comma-formatted unless clear
	 * is true.
	 */
	private void drawNumber(Graphics g, Image image, String s, int x0, int y0, int cellWidth, int cellHeight, int space, byte anchor, boolean clear) {
		if (s.startsWith("-")) {
			return;
		}
		int x = x0;
		int ci = 1;
		int count = s.length();
		int offset = digitGroupOffset(s);
		if (image != null) {
			if (s.equals("0")) {
				g.setClip(x0, y0, cellWidth, cellHeight);
				g.drawImage(image, x0, y0, 0);
			} else {
				for (int i = 0; i < count; i++) {
					int digit = Integer.parseInt(s.substring(i, ci));
					// The strip is shifted left by digit cells so the clip at x shows the wanted
					// cell: digit 7 with cells of 12 at x 40 draws the strip at -44 and clips 40
					// to 52.
					int offloc = x - cellWidth * digit;
					g.setClip(offloc + cellWidth * digit, y0, cellWidth, cellHeight);
					g.drawImage(image, offloc, y0, 0);
					ci++;
					// Digits advance by space plus cell width minus one pixel.
					x += space + cellWidth - 1;
					// For "1234567" the leading group is one digit, so commas follow indexes 1 and
					// 4, giving 1,234,567.
					if (i + 1 < count && (i + 1) >= offset && ((i + 1) - offset) % 3 == 0) {
						g.setClip(0, 0, 240, 320);
						g.drawImage(commaImage, x, y0 + digitHeight - commaWidth, 0);
						x += commaWidth;
					}
				}
			}
		} else {
			g.setClip(0, 0, 240, 320);
			if (!clear) {
				drawTextBlock(g, formatNumber(Integer.parseInt(s)), x0, y0 + ((21 - Layout.lineHeight) / 2), 0xFFFFFF, 0, true, 176, 1, Layout.font, anchor, true);
			} else {
				drawTextBlock(g, s, x0, y0 + ((21 - Layout.lineHeight) / 2), 0xFFFFFF, 0, true, 176, 1, Layout.font, anchor, true);
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Width of the number as drawNumber would show it, or of the formatted text when there is no
	 * strip.
	 */
	private int measureNumber(int num, int space) {
		if (numberImage == null) {
			return fontSmall.stringWidth(formatNumber(num).toCharArray());
		}
		String s = "" + num;
		int len = s.length();
		int measuredWidth = 0;
		// Counts commas: seven digits give 7 / 3 = 2, six digits give 6 / 3 - 1 = 1.
		if (len > 3) {
			int offset = 0;
			if (len % 3 == 0) {
				offset = len / 3 - 1;
			} else {
				offset = len / 3;
			}
			measuredWidth = len * (digitWidth + space) + offset * commaWidth;
		} else {
			measuredWidth = len * (digitWidth + space);
		}
		return measuredWidth;
	}

	/**
	 * Length of the leading digit group: 7 digits give 1, 6 give 3, 5 give 2.
	 */
	public static int digitGroupOffset(String s) {
		int len = s.length();
		int i = len % 3;
		if (i == 0)
			i = 3;
		return i;
	}

	private static void printError(String msg) {
		System.out.println(msg);
	}

	/**
	 * Reads one script section: a short block count, then per block a type byte and three lists.
	 * Type 0 gives actions, alternates and conditions; type 1 gives trigger actions, a list that
	 * is read and dropped, and trigger conditions. Mode 1 stores under the path index, mode 0
	 * under the object slot, and only a count above 0 stores anything, adding one entry to each
	 * trigger vector.
	 */
	private void readBlock(int index, DataInputStream in, int mode) {
		try {
			if (mode != 0) {
				if (mode == 1) {
					short count = in.readShort();
					Object[][] blockActions = new Object[count][];
					Object[][] blockAlternates = new Object[count][];
					Object[][] blockConditions = new Object[count][];
					Object[][] blockTriggerActions = new Object[count][];
					Object[][] blockTriggerConditions = new Object[count][];
					for (int i = 0; i < count; i++) {
						byte typeId = in.readByte();
						if (typeId == 0) {
							blockActions[i] = readActions(in);
							blockAlternates[i] = readActions(in);
							blockConditions[i] = readActions(in);
						} else if (typeId == 1) {
							blockTriggerActions[i] = readActions(in);
							readActions(in);
							blockTriggerConditions[i] = readActions(in);
						}
					}
					if (count > 0) {
						zoneActions[index] = blockActions;
						zoneConditions[index] = blockConditions;
						zoneAlternates[index] = blockAlternates;
						triggerActions.addElement(blockTriggerActions);
						triggerConditions.addElement(blockTriggerConditions);
					}
				}
			} else {
				SlotInfo o = objects[index];
				if (o != null) {
					short count = in.readShort();
					Object[][] blockActions = new Object[count][];
					Object[][] blockAlternates = new Object[count][];
					Object[][] blockConditions = new Object[count][];
					Object[][] blockTriggerActions = new Object[count][];
					Object[][] blockTriggerConditions = new Object[count][];
					for (int i = 0; i < count; i++) {
						byte typeId = in.readByte();
						// The object with id -1253848971 holds the HUD script: its first list of
						// each block becomes an events entry and the rest are dropped.
						if (o.id != -1253848971) {
							if (typeId == 0) {
								blockActions[i] = readActions(in);
								blockAlternates[i] = readActions(in);
								blockConditions[i] = readActions(in);
							} else if (typeId == 1) {
								blockTriggerActions[i] = readActions(in);
								readActions(in);
								blockTriggerConditions[i] = readActions(in);
							}
						} else {
							// this object holds the display script
							events.addElement(readActions(in));
							readActions(in);
							readActions(in);
						}
					}
					if (count > 0) {
						objectActions[index] = blockActions;
						objectConditions[index] = blockConditions;
						objectAlternates[index] = blockAlternates;
						triggerActions.addElement(blockTriggerActions);
						triggerConditions.addElement(blockTriggerConditions);
					}
				} else {
					// With no object at the slot, two lists per block, without type bytes, are
					// read and dropped.
					short count = in.readShort();
					for (int i = 0; i < count; i++) {
						readActions(in);
						readActions(in);
					}
				}
			}
		} catch (Exception e) {
			printError("readEvent error");
			e.printStackTrace();
		}
	}

	/**
	 * Reads one list: a count byte, then per item an id byte and a kind byte, stored as id string
	 * and argument array in turn. Kinds 0 to 3 give byte[][], int[][] from decimal strings,
	 * int[][] from ints, and short[][], sized by the next two bytes. A count of 0 or less gives
	 * null.
	 */
	private Object[] readActions(DataInputStream in) {
		try {
			byte count = in.readByte();
			if (count <= 0) {
				return null;
			}
			Object[] actions = new Object[count * 2];
			for (int i = 0; i < count; i++) {
				byte itemId = in.readByte();
				// Ids are kept as decimal strings because every reader parses them back with
				// Byte.parseByte.
				actions[(i * 2)] = "" + itemId;
				byte param = in.readByte();
				// Kind 4 has no arguments, so its argument slot stays null.
				if (param == 4) {
					continue;
				}
				byte param2 = in.readByte();
				byte param3 = in.readByte();
				switch (param) {
				case 0: {
					byte[][] byte2D = new byte[param2][];
					for (int j = 0; j < param2; j++) {
						byte2D[j] = readBytes(in, param3);
					}
					actions[(i * 2 + 1)] = byte2D;
					break; }
				case 1: {
					int[][] int2D = new int[param2][param3];
					for (int j = 0; j < param2; j++) {
						for (int k = 0; k < param3; k++) {
							String itemStr = in.readUTF();
							int2D[j][k] = Integer.parseInt(itemStr);
						}
					}
					actions[(i * 2 + 1)] = int2D;
					break; }
				case 2: {
					int[][] int2D = new int[param2][];
					for (int j = 0; j < param2; j++) {
						int[] int1D = new int[param3];
						for (int k = 0; k < param3; k++) {
							int1D[k] = in.readInt();
						}
						int2D[j] = int1D;
					}
					actions[(i * 2 + 1)] = int2D;
					break; }
				case 3: {
					short[][] short2D = new short[param2][];
					for (int j = 0; j < param2; j++) {
						short[] short1D = new short[param3];
						for (int k = 0; k < param3; k++) {
							short1D[k] = in.readShort();
						}
						short2D[j] = short1D;
					}
					actions[(i * 2 + 1)] = short2D;
					break; }
				default:
					break;
				}
			}
			return actions;
		} catch (Exception e) {
			printError("readAction error");
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readBytes(DataInputStream in, int length) throws Exception {
		byte[] result = new byte[length];
		in.readFully(result, 0, length);
		return result;
	}

	/**
	 * Fills GameState's queues for one event. For a hit on an object in state 0, each block whose
	 * conditions pass or are absent is queued as an action and each failing one as an alternate;
	 * path events do the same with zone lists without a state check. Triggers run their passing
	 * blocks right here.
	 */
	private void evaluateConditions(int id, byte objectType, int eventType) {
		if (objectType == 0) {
			if (eventType == 0) {
				SlotInfo o = objects[id];
				Object[][] conditions;
				// Objects not in state 0 run no blocks for hits.
				if (o.state == 0 && (conditions = objectConditions[id]) != null) {
					int length = conditions.length;
					for (int i = 0; i < length; i++) {
						Object[] entry = conditions[i];
						if (entry != null && !checkConditions(entry)) {
							gameState.queueAlternate(i);
						} else {
							gameState.queueAction(i);
						}
					}
				}
				return;
			}
			if (eventType == 1) {
				Object[][] conditions = zoneConditions[id];
				if (conditions != null) {
					int length = conditions.length;
					for (int i = 0; i < length; i++) {
						Object[] entry = conditions[i];
						if (entry != null && !checkConditions(entry)) {
							gameState.queueAlternate(i);
						} else {
							gameState.queueAction(i);
						}
					}
				}
				return;
			}
		} else if (objectType == 1 && triggerConditions != null) {
			for (int i = 0; i < triggerConditions.size(); i++) {
				// The trigger queue is cleared for each section, and a trigger block fires only
				// when its condition list exists and passes.
				gameState.clearTriggerQueue();
				Object[][] conditions = (Object[][]) triggerConditions.elementAt(i);
				if (conditions != null) {
					int count = conditions.length;
					for (int j = 0; j < count; j++) {
						Object[] entry = conditions[j];
						if (entry != null && checkConditions(entry)) {
							gameState.queueTrigger(j);
						}
					}
					for (int j = 0; j < 20; j++) {
						int route;
						if ((route = gameState.triggerQueue[j]) != -1) {
							runEventBlock(i, objectType, false, route, eventType);
						}
					}
				}
			}
		}
	}

	/**
	 * Walks a condition list as id and argument pairs and returns false at the first failing test,
	 * true when all pass. List tests (2, 3, 4, 5, 6 and 8) need every row to hold.
	 */
	private boolean checkConditions(Object[] conditions) {
		eventCursor = 0;
		while (eventCursor < conditions.length) {
			byte id = Byte.parseByte((String) conditions[eventCursor]);
			eventCursor++;
			byte[][] byteArgs = null;
			int[][] intArgs = null;
			switch (id) {
			case 0:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (subState != byteArgs[0][0]) {
					return false;
				}
				break;
			case 1:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (gameState.mode != byteArgs[0][0]) {
					return false;
				}
				break;
			case 2:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					for (int i = 0; i < intArgs.length; i++) {
						int spriteIndex = intArgs[i][0];
						byte checkState = (byte) intArgs[i][1];
						if (spriteIndex < 0 || spriteIndex >= sprites.length) {
							return false;
						}
						// Script states 0 to 3 stand for sprite states 2 to 5; other values are
						// compared unchanged.
						switch (checkState) {
						case 0:
							checkState = 2;
							break;
						case 1:
							checkState = 3;
							break;
						case 2:
							checkState = 4;
							break;
						case 3:
							checkState = 5;
							break;
						default:
							break;
						}
						Actor s;
						if ((s = sprites[spriteIndex]) == null) {
							return false;
						}
						if (s.state != checkState) {
							return false;
						}
					}
				}
				break;
			case 3:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					for (int i = 0; i < intArgs.length; i++) {
						SlotInfo o;
						if ((o = findObject(intArgs[i][0])) == null) {
							return false;
						}
						if (intArgs[i][1] != o.state) {
							return false;
						}
					}
				}
				break;
			case 4:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					for (int i = 0; i < intArgs.length; i++) {
						Zone zone;
						if ((zone = zones[intArgs[i][0]]) == null) {
							return false;
						}
						// Passes when the zone value selected by [i][1] is at least [i][2].
						if (intArgs[i][2] > zone.getValue(intArgs[i][1])) {
							return false;
						}
					}
				}
				break;
			case 5:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					for (int i = 0; i < intArgs.length; i++) {
						Actor s;
						if ((s = findSprite(intArgs[i][0])) == null) {
							return false;
						}
						if (intArgs[i][1] != s.hitCount) {
							return false;
						}
					}
				}
				break;
			case 6:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					for (int i = 0; i < intArgs.length; i++) {
						Actor s;
						if ((s = findSprite(intArgs[i][0])) == null) {
							return false;
						}
						if (intArgs[i][1] != s.state) {
							return false;
						}
					}
				}
				break;
			case 7:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (byteArgs != null) {
					if (byteArgs[0][0] == 0) {
						if (gameState.powerActive) {
							return false;
						}
					} else if (!gameState.powerActive) {
						return false;
					}
				}
				break;
			case 8:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					for (int i = 0; i < intArgs.length; i++) {
						SlotInfo o;
						if ((o = findObject(intArgs[i][0])) == null) {
							return false;
						}
						if (intArgs[i][1] != o.count) {
							return false;
						}
					}
				}
				break;
			case 9:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (counterA != byteArgs[0][0]) {
					return false;
				}
				break;
			case 10:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (counterB != byteArgs[0][0]) {
					return false;
				}
				break;
			case 11:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				if (intArgs != null) {
					int slot = intArgs[0][0];
					int kind = intArgs[0][1];
					int limit = intArgs[0][2];
					// Returns the timer's answer at once, so tests after this one in the list are
					// not evaluated; a missing timer fails.
					if (gameState.timers[slot] != null) {
						return gameState.timers[slot].check(kind, limit);
					}
					return false;
				}
				break;
			case 12:
				intArgs = (int[][]) conditions[eventCursor];
				eventCursor++;
				Zone zone;
				// Argument 0 tests entered, 1 exited and 2 complete; a missing zone or other
				// argument passes.
				if (intArgs != null && (zone = zones[intArgs[0][0]]) != null) {
					switch (intArgs[0][1]) {
					case 0:
						if (!zone.isEntered()) {
							return false;
						}
						break;
					case 1:
						if (!zone.isExited()) {
							return false;
						}
						break;
					case 2:
						if (!zone.isComplete()) {
							return false;
						}
						break;
					default:
						break;
					}
				}
				break;
			case 13:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (byteArgs[0][0] == 0) {
					if (!gameState.isBonusReady()) {
						return false;
					}
				} else if (gameState.isBonusReady()) {
					return false;
				}
				break;
			case 15:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (subState == byteArgs[0][0]) {
					return false;
				}
				break;
			case 16:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (counterA == byteArgs[0][0]) {
					return false;
				}
				break;
			case 17:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (counterB == byteArgs[0][0]) {
					return false;
				}
				break;
			case 18:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				// Condition 18 needs the percentage at least the argument, condition 19 at most.
				if (gameState.percent < byteArgs[0][0]) {
					return false;
				}
				break;
			case 19:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (gameState.percent > byteArgs[0][0]) {
					return false;
				}
				break;
			case 20:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (gameState.bonusState != byteArgs[0][0]) {
					return false;
				}
				break;
			case 21:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (byteArgs[0][0] == 0) {
					if (gameState.lockEngaged) {
						return false;
					}
				} else if (!gameState.lockEngaged) {
					return false;
				}
				break;
			case 22:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				byte slot = byteArgs[0][0];
				// Fails when an existing timer has fewer whole seconds left than [0][1]: 4,900 ms
				// left against 5 gives 4 and fails.
				if (gameState.timers[slot] != null && (gameState.timers[slot].end - gameState.timers[slot].elapsed) / 1000L < byteArgs[0][1]) {
					return false;
				}
				break;
			case 23:
				byteArgs = (byte[][]) conditions[eventCursor];
				eventCursor++;
				if (byteArgs != null) {
					if (byteArgs[0][0] == 0) {
						if (gameState.skillShot) {
							return false;
						}
					} else if (!gameState.skillShot) {
						return false;
					}
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Clears the queues and evaluates; for object and path events it then runs, for each of the 20
	 * queue slots, the queued action block and then the queued alternate block.
	 */
	private void fireEvents(int id, byte objectType, int eventType) {
		gameState.clearQueues();
		evaluateConditions(id, objectType, eventType);
		if (objectType == 0) {
			// Triggers skip this loop because evaluateConditions has already run them.
			for (int i = 0; i < 20; i++) {
				int a;
				if ((a = gameState.actionQueue[i]) != -1) {
					runEventBlock(id, objectType, false, a, eventType);
				}
				int t;
				if ((t = gameState.alternateQueue[i]) != -1) {
					runEventBlock(id, objectType, true, t, eventType);
				}
			}
		}
	}

	/**
	 * Runs one action list, chosen by event kind, alternate flag and block index, as id and
	 * argument pairs. Actions change script variables, score, sprite and object states, shape and
	 * gate settings, timers, the HUD script and the ball's motion. An exception ends the list and
	 * prints the cursor position.
	 */
	private void runEventBlock(int id, byte objectType, boolean alternate, int index, int eventType) {
		try {
			Object[][] lists = null;
			// Only an object's own hit lists are indexed by its slot; zone and trigger lists have
			// no object.
			SlotInfo o = objectType == 0 && eventType == 0 ? objects[id] : null;
			if (objectType == 0) {
				if (eventType == 0) {
					if (!alternate) {
						lists = objectActions[id];
					} else {
						lists = objectAlternates[id];
					}
				} else if (eventType == 1) {
					if (!alternate) {
						lists = zoneActions[id];
					} else {
						lists = zoneAlternates[id];
					}
				}
			} else if (objectType == 1 && triggerActions != null) {
				// triggerActions and triggerConditions are filled in pairs by readBlock, so index i
				// refers to the same object in both lists.
				lists = (Object[][]) triggerActions.elementAt(id);
			}
			if (lists == null || lists.length <= 0) {
				return;
			}
			eventCursor = 0;
			Object[] actions = null;
			if (objectType == 0) {
				actions = lists[index];
			} else if (objectType == 1) {
				actions = lists[index];
			}
			if (actions == null) {
				return;
			}
			while (eventCursor < actions.length) {
				byte actionId = 0;
				try {
					actionId = Byte.parseByte((String) actions[eventCursor]);
					eventCursor++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				byte[][] byteArgs = null;
				int[][] intArgs = null;
				switch (actionId) {
				case 0:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					setSubState(byteArgs[0][0]);
					break;
				case 1:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					Zone scoreZone;
					if (intArgs != null && (scoreZone = zones[intArgs[0][0]]) != null) {
						// Zone score is 100,000 plus 10,000 per zone value: a value of 3 scores
						// 130,000.
						gameState.zoneScore = 100000 + scoreZone.getValue(intArgs[0][1]) * 10000;
						addScore(gameState.zoneScore);
					}
					break;
				case 2:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						addScore(intArgs[0][0]);
					}
					break;
				case 3:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							int targetType = intArgs[i][0];
							int objectId = intArgs[i][1];
							byte setState = (byte) intArgs[i][2];
							// States 0 to 2 stand for sprite states 2 to 4.
							switch (setState) {
							case 0:
								setState = 2;
								break;
							case 1:
								setState = 3;
								break;
							case 2:
								setState = 4;
								break;
							default:
								break;
							}
							// Only target type 3, a sprite found by id, is applied.
							switch (targetType) {
							case 3:
								findSprite(objectId).setState(setState);
								break;
							default:
								break;
							}
						}
					}
					break;
				case 4:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							if ((o = findObject(intArgs[i][0])) != null) {
								o.state = (byte) intArgs[i][1];
							}
						}
					}
					break;
				case 5:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					setScriptStep(byteArgs[0][0]);
					break;
				case 6:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					if (byteArgs[0][0] == 0) {
						gameState.flippersSwapped = false;
					} else {
						gameState.flippersSwapped = true;
					}
					break;
				case 7:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							int target = intArgs[i][0];
							byte stage = (byte) intArgs[i][1];
							if (target >= 0 && target < sprites.length) {
								// Stages 0 to 5 stand for sprite states 2 to 7; the sprite is
								// addressed by index.
								switch (stage) {
								case 0:
									stage = 2;
									break;
								case 1:
									stage = 3;
									break;
								case 2:
									stage = 4;
									break;
								case 3:
									stage = 5;
									break;
								case 4:
									stage = 6;
									break;
								case 5:
									stage = 7;
									break;
								default:
									break;
								}
								sprites[target].setState(stage);
							}
						}
					}
					break;
				case 8:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							int slot = intArgs[i][0];
							// 0 enables the shape and any other value disables it.
							if (intArgs[i][1] == 0) {
								board.setEnabled(slot, true);
							} else {
								board.setEnabled(slot, false);
							}
						}
					}
					break;
				case 9:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							Zone zone;
							if ((zone = zones[intArgs[i][0]]) != null) {
								// For each of the two gates, 0 sets it false, 1 sets it true and 2
								// leaves it as is.
								if (intArgs[i][1] != 2) {
									if (intArgs[i][1] == 0) {
										board.setPathGate(zone.slot, 0, false);
									} else {
										board.setPathGate(zone.slot, 0, true);
									}
								}
								if (intArgs[i][2] != 2) {
									if (intArgs[i][2] == 0) {
										board.setPathGate(zone.slot, 1, false);
									} else {
										board.setPathGate(zone.slot, 1, true);
									}
								}
							}
						}
					}
					break;
				case 10:
					// Actions without arguments still skip their empty argument slot.
					eventCursor++;
					setDisplayMode((byte) 5);
					randomPhase = 0;
					randomTimer = 0;
					gameState.startRandomAward();
					break;
				case 11:
					eventCursor++;
					gameState.specialLit = true;
					break;
				case 12:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							Zone zone;
							if ((zone = zones[intArgs[i][0]]) != null) {
								zone.addValue(intArgs[i][1]);
							}
						}
					}
					break;
				case 13:
					eventCursor++;
					gameState.lockEngaged = true;
					break;
				case 14:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							// Durations are given in seconds; a missing timer is created first.
							if (gameState.timers[intArgs[i][0]] != null) {
								gameState.timers[intArgs[i][0]].setDuration(intArgs[i][1] * 1000);
							} else {
								gameState.timers[intArgs[i][0]] = new GameTimer(this);
								gameState.timers[intArgs[i][0]].setDuration(intArgs[i][1] * 1000);
							}
						}
					}
					break;
				case 15:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					counterA = byteArgs[0][0];
					break;
				case 16:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					counterB = byteArgs[0][0];
					break;
				case 17:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						// Sends the ball along a path: entry railA of the HUD script starts if it
						// is not negative, the velocity comes from [3] and [4] as fixed-point
						// numbers, [5] is the path speed and [6] the path.
						int railA = intArgs[0][0];
						int startIdx = intArgs[0][1];
						int endIdx = intArgs[0][2];
						String xStr = "" + intArgs[0][3];
						String yStr = "" + intArgs[0][4];
						pathSpeed = intArgs[0][5];
						int shot = intArgs[0][6];
						ball.velocity = new Vector2(FixedMath.parse(xStr), FixedMath.parse(yStr));
						if (railA > -1) {
							setScriptStep((byte) railA);
						}
						int vx = 0;
						int vy = 0;
						// The object with id 992264944 passes the offset 114, 86 to followPath;
						// every other source passes 0, 0.
						if (o != null) {
							switch (o.id) {
							case 992264944:
								vx = 114;
								vy = 86;
								break;
							default:
								break;
							}
						}
						ball.followPath(shot, startIdx, endIdx, vx, vy);
						// Linked objects are set to state 1; updateGame returns them to 0 after a
						// pending reset.
						if (linkedObjects != null) {
							for (int i3 = 0; i3 < linkedObjects.length; i3++) {
								linkedObjects[i3].state = 1;
							}
						}
					}
					break;
				case 18:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						ball.resume();
					}
					break;
				case 19:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						int slot = intArgs[0][0];
						// Seconds are turned into milliseconds before the timer is reset.
						long initTime = intArgs[0][1] * 1000;
						if (gameState.timers[slot] != null) {
							gameState.timers[slot].reset(initTime);
						}
					}
					break;
				case 20:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					byte timerSlot = byteArgs[0][0];
					if (gameState.timers[timerSlot] != null) {
						gameState.timers[timerSlot].elapsed = 0L;
					}
					break;
				case 21:
					eventCursor++;
					gameState.advanceProgress();
					setDisplayMode((byte) 1);
					stepTimer = 0;
					break;
				case 22:
					eventCursor++;
					// The jackpot is 500,000 times one plus the jackpot level, so level 2 pays
					// 1,500,000.
					addScore(500000 + 500000 * gameState.jackpotLevel);
					gameState.collectJackpot();
					break;
				case 29:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							int zoneIndex;
							Zone zone;
							if ((zoneIndex = intArgs[i][0]) != -1 && (zone = zones[zoneIndex]) != null) {
								zone.setValue(intArgs[i][1]);
							}
						}
					}
					break;
				case 30:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							int objectId;
							if ((objectId = intArgs[i][0]) != -1 && (o = findObject(objectId)) != null) {
								o.count = 0;
							}
						}
					}
					break;
				case 31:
					eventCursor++;
					// Hides the gate sprite, puts the ball back at the start position not ready,
					// and pauses physics; updateGame switches to mode select once the gate shows
					// again.
					gameState.gateOpening = true;
					Actor gate;
					if ((gate = findSprite(-1754547419)) != null) {
						gate.visible = false;
					}
					if (ball != null) {
						ball.ready = false;
						ball.setPosition(new Vector2(Layout.ballStartX, Layout.ballStartY));
					}
					if (!PhysicsWorld.isPaused()) {
						PhysicsWorld.togglePause();
					}
					break;
				case 32:
					eventCursor++;
					gameState.completeMode(gameState.mode);
					break;
				case 33:
					eventCursor++;
					if (!gameState.lockEngaged) {
						gameState.bonusState = 0;
					}
					break;
				case 34:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					GameTimer timer;
					if (byteArgs != null && (timer = gameState.timers[byteArgs[0][0]]) != null) {
						// This awards 100000 per whole second left on the timer. For example,
						// 12 s gives 1200000.
						gameState.timeScore = (int) (100000L * ((timer.end - timer.elapsed) / 1000L));
						addScore(gameState.timeScore);
					}
					break;
				case 35:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						gameState.clearTimer(intArgs[0][0]);
					}
					break;
				case 38:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					if (gameState.timers[byteArgs[0][0]] != null) {
						// Adds [0][1] seconds to the timer's end.
						gameState.timers[byteArgs[0][0]].end += (long) (byteArgs[0][1] * 1000);
					}
					break;
				case 39:
					eventCursor++;
					drainBall();
					break;
				case 40:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					byte soundId = byteArgs[0][0];
					// Plays one of soundEffects once when that slot is filled.
					if (soundEffects != null && soundEffects[soundId] != null) {
						soundEffects[soundId].play(1);
					}
					break;
				case 41:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					gameState.setLampState(byteArgs[0][0]);
					break;
				case 42:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					// Each row gives a sprite id and the effect command that SceneView runs for it:
					// code, repeat count and the code to return to.
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							Actor s;
							if ((s = findSprite(intArgs[i][0])) != null) {
								s.setFacing(intArgs[i][1], intArgs[i][2], intArgs[i][3]);
							}
						}
					}
					break;
				case 43:
					intArgs = (int[][]) actions[eventCursor];
					eventCursor++;
					if (intArgs != null) {
						for (int i = 0; i < intArgs.length; i++) {
							Actor s;
							if (intArgs[i][0] >= 0 && intArgs[i][0] < sprites.length && (s = sprites[intArgs[i][0]]) != null) {
								s.moveTo(intArgs[i][1], intArgs[i][2], intArgs[i][3]);
							}
						}
					}
					break;
				case 46:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					if (byteArgs != null) {
						if (byteArgs[0][0] == 0) {
							gameState.skillShot = false;
						} else {
							gameState.skillShot = true;
						}
					}
					break;
				case 47:
					byteArgs = (byte[][]) actions[eventCursor];
					eventCursor++;
					if (byteArgs != null) {
						gameState.selectMode(byteArgs[0][0]);
					}
					break;
				case 48:
					eventCursor++;
					// The multiplier stops at 10.
					if (gameState.multiplier < 10) {
						gameState.multiplier++;
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			printError("doEvent error " + eventCursor);
			e.printStackTrace();
		}
	}

	/**
	 * Linear search returning the first object with the id, or null.
	 */
	private SlotInfo findObject(int id) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				SlotInfo o;
				if ((o = objects[i]) != null && o.id == id) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search returning the first sprite with the id, or null; every entry of sprites must
	 * be non-null.
	 */
	private Actor findSprite(int id) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i].id == id) {
					return sprites[i];
				}
			}
		}
		return null;
	}

	private Zone findZone(int zoneId) {
		if (zones != null) {
			for (int i = 0; i < zones.length; i++) {
				if (zones[i] != null && zones[i].id == zoneId) {
					return zones[i];
				}
			}
		}
		return null;
	}

	private void fireTriggers() {
		fireEvents(-1, (byte) 1, 0);
	}

	/**
	 * Records the previous state and runs the menu's start step for states 1 to 4, 6 to 8, 10 and
	 * 12; other states only switch.
	 */
	public final void setScreenState(byte newState) {
		prevScreenState = screenState;
		screenState = newState;
		switch (screenState) {
		case 1:
			menu.startOptions();
			break;
		case 2:
			menu.startSelectMenu();
			return;
		case 3:
			menu.startExitConfirm();
			return;
		case 4:
			menu.startLoadingScreen();
			return;
		case 6:
			menu.startIntro();
			return;
		case 7:
			menu.startHelp();
			return;
		case 8:
			menu.startAbout();
			return;
		case 10:
			menu.resetListScroll();
			return;
		case 12:
			menu.startSettings();
			return;
		default:
			break;
		}
	}

	/**
	 * Public entry for other classes, the same as setScreenState.
	 */
	public final void setState(byte state) {
		setScreenState(state);
	}

	/**
	 * A new sub-state always starts with both counters at 0.
	 */
	private void setSubState(byte state) {
		subState = state;
		counterA = 0;
		counterB = 0;
	}

	/**
	 * Only timer slots 0 to 2 are ticked.
	 */
	private void tickTimers() {
		for (int i = 0; i < 3; i++) {
			if (gameState.timers[i] != null) {
				gameState.timers[i].tick();
			}
		}
	}

	/**
	 * Draws wrapped text; anchors 0, 1 and 3 apply that style, and positive false negates the
	 * shadow colour. Returns the number of lines.
	 */
	private static int drawTextBlock(Graphics g, String text, int x0, int y0, int textColor, int shadowColor, boolean positive, int width,
			int lineSpace, Font font, int anchor, boolean wrap) {
		TextBlock box = new TextBlock(text, width, Layout.lineHeight, lineSpace, font, wrap, fontSmall);
		if (!positive) {
			shadowColor = -shadowColor;
		}
		switch (anchor) {
		case 0:
			box.setStyle((byte) 0, shadowColor, textColor, 0);
			break;
		case 1:
			box.setStyle((byte) 1, shadowColor, textColor, 0);
			break;
		case 3:
			box.setStyle((byte) 3, shadowColor, textColor, 0);
			break;
		default:
			break;
		}
		box.draw(g, x0, y0);
		return box.lines.length;
	}

	/**
	 * Draws wrapped text in one colour with the given bitmap font and returns its line count,
	 * which callers use to place following lines.
	 */
	public static final int drawWrapped(Graphics g, String text, int x0, int y0, int color, int width, int lineSpace, Font font, byte anchor,
			boolean wrap, BitmapFont bitmapFont) {
		TextBlock box = new TextBlock(text, width, Layout.lineHeight, lineSpace, font, wrap, bitmapFont);
		box.setStyle(anchor, color, -1, 0);
		box.draw(g, x0, y0);
		return box.lines.length;
	}

	/**
	 * On the exit confirm, choice 0 quits the application and 1 reloads the main menu through
	 * showScreen; key bit 131072 returns to the screen shown before.
	 */
	private void updateExitConfirm() {
		if (exitPhase == 1) {
			if (Keys.wasPressed(65536)) {
				switch (exitChoice) {
				case 0:
					Pinball.pinball.destroyApp(true);
					return;
				case 1:
					showScreen((byte) 1);
					paused = false;
					break;
				default:
					break;
				}
				return;
			}
			if (Keys.wasPressed(131072)) {
				setScreenState(prevScreenState);
			}
		}
	}

	/**
	 * Turning sound on restarts title music only on the menu-type screens; turning it off stops
	 * the last player.
	 */
	public final void toggleSound() {
		soundOn = !soundOn;
		if (!soundOn) {
			if (playingMusic != null) {
				playingMusic.stop();
			}
		} else if ((screenState == 2 || screenState == 6 || screenState == 8 || screenState == 7 || screenState == 12 || screenState == 10)
				&& titleMusic != null) {
			try {
				titleMusic.play(-1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateLogoSkip() {
		if (Keys.wasPressed(1048576)) {
			logoIndex++;
			logoTimer = 0;
		}
	}

	/**
	 * Ends the current ball: both flippers drop and drainActive stops updateGame. Without power
	 * active the ball is lost: counts change, the tally mode 5 starts at phase 7 with display
	 * animation 8 after saving the current one, and physics pauses.
	 */
	private void drainBall() {
		gameState.drainActive = true;
		board.setRightFlipper(false);
		setFlippersRight(false);
		board.setLeftFlipper(false);
		setFlippersRight(true);
		if (!gameState.powerActive) {
			gameState.ballsLeft--;
			gameState.ballNumber++;
			showMessage(strings[StringKeys.BALL_LOST]);
			setGameMode((byte) 5);
			statsPhase = 7;
			statsTimer = 0;
			if (!PhysicsWorld.isPaused()) {
				PhysicsWorld.togglePause();
			}
			if (display != null) {
				savedDisplayIndex = display.currentAnimation;
				display.play(8);
			}
			displayFinished = false;
		} else {
			// With power active the ball is saved instead: gameMode 6 plays HUD entry 43 and
			// paintScreen releases the ball when it finishes.
			setGameMode((byte) 6);
			setScriptStep((byte) 43);
		}
		if (boardSound != null) {
			boardSound.play(1);
		}
		gameState.skillShot = false;
	}

	/**
	 * Releases the ball, clears drainActive so updateGame runs again, and unpauses physics if
	 * needed.
	 */
	private void releaseBall() {
		ball.release();
		gameState.drainActive = false;
		if (bumpSound != null) {
			bumpSound.play(1);
		}
		if (PhysicsWorld.isPaused()) {
			PhysicsWorld.togglePause();
		}
	}

	private void moveCamera(Vector2 vec) {
		board.setBodyVelocity(0, vec);
		gameState.freeCamera = false;
	}

	/**
	 * Replaces the HUD message; the bonus-game text uses line spacing 3 and others 2, all centred.
	 */
	private void showMessage(String message) {
		currentMessage = message;
		messageBox = null;
		// The comparison is by text, so any message equal to the bonus-game string gets the wider
		// spacing.
		if (!currentMessage.equals(strings[StringKeys.BONUS_GAME])) {
			messageBox = new TextBlock(currentMessage, 176, Layout.lineHeight, 2, Layout.font, true, fontSmall);
		} else {
			messageBox = new TextBlock(currentMessage, 176, Layout.lineHeight, 3, Layout.font, true, fontSmall);
		}
		messageBox.setStyle((byte) 3, 0, 0xFFFFFF, 0);
	}

	/**
	 * Draws the two side pictures at the strip's edges, or fills 32-pixel background blocks when
	 * there is no picture; nothing is drawn in the bonus game mode 7.
	 */
	private void paintSides(Graphics g) {
		if (picImage != null && displayMode != 7) {
			g.setClip(0, 0, 240, 320);
			g.drawImage(picImage, 0, 1, 0);
			g.drawImage(picImage, 240 - picImage.getWidth(), 1, 0);
			return;
		}
		if (picImage == null && displayMode != 7) {
			g.setClip(0, 0, 240, 320);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 32, 27);
			g.fillRect(208, 0, 32, 27);
		}
	}

	/**
	 * Scanlines over the HUD strip: 14 black rows on a 27-pixel strip, 26 on a 51-pixel one.
	 */
	private void paintScanlines(Graphics g) {
		int hudHeight;
		if (this.displayMode != 7) {
			hudHeight = 27;
		} else {
			hudHeight = 51;
		}
		for (int y = 0; y < hudHeight; y++) {
			if (y % 2 == 0) {
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, y, 240, 1);
			}
		}
	}

	/**
	 * Draws, and in gameMode 0 also updates, the table screen; every mode draws the scene first
	 * and its strip over it, then a bobbing arrow at the bottom left.
	 */
	private void paintScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		switch (gameMode) {
		case 0:
			// The power timer counts down once per tick; its sprite shows state 3 with more than
			// 50 ticks left, 4 in the last 50 and 2 when power is off.
			if (!paused && !gameState.drainActive) {
				updateGame();
				if (gameState != null) {
					if (gameState.powerTimer > 0) {
						gameState.powerTimer--;
						gameState.powerActive = true;
						if (bonusSprite != null) {
							if (gameState.powerTimer > 50)
								bonusSprite.setState((byte) 3);
							else
								bonusSprite.setState((byte) 4);
						}
					} else {
						gameState.powerActive = false;
						if (bonusSprite != null) {
							bonusSprite.setState((byte) 2);
						}
					}
				}
			}
			sceneView.render(g);
			// While a launch is pending with physics paused and the ball not ready, time machine
			// animation 2 plays at the start position; once it reports done, the next frame
			// readies the ball and unpauses.
			if (gameState.launchPending && PhysicsWorld.isPaused() && !ball.ready) {
				if (animRunning) {
					ball.ready = true;
					if (PhysicsWorld.isPaused()) {
						PhysicsWorld.togglePause();
					}
					gameState.launchPending = false;
				} else if (ball.animation != null) {
					ball.animation.play(2);
					animRunning = ball.animation.draw(g, FixedMath.toInt(Layout.ballStartX) - 6 + offsetX - 3,
							FixedMath.toInt(Layout.ballStartY) - 6 + offsetY);
				}
			}
			paintHud(g);
			break;
		case 1:
			sceneView.render(g);
			paintHud(g);
			// Launch mode first plays animation 3 at the launch position until it is done, then
			// loops animation 4 with the blinking 5.
			if (animRunning) {
				if (ball.animation != null) {
					ball.animation.play(4);
					ball.animation.draw(g, FixedMath.toInt(launchX) - 6 + offsetX - 3, FixedMath.toInt(launchY) - 6 + offsetY);
				}
				paintBlinkFive(g);
				break;
			}
			// Until the intro animation reports done, animRunning stays false and this branch
			// keeps drawing it.
			if (ball.animation != null) {
				ball.animation.play(3);
				animRunning = ball.animation.draw(g, FixedMath.toInt(launchX) - 6 + offsetX - 3, FixedMath.toInt(launchY) - 6 + offsetY);
			}
			break;
		case 2:
			sceneView.render(g);
			g.setClip(0, 0, 240, 27);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 240, 27);
			paintMessage(g);
			// The game-over message stays 50 frames; then a new high score leads to initials
			// entry, otherwise to score submission when online or back to the main menu.
			if (timer < 50) {
				timer++;
			} else {
				lastScore = gameState.score;
				// findRank sets newHighScore, which paintMatch cleared before game over.
				findRank();
				if (newHighScore) {
					showMessage(strings[StringKeys.NEW_HIGH_SCORE]);
					highScoreStep = 0;
					timer = 0;
					resetInitials();
					setGameMode((byte) 3);
				} else if (Layout.onlineEnabled) {
					showScreen((byte) 3);
				} else {
					showScreen((byte) 1);
				}
			}
			paintSides(g);
			paintScanlines(g);
			break;
		case 3:
			sceneView.render(g);
			paintHighScoreEntry(g);
			paintSides(g);
			paintScanlines(g);
			break;
		case 4:
			sceneView.render(g);
			paintMatch(g);
			break;
		case 5:
			sceneView.render(g);
			paintStats(g);
			paintSides(g);
			paintScanlines(g);
			break;
		case 6: {
			sceneView.render(g);
			g.setClip(0, 0, 240, 27);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 240, 27);
			// When the ball-save animation ends, play resumes at the HUD entry saved in
			// prevEventIndex and the ball is released.
			if (paintDisplay(g)) {
				setGameMode((byte) 0);
				setScriptStep(prevEventIndex);
				releaseBall();
			}
			paintSides(g);
			paintScanlines(g);
			break; }
		case 8:
			sceneView.render(g);
			paintHighScorePages(g);
			if (animRunning) {
				if (ball.animation != null) {
					ball.animation.play(4);
					ball.animation.draw(g, FixedMath.toInt(launchX) - 6 + offsetX - 3, FixedMath.toInt(launchY) - 6 + offsetY);
				}
				paintBlinkFive(g);
				break;
			}
			if (ball.animation != null) {
				ball.animation.play(3);
				animRunning = ball.animation.draw(g, FixedMath.toInt(launchX) - 6 + offsetX - 3, FixedMath.toInt(launchY) - 6 + offsetY);
			}
			break;
		case 9:
			sceneView.render(g);
			g.setClip(0, 0, 240, 27);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 240, 27);
			paintMessage(g);
			paintSides(g);
			paintScanlines(g);
			paintBlinkFive(g);
			// Attract mode pans the view around the table and runs the light chase.
			updateSlide();
			updateFormation();
			break;
		case 11:
			sceneView.render(g);
			paintHud(g);
			paintBlinkFive(g);
			break;
		default:
			break;
		}
		g.setClip(0, 0, 240, 320);
		// The arrow bobs between 0 and 5 pixels up, one pixel per frame.
		MenuScreen.drawArrow(g, 0, 311 - bobOffset, 3);
		if (bobUp) {
			if (bobOffset < 5) {
				bobOffset++;
			} else {
				bobUp = false;
			}
		} else {
			if (bobOffset > 0) {
				bobOffset--;
			} else {
				bobUp = true;
			}
		}
	}

	/**
	 * Shows the high scores two rows per page for 50 frames each, after the title message; with
	 * eight scores, pages start at 0, 2, 4 and 6, and after the last page launch mode 1 returns.
	 */
	private void paintHighScorePages(Graphics g) {
		g.setClip(0, 0, 240, 27);
		g.setColor(0);
		g.fillRect(0, 0, 240, 27);
		g.setClip(0, 0, 240, 320);
		int y = 1;
		switch (pageState) {
		case 0:
			paintMessage(g);
			if (pageTimer < 50) {
				pageTimer++;
			} else {
				pageTimer = 0;
				pageState = 1;
			}
			break;
		case 1:
			for (int i = 0; i < 2; i++) {
				// The row width is measured from a widest sample row so every score ends at the
				// same right edge.
				int snumWidth = fontSmall.stringWidth("8.MMM 99,999,999".toCharArray());
				int x = (240 - snumWidth) / 2;
				String sname = (listOffset + i + 1) + ". " + highScoreNames[listOffset + i];
				String snum = "";
				String digits = "" + highScores[listOffset + i];
				int offset = digitGroupOffset(digits);
				for (int n = 0; n < digits.length(); n++) {
					snum = snum + digits.substring(n, n + 1);
					// Inserts commas by the leading-group rule: 12345678 becomes 12,345,678.
					if ((n + 1) >= offset && ((n + 1) - offset) % 3 == 0 && (n + 1) < digits.length()) {
						snum = snum + ",";
					}
				}
				drawWrapped(g, sname, x, y, 0, 240 - x, 10, Layout.font, (byte) 0, true, fontSmall);
				int scoreWidth = fontSmall.stringWidth(snum.toCharArray());
				drawWrapped(g, snum, snumWidth + x - scoreWidth, y, 0, 240 - (snumWidth + x - scoreWidth), 10, Layout.font, (byte) 0, true, fontSmall);
				y += Layout.lineHeight;
			}
			if (pageTimer < 50) {
				pageTimer++;
			} else {
				pageTimer = 0;
				// listOffset 4 is below 8 - 3 and moves on to 6; at 6 the pages end.
				if (listOffset < highScores.length - 3) {
					listOffset += 2;
				} else {
					setGameMode((byte) 1);
				}
			}
			break;
		default:
			break;
		}
		paintSides(g);
		paintScanlines(g);
	}

	private void setGameMode(byte mode) {
		prevGameMode = gameMode;
		gameMode = mode;
	}

	/**
	 * Two static logos of 90 frames each follow the animated logo, which starts on screen 13 at
	 * once.
	 */
	private void loadLogos() {
		try {
			logoImages = new Image[] { Image.createImage("/res/logo.png"), Image.createImage("/res/logo1.png") };
			logoDisplay = new AnimatedSprite("/res/logoA.dat", "/res/logoA.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		logoDurations = new int[] { 90, 90 };
		setScreenState((byte) 13);
	}

	/**
	 * Shows each static logo centred on its own background colour, stepping on when its time runs
	 * out or key bit 1048576 is pressed; after the last one the images are dropped and the text
	 * intro starts.
	 */
	private void paintLogo(Graphics g) {
		updateLogoSkip();
		if (logoImages != null) {
			if (logoIndex >= logoImages.length) {
				logoImages = null;
				setScreenState((byte) 11);
				logoDisplay = null;
				return;
			}
			// One colour per logo, matched by logoIndex.
			int[] backgroundColors = new int[] { 0x670707, 0xFE0000 };
			g.setColor(backgroundColors[logoIndex]);
			g.fillRect(0, 0, 240, 320);
			int logoX = (240 - logoImages[logoIndex].getWidth()) / 2;
			int logoY = (320 - logoImages[logoIndex].getHeight()) / 2;
			g.drawImage(logoImages[logoIndex], logoX, logoY, 0);
			if (logoTimer >= logoDurations[logoIndex]) {
				logoIndex++;
				logoTimer = 0;
				return;
			}
			logoTimer++;
		}
	}

	/**
	 * Moves to a screen that needs loading: drops the level, prepares the loading screen, starts a
	 * thread that repaints every 50 ms while repainting is true, and enters screen 4, where run()
	 * loads and paint finishes by startMode.
	 */
	private void showScreen(byte mode) {
		loading = false;
		startMode = mode;
		unloadLevel();
		MenuScreen.collectGarbage();
		MenuScreen.loadLoadingScreen();
		// keeps the loading screen painted while the next screen is prepared
		new Thread() {
			public PinballCanvas owner;

			{
				owner = PinballCanvas.this;
				PinballCanvas.this.repainting = true;
			}

			public final void run() {
				while (owner.repainting) {
					try {
						PinballCanvas.this.repaint();
						PinballCanvas.this.serviceRepaints();
						sleep(50L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		setScreenState((byte) 4);
	}

	/**
	 * Main menu input for seven rows, 0 to 6, with wrap-around in both directions; a choice sets
	 * menuPending and takes effect when the menu reports its transition done.
	 */
	private void updateSelectMenu() {
		if (selectPhase == 1) {
			if (!Keys.wasPressed(4) && !Keys.wasPressed(1)) {
				if (!Keys.wasPressed(8) && !Keys.wasPressed(2)) {
					if (Keys.wasPressed(1048576) || Keys.wasPressed(65536)) {
						if (menu.selectedRow != 4) {
							selectPhase = 2;
						} else {
							menu.transitionDone = true;
						}
						menuPending = true;
					}
				} else {
					// Moving down from row 6 wraps to row 0.
					if (menu.selectedRow < 6) {
						menu.selectedRow++;
					} else {
						menu.selectedRow = 0;
					}
					// Row 4 is skipped without a more-games URL: down goes on to 5, up goes back
					// to 3.
					if (!moreGamesEnabled && menu.selectedRow == 4) {
						menu.selectedRow = 5;
					}
				}
			} else {
				if (menu.selectedRow > 0) {
					menu.selectedRow--;
				} else {
					menu.selectedRow = 6;
				}
				if (!moreGamesEnabled && menu.selectedRow == 4) {
					menu.selectedRow = 3;
				}
			}
		}
		if (menuPending && menu.transitionDone) {
			menu.transitionDone = false;
			menuPending = false;
			// Rows: 0 starts the table, 1 high scores (fetched online or the local list), 2 help,
			// 3 settings, 4 opens the more-games URL and quits, 5 about, 6 exit confirm.
			switch (menu.selectedRow) {
			case 0:
				showScreen((byte) 0);
				return;
			case 1:
				if (Layout.onlineEnabled) {
					setScreenState((byte) 99);
					try {
						// The online high-score fetch runs on its own thread while screen 99 is
						// shown.
						new Thread() {
							public final void run() {
								PinballCanvas.this.fetchHighScores();
								PinballCanvas.this.onlineClient.screen.setMode(11);
							}
						}.start();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				setScreenState((byte) 10);
				return;
			case 2:
				setScreenState((byte) 7);
				return;
			case 3:
				setScreenState((byte) 12);
				return;
			case 4:
				// The platform request runs on a thread, and the application quits right after
				// starting it.
				new Thread() {
					public final void run() {
						if (PinballCanvas.ecapUrl != null) {
							try {
								Pinball.pinball.platformRequest(PinballCanvas.ecapUrl);
							} catch (ConnectionNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
				Pinball.pinball.destroyApp(true);
				return;
			case 5:
				setScreenState((byte) 8);
				return;
			case 6:
				setScreenState((byte) 3);
				exitChoice = 0;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Help and about: key bit 131072 starts the closing transition and its end returns to the
	 * previous screen; the open text scrolls one step every frame.
	 */
	private void updateTextScreen() {
		if ((aboutPhase == 1 || helpPhase == 1) && Keys.wasPressed(131072)) {
			helpPhase = 2;
			aboutPhase = 2;
			menuPending = true;
		}
		if (menuPending && menu.transitionDone) {
			menuPending = false;
			menu.transitionDone = false;
			setScreenState(prevScreenState);
		}
		if (screenState == 7) {
			if (helpText != null) {
				helpText.scroll((byte) 1);
			}
		} else if (screenState == 8 && aboutText != null) {
			aboutText.scroll((byte) 1);
		}
	}

	/**
	 * Key bit 1048576 starts the closing transition and its end opens the main menu.
	 */
	private void updateIntro() {
		if (Keys.wasPressed(1048576)) {
			menuPending = true;
		}
		if (menuPending && menu.transitionDone) {
			menu.transitionDone = false;
			menuPending = false;
			setScreenState((byte) 2);
		}
	}

	/**
	 * Does the work of the chosen load on the loop thread; loading becomes true only afterwards so
	 * run() does not start it again and paint can finish it.
	 */
	private void startLoading() {
		loading = false;
		switch (startMode) {
		case 0:
			try {
				loadLevel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
		case 3:
			menu.loadAssets();
			break;
		case 2:
			menu.loadAssets();
			break;
		default:
			break;
		}
		// Set even when loadLevel threw, so the loading screen still finishes.
		loading = true;
	}

	/**
	 * Sends each load to its screen: the table stops title music, the menu starts it, the sound
	 * prompt comes after the text intro, and score submission runs on a thread. Clearing
	 * repainting ends showScreen's repaint thread.
	 */
	private void finishLoading() {
		MenuScreen.loadProgress = 0;
		switch (startMode) {
		case 0:
			setScreenState((byte) 0);
			if (titleMusic != null) {
				titleMusic.stop();
			}
			break;
		case 1:
			setScreenState((byte) 2);
			if (titleMusic != null) {
				try {
					titleMusic.play(-1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			setScreenState((byte) 9);
			break;
		case 3:
			setScreenState((byte) 99);
			new Thread() {
				public final void run() {
					PinballCanvas.this.submitScore(PinballCanvas.this.lastScore, 100);
				}
			}.start();
			if (titleMusic != null) {
				titleMusic.play(-1);
			}
			break;
		default:
			break;
		}
		// Stops the helper repaint thread, which checks this flag each 50 ms.
		repainting = false;
		MenuScreen.unloadLoadingScreen();
	}

	/**
	 * High-score list input: key bit 131072 starts the closing transition, 1 and 2 scroll, and the
	 * end of the transition returns to the main menu.
	 */
	private void updateHighScoreList() {
		if (listPhase == 1) {
			if (Keys.wasPressed(131072)) {
				menuPending = true;
				listPhase = 2;
			} else if (Keys.wasPressed(1)) {
				if (listScroll > 0) {
					listScroll--;
				}
			} else if (Keys.wasPressed(2) && listScroll + visibleRows < 8) {
				listScroll++;
			}
		}
		if (menuPending && menu.transitionDone) {
			menuPending = false;
			menu.transitionDone = false;
			setScreenState((byte) 2);
		}
	}

	private void resetHighScores() {
		for (int i = 0; i < highScores.length; i++) {
			highScores[i] = scoreThresholds[i];
			highScoreNames[i] = "AAA";
		}
	}

	/**
	 * Sets highScoreRank to the one-based place of the first stored score that the current score
	 * beats, and sets newHighScore. Ties do not count: 8,000,000 against the defaults beats
	 * 7,000,000 and ranks 4.
	 */
	private void findRank() {
		highScoreRank = 0;
		for (int i = 0; i < highScores.length; i++) {
			highScoreRank++;
			if (gameState.score > highScores[i]) {
				newHighScore = true;
				return;
			}
		}
	}

	/**
	 * Shifts the lower entries down one place, dropping the last, and saves: rank 4 moves entries
	 * 3 to 6 into 4 to 7.
	 */
	private void insertHighScore(String name) {
		if (newHighScore) {
			for (int i = highScores.length - 1; i > highScoreRank - 1; i--) {
				highScores[i] = highScores[i - 1];
				highScoreNames[i] = highScoreNames[i - 1];
			}
			highScores[highScoreRank - 1] = gameState.score;
			highScoreNames[highScoreRank - 1] = name;
			saveHighScores();
		}
	}

	/**
	 * Saves each score and name under "point" and "name" plus the index; store errors are ignored.
	 */
	private void saveHighScores() {
		PreferenceStore store = new PreferenceStore();
		try {
			store.open("highScore");
			for (int i = 0; i < highScores.length; i++) {
				store.putValue("point" + i, "" + highScores[i]);
				store.putValue("name" + i, highScoreNames[i]);
			}
			store.close();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Initials screen strip: step 0 shows the message for 20 frames, step 1 the score for 30, step
	 * 2 the prompt, rank and three letters.
	 */
	private void paintHighScoreEntry(Graphics g) {
		g.setClip(0, 0, 240, 27);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, 240, 27);
		switch (highScoreStep) {
		case 0:
			paintMessage(g);
			if (timer < 20) {
				timer++;
				return;
			}
			highScoreStep = 1;
			timer = 0;
			return;
		case 1:
			paintCounter(g);
			if (timer < 30) {
				timer++;
				return;
			}
			highScoreStep = 1;
			timer = 0;
			highScoreStep = 2;
			return;
		case 2: {
			// The prompt fits the middle area minus a margin on both sides.
			TextBlock prompt = new TextBlock(strings[StringKeys.ENTER_NAME], 176 - margin * 2, Layout.lineHeight, 1, Layout.font, true, fontSmall);
			prompt.setStyle((byte) 0, 0, 0xFFFFFF, 0);
			prompt.draw(g, 32 + margin, 1);
			String rank = highScoreRank + ". ";
			drawWrapped(g, rank, 120, 1 + Layout.lineHeight, 0, 120, 1, Layout.font, (byte) 0, true, fontSmall);
			int x = fontSmall.stringWidth(rank.toCharArray());
			for (int i = 0; i < initials.length(); i++) {
				if (i != initialIndex) {
					drawWrapped(g, String.valueOf(initials.charAt(i)), 120 + x, 1 + Layout.lineHeight, 0, 120 - x, 1, Layout.font, (byte) 0, true, fontSmall);
				} else {
					if (cursorOn) {
						drawWrapped(g, String.valueOf(initials.charAt(i)), 120 + x, 1 + Layout.lineHeight, 0, 120 - x, 1, Layout.font, (byte) 0, true, fontSmall);
					}
					// The letter under the cursor shows for about 10 frames and hides for about
					// 10.
					if (cursorOn) {
						if (cursorBlink < 10) {
							cursorBlink++;
						} else {
							cursorOn = false;
						}
					} else if (cursorBlink > 0) {
						cursorBlink--;
					} else {
						cursorOn = true;
					}
				}
				// Letters are spaced by twice the width of "W" so any letter fits.
				x += fontSmall.stringWidth("W".toCharArray()) * 2;
			}
			break; }
		default:
			break;
		}
	}

	/**
	 * Key bits 2 and 1 step the current letter through A to Z and space with wrap-around; 8 and 4
	 * move the cursor with wrap-around and resync charIndex; 1048576 saves the entry and leaves.
	 */
	private void updateInitials() {
		if (Keys.wasPressed(2)) {
			// The alphabet has 27 characters, the last a space.
			if (charIndex < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length() - 1) {
				charIndex++;
			} else {
				charIndex = 0;
			}
			initials.setCharAt(initialIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(charIndex));
		} else if (Keys.wasPressed(1)) {
			if (charIndex > 0) {
				charIndex--;
			} else {
				charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length() - 1;
			}
			initials.setCharAt(initialIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(charIndex));
		}
		// Moving the cursor looks up the letter there so up and down continue from it.
		if (Keys.wasPressed(8)) {
			if (initialIndex < initials.length() - 1) {
				initialIndex++;
			} else {
				initialIndex = 0;
			}
			currentChar = initials.charAt(initialIndex);
			for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length(); i++) {
				if (currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(i)) {
					charIndex = i;
					break;
				}
			}
		} else if (Keys.wasPressed(4)) {
			if (initialIndex > 0) {
				initialIndex--;
			} else {
				initialIndex = initials.length() - 1;
			}
			currentChar = initials.charAt(initialIndex);
			for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length(); i++) {
				if (currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(i)) {
					charIndex = i;
					break;
				}
			}
		}
		// The entry goes to score submission when online, otherwise back to the main menu.
		if (Keys.wasPressed(1048576)) {
			insertHighScore(initials.toString());
			if (Layout.onlineEnabled) {
				showScreen((byte) 3);
				return;
			}
			showScreen((byte) 1);
		}
	}

	private void resetInitials() {
		initials = new StringBuffer("AAA");
		initialIndex = 0;
		charIndex = 0;
	}

	/**
	 * Reads the eight saved scores and names; without a saved "name0" the defaults are used.
	 */
	private void loadHighScores() {
		PreferenceStore store = new PreferenceStore();
		try {
			store.open("highScore");
			// No name0 means nothing was ever saved.
			if (PreferenceStore.getValue("name0") == null) {
				resetHighScores();
			} else {
				for (int i = 0; i < highScores.length; i++) {
					highScores[i] = PreferenceStore.getIntValue("point" + i, 0);
					highScoreNames[i] = PreferenceStore.getValue("name" + i);
				}
			}
			store.close();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Reads the camera setting byte; a missing value gives 0 and store errors are ignored.
	 */
	private void loadSettings() {
		PreferenceStore store = new PreferenceStore();
		try {
			store.open("cameraType");
			byte[] data;
			if ((data = store.getBytes("0")) != null) {
				cameraMode = data[0];
			} else {
				cameraMode = 0;
			}
			store.close();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Writes the camera setting as one byte under key "0".
	 */
	public final void saveSettings() {
		PreferenceStore store = new PreferenceStore();
		try {
			store.open("cameraType");
			store.putBytes("0", new byte[] { cameraMode });
			store.close();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Match after the last ball: phase 0 shows the score and the match label for 20 frames, phase
	 * 1 draws a new two-digit code each frame for 50 frames, and phase 2 blinks a winning code for
	 * 50 frames, then gives an extra ball or ends the game.
	 */
	private void paintMatch(Graphics g) {
		g.setClip(0, 0, 240, 27);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, 240, 27);
		Random random = new Random();
		switch (animPhase) {
		case 0: {
			if (numberImage != null) {
				drawScoreAt(g, 34, (27 - digitHeight) / 2, false);
			} else {
				drawScoreAt(g, 34, (27 - Layout.lineHeight - 10) / 2, false);
			}
			String s = strings[StringKeys.MATCH];
			int width = fontSmall.stringWidth(s.toCharArray());
			drawWrapped(g, s, 208 - width - 2, 1 + (27 - Layout.lineHeight) / 2, 0, 240 - (208 - width - 2), 10, Layout.font, (byte) 0, true, fontSmall);
			if (animTimer < 20) {
				animTimer++;
				break;
			}
			animTimer = 0;
			animPhase = 1;
			break; }
		case 1: {
			// Each digit is 0 to 9, so codes run from "00" to "99".
			String s = "" + Math.abs(random.nextInt() % 10);
			String s1 = "" + Math.abs(random.nextInt() % 10);
			bonusCode = s + s1;
			if (numberImage != null) {
				drawScoreAt(g, 34, (27 - digitHeight) / 2, false);
			} else {
				drawScoreAt(g, 34, (27 - Layout.lineHeight - 10) / 2, false);
			}
			int codeWidth = measureNumber(Integer.parseInt(bonusCode), 2);
			int length = bonusCode.length();
			int commas;
			if (length % 3 == 0) {
				commas = length / 3 - 1;
			} else {
				commas = length / 3;
			}
			if (numberImage != null) {
				int width = length * (digitWidth + 2) + commas * commaWidth;
				drawNumber(g, numberImage, bonusCode, 208 - width - 2, (27 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
			} else {
				drawNumber(g, numberImage, bonusCode, 208 - codeWidth - 2, (27 - Layout.lineHeight - 10) / 2, digitWidth, digitHeight, 2, (byte) 0, true);
			}
			if (animTimer < 50) {
				animTimer++;
				break;
			}
			animTimer = 0;
			animPhase = 2;
			// the match is won when the drawn pair appears anywhere in the score
			String scoreText = "" + gameState.score;
			// Tests every adjacent digit pair of the score: 1234560 with code "45" matches at
			// index 3.
			for (int i = 0; i < scoreText.length() - 1; i++) {
				if (bonusCode.equals(scoreText.substring(i, i + 2))) {
					gameState.matchWon = true;
					break;
				}
			}
			paintSides(g);
			paintScanlines(g);
			return; }
		case 2:
			if (gameState.matchWon) {
				if (gameState.matchBlink) {
					if (numberImage != null) {
						drawScoreAt(g, 34, (27 - digitHeight) / 2, false);
					} else {
						drawScoreAt(g, 34, (27 - Layout.lineHeight - 10) / 2, false);
					}
					int length = bonusCode.length();
					int commas;
					if (length % 3 == 0) {
						commas = length / 3 - 1;
					} else {
						commas = length / 3;
					}
					int width = length * (digitWidth + 2) + commas * commaWidth;
					if (numberImage == null) {
						width = fontSmall.stringWidth(bonusCode.toCharArray());
					}
					if (numberImage != null) {
						drawNumber(g, numberImage, bonusCode, 208 - width - 2, (27 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
					} else {
						drawNumber(g, numberImage, bonusCode, 208 - width - 2, (27 - Layout.lineHeight - 10) / 2, digitWidth, digitHeight, 2, (byte) 0, true);
					}
				}
			} else {
				if (numberImage != null) {
					drawScoreAt(g, 34, (27 - digitHeight) / 2, false);
				} else {
					drawScoreAt(g, 34, (27 - Layout.lineHeight - 10) / 2, false);
				}
				int codeWidth = measureNumber(Integer.parseInt(bonusCode), 2);
				int length = bonusCode.length();
				int commas;
				if (length % 3 == 0) {
					commas = length / 3 - 1;
				} else {
					commas = length / 3;
				}
				if (numberImage == null) {
					codeWidth = fontSmall.stringWidth(bonusCode.toCharArray());
				}
				if (numberImage != null) {
					int width = length * (digitWidth + 2) + commas * commaWidth;
					drawNumber(g, numberImage, bonusCode, 208 - width - 2, (27 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
				} else {
					drawNumber(g, numberImage, bonusCode, 208 - codeWidth - 2, (27 - Layout.lineHeight - 10) / 2, digitWidth, digitHeight, 2, (byte) 0, true);
				}
			}
			if (animTimer < 50) {
				animTimer++;
				// matchBlink flips every frame by the timer's parity.
				if (animTimer % 2 == 0) {
					gameState.matchBlink = false;
					break;
				}
				gameState.matchBlink = true;
				break;
			}
			// A won match adds a ball and readies it for the next launch in gameMode 11.
			if (gameState.matchWon) {
				gameState.ballsLeft++;
				setGameMode((byte) 11);
				ball.ready = true;
				ball.reset();
				ball.update();
				clampView();
				break;
			}
			setGameMode((byte) 2);
			showMessage(strings[StringKeys.GAME_OVER]);
			timer = 0;
			newHighScore = false;
			if (scoreSound != null) {
				scoreSound.play(1);
			}
			break;
		default:
			break;
		}
		paintSides(g);
		paintScanlines(g);
	}

	/**
	 * Ball-lost tally: phase 7 waits for the drain animation, phase 0 shows the message, phases 1
	 * to 4 show each count and its value, phase 5 the multiplier, and phase 6 the total, each for
	 * 20 frames, the total for 50.
	 */
	private void paintStats(Graphics g) {
		g.setClip(0, 0, 240, 27);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, 240, 27);
		String s = "";
		switch (statsPhase) {
		case 0:
			paintMessage(g);
			if (statsTimer < 20) {
				statsTimer++;
				return;
			}
			statsTimer = 0;
			statsPhase = 1;
			return;
		case 1: {
			String label = gameState.coinCount + " " + coinsLabel;
			String digits = "" + (gameState.coinCount * 2500);
			int offset = digitGroupOffset(digits);
			for (int i = 0; i < digits.length(); i++) {
				s = s + digits.substring(i, i + 1);
				if (i + 1 >= offset && (i + 1 - offset) % 3 == 0 && i + 1 < digits.length()) {
					s = s + ",";
				}
			}
			drawWrapped(g, label, 34, 1, 0, 172, 10, Layout.font, (byte) 3, true, fontSmall);
			drawValueLine(g, s, 34, 1 + Layout.lineHeight, 172);
			if (statsTimer < 20) {
				statsTimer++;
				return;
			}
			statsTimer = 0;
			statsPhase = 2;
			return; }
		case 2: {
			String label = gameState.ticketCount + " " + ticketsLabel;
			String digits = "" + (gameState.ticketCount * 5000);
			int offset = digitGroupOffset(digits);
			for (int i = 0; i < digits.length(); i++) {
				s = s + digits.substring(i, i + 1);
				if (i + 1 >= offset && (i + 1 - offset) % 3 == 0 && i + 1 < digits.length()) {
					s = s + ",";
				}
			}
			drawWrapped(g, label, 34, 1, 0, 172, 10, Layout.font, (byte) 3, true, fontSmall);
			drawValueLine(g, s, 34, 1 + Layout.lineHeight, 172);
			if (statsTimer < 20) {
				statsTimer++;
				return;
			}
			statsTimer = 0;
			statsPhase = 3;
			return; }
		case 3: {
			String label = gameState.pointCount + " " + pointsLabel;
			String digits = "" + (gameState.pointCount * 10000);
			int offset = digitGroupOffset(digits);
			for (int i = 0; i < digits.length(); i++) {
				s = s + digits.substring(i, i + 1);
				if (i + 1 >= offset && (i + 1 - offset) % 3 == 0 && i + 1 < digits.length()) {
					s = s + ",";
				}
			}
			drawWrapped(g, label, 34, 1, 0, 172, 10, Layout.font, (byte) 3, true, fontSmall);
			drawValueLine(g, s, 34, 1 + Layout.lineHeight, 172);
			if (statsTimer < 20) {
				statsTimer++;
				return;
			}
			statsTimer = 0;
			statsPhase = 4;
			return; }
		case 4: {
			String label = gameState.bonusCount + " " + bonusLabel;
			String digits = "" + (gameState.bonusCount * 25000);
			int offset = digitGroupOffset(digits);
			for (int i = 0; i < digits.length(); i++) {
				s = s + digits.substring(i, i + 1);
				if (i + 1 >= offset && (i + 1 - offset) % 3 == 0 && i + 1 < digits.length()) {
					s = s + ",";
				}
			}
			drawWrapped(g, label, 34, 1, 0, 172, 10, Layout.font, (byte) 3, true, fontSmall);
			drawValueLine(g, s, 34, 1 + Layout.lineHeight, 172);
			if (statsTimer < 20) {
				statsTimer++;
				return;
			}
			statsTimer = 0;
			statsPhase = 5;
			showMessage("X" + gameState.multiplier);
			return; }
		case 5:
			paintMessage(g);
			if (statsTimer < 20) {
				statsTimer++;
				return;
			}
			statsTimer = 0;
			statsPhase = 6;
			return;
		case 6: {
			String label = this.totalLabel;
			// The total is the four values times the multiplier: 4 coins, 2 tickets, 1 point, 0
			// bonus and multiplier 3 give (10,000 + 10,000 + 10,000) × 3 = 90,000.
			String digits = "" + ((gameState.coinCount * 2500 + gameState.ticketCount * 5000 + gameState.pointCount * 10000 + gameState.bonusCount * 25000) * gameState.multiplier);
			int offset = digitGroupOffset(digits);
			for (int i = 0; i < digits.length(); i++) {
				s = s + digits.substring(i, i + 1);
				if (i + 1 >= offset && (i + 1 - offset) % 3 == 0 && i + 1 < digits.length()) {
					s = s + ",";
				}
			}
			drawWrapped(g, label, 34, 1, 0, 172, 10, Layout.font, (byte) 3, true, fontSmall);
			drawValueLine(g, s, 34, 1 + Layout.lineHeight, 172);
			if (statsTimer < 50) {
				statsTimer++;
				return;
			}
			// The bonus goes into the score before the next ball or the match begins.
			addScore(Integer.parseInt(digits));
			gameState.collectBonus();
			if (gameState.ballsLeft > 0) {
				setGameMode((byte) 11);
				ball.ready = true;
				ball.reset();
				ball.update();
				clampView();
				return;
			}
			setGameMode((byte) 4);
			animPhase = 0;
			animTimer = 0;
			gameState.matchWon = false;
			return; }
		// Phase 7 waits for the drain animation, then restarts the tally at phase 0 and restores
		// the saved display animation.
		case 7:
			paintSlots(g);
			if (displayFinished) {
				statsPhase = 0;
				if (display != null) {
					display.play(savedDisplayIndex);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the score at the given place as digits, or as text when there is no digit strip.
	 */
	private void drawScoreAt(Graphics g, int x, int y, boolean clear) {
		if (numberImage != null) {
			String s = "" + gameState.score;
			drawNumber(g, numberImage, s, x, y, digitWidth, digitHeight, 2, (byte) 0, clear);
			return;
		}
		String s = "" + gameState.score;
		drawNumber(g, numberImage, s, x, y, digitWidth, digitHeight, 2, (byte) 0, clear);
	}

	private void drawValueLine(Graphics g, String s, int x, int y, int width) {
		drawWrapped(g, s, x, y, 0, width, 10, Layout.font, (byte) 3, true, fontSmall);
	}

	/**
	 * A new game gets a fresh GameState and no board; buildTables must create the board before
	 * anything uses it.
	 */
	private void resetGame() {
		gameState = null;
		gameState = new GameState(this);
		board = null;
		setDisplayMode((byte) 0);
		setGameMode((byte) 1);
	}

	/**
	 * Reads the more-games and online high-score URLs from the application properties; an
	 * exception turns more-games off.
	 */
	private void loadAppProperties() {
		try {
			if (Pinball.pinball != null) {
				ecapUrl = Pinball.pinball.getAppProperty("URL_ECAP_GMG");
			}
			// "0" and an empty value count as no URL.
			if (ecapUrl != null && !ecapUrl.equals("0") && !ecapUrl.equals("")) {
				moreGamesEnabled = true;
			} else {
				moreGamesEnabled = false;
			}
			// Without this property online high scores stay off; with it the server address is
			// set.
			onlineUrl = Pinball.pinball.getAppProperty("URL_HS_ONLINE");
			if (onlineUrl == null) {
				Layout.onlineEnabled = false;
				return;
			}
			setServerUrl(onlineUrl);
		} catch (Exception e) {
			e.printStackTrace();
			moreGamesEnabled = false;
		}
	}

	/**
	 * The score stops at 99,999,999: 99,900,000 plus 500,000 gives 99,999,999, and once at the cap
	 * further points are ignored.
	 */
	public final void addScore(int points) {
		if (gameState.score < 99999999) {
			gameState.score += points;
			if (gameState.score > 99999999) {
				gameState.score = 99999999;
			}
		}
	}

	/**
	 * Attract view tour, two pixels a frame with a 15-frame pause at each end: state 0 goes to the
	 * top edge, 2 to the left, 1 to the bottom and 3 to the right, then back to 0.
	 */
	private void updateSlide() {
		switch (slideState) {
		case 0:
			if (offsetY < 27) {
				if (offsetY + 2 < 27) {
					offsetY += 2;
				} else {
					offsetY = 27;
				}
			} else {
				if (slideTimer < 15) {
					slideTimer++;
				} else {
					slideTimer = 0;
					slideState = 2;
				}
			}
			break;
		case 1:
			if (offsetY > 320 - viewHeight) {
				if (offsetY - 2 > 320 - viewHeight) {
					offsetY -= 2;
				} else {
					offsetY = 320 - viewHeight;
				}
			} else {
				if (slideTimer < 15) {
					slideTimer++;
				} else {
					slideTimer = 0;
					slideState = 3;
				}
			}
			break;
		case 2:
			if (offsetX < 0) {
				if (offsetX + 2 < 0) {
					offsetX += 2;
				} else {
					offsetX = 0;
				}
			} else {
				if (slideTimer < 15) {
					slideTimer++;
				} else {
					slideTimer = 0;
					slideState = 1;
				}
			}
			break;
		case 3:
			if (offsetX > 240 - viewWidth) {
				if (offsetX - 2 > 240 - viewWidth) {
					offsetX -= 2;
				} else {
					offsetX = 240 - viewWidth;
				}
			} else {
				if (slideTimer < 15) {
					slideTimer++;
				} else {
					slideTimer = 0;
					slideState = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blinks a digit 5 in the screen centre, about 16 frames on and 16 off; the blink timing runs
	 * even without a digit strip.
	 */
	private void paintBlinkFive(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (blinkOn && numberImage != null) {
			drawNumber(g, numberImage, "5", (240 - digitWidth) / 2, (320 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
		}
		if (blinkOn) {
			if (blinkTimer < 15) {
				blinkTimer++;
			} else {
				blinkOn = false;
			}
		} else {
			if (blinkTimer > 0) {
				blinkTimer--;
			} else {
				blinkOn = true;
			}
		}
	}

	/**
	 * Banner step: phase 0 shows the ball label, the ball number and the score, phase 1 the bonus
	 * label and modes completed.
	 */
	private void paintBonusBanner(Graphics g) {
		TextBlock wordWrap = null;
		if (bonusPhase == 0) {
			wordWrap = new TextBlock(strings[StringKeys.BALL], 176, Layout.lineHeight, 1, Layout.font, true, fontSmall);
			wordWrap.setStyle((byte) 0, 0xFFFFFF, 0, 0);
			wordWrap.draw(g, 33, 1);
			int cwid = fontSmall.stringWidth(strings[StringKeys.BALL].toCharArray());
			wordWrap = new TextBlock("" + gameState.ballNumber, cwid, Layout.lineHeight, 1, Layout.font, true, fontSmall);
			wordWrap.setStyle((byte) 3, 0xFFFFFF, 0, 0);
			wordWrap.draw(g, 33, 1 + Layout.lineHeight);
			int swid = measureNumber(gameState.score, 2);
			drawNumber(g, numberImage, "" + gameState.score, 33 + cwid + (176 - cwid - 1 - swid) / 2, 1,
					digitWidth, digitHeight, 2, (byte) 0, false);
		} else if (bonusPhase == 1) {
			wordWrap = new TextBlock(strings[StringKeys.BONUS] + "\n" + gameState.modesCompleted, 176,
					Layout.lineHeight, 2, Layout.font, true, fontSmall);
			wordWrap.setStyle((byte) 3, 0xFFFFFF, 0, 0);
			wordWrap.draw(g, 32, 1);
		}
		// Outside step 25, phase 0 lasts 90 frames and phase 1 30 frames before returning to 0;
		// during step 25 the banner stays in phase 0.
		if (eventId != 25) {
			if (bonusPhase == 0) {
				if (textTimer < 90) {
					textTimer++;
					return;
				}
				textTimer = 0;
				bonusPhase = 1;
				return;
			}
			if (bonusPhase != 1) {
				return;
			}
			if (textTimer < 30) {
				textTimer++;
				return;
			}
			textTimer = 0;
		}
		bonusPhase = 0;
	}

	/**
	 * Shows the multiplier and the hits left out of 30.
	 */
	private void paintOptionsBar(Graphics g) {
		drawTwoLines(g, "X " + gameState.multiplier, (byte) 3,
				(30 - gameState.hitCount) + " " + ballsLabel, (byte) 3);
	}

	/**
	 * Drain animation for tally phase 7; without a display, the ball-saved text shows for 50
	 * frames before counting as finished.
	 */
	private void paintSlots(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (display != null) {
			displayFinished = display.draw(g, 120, 0);
			return;
		}
		drawCentered(g, strings[StringKeys.BALL_SAVED], 176, 27, (byte) 3);
		if (gameState.waitTimer < 50) {
			gameState.waitTimer++;
			return;
		}
		gameState.waitTimer = 0;
		displayFinished = true;
	}

	/**
	 * Draws two centred lines in the middle 176 pixels, one per line height.
	 */
	private static void drawTwoLines(Graphics g, String s1, byte style1, String s2, byte style2) {
		TextBlock line1 = new TextBlock(s1, 176, Layout.lineHeight, 1, Layout.font, true, fontSmall);
		line1.setStyle(style1, 0xFFFFFF, 0, 0);
		line1.draw(g, 32, 1);
		TextBlock line2 = new TextBlock(s2, 176, Layout.lineHeight, 1, Layout.font, true, fontSmall);
		line2.setStyle(style2, 0xFFFFFF, 0, 0);
		line2.draw(g, 32, 1 + Layout.lineHeight);
	}

	/**
	 * Centres text horizontally on the screen and vertically in height and returns its line count.
	 */
	private static int drawCentered(Graphics g, String s, int width, int height, byte style) {
		TextBlock txt = new TextBlock(s, width, Layout.lineHeight, 3, Layout.font, true, fontSmall);
		txt.setStyle(style, 0xFFFFFF, 0, 0);
		// One line of height 14 in 27 starts at 1 + 13 / 2 = 7.
		int yPos = 1 + (height - txt.lines.length * Layout.lineHeight) / 2;
		txt.draw(g, (240 - width) / 2, yPos);
		return txt.lines.length;
	}

	/**
	 * Shows the selected mode between two arrows.
	 */
	private void paintModeSelect(Graphics g) {
		MenuScreen.drawArrow(g, 32, 1 + (27 - Layout.lineHeight) / 2, 1);
		MenuScreen.drawArrow(g, 199, 1 + (27 - Layout.lineHeight) / 2, 0);
		String pickText = lookupStrings(StringKeys.MODES)[gameState.selectedMode];
		// The last mode shows as "? ? ?" until eight modes are completed.
		if (gameState.selectedMode >= StringKeys.MODES.length - 1 && gameState.modesCompleted < 8) {
			pickText = "? ? ?";
		}
		drawCentered(g, pickText, 158, 27, (byte) 3);
	}

	/**
	 * Key bits 4 and 8 step the selected mode with wrap-around; 1048576 confirms through
	 * sceneView.
	 */
	private void handleSelectInput() {
		if (Keys.wasPressed(4)) {
			if (gameState.selectedMode > 0) {
				gameState.selectedMode--;
				return;
			}
			gameState.selectedMode = (byte) (StringKeys.MODES.length - 1);
			return;
		}
		if (Keys.wasPressed(8)) {
			if (gameState.selectedMode < StringKeys.MODES.length - 1) {
				gameState.selectedMode++;
				return;
			}
			gameState.selectedMode = 0;
			return;
		}
		if (Keys.wasPressed(1048576)) {
			sceneView.confirmSelection();
		}
	}

	/**
	 * Random award on the HUD: phase 0 shows a new random symbol each frame for 50 frames, phase 1
	 * blinks the last one for 50 frames and then applies it.
	 */
	private void paintRandomAward(Graphics g) {
		String[] choices = this.slotSymbols;
		switch (randomPhase) {
		case 0:
			// The six symbols are indexes 0 to 5.
			symbolIndex = Math.abs(gameState.random.nextInt() % 6);
			drawCentered(g, choices[symbolIndex], 176, 27, (byte) 3);
			if (randomTimer < 50) {
				randomTimer++;
				return;
			}
			randomTimer = 0;
			randomPhase = 1;
			return;
		case 1: {
			String choice = choices[symbolIndex];
			if (symbolIndex == 3) {
				choice = choice + "\n100000";
			}
			if (symbolBlink) {
				drawCentered(g, choice, 176, 27, (byte) 3);
			}
			if (randomTimer < 50) {
				randomTimer++;
				// The symbol toggles every 6 frames.
				if (randomTimer % 6 == 0) {
					symbolBlink = !symbolBlink;
				}
				break;
			}
			randomTimer = 0;
			// 0 starts the reels and 2 the bonus game, both of which resume the ball themselves; 1
			// sets a sprite group and two paths' gates, 3 scores 100,000, 4 sets bonusState 1 and
			// 5 adds a ball, each resuming the ball and restoring the HUD mode.
			switch (symbolIndex) {
			case 0:
				initReels();
				setDisplayMode((byte) 6);
				return;
			case 1: {
				// The first sprite gets state 4 and the rest state 2.
				int[] spriteIds = new int[] { -1949391416, -2036735807, -265488262, 1056170036, 1953110996 };
				for (int i = 0; i < spriteIds.length; i++) {
					Actor s;
					if ((s = findSprite(spriteIds[i])) != null) {
						if (i == 0) {
							s.setState((byte) 4);
						} else {
							s.setState((byte) 2);
						}
					}
				}
				Zone zone;
				if ((zone = findZone(-2073097627)) != null) {
					board.setPathGate(zone.slot, 0, false);
					board.setPathGate(zone.slot, 1, false);
				}
				Zone zone2;
				if ((zone2 = findZone(158483007)) != null) {
					board.setPathGate(zone2.slot, 0, true);
					board.setPathGate(zone2.slot, 1, false);
				}
				ball.resume();
				setDisplayMode(lastDisplayMode);
				return; }
			case 2:
				bonusGame = new BonusGame(this, 176, 51);
				bonusGamePhase = 0;
				bonusGameTimer = 0;
				setDisplayMode((byte) 7);
				bonusGameText = strings[StringKeys.BONUS_GAME];
				return;
			case 3:
				addScore(100000);
				ball.resume();
				setDisplayMode(lastDisplayMode);
				return;
			case 4:
				gameState.bonusState = 1;
				ball.resume();
				setDisplayMode(lastDisplayMode);
				return;
			case 5:
				gameState.ballsLeft++;
				ball.resume();
				setDisplayMode(lastDisplayMode);
				return;
			default:
				return;
			}
		}
		default:
			break;
		}
	}

	/**
	 * Six reels, each 0 to 8, revealed one at a time by paintReels.
	 */
	private void initReels() {
		reelIndices = new int[6];
		reelCount = 1;
		reelState = 0;
		reelTimer = 0;
		reelPause = 0;
		for (int i = 0; i < reelIndices.length; i++) {
			reelIndices[i] = Math.abs(gameState.random.nextInt() % 9);
		}
	}

	/**
	 * Reveals one reel every 20 frames until all six show; 20 frames later three or more equal
	 * reels win 1,000,000 after 50 blinking frames, otherwise the ball resumes.
	 */
	private void paintReels(Graphics g) {
		int col;
		int row;
		switch (reelState) {
		case 0:
			for (int i = 0; i < reelCount; i++) {
				col = i;
				row = 1;
				if (i >= 3) {
					row = 1 + Layout.lineHeight;
					col -= 3;
				}
				// Three columns of 176 / 3 = 58 pixels from x 32; reels 3 to 5 go on the second
				// row.
				drawWrapped(g, comboNames[reelIndices[i]], 32 + col * 176 / 3, row, 0, 58, 1, Layout.font, (byte) 3, true, fontSmall);
			}
			if (reelCount < reelIndices.length) {
				if (reelTimer < 20) {
					reelTimer++;
					return;
				}
				reelTimer = 0;
				reelCount++;
				return;
			}
			if (reelTimer < 20) {
				reelTimer++;
				return;
			}
			reelTimer = 0;
			// hasPair also records which reel starts the match so only matching reels blink.
			if (hasPair()) {
				reelState = 1;
				return;
			}
			setDisplayMode((byte) 0);
			if (ball != null) {
				ball.resume();
			}
			break;
		case 1:
			for (int i = 0; i < reelIndices.length; i++) {
				col = i;
				row = 1;
				if (i >= 3) {
					row = 1 + Layout.lineHeight;
					col -= 3;
				}
				if (!comboNames[reelIndices[matchIndex]].equals(comboNames[reelIndices[i]])) {
					drawWrapped(g, comboNames[reelIndices[i]], 32 + col * 176 / 3, row, 0, 58, 1, Layout.font, (byte) 3, true, fontSmall);
				} else if (symbolBlink) {
					drawWrapped(g, comboNames[reelIndices[i]], 32 + col * 176 / 3, row, 0, 58, 1, Layout.font, (byte) 3, true, fontSmall);
				}
			}
			if (symbolBlink) {
				if (reelTimer < 5) {
					reelTimer++;
				} else {
					symbolBlink = false;
				}
			} else if (reelTimer > 0) {
				reelTimer--;
			} else {
				symbolBlink = true;
			}
			if (reelPause < 50) {
				reelPause++;
				return;
			}
			symbolBlink = true;
			reelPause = 0;
			reelTimer = 0;
			reelState = 2;
			addScore(1000000);
			return;
		case 2: {
			String result = "1000000";
			int resultWidth = measureNumber(1000000, 2);
			if (symbolBlink) {
				drawNumber(g, numberImage, result, 32 + (176 - resultWidth) / 2, (27 - digitHeight) / 2, digitWidth, digitHeight, 2, (byte) 0, false);
			}
			if (symbolBlink) {
				if (reelTimer < 5) {
					reelTimer++;
				} else {
					symbolBlink = false;
				}
			} else if (reelTimer > 0) {
				reelTimer--;
			} else {
				symbolBlink = true;
			}
			if (reelPause < 50) {
				reelPause++;
				return;
			}
			if (ball != null) {
				ball.resume();
			}
			setDisplayMode((byte) 0);
			break; }
		default:
			break;
		}
	}

	/**
	 * True when some reel equals at least two others: 1, 4, 1, 7, 1, 2 matches at reel 0.
	 */
	private boolean hasPair() {
		if (reelIndices != null) {
			for (int i = 0; i < reelIndices.length; i++) {
				int count = 0;
				for (int j = 0; j < reelIndices.length; j++) {
					if (i != j && reelIndices[i] == reelIndices[j]) {
						count++;
					}
					if (count >= 2) {
						matchIndex = i;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Bonus game strip: phase 0 shows the title for 50 frames, phase 1 runs the game, phase 2
	 * shows the result for 50 frames and then resumes the ball.
	 */
	private void paintBonusGame(Graphics g) {
		switch (bonusGamePhase) {
		case 0:
			drawCentered(g, bonusGameText, 176, 51, (byte) 3);
			if (bonusGameTimer < 50) {
				bonusGameTimer++;
				return;
			}
			bonusGameTimer = 0;
			bonusGamePhase = 1;
			return;
		case 1:
			if (bonusGame != null) {
				bonusGame.paint(g);
				return;
			}
			break;
		case 2: {
			int y = 51;
			if (bonusGame.won) {
				y++;
			}
			drawCentered(g, bonusGameText, 176, y, (byte) 3);
			if (bonusGameTimer < 50) {
				bonusGameTimer++;
				return;
			}
			if (ball != null) {
				ball.resume();
			}
			setDisplayMode((byte) 0);
			bonusGame = null;
			break; }
		default:
			break;
		}
	}

	/**
	 * Called with the game's outcome: the win text includes the 1,000,000 prize, the loss text is
	 * the second message.
	 */
	public final void showBonusResult(boolean won) {
		if (won) {
			bonusGameText = strings[StringKeys.WIN] + " 1000000";
		} else {
			bonusGameText = strings[StringKeys.MESSAGES[1]];
		}
		bonusGamePhase = 2;
		bonusGameTimer = 0;
	}

	private void loadTitleMusic() {
		if (titleMusic == null) {
			titleMusic = new MusicPlayer();
		}
	}

	/**
	 * Attract light chase over sprite-id groups; formationB is formationA shifted two groups
	 * later. Forward, each step lights group k (state 3) and clears group k - 2 (state 2);
	 * backward it lights k - 2 and clears k. A step comes every three frames, and each end holds
	 * six steps before reversing.
	 */
	private void updateFormation() {
		int[][] formationA = new int[][] { { 2086102086, 514760283 }, { 1112766080, 466468292 },
				{ -1929716083, 1254163693, -1228483711, -2101971854, 1744933491 },
				{ -889925721, -1739546368, -1034380103, -7839875, 665701194, -745722321, 450905588, 1257707645, -304033317, -147788756, -1398538425,
						776458563, 1631594430 },
				{ -549195409, 1695229090, 1742225546, -1614917326, -101911295, 368455117, -2036735807, -265488262, 1056170036, 1953110996,
						-317472135, -1203556626, -1949391416, -1731811860 },
				{ -1639730685, 251060080, -2141463394, -1122074770 },
				{ 61598907, 1274797391, 815343926, 253168475, 633430414, -100717211 }, { 1890870863, 50590204 },
				{ -109494576, -688946196 }, new int[0], new int[0] };
		int[][] formationB = new int[][] { new int[0], new int[0], { 2086102086, 514760283 }, { 1112766080, 466468292 },
				{ -1929716083, 1254163693, -1228483711, -2101971854, 1744933491 },
				{ -889925721, -1739546368, -1034380103, -7839875, 665701194, -745722321, 450905588, 1257707645, -304033317, -147788756, -1398538425,
						776458563, 1631594430 },
				{ -549195409, 1695229090, 1742225546, -1614917326, -101911295, 368455117, -2036735807, -265488262, 1056170036, 1953110996,
						-317472135, -1203556626, -1949391416, -1731811860 },
				{ -1639730685, 251060080, -2141463394, -1122074770 },
				{ 61598907, 1274797391, 815343926, 253168475, 633430414, -100717211 }, { 1890870863, 50590204 },
				{ -109494576, -688946196 } };
		// Backward at index 0 or 1 the index wraps to groups 9 and 10, which are empty.
		int[] state;
		if (formationForward) {
			state = formationA[formationIndex];
		} else if (formationIndex >= 2) {
			state = formationA[formationIndex - 2];
		} else {
			state = formationA[formationIndex - 2 + formationA.length];
		}
		Actor s = null;
		for (int i = 0; i < state.length; i++) {
			if ((s = findSprite(state[i])) != null) {
				s.setState((byte) 3);
			}
		}
		// Lighting repeats every frame, and clearing and stepping happen on every third frame.
		if (formationTimer < 2) {
			formationTimer++;
			return;
		}
		formationTimer = 0;
		if (formationForward) {
			state = formationB[formationIndex];
		} else if (formationIndex >= formationB.length - 2) {
			state = formationB[formationIndex - formationB.length + 2];
		} else {
			state = formationB[formationIndex + 2];
		}
		for (int i = 0; i < state.length; i++) {
			if ((s = findSprite(state[i])) != null) {
				s.setState((byte) 2);
			}
		}
		// At either end formationCount counts six steps before the direction flips.
		if (formationForward) {
			if (formationIndex < formationA.length - 1) {
				formationIndex++;
				return;
			}
			if (formationCount < 5) {
				formationCount++;
				return;
			}
			formationCount = 0;
			formationForward = false;
			return;
		}
		if (formationIndex > 0) {
			formationIndex--;
			return;
		}
		if (formationCount < 5) {
			formationCount++;
			return;
		}
		formationCount = 0;
		formationForward = true;
	}

	/**
	 * Each flag holds for six or two ticks respectively, counting up while on and down while off.
	 */
	private void updateBlinks() {
		if (slowBlink) {
			if (slowBlinkTimer < 5)
				slowBlinkTimer++;
			else
				slowBlink = false;
		} else {
			if (slowBlinkTimer > 0)
				slowBlinkTimer--;
			else
				slowBlink = true;
		}
		if (fastBlink) {
			if (fastBlinkTimer < 1)
				fastBlinkTimer++;
			else
				fastBlink = false;
		} else {
			if (fastBlinkTimer > 0)
				fastBlinkTimer--;
			else
				fastBlink = true;
		}
	}

	/**
	 * Board callback for a shape hit: id is the slot index into objects, and ids outside the array
	 * are ignored; only id is read.
	 */
	public final void onEvent(byte objectType, int status, int id) {
		if (id >= 0 && id <= objects.length - 1) {
			fireEvents(id, (byte) 0, 0);
		}
	}

	/**
	 * Board callback for a path point: the slot leads to a zone through boardSlots; point type 0
	 * stores the entry value and 1 the exit value.
	 */
	public final void onEvent(byte pointType, int bodyIndex, int slot, int newLastPoint) {
		int id = boardSlots[slot];
		Zone zone;
		if ((zone = zones[id]) != null) {
			if (zone.id == 1635723971) {
				printError("");
			}
			if (pointType == 0) {
				zone.entryValue = newLastPoint;
			} else if (pointType == 1) {
				zone.exitValue = newLastPoint;
			}
		}
		// Leaving a completed zone runs its path blocks as event type 1.
		if (pointType == 1 && zone != null && zone.isComplete()) {
			fireEvents(id, (byte) 0, 1);
		}
	}

	/**
	 * Inserts commas by the leading-group rule: 1234 becomes 1,234.
	 */
	private String formatNumber(int n) {
		String s = "";
		String digits = "" + n;
		int offset = digitGroupOffset(digits);
		for (int i = 0; i < digits.length(); i++) {
			s = s + digits.substring(i, i + 1);
			if (i + 1 >= offset && (i + 1 - offset) % 3 == 0 && i + 1 < digits.length()) {
				s = s + ",";
			}
		}
		return s;
	}

	public final void returnToMenu() {
		setScreenState((byte) 2);
	}

	public final Image getBackgroundImage() {
		return menu.backImage;
	}

	public final Image getOverlayImage() {
		return null;
	}

	/**
	 * Wraps one MIDI player made from /res/title.mid; every instance loads that same resource, and
	 * player stays null when it is missing.
	 */
	public final class MusicPlayer {
		public Player player;

		/**
		 * The player is realized and prefetched up front so play can start it without that delay.
		 */
		MusicPlayer() {
			InputStream stream = null;
			try {
				if ((stream = getClass().getResourceAsStream("/res/title.mid")) != null) {
					player = Manager.createPlayer(stream, "audio/midi");
					player.realize();
					player.prefetch();
				}
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Does nothing with sound off; otherwise stops the player started last, rewinds, sets the
		 * loop count (-1 loops without end) and starts, becoming playingMusic.
		 */
		public final void play(int loopCount) {
			if (soundOn) {
				if (playingMusic != null && playingMusic.player.getState() == Player.STARTED) {
					playingMusic.stop();
				}
				try {
					// Rewinding makes every play start from the beginning.
					player.setMediaTime(0L);
					player.setLoopCount(loopCount);
					player.start();
					playingMusic = this;
				} catch (MediaException e) {
					e.printStackTrace();
					System.out.println("play error");
				}
			}
		}

		/**
		 * Stops only a started player; MediaException is printed.
		 */
		public final void stop() {
			try {
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
			} catch (MediaException e) {
				e.printStackTrace();
				System.out.println("stop error");
			}
		}

		/**
		 * Releases the player for good; this wrapper cannot play after it.
		 */
		public final void close() {
			if (player != null) {
				player.close();
				player = null;
			}
			System.gc();
			Thread.yield();
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared layout values: line heights from the loaded fonts, the system font that text blocks take,
 * whether online high scores are on, and where the ball is launched from.
 */
public final class Layout {
	public static int lineHeight = 12;
	public static int orangeLineHeight = 12;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Set to true by GameCanvas.setServerUrl, and false until then.
	 */
	public static boolean onlineEnabled;
	/** The launch position, in fixed point: the foot of the shooter lane. */
	public static int ballStartX = FixedMath.toFixed(226);
	public static int ballStartY = FixedMath.toFixed(392);
}

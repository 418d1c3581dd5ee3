package unnamed;

/**
 * The table's colour lamps (sprite types 13-30, SceneView's Pickups): a glowing quad of the
 * lamp's colour, flat on the table, for each lamp that is on.
 */
public final class ColorLightSet {
	/** Half the side of a lamp's quad, and its height over the table, in world units. */
	private static final int SIZE = 48;
	private static final int LIFT = 4;
	private static MeshHolder mesh;
	private static short[][] corners;
	private static Actor[] lamps;
	private static int added;
	/**
	 * Twelve zeros put all four corners at one point, so a lamp that is off covers no area.
	 */
	private static short[] hidden = new short[12];

	/** Makes room for count lamps, to be placed by setLight. */
	public static void allocate(int count) {
		corners = new short[count][];
		lamps = new Actor[count];
		added = 0;
		mesh = null;
		// With no lamps, mesh stays null and render draws nothing.
		if (count > 0) {
			// No texture, additive blending, both sides drawn.
			mesh = SceneFactory.createDynamicMesh(1, SceneFactory.createMaterial(0, null, 0, 2, 2), count);
		}
	}

	/**
	 * The world x, y (whole units) of the middle of a shape's box, which is in fixed-point board
	 * pixels; the origin for a null shape.
	 */
	public static int[] positionOf(Shape shape) {
		int[] position = new int[2];
		if (shape != null) {
			position[0] = (int) SceneView.screenToWorldX((shape.left + shape.right) / 2);
			position[1] = (int) SceneView.screenToWorldY((shape.top + shape.bottom) / 2);
		}
		return position;
	}

	/**
	 * Places lamp index at world x, y with the colour 0xRRGGBB. kind (the sprite type less 13)
	 * does not change the look: the colour tells the lamps apart.
	 */
	public static void setLight(int index, byte kind, int x, int y, int color) {
		corners[index] = quad(x, y, SIZE, LIFT);
		byte[] colors = new byte[16];
		for (int i = 0; i < 16; i += 4) {
			// Each of the four corners gets R, G, B and full alpha. The cast keeps the low eight
			// bits of each shift.
			colors[i] = (byte) (color >> 16);
			colors[i + 1] = (byte) (color >> 8);
			colors[i + 2] = (byte) color;
			colors[i + 3] = (byte) 255;
		}
		mesh.setColors(index, colors);
	}

	/** The next lamp of this frame, in the order of the sprites (as setupLights placed them). */
	public static void add(Actor light) {
		// More adds in a frame than were allocated overflow the array, so update must reset the
		// count every frame.
		lamps[added++] = light;
	}

	/** Starts a frame: the lamps are added again. */
	public static void update() {
		// Earlier entries stay in the array, and render ignores those at or past added.
		added = 0;
	}

	/** Draws the lamps added this frame that are on; the others shrink to nothing. */
	public static void render(Renderer3D renderer, CameraTransform transform) {
		if (mesh == null) {
			return;
		}
		for (int i = 0; i < lamps.length; i++) {
			// i < added is tested first, because entries past it may be left from an earlier
			// frame.
			mesh.setPositions(i, i < added && isOn(lamps[i]) ? corners[i] : hidden);
		}
		renderer.renderMesh(mesh, transform);
	}

	/**
	 * Whether a lamp sprite is lit now: state 3 is on, 4 blinks slowly (PinballCanvas.slowBlink),
	 * 5 and 7 blink fast (fastBlink); every other state is off.
	 */
	static boolean isOn(Actor lamp) {
		switch (lamp.state) {
			case 3:
				return true;
			case 4:
				return PinballCanvas.slowBlink;
			case 5:
			case 7:
				return PinballCanvas.fastBlink;
			default:
				return false;
		}
	}

	/** The corners of a square of half side size at x, y, lifted over the table, in strip order. */
	static short[] quad(int x, int y, int size, int lift) {
		// Corner order is top-left, bottom-left, top-right, bottom-right, so the strip's two
		// triangles cover the square.
		return new short[] {
			SceneFactory.toShort(x - size), SceneFactory.toShort(y + size), (short) lift,
			SceneFactory.toShort(x - size), SceneFactory.toShort(y - size), (short) lift,
			SceneFactory.toShort(x + size), SceneFactory.toShort(y + size), (short) lift,
			SceneFactory.toShort(x + size), SceneFactory.toShort(y - size), (short) lift
		};
	}
}

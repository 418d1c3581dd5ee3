package unnamed;

/**
 * The table's picture lamps (sprite types 37-39, SceneView's Hazards): a textured quad, flat on
 * the table, for each lamp that is on. Kind k shows the 32 x 32 texel cell at u = 32 k, v = 0 of
 * the table's texture (tex_bg.png).
 */
public final class TextureLightSet {
	/** Half the side of a lamp's quad, and its height over the table, in world units. */
	private static final int SIZE = 64;
	private static final int LIFT = 6;
	private static MeshHolder mesh;
	private static short[][] corners;
	private static Actor[] lamps;
	private static int added;
	/**
	 * Twelve zero coordinates: all four vertices at the origin, so a lamp that is off draws as a
	 * quad with no area.
	 */
	private static short[] hidden = new short[12];

	/** Makes room for count lamps, to be placed by setLight. */
	public static void allocate(int count) {
		corners = new short[count][];
		lamps = new Actor[count];
		added = 0;
		mesh = null;
		if (count > 0) {
			// The table's texture replacing the colour, alpha blending, both sides drawn.
			mesh = SceneFactory.createDynamicMesh(1, SceneFactory.createMaterial(0, "/res/res_3d/tex_bg.png", 0, 1, 2), count);
		}
	}

	/** Places lamp index of the given kind (the sprite type less 37) at world x, y. */
	public static void setLight(int index, byte kind, int x, int y) {
		corners[index] = ColorLightSet.quad(x, y, SIZE, LIFT);
		// Kind 2 gives u = 64, the cell from texel 64 to 96.
		short u = (short) (kind * 32);
		mesh.setTexCoords(index, new short[] {
			u, 0, u, 32, (short) (u + 32), 0, (short) (u + 32), 32
		});
	}

	/** The next lamp of this frame, in the order of the sprites (as setupLights placed them). */
	public static void add(Actor light) {
		// At most count lamps can be added between two update calls.
		lamps[added++] = light;
	}

	/** Starts a frame: the lamps are added again. */
	public static void update() {
		added = 0;
	}

	/** Draws the lamps added this frame that are on (see ColorLightSet.isOn). */
	public static void render(Renderer3D renderer, CameraTransform transform) {
		// There is no mesh when allocate was given 0 lamps or has not run.
		if (mesh == null) {
			return;
		}
		for (int i = 0; i < lamps.length; i++) {
			// Every slot is rewritten each frame because a quad keeps its last positions. Slots
			// not added this frame are hidden as well.
			mesh.setPositions(i, i < added && ColorLightSet.isOn(lamps[i]) ? corners[i] : hidden);
		}
		renderer.renderMesh(mesh, transform);
	}
}

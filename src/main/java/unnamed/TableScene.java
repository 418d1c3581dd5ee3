/*
 * Holds the pinball table's shared scene objects as static state and loads them. The static
 * initializer creates the table, background and arm transforms and the three two-slot flipper
 * transform arrays. loadAssets then fills in the meshes, the grid, the ball sprite, the images and
 * the fonts, advancing MenuScreen.loadProgress as it goes, and does this work only once.
 * loadLoadingScreen supplies the orange font that loadAssets hands to MenuScreen. setupLights
 * builds the light sets and flipper angles from a PinballCanvas on its first call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TableScene {
	public static final float tableWidth = FixedMath.toFixed(415);
	public static final float halfBallSize;
	/** The board's bottom edge in fixed point; screenToWorldY measures y upward from it. */
	public static int boardBaseY = FixedMath.toFixed(415);
	public static int boardOffsetY = 0;

	public static Material bgAppearance;
	public static RenderNode tableMesh;
	public static RenderNode table2Mesh;
	public static CameraTransform tableTransform;
	public static RenderNode deskMesh;
	public static RenderNode crystalMesh;
	public static CameraTransform bgTransform;
	/**
	 * Translation applied to bgTransform at the end of loadAssets.
	 */
	public static final float[] bgPosition = {
		-12.0F, 1320.0F, 0.0F
	};
	public static RenderNode armMesh;
	public static CameraTransform armTransform;
	public static ActionSetBase armAnimation;
	/**
	 * Translation applied once to armTransform at the end of loadAssets; the transform is not
	 * reset first.
	 */
	public static final float[] armRestPosition = {
		-1115.0F, -732.0F, 0.0F
	};
	public static final float[] bumperPosition = {
		-1032.0F, -324.0F, 528.0F
	};
	public static final float[] armDropPosition = {
		-1208.0F, -1146.0F, 528.0F
	};
	public static BallSprite ballSprite;
	/**
	 * Slot indices returned by ballSprite.addVertices, one per ball quad; a negative entry means
	 * the sprite buffer was full.
	 */
	public static int[] ballSpriteIndices;
	public static float[] ballPosition = new float[3];
	public static short ballSizeUnits = 68;
	public static short ballResizeStep = 6;
	public static MeshHolder gridMesh;
	public static RenderNode flipperLeftMesh;
	public static RenderNode flipperRightMesh;
	/**
	 * Two transforms each for the left, right and upper flipper; the static block allocates the
	 * arrays and initFlipperTransforms fills their entries.
	 */
	public static CameraTransform[] flipperLeftTransforms;
	public static CameraTransform[] flipperRightTransforms;
	public static CameraTransform[] upperFlipperTransforms;
	/**
	 * Pivot x and y that each left flipper rotation is translated to; the right and upper pivots
	 * work the same way.
	 */
	public static final float[] leftFlipperPivot = {
		-404.5F, -2128.0F
	};
	public static final float[] rightFlipperPivot = {
		401.5F, -2127.8F
	};
	public static final float[] upperFlipperPivot = {
		998.7F, 44.0F
	};
	public static Image universeImage;
	public static Image logoImage;
	public static Image bgBottomImage;
	public static Image rectImage;
	public static Image buttonImage;
	public static Image arrowImage;
	public static Image arrow2Image;
	public static Image loadingImage;

	public static AnimatedSprite loadingScreen;
	public static BitmapFont orangeFont;
	public static BitmapFont whiteFont;
	/**
	 * Set from PinballCanvas.strings near the end of loadAssets.
	 */
	public static String[] statusTexts;
	private static boolean lightsInitialized;
	private static boolean assetsLoaded;

	public static void loadAssets() {
		System.gc();

		// Later calls only report full progress; nothing is reloaded.
		if (assetsLoaded) {
			MenuScreen.loadProgress = 100;
			return;
		}

		// Every mesh below and the grid share this material, so it has to exist before them.
		bgAppearance = SceneFactory.createMaterial(1, "/res/res_3d/tex_bg.png", 0, 0, 0);

		MenuScreen.loadProgress = 5;
		tableMesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "table1");
		tableMesh.setMaterial(bgAppearance);
		// Logs the free heap in units of 1000 bytes after this step, as the later log lines do.
		Hud.getInstance().log("table1:" + (Runtime.getRuntime().freeMemory() / 1000L));

		
		MenuScreen.loadProgress = 20;
		table2Mesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "table2");
		table2Mesh.setMaterial(bgAppearance);
		Hud.getInstance().log("table2:" + (Runtime.getRuntime().freeMemory() / 1000L));

		MenuScreen.loadProgress = 25;
		flipperLeftMesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "flipper_left");
		flipperLeftMesh.setMaterial(bgAppearance);
		Hud.getInstance().log("flipper_left:" + (Runtime.getRuntime().freeMemory() / 1000L));

		
		flipperRightMesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "flipper_right");
		flipperRightMesh.setMaterial(bgAppearance);
		Hud.getInstance().log("flipper_right:" + (Runtime.getRuntime().freeMemory() / 1000L));

		MenuScreen.loadProgress = 30;
		deskMesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "desk");
		deskMesh.setMaterial(bgAppearance);
		Hud.getInstance().log("deskMesh:" + (Runtime.getRuntime().freeMemory() / 1000L));

		MenuScreen.loadProgress = 35;
		crystalMesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "crystal");
		crystalMesh.setMaterial(bgAppearance);

		MenuScreen.loadProgress = 40;
		armMesh = SceneFactory.loadMesh("/res/res_3d/table.mesh", "arm");
		armMesh.setMaterial(bgAppearance);

		MenuScreen.loadProgress = 45;
		// One 2560 by 5120 unit quad centred on the origin; buildGrid gives the numbers.
		buildGrid((short) 1280, (short) 2560, 1, 1);
		Hud.getInstance().log("initBgPrim:" + (Runtime.getRuntime().freeMemory() / 1000L));

		MenuScreen.loadProgress = 50;
		armAnimation = SceneFactory.loadActionSet("/res/res_3d/arm_anim.xml");
		armMesh.setActionSet(armAnimation);
		armMesh.playAction("arm_out", 0);

		MenuScreen.loadProgress = 55;

		// initFlipperTransforms fills the arrays allocated in the static block, which class
		// loading has already run.
		initFlipperTransforms();
		initBallSprite();
		Hud.getInstance().log("initBallBillboard:" + (Runtime.getRuntime().freeMemory() / 1000L));

		
		MenuScreen.loadProgress = 60;
		// An IOException skips the remaining images and the white font, but loading goes on;
		// progress then stays at its last value until the final 100.
		try {
			universeImage = Image.createImage("/res/res_3d/universe2.png");
			rectImage = Image.createImage("/res/res_3d/rect0.png");

			MenuScreen.loadProgress = 70;

			logoImage = Image.createImage("/res/res_3d/logo.png");
			Image.createImage("/res/res_3d/selector.png");

			MenuScreen.loadProgress = 80;
			bgBottomImage = Image.createImage("/res/res_3d/bg_bottom.png");
			arrowImage = Image.createImage("/res/res_3d/arrow.png");
			arrow2Image = Image.createImage("/res/res_3d/arrow_2.png");

			MenuScreen.loadProgress = 90;
			buttonImage = Image.createImage("/res/res_3d/button.png");
			
			whiteFont = new BitmapFont(new DataInputStream(
					"".getClass().getResourceAsStream("/res/res_3d/font_white.ssf")));
			// orangeFont is loaded only by loadLoadingScreen; if that has not run yet,
			// MenuScreen.font is set to null.
			MenuScreen.font = orangeFont;
			
			MenuScreen.loadProgress = 99;
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		statusTexts = PinballCanvas.strings;
		Hud.getInstance().log("bgImg:" + (Runtime.getRuntime().freeMemory() / 1000L));

		// Reset first so the background sits exactly at bgPosition.
		bgTransform.reset();
		bgTransform.translate(bgPosition[0], bgPosition[1], bgPosition[2]);

		armTransform.translate(armRestPosition[0], armRestPosition[1], armRestPosition[2]);

		MenuScreen.loadProgress = 100;
		// Set last, so a call that throws before this point loads everything again next time.
		assetsLoaded = true;
	}

	public static void loadLoadingScreen() {
		try {
			// The orange font is loaded once and kept because loadAssets later uses it; the
			// loading image is reloaded on each call.
			if (orangeFont == null) {
				orangeFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream(
						"/res/res_3d/font_orange.ssf")));
			}
			loadingImage = Image.createImage("/res/res_3d/Loading.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		loadingScreen = new AnimatedSprite("/res/res_3d/Loading.dat", loadingImage);
		loadingScreen.play(0);
		loadingScreen.repeatCount = -1;
	}

	public static void unloadLoadingScreen() {
		// Drops only the loading image and animation; orangeFont stays loaded.
		loadingImage = null;
		loadingScreen = null;
	}

	public static void setupLights(PinballCanvas canvas) {
		// Runs once; later calls, even with another canvas, change nothing.
		if (!lightsInitialized) {
			updateLights(canvas);
			Hud.getInstance().log("lights:" + (Runtime.getRuntime().freeMemory() / 1000L));
			updateFlipperTransforms(canvas);
			lightsInitialized = true;
		}
	}

	private static void initBallSprite() {
		// Kind 0 centres the quad on the ball position; the call uses blend mode 1 and room for 12
		// quads.
		ballSprite = SceneFactory.createBallSprite((byte) 0, "/res/res_3d/ball.png", 1, 12);
		ballSpriteIndices = new int[1];
		// Corners at ±68 match ballSizeUnits. Texture v is flipped, so the top row of the image
		// maps to y = 68.
		short[] vertexPositions = new short[] {
			-68, -68, 0, 68, -68, 0, -68, 68, 0, 68, 68, 0
		};

		short[] texCoords = new short[] {
			0, 31, 31, 31, 0, 0, 31, 0
		};

		for (int idx = 0; idx < ballSpriteIndices.length; idx++) {
			ballSpriteIndices[idx] = ballSprite.addVertices(vertexPositions, texCoords);
		}
	}

	/**
	 * Builds a tilesX by tilesY grid of quads spanning -widthUnits to widthUnits and -heightUnits
	 * to heightUnits. Each tile maps onto part of the texture region that starts at (128, 0) and
	 * is 128 by 256. loadAssets calls it with (1280, 2560, 1, 1), which gives one tile with
	 * corners at x ±1280 and y ±2560. Its centre offset is -1280 + 1280 = 0 in x and 2560 - 2560 =
	 * 0 in y.
	 */
	private static void buildGrid(short widthUnits, short heightUnits, int tilesX, int tilesY) {
		int cellWidth = widthUnits / tilesX;
		int cellHeight = heightUnits / tilesY;
		// Corner offsets from a tile centre: four vertices of x, y, z, in the same order as the
		// texture corners.
		int[] corners = {
			-cellWidth
			, -cellHeight, 0, cellWidth, -cellHeight, 0, -cellWidth, cellHeight, 0, cellWidth
			, cellHeight, 0
		};

		short texStartX = 128;
		short texStartY = 0;
		short texSizeX = 128;
		short texSizeY = 256;
		int cellTexSizeX = texSizeX / tilesX;
		int cellTexSizeY = texSizeY / tilesY;
		int[] texCorners = {
			texStartX, texStartY + cellTexSizeY, texStartX + cellTexSizeX, texStartY + cellTexSizeY
			, texStartX, texStartY, texStartX + cellTexSizeX, texStartY
		};

		short[] vertices = new short[tilesX * tilesY * 4 * 3];
		short[] texCoords = new short[tilesX * tilesY * 4 * 2];

		for (int tx = 0; tx < tilesX; tx++) {
			for (int ty = 0; ty < tilesY; ty++) {
				for (int offset = 0; offset < 12; offset += 3) {
					// Tile tx has its centre at -widthUnits + cellWidth + 2*tx*cellWidth; with
					// widthUnits 1280 and two columns that gives -640 and 640. Rows run downward
					// from the top.
					vertices[(ty * tilesX + tx) * 12 + offset] = (short) (corners[offset]
							+ (-widthUnits + widthUnits / tilesX + tx * 2 * cellWidth));
					vertices[(ty * tilesX + tx) * 12 + offset + 1] = (short) (corners[offset + 1]
							+ (heightUnits - heightUnits / tilesY - ty * 2 * cellHeight));
					vertices[(ty * tilesX + tx) * 12 + offset + 2] = (short) corners[offset + 2];
				}

				for (int offset = 0; offset < 8; offset += 2) {
					// tiles on the last row or column pull their texture coordinates in by one texel
					int bevelOffset = 0;
					// In the single-tile grid, the first corner (128, 256) thus becomes (127,
					// 255).
					if (tx == tilesX - 1 || ty == tilesY - 1) {
						bevelOffset = -1;
					}
					texCoords[(ty * tilesX + tx) * 8 + offset] = (short) (texCorners[offset]
							+ tx * cellTexSizeX + bevelOffset);
					texCoords[(ty * tilesX + tx) * 8 + offset + 1] = (short) (texCorners[offset
							+ 1]
							+ ty * cellTexSizeY + bevelOffset);
				}
			}
		}

		gridMesh = SceneFactory.createMesh(vertices, null, null, texCoords, 1, bgAppearance);
	}

	/**
	 * Sets the starting rotations for the three flipper pairs about their pivots.
	 * updateFlipperTransforms later resets them from the canvas angles.
	 */
	private static void initFlipperTransforms() {
		flipperLeftTransforms[0] = SceneFactory.createTransform();
		flipperLeftTransforms[0].rotateStackZ(-115.0F);
		flipperLeftTransforms[0].translate(leftFlipperPivot[0], leftFlipperPivot[1], 0.0F);

		flipperLeftTransforms[1] = SceneFactory.createTransform();
		flipperLeftTransforms[1].rotateStackZ(-70.0F);
		flipperLeftTransforms[1].translate(leftFlipperPivot[0], leftFlipperPivot[1], 0.0F);

		flipperRightTransforms[0] = SceneFactory.createTransform();
		flipperRightTransforms[0].rotateStackZ(115.0F);
		flipperRightTransforms[0].translate(rightFlipperPivot[0], rightFlipperPivot[1], 0.0F);
		flipperRightTransforms[1] = SceneFactory.createTransform();
		flipperRightTransforms[1].rotateStackZ(70.0F);
		flipperRightTransforms[1].translate(rightFlipperPivot[0], rightFlipperPivot[1], 0.0F);

		upperFlipperTransforms[0] = SceneFactory.createTransform();
		upperFlipperTransforms[0].rotateStackZ(160.0F);
		upperFlipperTransforms[0].translate(upperFlipperPivot[0], upperFlipperPivot[1], 0.0F);
		upperFlipperTransforms[1] = SceneFactory.createTransform();
		upperFlipperTransforms[1].rotateStackZ(115.0F);
		upperFlipperTransforms[1].translate(upperFlipperPivot[0], upperFlipperPivot[1], 0.0F);
	}

	/**
	 * tableValues 3 and 4 drive the left pair, 8 and 9 the right pair, and 13 and 14 the upper
	 * pair.
	 */
	private static void updateFlipperTransforms(PinballCanvas canvas) {
		// Each transform is reset before rotating so it reflects only the current canvas value.
		// The angle is that value minus 90, so a table value of 90 gives a rotation of 0.
		flipperLeftTransforms[0].reset();
		flipperLeftTransforms[0].rotateStackZ(canvas.tableValues[3] - 90);
		flipperLeftTransforms[0].translate(leftFlipperPivot[0], leftFlipperPivot[1], 0.0F);

		flipperLeftTransforms[1].reset();
		flipperLeftTransforms[1].rotateStackZ(canvas.tableValues[4] - 90);
		flipperLeftTransforms[1].translate(leftFlipperPivot[0], leftFlipperPivot[1], 0.0F);

		flipperRightTransforms[0].reset();
		flipperRightTransforms[0].rotateStackZ(canvas.tableValues[8] - 90);
		flipperRightTransforms[0].translate(rightFlipperPivot[0], rightFlipperPivot[1], 0.0F);

		flipperRightTransforms[1].reset();
		flipperRightTransforms[1].rotateStackZ(canvas.tableValues[9] - 90);
		flipperRightTransforms[1].translate(rightFlipperPivot[0], rightFlipperPivot[1], 0.0F);

		upperFlipperTransforms[0].reset();
		upperFlipperTransforms[0].rotateStackZ(canvas.tableValues[13] - 90);
		upperFlipperTransforms[0].translate(upperFlipperPivot[0], upperFlipperPivot[1], 0.0F);

		upperFlipperTransforms[1].reset();
		upperFlipperTransforms[1].rotateStackZ(canvas.tableValues[14] - 90);
		upperFlipperTransforms[1].translate(upperFlipperPivot[0], upperFlipperPivot[1], 0.0F);
	}

	private static void updateLights(PinballCanvas canvas) {
		int numColorLights = 0;
		int numTexLights = 0;

		// first pass counts the lights, second pass places them
		for (int idx = 0; idx < canvas.sprites.length; idx++) {
			byte spriteType = canvas.sprites[idx].type;
			// Types 13 to 30 are colour lights and types 37 to 39 texture lights; other sprites
			// are skipped in both passes.
			if (spriteType >= 13 && spriteType <= 30) {
				numColorLights++;
			} else if (spriteType >= 37 && spriteType <= 39) {
				numTexLights++;
			}
		}

		// Both sets are sized from the counts before any light is placed, so the indices filled
		// below stay within them.
		ColorLightSet.allocate(numColorLights);
		TextureLightSet.allocate(numTexLights);

		System.out.println("color light:" + numColorLights);
		System.out.println("tex light:" + numTexLights);

		int colorLightIdx = 0;
		int texLightIdx = 0;

		for (int idx = 0; idx < canvas.sprites.length; idx++) {
			byte spriteType = canvas.sprites[idx].type;

			if (spriteType >= 13 && spriteType <= 30) {
				int[] worldPos = ColorLightSet.positionOf(canvas.sprites[idx].shape);
				int worldX = worldPos[0];
				int worldY = worldPos[1];
				// The light's subtype is its offset into the range, so type 13 gives 0 and type 30
				// gives 17.
				ColorLightSet.setLight(colorLightIdx, (byte) (spriteType - 13), worldX, worldY, canvas.sprites[idx].color);
				colorLightIdx++;
			} else if (spriteType >= 37 && spriteType <= 39) {
				// Texture lights take the sprite's screen x and y, convert them to fixed point and
				// then to world coordinates.
				TextureLightSet.setLight(texLightIdx, (byte) (spriteType - 37),
						(int) SceneView.screenToWorldX(FixedMath.toFixed(canvas.sprites[idx].x)),
						(int) SceneView.screenToWorldY(FixedMath.toFixed(canvas.sprites[idx].y)));
				texLightIdx++;
			}
		}
	}

	static {
		halfBallSize = FixedMath.toFixed(65) / 2;

		tableTransform = SceneFactory.createTransform();

		bgTransform = SceneFactory.createTransform();

		armTransform = SceneFactory.createTransform();

		flipperLeftTransforms = new CameraTransform[2];
		flipperRightTransforms = new CameraTransform[2];
		upperFlipperTransforms = new CameraTransform[2];
	}
}

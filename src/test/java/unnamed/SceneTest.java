package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.m3g.Object3D;

import org.junit.Test;

/** The rules the 3D scene rests on, run through the M3G stand-in. */
public class SceneTest {
	private static final float E = 0.01f;

	private static void assertVector(float x, float y, float z, Vector3 v) {
		assertEquals(x, v.vx, E);
		assertEquals(y, v.vy, E);
		assertEquals(z, v.vz, E);
	}

	/** The camera's axis (0 right, 1 up, 2 back) or its position (3), in world coordinates. */
	private static float[] column(CameraHolder holder, int c) {
		float[] m = new float[16];
		((CameraView) holder.getCamera()).cameraTransform.getMatrix(m);
		return new float[] { m[c], m[4 + c], m[8 + c] };
	}

	@Test
	public void lookAtBuildsTheCameraBasisAndVector3RotatesWithoutTranslation() {
		CameraTransform t = new CameraTransform();
		t.lookAt(new float[] { 10, 20, 30 }, new float[] { 0, 3, -4 }, new float[] { 0, 0, 5 });
		float[] m = new float[16];
		t.getMatrix(m);
		assertArrayEquals(new float[] { 10, 20, 30, 1 }, new float[] { m[3], m[7], m[11], m[15] }, E);
		Vector3 v = new Vector3();
		v.set(0, 0, -1);
		v.transform(t);
		assertVector(0, 0.6f, -0.8f, v);
		v.set(1, 0, 0);
		v.transform(t);
		assertVector(1, 0, 0, v);
		v.set(0, 1, 0);
		v.transform(t);
		assertVector(0, 0.8f, 0.6f, v);

		// translate acts in the parent frame, rotateZ about the local axis.
		CameraTransform r = new CameraTransform();
		r.rotateZ(90);
		r.translate(100, 0, 0);
		r.getMatrix(m);
		assertEquals(100, m[3], E);
		v.set(1, 0, 0);
		v.transform(r);
		assertVector(0, 1, 0, v);
	}

	@Test
	public void updateQuadSpansTheCameraRightAndUpVectors() {
		CameraHolder camera = new CameraHolder();
		camera.place(new float[] { 0, -1000, 1000 }, new float[] { 0, 0, 0 });
		BallSprite centred = new BallSprite((byte) 0, null, 1, 12);
		centred.updateQuad(0, camera, 100, 20, new float[] { 100, 200, 300 }, null, null);
		// The camera looks down 45 degrees: up is (0, .71, .71), right (1, 0, 0).
		assertArrayEquals(new short[] { 80, 129, 229, 80, 270, 370, 120, 129, 229, 120, 270, 370 }, centred.quadCoords);
		// Each quad's copy stands at its own place in the kept arrays.
		short[] quad = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, tex = { 1, 2, 3, 4, 5, 6, 7, 8 };
		assertEquals(0, centred.addVertices(quad, tex));
		assertEquals(1, centred.addVertices(quad, tex));
		assertArrayEquals(quad, Arrays.copyOfRange(centred.vertexData, 12, 24));
		assertArrayEquals(tex, Arrays.copyOfRange(centred.texCoordData, 8, 16));

		BallSprite side = new BallSprite((byte) 1, null, 1, 12);
		assertEquals(0, side.addVertices(new short[12], null));
		side.updateQuad(1, camera, 100, 20, new float[] { 32760, 200, 300 }, null, null);
		// Kind 1 reaches twice the thickness to the right; coordinates clamp to the short range.
		assertArrayEquals(new short[] { 32760, 129, 229, 32760, 270, 370, 32767, 129, 229, 32767, 270, 370 },
				side.quadCoords);
		MeshHolder full = SceneFactory.createDynamicMesh(1, null, 1);
		assertEquals(0, full.addQuad(new short[12], null, null, null));
		assertEquals(-1, full.addQuad(new short[12], null, null, null));
	}

	@Test
	public void buildGridTilesTheBackgroundAndItsTexture() throws Exception {
		// A game running in this JVM keeps its own grid.
		Material material = TableScene.bgAppearance;
		MeshHolder kept = TableScene.gridMesh;
		TableScene.bgAppearance = SceneFactory.createMaterial(1, null, 0, 0, 0);
		Method build = TableScene.class.getDeclaredMethod("buildGrid", short.class, short.class, int.class, int.class);
		build.setAccessible(true);
		build.invoke(null, (short) 1280, (short) 2560, 2, 2);
		GeometryHolder grid = (GeometryHolder) TableScene.gridMesh.getMesh();
		TableScene.bgAppearance = material;
		TableScene.gridMesh = kept;
		short[] p = new short[48];
		grid.vertexBuffer.getPositions(null).get(0, 16, p);
		// Row 0 is the top: tile (0, 0) spans x -1280..0, y 0..2560; tile (1, 1) x 0..1280, y -2560..0.
		assertArrayEquals(new short[] { -1280, 0, 0, 0, 0, 0, -1280, 2560, 0, 0, 2560, 0 }, copy(p, 0, 12));
		assertArrayEquals(new short[] { 0, -2560, 0, 1280, -2560, 0, 0, 0, 0, 1280, 0, 0 }, copy(p, 36, 12));
		short[] t = new short[32];
		grid.vertexBuffer.getTexCoords(0, null).get(0, 16, t);
		assertArrayEquals(new short[] { 128, 128, 192, 128, 128, 0, 192, 0 }, copy(t, 0, 8));
		// Tiles of the last row or column are moved one texel back.
		assertArrayEquals(new short[] { 191, 255, 255, 255, 191, 127, 255, 127 }, copy(t, 24, 8));
	}

	private static short[] copy(short[] a, int from, int n) {
		short[] r = new short[n];
		System.arraycopy(a, from, r, 0, n);
		return r;
	}

	@Test
	public void tableMeshesLoadByNameAndTheArmActionRunsOutAndBack() {
		String[] names = { "table1", "table2", "flipper_left", "flipper_right", "desk", "crystal", "arm" };
		RenderNode node = null;
		for (int i = 0; i < names.length; i++) {
			node = SceneFactory.loadMesh("/res/res_3d/table.mesh", names[i]);
			assertEquals(names[i], i + 1, ((Object3D) node.getNode()).getUserID());
		}
		assertNull("a missing scene file gives no node", SceneFactory.loadMesh("/res/res_3d/none.mesh", "arm").getNode());
		ActionSet actions = (ActionSet) SceneFactory.loadActionSet("/res/res_3d/arm_anim.xml");
		Animation out = (Animation) actions.getAction("arm_out");
		// 100 steps over 10 frames: 10 per frame, so frames 0..20 end at value 200.
		assertEquals(10, out.valueStep);
		assertEquals(200, out.endValue);
		assertEquals(30, out.frameToValue(3));
		node.setActionSet(actions);
		node.playAction("arm_out", 0);
		for (int i = 1; i < 20; i++) {
			assertFalse(node.updateAnimation(false, false));
		}
		assertTrue(node.updateAnimation(false, false));
		assertEquals(200, out.getValue());
		for (int i = 1; i < 20; i++) {
			assertFalse(node.updateAnimation(false, true));
		}
		assertTrue(node.updateAnimation(false, true));
		assertEquals(0, out.getValue());
	}

	@Test
	public void screenToWorldScalesFixedBoardPixelsToTheCentredTable() {
		assertEquals(-1280, SceneView.screenToWorldX(0), E);
		assertEquals(5, SceneView.screenToWorldX(FixedMath.toFixed(120) + 32768), E);
		assertEquals(1280, SceneView.screenToWorldX(FixedMath.toFixed(240)), E);
		// y grows down the board and up the table.
		assertEquals(-2213.33f, SceneView.screenToWorldY(FixedMath.toFixed(415)), E);
		assertEquals(2212.67f, SceneView.screenToWorldY(0), E);
	}

	@Test
	public void theCameraFollowsTheBallAndFliesTheMenuPath() {
		// Not the game's camera, which a game running in this JVM moves.
		Camera camera = new Camera();
		CameraHolder holder = camera.transform;
		camera.setTableSize(2560, 4426.6665f);
		camera.setMode((byte) 0);
		for (int i = 0; i < 50; i++) {
			camera.lookAt(new float[] { 400, -1000, 68 });
		}
		assertArrayEquals(new float[] { 200, -2100, 800 }, column(holder, 3), 0.5f);
		camera.lookAt(new float[] { 400, 0, 68 });
		// A quarter of the way to the new place each frame.
		assertEquals(-1850, column(holder, 3)[1], 0.5f);
		// Off the table the ball is followed to the table's edge only.
		for (int i = 0; i < 50; i++) {
			camera.lookAt(new float[] { 9000, 0, 68 });
		}
		assertEquals(640, column(holder, 3)[0], 0.5f);

		float[][] path = { { 0, 0, 600 }, { 1000, 0, 600 }, { 0, 1000, 600 }, { 0, 0, 600 }, { 1000, 0, 600 } };
		camera.setMode((byte) 6);
		camera.setPath(path, true);
		camera.rotate(0, 1, 0);
		camera.setTarget(null);
		assertArrayEquals(path[1], column(holder, 3), E);
		// Level flight: the horizon crosses the middle of the viewport.
		assertEquals(Log.clipY + Log.clipHeight / 2, camera.getHorizonY());
		camera.setTarget(null);
		camera.setTarget(null);
		assertArrayEquals(path[0], column(holder, 3), E);
		camera.rotate(90, 0.5f, -45);
		camera.setTarget(null);
		// Heading 90 turns the view from the flight along +x to -y; looking down hides the horizon.
		float[] back = column(holder, 2);
		assertArrayEquals(new float[] { 0, 0.71f, 0.71f }, back, E);
		assertEquals(0, camera.getHorizonY());
	}
}

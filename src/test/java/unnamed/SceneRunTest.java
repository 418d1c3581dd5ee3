/*
 * Drives the emulator from the main menu into a game, through the drop sequence and back to the
 * menu, checking the camera mode at each step. Everything written to System.err meanwhile is
 * captured. At the end the test fails if the log holds a stack frame in any of the listed 3D
 * classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The 3D scene through the menus and a game in the emulator: camera modes, arm, no exception. */
public class SceneRunTest {
	/**
	 * With a row-major 4x4 matrix, index 7 is the y of the translation column: the eye's world y.
	 */
	private static float eyeY(Camera camera) {
		float[] m = new float[16];
		((CameraView) camera.transform.getCamera()).cameraTransform.getMatrix(m);
		return m[7];
	}

	@Test
	public void menusAndAGameRunThe3DScene() {
		// Standard error goes to an autoflushing buffer so stack traces are caught. The finally
		// block restores it and prints the log back.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			PinballCanvas c = Emulator.canvas();
			Camera camera = Camera.getInstance();
			Emulator.toMenu();
			assertEquals("the menu flight", 6, camera.mode);
			float y = eyeY(camera);
			Emulator.waitFor("the flight moves", 5000, () -> eyeY(camera) != y);

			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("the table", 30000, () -> {
				// The loading screen (state 4) waits for Fire, so it is pressed whenever that
				// screen shows.
				if (c.screenState == 4) {
					Emulator.press(Emulator.FIRE);
				}
				return c.screenState == 0 && c.gameMode == 9;
			});
			assertEquals("the intro overview", 8, camera.mode);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("the camera type of the settings", 5000, () -> c.gameMode != 9 && camera.mode == c.cameraMode);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("the launch", 5000, () -> c.gameMode == 0);

			// The drop sequence: the camera turns to the bumper, the arm swings out and back.
			Actor gate = null;
			// The last sprite with this id is kept. Hiding it and setting its data starts the drop
			// sequence. The test then waits for camera mode 7 and for the sprite to show again.
			for (Actor s : c.sprites) {
				gate = s.id == -1754547419 ? s : gate;
			}
			gate.visible = false;
			gate.data = new int[] { 6, 0, 0, 0 };
			Emulator.waitFor("the drop view", 5000, () -> camera.mode == 7);
			Actor dropped = gate;
			Emulator.waitFor("the drop sequence ends", 20000, () -> dropped.visible && camera.mode == c.cameraMode);
			Emulator.sleep(2000);

			// Pause, quit to the menu: the camera flies the menu path again.
			Table.quitToMenu();
			assertEquals(6, camera.mode);
		} finally {
			System.setErr(err);
			err.print(log);
		}
		// (?s) lets .* span lines, so any frame in the multi-line log matches.
		assertFalse("an exception from the 3D code", log.toString().matches("(?s).*at unnamed\\.(SceneFactory|RenderNode|"
				+ "Material|MeshHolder|CameraHolder|Camera|ColorLightSet|TextureLightSet|Renderer3D|Model3DEntity|BallSprite|"
				+ "CameraTransform|Vector3|TexturedAppearance|ActionSet|Animation|SceneView|TableScene)\\..*"));
	}
}

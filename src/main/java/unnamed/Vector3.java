/*
 * Holds a float three-vector that can be multiplied by a CameraTransform's matrix, through a
 * static buffer that all instances share.
 */
package unnamed;

public final class Vector3 {
	public float vx;
	public float vy;
	public float vz;
	private static float[] matrixBuffer = new float[16];

	public final void set(float x, float y, float z) {
		vx = x;
		vy = y;
		vz = z;
	}

	public final void transform(CameraTransform m) {
		float oldX = vx;
		float oldY = vy;
		float oldZ = vz;
		m.getMatrix(matrixBuffer);
		// Entries 3, 7 and 11 are never read, so any translation they hold has no effect.
		vx = oldX * matrixBuffer[0] + oldY * matrixBuffer[1] + oldZ * matrixBuffer[2];
		vy = oldX * matrixBuffer[4] + oldY * matrixBuffer[5] + oldZ * matrixBuffer[6];
		vz = oldX * matrixBuffer[8] + oldY * matrixBuffer[9] + oldZ * matrixBuffer[10];
	}

	public final String toString() {
		return "[" + vx + ", " + vy + ", " + vz + "]";
	}
}

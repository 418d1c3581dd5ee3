/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

/** A 4x4 matrix in row-major order, with the real matrix arithmetic. */
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public void set(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void postMultiply(Transform transform) {
		float[] r = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += m[row * 4 + k] * transform.m[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		System.arraycopy(r, 0, m, 0, 16);
	}

	public void postTranslate(float tx, float ty, float tz) {
		Transform t = new Transform();
		t.m[3] = tx;
		t.m[7] = ty;
		t.m[11] = tz;
		postMultiply(t);
	}

	/** Rotates by angle degrees about the axis (ax, ay, az), which need not be of unit length. */
	public void postRotate(float angle, float ax, float ay, float az) {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis with a nonzero angle makes JSR 184 throw IllegalArgumentException; here the
		// matrix stays.
		if (angle == 0 || len == 0) {
			return;
		}
		ax /= len;
		ay /= len;
		az /= len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad);
		float s = (float) Math.sin(rad);
		float t = 1 - c;
		Transform r = new Transform();
		r.m[0] = t * ax * ax + c;
		r.m[1] = t * ax * ay - s * az;
		r.m[2] = t * ax * az + s * ay;
		r.m[4] = t * ax * ay + s * az;
		r.m[5] = t * ay * ay + c;
		r.m[6] = t * ay * az - s * ax;
		r.m[8] = t * ax * az - s * ay;
		r.m[9] = t * ay * az + s * ax;
		r.m[10] = t * az * az + c;
		postMultiply(r);
	}
}

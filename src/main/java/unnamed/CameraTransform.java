package unnamed;

import javax.microedition.m3g.Transform;

public final class CameraTransform {
	public float[] matrix;
	public float[] sideVector;
	public float[] upVector;
	public Transform transform = null;
	
	public CameraTransform() {
		matrix = new float[16];
		sideVector = new float[3];
		upVector = new float[3];
		
		transform = new Transform();
	}
	
	public final void reset() {
		transform.setIdentity();
	}
	
	public final void translate(float x, float y, float z) {
		// The translation is placed before the existing transform, so it acts in the parent frame
		// rather than along the current local axes.
		Transform tmpT = new Transform();
		tmpT.postTranslate(x, y, z);
		tmpT.postMultiply(transform);
		transform.set(tmpT);
	}
	public final void rotateStackZ(float deg) {
		// Like translate, this rotation is applied before the existing transform, so it turns
		// about the parent Z axis.
		Transform tmpT = new Transform();
		tmpT.postRotate(deg, 0,0,1);
		tmpT.postMultiply(transform);
		transform.set(tmpT);
	}
	public final void rotateX(float deg) {
		// Post-rotation acts about the local X axis, after any earlier translation and rotation.
		transform.postRotate(deg, 1, 0, 0);
	}
	public final void rotateZ(float deg) {
		transform.postRotate(deg, 0, 0, 1);
	}
	
	public final Object getTransform() {
		return transform;
	}
	
	public final void getMatrix(float[] m) {
		transform.get(m);
	}
	
	public final String toString() {
		float[] m = new float[16];
		getMatrix(m);
		return m[0]+" "+m[1]+" "+m[2]+" "+m[3]+"\n"+
				m[4]+" "+m[5]+" "+m[6]+" "+m[7]+"\n"+
				m[8]+" "+m[9]+" "+m[10]+" "+m[11]+"\n"+
				m[12]+" "+m[13]+" "+m[14]+" "+m[15];
	}
	
	// Places the transform at eye, facing along forward with the given up vector;
	// the side vector is kept in sideVector and the normalized up vector in upVector.
	public final void lookAt(float[] eye, float[] forward, float[] up) {
		// Only forward is used as the direction; eye sets only the translation column.
		float fX = forward[0];
		float fY = forward[1];
		float fZ = forward[2];
		
		// A zero-length forward vector makes this infinite and fills the matrix with NaN.
		float invLength = (float)(1.0 / Math.sqrt(fX * fX + fY * fY + fZ * fZ));
		fX *= invLength;
		fY *= invLength;
		fZ *= invLength;
		
		float upX = up[0];
		float upY = up[1];
		float upZ = up[2];
		
		invLength = (float)(1.0 / Math.sqrt(upX * upX + upY * upY + upZ * upZ));
		upX *= invLength;
		upY *= invLength;
		upZ *= invLength;
		
		// Side = forward x up; if up is parallel to forward this is zero and the normalization
		// below gives NaN.
		float sX = fY * upZ - fZ * upY;
		float sY = fZ * upX - fX * upZ;
		float sZ = fX * upY - fY * upX;
		
		invLength = (float)(1.0 / Math.sqrt(sX * sX + sY * sY + sZ * sZ));
		sX *= invLength;
		sY *= invLength;
		sZ *= invLength;
		
		// Recomputed up = side x forward, so the three basis columns are orthogonal even when the
		// given up is not.
		float uX = sY * fZ - sZ * fY;
		float uY = sZ * fX - sX * fZ;
		float uZ = sX * fY - sY * fX;
		
		sideVector[0] = sX;
		sideVector[1] = sY;
		sideVector[2] = sZ;
		
		upVector[0] = upX;
		upVector[1] = upY;
		upVector[2] = upZ;

		// Row-major layout: the basis vectors are the columns and eye is the last column, which is
		// the order Transform.set expects. The third column is the negated forward vector, so the
		// local -Z axis points along forward.
		matrix[0] = sX;		matrix[1] = uX;		matrix[2] = -fX;	matrix[3] = eye[0];
		matrix[4] = sY;		matrix[5] = uY;		matrix[6] = -fY;	matrix[7] = eye[1];
		matrix[8] = sZ;		matrix[9] = uZ;		matrix[10] = -fZ;	matrix[11] = eye[2];
		matrix[12] = 0;		matrix[13] = 0;		matrix[14] = 0;		matrix[15] = 1;	
		
		transform.set(matrix);
	}
}

/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public abstract class Object3D {
	private int userID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/** Returns this object when its user ID matches; groups also search their children. */
	public Object3D find(int userID) {
		return this.userID == userID ? this : null;
	}

	/** The stand-in keeps no animation tracks, so nothing moves; the time is accepted. */
	public final int animate(int time) {
		return 0;
	}
}

/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private final Vector children = new Vector();

	/**
	 * No checks; JSR 184 rejects null.
	 */
	public void addChild(Node child) {
		children.addElement(child);
	}

	public Object3D find(int userID) {
		Object3D found = super.find(userID);
		for (int i = 0; found == null && i < children.size(); i++) {
			found = ((Object3D) children.elementAt(i)).find(userID);
		}
		return found;
	}
}

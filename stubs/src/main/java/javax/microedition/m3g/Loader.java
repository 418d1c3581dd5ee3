/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stand-in reads its own placeholder scene format: the resource is text holding the user IDs
 * of the meshes in its one World, separated by white space. A missing resource fails with an
 * IOException, as the real Loader does.
 */
public class Loader {
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("resource not found: " + name);
		}
		World world = new World();
		StringBuffer token = new StringBuffer();
		int c;
		do {
			c = in.read();
			if (c > 32) {
				token.append((char) c);
			} else if (token.length() > 0) {
				Mesh mesh = new Mesh(null, null, new Appearance());
				mesh.setUserID(Integer.parseInt(token.toString()));
				world.addChild(mesh);
				token.setLength(0);
			}
		} while (c != -1);
		in.close();
		return new Object3D[] { world };
	}
}

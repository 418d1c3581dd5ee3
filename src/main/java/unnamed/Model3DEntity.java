/*
 * Wraps one node taken from an M3G world file and drives its keyframe animation through named
 * actions. Each file is loaded once per resource path into a static cache. A node is found by the
 * id that the companion .xml list gives for its name. playAction picks an Animation from the
 * attached ActionSet and sets it to a frame; updateAnimation then advances it each tick and passes
 * the value to node.animate.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.World;

public final class Model3DEntity extends RenderNode {	
	/**
	 * Shared by all entities and keyed by resource path, so each file is loaded once; this class
	 * never removes entries.
	 */
	public static Hashtable modelCache = new Hashtable();
	
	public Node node;
	public Animation currentAnimation;
	public ActionSet actionSet;
	
	public Model3DEntity(String resource, String name) {
		super();
		loadModel(resource, name);
	}
	
	private void loadModel(String resource, String name) {
		ModelFile cache = (ModelFile)modelCache.get(resource);
		if (cache == null) {
			cache = new ModelFile(resource);
			modelCache.put(resource, cache);
			Log.print("load m3g file-> "+resource);
		}
		
		int index = cache.getIndex(name);
		
		// An unknown name, or a file with no World, leaves node null.
		if (index < 0) {
			return;
		}
		World world = cache.world;

		if (world == null) {
			return;
		}
		
		try {
			node = (Node)world.find(index);
			if (node instanceof Mesh || node instanceof SkinnedMesh) {
				// SkinnedMesh is a subclass of Mesh, so the cast covers both; the first submesh's
				// appearance is wrapped.
				appearance = new TexturedAppearance(((Mesh)node).getAppearance(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Object getNode() { return node; }
	
	public final void setActionSet(ActionSetBase actions) {
		actionSet = (ActionSet)actions;
	}
	
	/**
	 * Does nothing without an action set; the name must be in the set, or setFrame is called on
	 * null.
	 */
	public final void playAction(String name, int frame) {
		if (actionSet != null) {
			currentAnimation = (Animation)actionSet.getAction(name);
			currentAnimation.setFrame(frame);
			node.animate(currentAnimation.frameToValue(frame));
		}
	}
	
	/**
	 * playAction must have run first; returns true on the tick the animation reaches or wraps past
	 * its bound.
	 */
	public final boolean updateAnimation(boolean loop, boolean reverse) {
		boolean finished = currentAnimation.advance(loop, reverse);
		node.animate(currentAnimation.getValue());
		return finished;
	}
	
	public final void setMaterial(Material material) {
		appearance = material;
		try {
			((Mesh)node).setAppearance(0, (Appearance)appearance.getAppearance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// A loaded .m3g file with the object ids read from the .xml file of the same name
	private static final class ModelFile {
		public Hashtable ids = new Hashtable();
		private Object3D[] objects;
		public World world;
		
		ModelFile(String resource) {
			try {
				// If load fails, objects stays null and world with it.
				objects = Loader.load(resource);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Scans backwards from the last loaded object and keeps the last World in the file.
			for (int i = objects == null ? -1 : objects.length - 1; i >= 0; i--) {
				if (objects[i] instanceof World) {
					world = (World)objects[i];
					break;
				}
			}
			// For example, /m/table.m3g reads its ids from /m/table.xml.
			loadIds(resource.substring(0, resource.lastIndexOf('.')) + ".xml");
		}
		
		public final int getIndex(String name) {
			int index = -1;
			Integer value = (Integer)ids.get(name);
			if (value != null) {
				index = value.intValue();
			}
			return index;
		}
		
		private void loadIds(String file) {
			StringSplitter splitter = new StringSplitter();
			String[] entries = splitter.split(file);
			// Entries alternate name and id; an odd token left at the end is ignored.
			int count = entries.length / 2;
			for (int i = 0; i < count; i++) {
				int id = Integer.parseInt(entries[i * 2 + 1]);
				ids.put(entries[i * 2], new Integer(id));
			}
		}
	}
}

package unnamed;

/**
 * A scene node drawn by Renderer3D: Model3DEntity is the one kind.
 */
public abstract class RenderNode {
	/** The material the node is drawn with; Renderer3D changes its blend mode for one draw. */
	public Material appearance;

	/** The javax.microedition.m3g.Node to render. */
	public abstract Object getNode();

	/**
	 * The material the node is drawn with from now on.
	 */
	public abstract void setMaterial(Material material);

	/**
	 * Gives the node the action set whose named actions playAction starts and updateAnimation
	 * advances.
	 */
	public abstract void setActionSet(ActionSetBase actions);

	/** Starts the named action of the action set at the given frame. */
	public abstract void playAction(String name, int frame);

	/**
	 * Advances the playing action one step, backwards when reverse; true once it passed its end
	 * (then it starts over when loop, otherwise it stays at the end).
	 */
	public abstract boolean updateAnimation(boolean loop, boolean reverse);
}

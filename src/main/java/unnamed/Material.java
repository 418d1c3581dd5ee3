package unnamed;

/**
 * The appearance of a mesh or node: TexturedAppearance is the one kind.
 */
public abstract class Material {
	/** The javax.microedition.m3g.Appearance to render with. */
	public abstract Object getAppearance();

	/**
	 * Values as listed for setBlendMode.
	 */
	public abstract int getBlendMode();

	/** Sets the compositing mode (0 replace, 1 and 5 alpha, 2 alpha add, 3 modulate, 4 modulate x2). */
	public abstract void setBlendMode(int mode);
}

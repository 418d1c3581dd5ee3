package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

public final class TexturedAppearance extends Material {
	public Appearance appearance;
	public int blendMode;

	public TexturedAppearance(int shading, String path, int textureBlend, int blendMode, int culling) {
		init(shading, path, textureBlend, blendMode, culling);
	}

	public TexturedAppearance(Appearance resource) {
		appearance = resource;
	}

	public final Object getAppearance() {
		return appearance;
	}

	private void init(int shading, String texturePath, int textureBlend, int blendMode, int culling) {
		appearance = new Appearance();

		if (texturePath != null) {
			try {
				Image image = Image.createImage(texturePath);
				// The image is loaded into the texture as an RGBA Image2D.
				Texture2D texture = new Texture2D(new Image2D(100, image));
				appearance.setTexture(0, texture);
				applyTextureBlend(textureBlend);
			} catch (Exception ex) {
				System.out.println("Failed to create texture. Error: " + ex);
				ex.printStackTrace();
			}
		}

		// Blending and polygon mode are applied even when no texture was loaded.
		setBlendMode(blendMode);

		PolygonMode m_polygonMode = new PolygonMode();
		m_polygonMode.setPerspectiveCorrectionEnable(true);

		// Culling values 0, 1 and 2 choose back, front and no culling. Any other value keeps the
		// PolygonMode default.
		if (culling == 0) {
			m_polygonMode.setCulling(160);
		} else if (culling == 1) {
			m_polygonMode.setCulling(161);
		} else if (culling == 2) {
			m_polygonMode.setCulling(162);
		}

		if (shading == 1) {
			m_polygonMode.setShading(165);
		} else {
			m_polygonMode.setShading(164);
		}

		appearance.setPolygonMode(m_polygonMode);
	}

	/**
	 * Values 0 to 3 choose the texture functions replace, blend, add and modulate. Any other value
	 * keeps the default. The texture must already be set.
	 */
	private void applyTextureBlend(int blendMode) {
		Texture2D texture = appearance.getTexture(0);
		switch (blendMode) {
			case 0:
				texture.setBlending(228);
				break;
			case 1:
				texture.setBlending(225);
				break;
			case 2:
				texture.setBlending(224);
				break;
			case 3:
				texture.setBlending(227);
				break;
		}
		// The texture is clamped on both axes and uses base-level, nearest filtering.
		texture.setWrapping(240, 240);
		texture.setFiltering(208, 210);
	}

	public final int getBlendMode() {
		return blendMode;
	}

	/**
	 * Modes 0 to 4 choose compositing replace, alpha, alpha add, modulate and modulate x2. Mode 5
	 * is the same as alpha. Any other value leaves the blending unchanged.
	 */
	public final void setBlendMode(int mode) {
		blendMode = mode;
		CompositingMode cm;
		if ((cm = appearance.getCompositingMode()) == null) {
			cm = new CompositingMode();
			appearance.setCompositingMode(cm);
		}
		switch (mode) {
			case 0:
				cm.setBlending(68);
				break;
			case 1:
			case 5:
				cm.setBlending(64);
				break;
			case 2:
				cm.setBlending(65);
				break;
			case 3:
				cm.setBlending(66);
				break;
			case 4:
				cm.setBlending(67);
				break;
		}
	}
}

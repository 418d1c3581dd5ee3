/*
 * Wraps an M3G Appearance built from integer codes for shading, texture, texture blending,
 * frame-buffer blending and face culling. The full constructor builds everything in init. The
 * other constructor wraps an existing Appearance as it is, and getAppearance hands it back as an
 * Object.
 */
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

	/**
	 * blendMode stays 0 here, whatever the wrapped appearance uses.
	 */
	public TexturedAppearance(Appearance appearance) {
		this.appearance = appearance;
	}

	public final Object getAppearance() {
		return appearance;
	}

	private void init(int shading, String texturePath, int textureBlend, int blendMode, int culling) {
		appearance = new Appearance();

		// A null path or a failed image load leaves the appearance untextured; the failure is
		// printed and the rest of the setup still runs.
		if (texturePath != null) {
			try {
				Image image = Image.createImage(texturePath);
				Texture2D texture = new Texture2D(new Image2D(Image2D.RGBA, image));
				appearance.setTexture(0, texture);
				applyTextureBlend(textureBlend);
			} catch (Exception ex) {
				System.out.println("Failed to create texture. Error: " + ex);
				ex.printStackTrace();
			}
		}

		setBlendMode(blendMode);

		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setPerspectiveCorrectionEnable(true);

		// Culling codes other than 0, 1 and 2 keep PolygonMode's default.
		if (culling == 0) {
			polygonMode.setCulling(PolygonMode.CULL_BACK);
		} else if (culling == 1) {
			polygonMode.setCulling(PolygonMode.CULL_FRONT);
		} else if (culling == 2) {
			polygonMode.setCulling(PolygonMode.CULL_NONE);
		}

		// Only 1 selects smooth shading; every other value gives flat shading.
		if (shading == 1) {
			polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		} else {
			polygonMode.setShading(PolygonMode.SHADE_FLAT);
		}

		appearance.setPolygonMode(polygonMode);
	}

	private void applyTextureBlend(int textureBlend) {
		// Called only right after setTexture, so texture unit 0 is set. Codes outside 0 to 3 keep
		// the texture's default blending, while clamping and nearest filtering apply in every
		// case.
		Texture2D texture = appearance.getTexture(0);
		switch (textureBlend) {
			case 0:
				texture.setBlending(Texture2D.FUNC_REPLACE);
				break;
			case 1:
				texture.setBlending(Texture2D.FUNC_BLEND);
				break;
			case 2:
				texture.setBlending(Texture2D.FUNC_ADD);
				break;
			case 3:
				texture.setBlending(Texture2D.FUNC_MODULATE);
				break;
		}
		texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
		texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
	}

	public final int getBlendMode() {
		return blendMode;
	}

	public final void setBlendMode(int mode) {
		blendMode = mode;
		CompositingMode compositingMode = appearance.getCompositingMode();
		// The CompositingMode is created on first use, so later calls change that same object.
		if (compositingMode == null) {
			compositingMode = new CompositingMode();
			appearance.setCompositingMode(compositingMode);
		}
		// Codes 1 and 5 both select alpha blending; an unlisted code is stored in blendMode but
		// leaves the blending as it was.
		switch (mode) {
			case 0:
				compositingMode.setBlending(CompositingMode.REPLACE);
				break;
			case 1:
			case 5:
				compositingMode.setBlending(CompositingMode.ALPHA);
				break;
			case 2:
				compositingMode.setBlending(CompositingMode.ALPHA_ADD);
				break;
			case 3:
				compositingMode.setBlending(CompositingMode.MODULATE);
				break;
			case 4:
				compositingMode.setBlending(CompositingMode.MODULATE_X2);
				break;
		}
	}
}

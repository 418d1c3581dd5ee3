/*
 * Renders through the shared M3G Graphics3D instance, with one ambient light and a depth-only
 * clear. Callers bind a Graphics target, optionally clear, render meshes or nodes through the
 * current view's camera, then release the target. setView must come before any render call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public final class Renderer3D {
	public Graphics3D graphics3D = Graphics3D.getInstance();
	public Background background;
	public CameraHolder view;
	
	public Renderer3D() {
		Light ambientLight = new Light();
		ambientLight.setMode(Light.AMBIENT);
		// Intensity 2.0 doubles the ambient light; it is added with no transform, which is fine
		// for an ambient light.
		ambientLight.setIntensity(2.0f);
		graphics3D.addLight(ambientLight, null);
		
		background = new Background();
		// Only depth is cleared, so what is already drawn on the 2D target stays behind the 3D
		// scene.
		background.setColorClearEnable(false);
		background.setDepthClearEnable(true);
	}
	
	public final void bindGraphics(Object g) {
		((Graphics)g).setClip(Log.clipX, Log.clipY, Log.clipWidth, Log.clipHeight);
		graphics3D.bindTarget(g, Log.depthBuffer, 0);
	}
	
	public final void releaseGraphics() {
		graphics3D.releaseTarget();
	}
	
	public final void clearBackground() {
		graphics3D.clear(background);
	}
	
	public final void renderMesh(MeshHolder mesh, CameraTransform transform) {
		// The camera is set again for each draw from the view's current transform, so moving the
		// camera between draws takes effect.
		CameraView cam = (CameraView)view.getCamera();
		graphics3D.setCamera(cam.camera, (Transform) cam.cameraTransform.getTransform());
		GeometryHolder geometry = (GeometryHolder)mesh.getMesh();
		graphics3D.render(geometry.vertexBuffer, geometry.indexBuffer, (Appearance)mesh.appearance.getAppearance(), (Transform) transform.getTransform());
	}
	
	public final void renderMeshWithState(MeshHolder mesh, int blendMode, CameraTransform transform) {
		// The blend mode applies only to this one draw; the old mode is restored
		// afterwards so the shared appearance is left unchanged.
		int savedBlendMode = mesh.appearance.getBlendMode();
		mesh.appearance.setBlendMode(blendMode);
		renderMesh(mesh, transform);
		mesh.appearance.setBlendMode(savedBlendMode);
	}
	
	private void renderNode(RenderNode node, CameraTransform transform) {
		CameraView cam = (CameraView)view.getCamera();
		graphics3D.setCamera(cam.camera, (Transform) cam.cameraTransform.getTransform());
		graphics3D.render((Node)node.getNode(), (Transform) transform.getTransform());
	}
	
	public final void renderMeshWithState(RenderNode node, int blendMode, CameraTransform transform) {
		// node.appearance must not be null; Model3DEntity sets it only when its node is a mesh.
		int savedBlendMode = node.appearance.getBlendMode();
		node.appearance.setBlendMode(blendMode);
		renderNode(node, transform);
		node.appearance.setBlendMode(savedBlendMode);
	}
	
	public final void setView(CameraHolder view) {
		this.view = view;
	}
}

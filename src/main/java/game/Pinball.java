package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PinballCanvas;

/**
 * The MIDlet: it creates the one PinballCanvas, shows it and runs its loop on a thread of its own.
 */
public final class Pinball extends MIDlet {
	public static Pinball pinball;
	private PinballCanvas canvas;

	public Pinball() {
		pinball = this;
	}

	protected final void startApp() {
		if (canvas == null) {
			canvas = new PinballCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		// startApp runs again after a pause; the running flag keeps a second loop thread from
		// starting over the first.
		if (!canvas.running) {
			canvas.running = true;
			new Thread(canvas).start();
		}
	}

	protected final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.running = false;
		}
		notifyDestroyed();
	}
}

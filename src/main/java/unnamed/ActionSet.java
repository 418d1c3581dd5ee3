package unnamed;

import java.util.Hashtable;

/**
 * An ActionSet is a table of named Animations, loaded from a flat list of tokens.
 */
public final class ActionSet extends ActionSetBase {
	public ActionSet(String xml_resource) {
		loadActions(xml_resource);
	}
	
	public final Object getAction(String name)	{
		return actions.get(name);
	}
	
	private void loadActions(String file) {
		if (actions != null) {
			actions.clear();
			actions = null;
		}
		actions = new Hashtable();
		String path = file.substring(0, file.lastIndexOf('/') + 1);
		
		StringSplitter xmlp = new StringSplitter();
		String[] commands = xmlp.split(file);
		
		// The first two tokens are global; after that, each action is three tokens: name, start
		// frame and end frame.
		int maxSteps = Integer.parseInt(commands[0]);
		int stepsPerFrame = Integer.parseInt(commands[1]);
		// Tokens left after the last whole action are ignored.
		int count = (commands.length - 2) / 3;
		for (int i = 0; i < count; i++) {
			String name = commands[2+i*3];
			
			int sMin = Integer.parseInt(commands[2+i*3+1]);

			int sMax = Integer.parseInt(commands[2+i*3+2]);
			
			// Value units per frame. For example, 100 steps and 10 frames give 10.0, so an action
			// spanning frames 2 to 5 ends at value 50.
			float mStep = (float)maxSteps / stepsPerFrame;
			// The arguments are passed as (start, end value, span, per-frame step); Animation
			// ignores the span.
			Animation loadme = new Animation(sMin, (int)(sMax * mStep), sMax - sMin, (int)mStep);
			actions.put(name, loadme);
			Log.print("act loaded -> "+name + "     frame:"+sMin +"-"+sMax);
		}
	}
}

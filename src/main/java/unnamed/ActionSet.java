/*
 * Builds a table of named Animation ranges from a token list whose first two tokens are maxSteps
 * and stepsPerFrame, followed by name, startFrame and endFrame triples; getAction looks them up by
 * name.
 */
package unnamed;

import java.util.Hashtable;

public final class ActionSet extends ActionSetBase {
	public ActionSet(String file) {
		loadActions(file);
	}
	
	public final Object getAction(String name)	{
		return actions.get(name);
	}
	
	private void loadActions(String file) {
		if (actions != null) {
			actions.clear();
			actions = null;
		}
		// Any previous table is dropped, so each load starts empty.
		actions = new Hashtable();
		
		StringSplitter splitter = new StringSplitter();
		String[] tokens = splitter.split(file);
		
		int maxSteps = Integer.parseInt(tokens[0]);
		int stepsPerFrame = Integer.parseInt(tokens[1]);
		// Tokens left after the last whole action are ignored.
		int count = (tokens.length - 2) / 3;
		for (int i = 0; i < count; i++) {
			String name = tokens[2+i*3];
			
			int startFrame = Integer.parseInt(tokens[2+i*3+1]);

			int endFrame = Integer.parseInt(tokens[2+i*3+2]);
			
			// The step is the same for every action; for example maxSteps 100 and stepsPerFrame 10
			// give 10.0, so endFrame 5 becomes end value 50 and the step is 10.
			float valueStep = (float)maxSteps / stepsPerFrame;
			actions.put(name, new Animation(startFrame, (int)(endFrame * valueStep), endFrame - startFrame, (int)valueStep));
			Log.print("act loaded -> "+name + "     frame:"+startFrame +"-"+endFrame);
		}
	}
}

/*
 * Holds the shared name-to-action table that ActionSet fills and reads.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ActionSetBase {
	public Hashtable actions;
}

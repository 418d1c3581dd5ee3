/*
 * Receives events as a type plus a code and one or two int parameters.
 */
package unnamed;

public interface EventHandler {
	void onEvent(byte eventType, int code, int param);

	void onEvent(byte eventType, int code, int param, int param2);
}

package unnamed;

/**
 * Created once when PinballCanvas is first loaded.
 */
final class Bootstrap {
	/**
	 * Has no fields, and its constructor does nothing.
	 */
	Bootstrap() {
	}
}

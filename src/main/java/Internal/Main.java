package Internal;

/**
 * Starts the Help Desk client.
 */
public class Main {

	/**
	 * Opens the Help Desk window.
	 * @param args unused
	 */
	public static void main(String[] args) {
		Controller.getInstance().startGui();
	}
}

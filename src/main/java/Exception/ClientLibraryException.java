package Exception;

/**
 * Thrown by the client library when the help desk server cannot be reached or the connection
 * fails.
 */
public class ClientLibraryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 * @param cause the underlying I/O error
	 */
	public ClientLibraryException(String message, Throwable cause) {
		super(message, cause);
	}
}

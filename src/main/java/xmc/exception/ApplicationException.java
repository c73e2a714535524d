package xmc.exception;

/**
 * A checked exception for a fault the user can act on; the severity is not kept.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(int severity, String msg) {
		super(msg);
	}

	public ApplicationException(String msg) {
		super(msg);
	}

	public ApplicationException(int severity, String msg, Throwable cause) {
		super(msg, cause);
	}

	public ApplicationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

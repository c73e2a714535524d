package xmc.exception;

/**
 * A checked exception for a fault the user can act on; severity 0 unless given.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int severity;

	public ApplicationException(int severity, String msg) {
		super(msg);
		this.severity = severity;
	}

	public ApplicationException(String msg) {
		this(0, msg);
	}

	public ApplicationException(int severity, String msg, Throwable cause) {
		super(msg, cause);
		this.severity = severity;
	}

	public ApplicationException(String msg, Throwable cause) {
		this(0, msg, cause);
	}

	public int getSeverity() {
		return severity;
	}
}

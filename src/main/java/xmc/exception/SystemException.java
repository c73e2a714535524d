package xmc.exception;

/**
 * A checked exception for an internal fault, wrapping its cause.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

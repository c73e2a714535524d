package xmc.util;

/**
 * Thrown when a getter cannot be found or called.
 */
public class ClassUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClassUtilException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

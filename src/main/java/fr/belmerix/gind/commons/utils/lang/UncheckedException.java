package fr.belmerix.gind.commons.utils.lang;

/**
 * A RuntimeException built from a message or a cause.
 */
public class UncheckedException extends RuntimeException {

	public UncheckedException(String message) {
		super(message);
	}

	public UncheckedException(Throwable cause) {
		super(cause);
	}
}

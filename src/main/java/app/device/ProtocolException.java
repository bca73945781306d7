/*
 * Checked exception holding an error code, a subcode and an optional nested exception; every
 * constructor ends in the four-argument one, filling omitted parts with 0 or null.
 */
package app.device;

public class ProtocolException extends Exception {

	// Error codes
	protected int errorCode;
	protected int errorSubcode;

	private Exception cause;

	public ProtocolException(int errorCode) {
		// The message is the code in decimal, so code 7 gives "7" with subcode 0.
		this(errorCode, 0, errorCode+"", null);
	}

	public ProtocolException(int errorCode, int errorSubcode) {
		this(errorCode, errorSubcode, errorCode + ", " + errorSubcode, null);
	}

	public ProtocolException(int errorCode, int errorSubcode, String msg) {
		this(errorCode, errorSubcode, msg, null);
	}
	public ProtocolException(int errorCode, int errorSubcode, String msg, Exception cause) {
		// Only the message reaches Throwable; the cause is read through getNestedException.
		super(msg);

		this.errorCode = errorCode;
		this.errorSubcode = errorSubcode;
		this.cause = cause;
	}

	public ProtocolException(int errorCode, String msg) {
		this(errorCode, 0, msg, null);
	}

	public ProtocolException(int errorCode, String msg, Exception cause) {
		this(errorCode, 0, msg, cause);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getErrorSubcode() {
		return errorSubcode;
	}

	public Exception getNestedException() {
		return cause;
	}

}

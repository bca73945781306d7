package app.device;

/**
 * The ProtocolException that the Nice smart-card service throws.
 */
public class SmartCardRWException extends ProtocolException {

	public SmartCardRWException(int errorCode, String msg) {
		super(errorCode, msg);
	}
}

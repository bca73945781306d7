package app.device;

/**
 * ProtocolException under the short name that the Nice smart-card service throws.
 */
public class s extends ProtocolException {

	public s(int errorCode, String msg) {
		super(errorCode, msg);
	}
}

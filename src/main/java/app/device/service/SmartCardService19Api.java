/*
 * Extends the 1.8 contract with certificate and session key calls; verifyCertificate takes an
 * int[] for its result.
 */
package app.device.service;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.9.
 */
public interface SmartCardService19Api extends SmartCardService18Api {
	boolean isCertificateSupported();
	boolean isSessionKeySupported();
	void setSessionKey(String sessionKey) throws ProtocolException;
	void verifyCertificate(String certificate, int[] result) throws ProtocolException;
}

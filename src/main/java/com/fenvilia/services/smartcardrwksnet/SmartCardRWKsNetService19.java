/*
 * Extends the version 18 service with the version 19 certificate and session-key members. The two
 * capability flags are read from SmartCardRWKsNetProperties, while setting a session key or
 * verifying a certificate always throws ProtocolException 106 without contacting the reader.
 */
package com.fenvilia.services.smartcardrwksnet;

import app.device.ProtocolException;
import app.device.service.SmartCardService19Api;

public class SmartCardRWKsNetService19 extends SmartCardRWKsNetService18 implements SmartCardService19Api {
    @Override
    public boolean isCertificateSupported() {
        return ((SmartCardRWKsNetProperties) getProperties()).isCertificateSupported();
    }

    @Override
    public boolean isSessionKeySupported() {
        return ((SmartCardRWKsNetProperties) getProperties()).isSessionKeySupported();
    }

    @Override
    public void setSessionKey(String sessionKey) throws ProtocolException {
        throw new ProtocolException(106, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void verifyCertificate(String certificate, int[] result) throws ProtocolException {
        throw new ProtocolException(106, "The specified method is not supported by the UnifiedPOS Service.");
    }
}

/*
 * Declares a second level 1.8 smart card reader contract, separate from SmartCardService18Api,
 * which SmartCardReaderService19 extends. It gathers property and capability getters, statistics
 * calls, and calls for card insertion and removal. The mode, power-notify, session-flag and
 * interface-mode setters declare ProtocolException, as do most operations. The buffer, ATR,
 * last-response, protocol-type, voltage and data-event setters, clearInput and every getter do
 * not.
 */
package app.device.services;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.8.
 */
public interface SmartCardReaderService18 {
	int getPowerFlags();
	int getUpdateFlags();
	boolean getCapStatisticsReporting();
	int getCheckLevel();
	boolean getCapUpdateStatistics();
	int getDataCount();
	boolean isDataEventEnabled();
	int getMaxTimeout();
	int getMode();
	int getOutputId();
	int getPowerNotify();
	int getPowerState();
	int getStatus();
	int getSessionFlags();
	boolean isRestartRequired();
	int getVoltageLevel();
	void clearInput();
	void clearOutput() throws ProtocolException;
	/**
	 * Insertion and removal each come as a pair: beginInsertion or beginRemoval takes an int
	 * option, and the matching end call takes none; all four can throw.
	 */
	void endInsertion() throws ProtocolException;
	void endRemoval() throws ProtocolException;
	byte[] getBuffer();
	byte[] getLastResponse();
	int getProtocolType();
	int getVoltage();
	byte[] getAtr();
	void writeData(int pType, int pTimeOut, String pManufacturerIC) throws ProtocolException;
	void readData(int pATR, int[] pATRLength, String[] pATRData) throws ProtocolException;
	void setBuffer(byte[] data);
	void retrieveStatistics(String[] pAPDUResponseData) throws ProtocolException;
	void exchangeData(int type, int[] statusCode, Object data) throws ProtocolException;
	void setLastResponse(byte[] pBuffer);
	void resetStatistics(String pPIC) throws ProtocolException;
	void setDataEventEnabled(boolean enable);
	void setAtr(byte[] pBuffer);
	void setInterfaceMode(int pOption) throws ProtocolException;
	void updateStatistics(String pDeviceName) throws ProtocolException;
	void setMode(int pMode) throws ProtocolException;
	void setPowerNotify(int pMode) throws ProtocolException;
	void setSessionFlags(int pSessionFlags) throws ProtocolException;
	void beginInsertion(int pOption) throws ProtocolException;
	void beginRemoval(int pOption) throws ProtocolException;
	void setProtocolType(int pType);
	void setVoltage(int pVoltage);
	boolean isCompareSupported();
	int getPowerOnLevel();
	int getProtocolLevel();
	int getCapPowerReporting();
}

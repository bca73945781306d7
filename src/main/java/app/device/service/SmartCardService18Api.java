/*
 * Declares a level 1.8 smart card reader contract as one flat list of property getters and setters
 * plus card operations. SmartCardService19Api builds on it. Each operation that talks to a card,
 * such as beginSession, exchangeT0, readBlocks or writeData, declares ProtocolException. The
 * operations that return an int also take caller-supplied byte arrays for their data and response,
 * so the int result is separate from the bytes. The interface declares no constants, so the
 * meaning of each int is left to the implementation.
 */
package app.device.service;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.8.
 */
public interface SmartCardService18Api {
	int exchangeT0(byte[] data, byte[] response) throws ProtocolException;
	int getDefaultErrorMask();
	int getErrorMask();
	boolean isDataEventEnabled();
	boolean isFreezeEvents();
	int getLevel();
	int getCurrentSlot();
	int getState();
	boolean isCardPresentCheck();
	int getCount();
	void clearInput();
	void beginSession() throws ProtocolException;
	void endSession() throws ProtocolException;
	void resetSession() throws ProtocolException;
	byte[] getKey();
	byte[] getTxBuffer();
	int getPending();
	int getOffset();
	byte[] getRxBuffer();
	int cancelCommand() throws ProtocolException;
	int getMaxRetries();
	int getTimeoutSeconds();
	int getPowerState();
	int getFrameLength();
	boolean isAckEnabled();
	int getMode();
	int getBaudIndex();
	int getSlotSelection();
	int getTransmissionMode();
	int getDataCount();
	void updateSettings(String str) throws ProtocolException;
	void setMemoryLock(String[] memoryLock) throws ProtocolException;
	void writeData(int action, int timeout, String str) throws ProtocolException;
	void deactivateCard(int cardID) throws ProtocolException;
	void activateCard(int cardID) throws ProtocolException;
	void setFrameLength(int frameLength) throws ProtocolException;
	void setEncryption(String encryption) throws ProtocolException;
	/**
	 * These six setters declare no checked exception, unlike setFrameLength, setEncryption and
	 * setLevel around them.
	 */
	void setKey(byte[] key);
	void setTxBuffer(byte[] txBuffer);
	void setRxBuffer(byte[] rxBuffer);
	void setPending(int pending);
	void setOffset(int offset);
	void setCardPresentCheck(boolean cardPresentCheck);
	void setLevel(int level) throws ProtocolException;
	void selectSlot(int slot) throws ProtocolException;
	void setTemperature(int temperature) throws ProtocolException;
	void readData(int action, int[] count, String[] data) throws ProtocolException;
	void sendRawCommand(int command, int[] data, Object object) throws ProtocolException;
	int updateBlock(byte[] data, byte[] numberOfHundreds, byte[] nasc, byte[] offset, byte[] writeBuffer) throws ProtocolException;
	int writeKey(byte[] data) throws ProtocolException;
	/**
	 * readFile and readBlocks take an int[] responseLength beside the response array, apart from
	 * their int result.
	 */
	int readFile(byte[] data, int fileID, int length, byte[] response, int[] responseLength) throws ProtocolException;
	int readBlocks(byte[] data, byte[] numberOfHundreds, int numberOfBlocks, byte[] response, int[] responseLength) throws ProtocolException;
	boolean isAutoClear();
}

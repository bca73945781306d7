/*
 * Holds one service's plain state behind getters and setters, and answers each capability getter
 * with a fixed 0 or false; nothing here checks or links the values, so any int or string a caller
 * sets is kept as given.
 */
package com.fenvilia.services;

/**
 * Properties every service has; a family's Properties extends it with its own.
 */
public class CommonProperties {

	private boolean claimed;
	/**
	 * Starts at 2000 rather than 0; setPowerState replaces it with any int, unchecked.
	 */
	private int powerState = 2000;
	/**
	 * Empty rather than null, so a read before any health check still gets a string.
	 */
	private String checkHealthText = "";
	private boolean dataEventEnabled;
	/**
	 * These four fields are private and have no setters, so they keep Java's defaults of 0 and
	 * false.
	 */
	private int dataCount;
	private boolean freezeEvents;
	private int outputId;
	private int powerNotify;

	public boolean isClaimed() {
		return claimed;
	}

	public void setClaimed(boolean claimed) {
		this.claimed = claimed;
	}

	public int getPowerState() {
		return powerState;
	}

	public void setPowerState(int powerState) {
		this.powerState = powerState;
	}

	public String getCheckHealthText() {
		return checkHealthText;
	}

	public void setCheckHealthText(String checkHealthText) {
		this.checkHealthText = checkHealthText;
	}

	public boolean isDataEventEnabled() {
		return dataEventEnabled;
	}

	public void setDataEventEnabled(boolean dataEventEnabled) {
		this.dataEventEnabled = dataEventEnabled;
	}

	public int getDataCount() {
		return dataCount;
	}

	public boolean isFreezeEvents() {
		return freezeEvents;
	}

	public int getOutputId() {
		return outputId;
	}

	public int getPowerNotify() {
		return powerNotify;
	}

	/** No power reporting (0), no statistics, no firmware compare or update. */
	public int getCapPowerReporting() {
		return 0;
	}

	public boolean getCapStatisticsReporting() {
		return false;
	}

	public boolean getCapUpdateStatistics() {
		return false;
	}

	public boolean getCapCompareFirmwareVersion() {
		return false;
	}

	public boolean getCapUpdateFirmware() {
		return false;
	}
}

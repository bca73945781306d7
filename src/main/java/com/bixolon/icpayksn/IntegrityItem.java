package com.bixolon.icpayksn;

/**
 * One row of the card-reader integrity history: when the check ran ("yyyy-MM-dd HH:mm:ss") and
 * its result ("정상" or "비정상"). The history list shows the date as title and the result as
 * detail.
 */
public class IntegrityItem {
	private final String date;
	private final String value;

	public IntegrityItem(String date, String value) {
		this.date = date;
		this.value = value;
	}

	public String getDate() {
		return date;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return date;
	}

	public String getDetail() {
		return value;
	}
}

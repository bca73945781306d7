package com.fenvilia.services;

/**
 * Bytes for the printer, queued on CommonService's job queue; id -1 marks a smart card job.
 */
public class PrintJob {

	private final int id;
	private final byte[] data;

	public PrintJob(int id, byte[] data) {
		this.id = id;
		// The array is stored as given, so changing it before the writer takes the job changes
		// what is sent.
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public byte[] getData() {
		return data;
	}
}

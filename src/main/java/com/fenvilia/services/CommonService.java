package com.fenvilia.services;

import app.device.ProtocolException;

import com.fenvilia.printer.Printer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the services that reach a device through the printer's link. The link is static and
 * shared by all services: the printer control attaches it when it opens the printer (interface
 * type, address, device entry, printer model), a writer sends every PrintJob of jobQueue to the
 * printer, and the reader's replies are routed to the queue of the claimed smart card service.
 */
public abstract class CommonService {

	/** Interface type and address a claim asks for; set by the claim before it compares them. */
	protected static String interfaceType = "";
	protected static String deviceAddress = "";

	/** The link as attached by the printer control; empty while no printer is open. */
	private static String configuredInterface = "";
	private static String configuredAddress = "";
	private static Object deviceEntry;
	private static Printer printer;

	/** Jobs for the printer, sent in order by the link's writer; id -1 marks a smart card job. */
	protected static final BlockingQueue<PrintJob> jobQueue = new LinkedBlockingQueue<PrintJob>();

	/** What the printer sends besides reader replies, and reader replies while none is registered. */
	private static final BlockingQueue<byte[]> inputQueue = new LinkedBlockingQueue<byte[]>();

	/** Hands the reader's replies to the queue of the claimed smart card service. */
	protected static final ResponseRouter responseRouter = new ResponseRouter();

	private final CommonProperties properties;

	private boolean deviceEnabled;

	protected CommonService() {
		// A service with no family properties gets the common set.
		this(new CommonProperties());
	}

	/** A family passes its own Properties, which its methods cast getProperties() to. */
	protected CommonService(CommonProperties properties) {
		this.properties = properties;
	}

	/** The printer control attaches the open link; a claim must match type and address. */
	public static synchronized void attach(String type, String address, Object entry, Printer model) {
		// All four fields are set together under the class lock, the same lock detach uses to
		// clear them.
		configuredInterface = type;
		configuredAddress = address;
		deviceEntry = entry;
		printer = model;
	}

	/** The printer control detaches the link when it closes the printer. */
	public static synchronized void detach() {
		configuredInterface = "";
		configuredAddress = "";
		deviceEntry = null;
		printer = null;
		// Jobs and input still queued for the closed printer are dropped, so the next printer
		// opened never receives them.
		jobQueue.clear();
		inputQueue.clear();
	}

	/** Called by the link's reader for each whole reply frame of the card reader. */
	public static void route(byte[] reply) {
		// The target is read once into a local, so a claim changing it cannot split the null check
		// from the offer. With no claimed service, replies go to inputQueue.
		BlockingQueue<byte[]> queue = responseRouter.queue;
		(queue != null ? queue : inputQueue).offer(reply);
	}

	public static BlockingQueue<PrintJob> getJobQueue() {
		return jobQueue;
	}

	public static BlockingQueue<byte[]> getInputQueue() {
		return inputQueue;
	}

	protected static String getConfiguredInterface() {
		return configuredInterface;
	}

	protected static String getConfiguredAddress() {
		return configuredAddress;
	}

	/** The connection object of the open link, null while none is open. */
	protected static Object getDeviceEntry() {
		return deviceEntry;
	}

	/** The printer model on the link; it builds the bytes that carry a service's commands. */
	protected static Printer getPrinter() {
		return printer;
	}

	public CommonProperties getProperties() {
		return properties;
	}

	public boolean isClaimed() {
		return properties.isClaimed();
	}

	public boolean isDeviceEnabled() {
		return deviceEnabled;
	}

	public void setDeviceEnabled(boolean enabled) throws ProtocolException {
		// Here this only stores the flag; a family that must talk to the device on enable does so
		// in its override.
		deviceEnabled = enabled;
	}

	/** Called by a claim once the service's queue is registered; false makes the claim fail. */
	protected boolean attachProperties() {
		// By default a claim always succeeds at this step.
		return true;
	}

	public abstract void claimUsb(int timeout) throws ProtocolException;

	public abstract void claimBluetooth(String address, int timeout) throws ProtocolException;

	public abstract void claimNetwork(String address, int port, int timeout) throws ProtocolException;

	public abstract void directIO(int command, int[] data, Object object) throws ProtocolException;

	public abstract void checkHealth(int level) throws ProtocolException;

	public abstract void release() throws ProtocolException;

	/**
	 * The one target of the reader's replies. A claim registers its service and queue, a failed
	 * claim clears them with (null, null).
	 */
	public static class ResponseRouter {

		/**
		 * The field is volatile so the link's reader thread sees a target set by the claiming
		 * thread without a lock.
		 */
		private volatile BlockingQueue<byte[]> queue;

		public void setResponseTarget(CommonService target, BlockingQueue<byte[]> replies) {
			// Only the queue is kept; the service argument does not affect where replies go.
			queue = replies;
		}
	}
}

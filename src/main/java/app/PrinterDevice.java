package app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import app.device.CardEvent;
import app.device.CardListener;
import app.device.DataEvent;
import app.device.ErrorEvent;
import app.device.ErrorListener;
import app.device.OutputCompleteEvent;
import app.device.OutputListener;
import app.device.ProtocolException;
import device.event.StatusEvent;
import device.event.StatusListener;

import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.printer.SPP_R215;
import com.fenvilia.printer.builder.BarCodeBuilder;
import com.fenvilia.printer.builder.BitmapBuilder;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The receipt printer control. open connects to the paired printer over a Bluetooth SPP socket
 * and attaches that link to CommonService, so that the card reader services share it: a writer
 * thread sends every PrintJob of the job queue to the printer in order, a reader thread hands
 * the card reader's reply frames to CommonService.route and the printer's status bytes to the
 * query that asked for them. Text is sent in EUC-KR, with the UnifiedPOS escapes turned into
 * printer commands.
 */
public class PrinterDevice {

	/**
	 * The well-known Serial Port Profile service UUID; the printer's RFCOMM channel is looked up
	 * by it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** Dots across the 2-inch paper. */
	private static final int MAX_WIDTH = 384;

	/** Real-time status (DLE EOT n) bits: offline (n = 1); cover open, paper end, error (n = 2). */
	private static final int OFFLINE = 0x08;
	private static final int COVER_OPEN = 0x04;
	private static final int PAPER_END = 0x20;
	private static final int ERROR = 0x40;

	/** Status byte of a card reader frame that tells of a changed card state. */
	private static final int CARD_STATE_NOTICE = 0x0B;

	/** The card reader controls on this link, for the card-state data events. */
	static final List<SmartCard> cardReaders = new CopyOnWriteArrayList<SmartCard>();

	private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();
	private final List<CardListener> cardListeners = new CopyOnWriteArrayList<CardListener>();
	private final List<OutputListener> outputListeners = new CopyOnWriteArrayList<OutputListener>();
	private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<ErrorListener>();

	/** One entry per status request sent, in order; the reader hands each status byte to the first. */
	private final ConcurrentLinkedQueue<BlockingQueue<Integer>> statusWaiters = new ConcurrentLinkedQueue<BlockingQueue<Integer>>();

	private final Charset charset = Charset.forName("EUC-KR");

	/** Events reach the listeners in order on their own thread, never on the caller's. */
	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "printer-events");
		t.setDaemon(true);
		return t;
	});

	private Context context;
	private BluetoothSocket socket;
	private Thread writer;
	private Thread reader;
	private volatile boolean opened;
	/** The last reader frame sent was in the Nice form, whose replies carry a BCD length. */
	private volatile boolean bcdReplies;
	private boolean enabled;
	private boolean asyncMode;
	private int timeout;
	private ByteArrayOutputStream transaction;
	/**
	 * 0x12 holds only the fixed bits of a status byte, so the first status with cover open or
	 * paper end set fires an event.
	 */
	private int lastStatus = 0x12;

	public PrinterDevice() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Throws 106 when already open, 109 without a Bluetooth adapter, and 111 when the address is
	 * malformed or the connection fails. The timeout bounds every later status wait.
	 */
	public void open(String address, int timeout) throws ProtocolException {
		if (opened) {
			throw new ProtocolException(106, "The printer is already open.");
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new ProtocolException(109, "Bluetooth is not available.");
		}
		final InputStream in;
		final OutputStream out;
		try {
			socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException | IllegalArgumentException e) {
			// Cleared so that a failed open leaves the control closed and open can be tried again.
			socket = null;
			throw new ProtocolException(111, "Cannot connect to " + address, e);
		}
		this.timeout = timeout;
		CommonService.attach("Bluetooth", address, socket, new SPP_R215());
		// Set before the reader starts, because its loop runs only while opened is true.
		opened = true;

		writer = new Thread(new Runnable() {
			public void run() {
				try {
					// Sends jobs in queue order until close interrupts take or a write fails.
					while (true) {
						PrintJob job = CommonService.getJobQueue().take();
						byte[] data = job.getData();
						// Only card reader frames (id -1) of at least 10 bytes are inspected.
						// Other jobs leave bcdReplies as it was.
						if (job.getId() == -1 && data.length > 9 && data[0] == 0x1F && data[5] == 0x02) {
							// 1F 54 00 LE16 02 BE16 CID ... 03 LRC, else the Nice frame 02 CID BCD16 ... LRC
							int n = (data[3] & 0xFF) | (data[4] & 0xFF) << 8;
							int be = (data[6] & 0xFF) << 8 | (data[7] & 0xFF);
							// Example: data[3..4] = 0A 00 gives n = 10. With data[6..7] = 00 06
							// and ETX second to last, replies use the BE16 form; otherwise they
							// use the BCD form.
							bcdReplies = be != n - 4 || data[data.length - 2] != 0x03;
						}
						out.write(data);
						out.flush();
					}
				} catch (InterruptedException | IOException e) {
					// closed
				}
			}
		}, "printer-writer");
		writer.setDaemon(true);
		writer.start();

		reader = new Thread(new Runnable() {
			public void run() {
				readLink(in);
			}
		}, "printer-reader");
		reader.setDaemon(true);
		reader.start();
	}

	/** Splits what the printer sends into status bytes and card reader frames. */
	private void readLink(InputStream in) {
		try {
			int b;
			// Stops when close clears opened, when the stream ends, or on a read error.
			while (opened && (b = in.read()) >= 0) {
				if (b == 0x02 && bcdReplies) {
					// 02 CID BCD16(L) data(L) LRC
					int cid = readByte(in);
					int b1 = readByte(in);
					int b2 = readByte(in);
					// Bytes 01 23 read as "0123", so L = 123. A byte with a nibble above 9, such
					// as 1A, throws NumberFormatException and ends the reader.
					int length = Integer.parseInt(String.format("%02X%02X", b1, b2));
					// 02, CID, two length bytes, L data bytes and the LRC make L + 5 bytes.
					byte[] frame = new byte[length + 5];
					frame[0] = 0x02;
					frame[1] = (byte) cid;
					frame[2] = (byte) b1;
					frame[3] = (byte) b2;
					for (int i = 4; i < frame.length; i++) {
						frame[i] = (byte) readByte(in);
					}
					CommonService.route(frame);
				} else if (b == 0x02) {
					int b1 = readByte(in);
					int b2 = readByte(in);
					// 02 80 len status data FF, or 02 BE16(L) CID data ETX LRC
					int rest = (b1 == 0x80 ? b2 : (b1 << 8) | b2) + 1;
					byte[] frame = new byte[3 + rest];
					frame[0] = 0x02;
					frame[1] = (byte) b1;
					frame[2] = (byte) b2;
					for (int i = 3; i < frame.length; i++) {
						frame[i] = (byte) readByte(in);
					}
					// A card-state notice becomes data event 11 on every registered reader instead
					// of being routed.
					if (b1 == 0x80 && (frame[3] & 0xFF) == CARD_STATE_NOTICE) {
						for (final SmartCard card : cardReaders) {
							events.execute(() -> card.fireDataEvent(new DataEvent(card, 11)));
						}
					} else {
						CommonService.route(frame);
					}
				} else if (b == 0x06 || b == 0x15) {
					// A lone ACK or NAK is routed as a one-byte frame.
					CommonService.route(new byte[] {(byte) b});
				} else if ((b & 0x93) == 0x12) {
					BlockingQueue<Integer> waiter = statusWaiters.poll();
					if (waiter != null) {
						// The queue holds one answer, so offer never blocks the reader.
						waiter.offer(b);
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			// link lost, or a reply out of step
		}
		// close clears opened first, so only a link lost while open reports 2004 as status and
		// error.
		if (opened) {
			fireStatus(2004);
			fireError(2004);
		}
	}

	/**
	 * An end of stream inside a frame throws, ending the reader just as a lost link does.
	 */
	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("end of stream");
		}
		return b;
	}

	public void setDeviceEnabled(boolean enabled) throws ProtocolException {
		checkOpen();
		this.enabled = enabled;
	}

	/**
	 * Throws 101 when not open, so a second close fails. opened is cleared before the socket
	 * closes so the reader's failing read is not reported as 2004.
	 */
	public void close() throws ProtocolException {
		checkOpen();
		opened = false;
		enabled = false;
		transaction = null;
		// Interrupting take stops the writer; the reader stops when closing the socket makes its
		// blocked read fail.
		writer.interrupt();
		CommonService.detach();
		try {
			socket.close();
		} catch (IOException e) {
			throw new ProtocolException(111, "Cannot close the link", e);
		} finally {
			// Cleared even when closing the socket fails.
			socket = null;
		}
	}

	public void setAsyncMode(boolean async) throws ProtocolException {
		checkOpen();
		asyncMode = async;
	}

	/**
	 * Status and card listeners are not checked for duplicates: one added twice gets each event
	 * twice.
	 */
	public void addStatusUpdateListener(StatusListener l) {
		statusListeners.add(l);
	}

	public void addCardListener(CardListener l) {
		cardListeners.add(l);
	}

	public void addOutputCompleteListener(OutputListener l) {
		if (!outputListeners.contains(l)) {
			outputListeners.add(l);
		}
	}

	public void addErrorListener(ErrorListener l) {
		if (!errorListeners.contains(l)) {
			errorListeners.add(l);
		}
	}

	/** control 11 starts a transaction: the output is kept until control 12 sends it as one. */
	public void transactionPrint(int station, int control) throws ProtocolException {
		// Control 11 while a transaction is open starts over and drops what was kept. Control 12
		// with none open does nothing, and any other value throws 106. station is not used.
		checkEnabled();
		if (control == 11) {
			transaction = new ByteArrayOutputStream();
		} else if (control == 12) {
			if (transaction == null) {
				return;
			}
			byte[] data = transaction.toByteArray();
			transaction = null;
			output(data);
		} else {
			throw new ProtocolException(106, "Invalid transaction control " + control);
		}
	}

	public void printNormal(int station, String data) throws ProtocolException {
		checkEnabled();
		output(toPrinterCommands(data));
	}

	/** station carries the brightness in its second byte: 0x02500000 = receipt, brightness 80. */
	public void printBitmap(int station, String fileName, int width, int alignment) throws ProtocolException {
		// A station of 0xFF or less prints with the default brightness 50.
		int brightness = station > 0xFF ? (station >> 16) & 0xFF : 50;
		printImage(station, fileName, width, alignment, brightness, true, false);
	}

	/** Without dither the image is equalized and printed in two levels; compress sends it run-length coded. */
	public void printImage(int station, String fileName, int width, int alignment, int brightness, boolean dither, boolean compress) throws ProtocolException {
		checkEnabled();
		byte[] image;
		try {
			// BitmapBuilder takes brightness + 10000 as no dither, so 80 becomes 10080.
			image = BitmapBuilder.buildBitmapCommandFromFile(fileName, width, alignment, MAX_WIDTH, compress, dither ? brightness : brightness + 10000);
		} catch (RuntimeException e) {
			throw new ProtocolException(106, "Cannot print the image " + fileName, e);
		}
		output(image);
	}

	/** UnifiedPOS argument order; symbology, alignment and text position as BarCodeBuilder takes them. */
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws ProtocolException {
		checkEnabled();
		byte[] barcode;
		try {
			barcode = BarCodeBuilder.makeBarcode(data, symbology, height, width, alignment, textPosition);
		} catch (RuntimeException e) {
			throw new ProtocolException(106, "Cannot print the barcode " + data, e);
		}
		// makeBarcode answers null for a symbology it does not know.
		if (barcode == null) {
			throw new ProtocolException(106, "Unsupported barcode symbology " + symbology);
		}
		output(barcode);
	}

	/**
	 * command 2 asks the printer for its battery state (DLE EOT 3, a recoverable error); a low
	 * battery comes as card event 0x33.
	 */
	public void directIO(int command, int[] data, Object object) throws ProtocolException {
		checkEnabled();
		switch (command) {
			case 2:
				// Waits up to timeout; no answer throws 112.
				int status = queryStatus(3);
				if ((status & ERROR) != 0) {
					fireCard(0x33);
				}
				break;
			default:
				throw new ProtocolException(106, "Command is invalid");
		}
	}

	/** Asks the printer whether it is offline. */
	public boolean isNotReady() throws ProtocolException {
		checkEnabled();
		return (queryStatus(1) & OFFLINE) != 0;
	}

	/** Asks the printer for cover open, paper end or an error. */
	public boolean hasError() throws ProtocolException {
		checkEnabled();
		return (queryStatus(2) & (COVER_OPEN | PAPER_END | ERROR)) != 0;
	}

	private void checkOpen() throws ProtocolException {
		if (!opened) {
			throw new ProtocolException(101, "The printer is not open.");
		}
	}

	private void checkEnabled() throws ProtocolException {
		checkOpen();
		if (!enabled) {
			throw new ProtocolException(105, "The printer is not enabled.");
		}
	}

	/**
	 * Output goes into the open transaction, or to the printer followed by a status request:
	 * asynchronously its answer becomes an output-complete or error event, otherwise it is
	 * waited for and an error throws.
	 */
	private void output(byte[] data) throws ProtocolException {
		// Inside a transaction nothing is sent and no status is asked; the data reaches the
		// printer only at control 12.
		if (transaction != null) {
			transaction.write(data, 0, data.length);
			return;
		}
		if (asyncMode) {
			final BlockingQueue<Integer> answer = send(data, 2);
			// One thread per output waits for its status, so the caller returns at once.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Integer status = answer.poll(timeout, TimeUnit.MILLISECONDS);
						if (status == null) {
							fireError(2004);
						} else if (!printed(status)) {
							// Cover open reports 201; paper end or error without it reports 203.
							fireError((status & COVER_OPEN) != 0 ? 201 : 203);
						} else {
							events.execute(() -> {
								for (OutputListener l : outputListeners) {
									l.onOutputComplete(new OutputCompleteEvent(PrinterDevice.this));
								}
							});
						}
					} catch (InterruptedException e) {
						// closed
					}
				}
			});
			t.setDaemon(true);
			t.start();
		} else {
			int status = await(send(data, 2));
			// A failed synchronous output throws 114 with extended code 201 or 203.
			if (!printed(status)) {
				boolean cover = (status & COVER_OPEN) != 0;
				throw new ProtocolException(114, cover ? 201 : 203, cover ? "Cover open" : "Paper empty");
			}
		}
	}

	/** Tracks the cover and paper state, with status events on each change. */
	private synchronized boolean printed(int status) {
		// Synchronized because async output threads and callers both update lastStatus. Example:
		// lastStatus 0x12 and status 0x16 give changed 0x04, so cover open fires 11 and the paper
		// bit fires nothing.
		int changed = status ^ lastStatus;
		lastStatus = status;
		if ((changed & COVER_OPEN) != 0) {
			fireStatus((status & COVER_OPEN) != 0 ? 11 : 12);
		}
		if ((changed & PAPER_END) != 0) {
			fireStatus((status & PAPER_END) != 0 ? 24 : 26);
		}
		return (status & (COVER_OPEN | PAPER_END | ERROR)) == 0;
	}

	private int queryStatus(int n) throws ProtocolException {
		int status = await(send(new byte[0], n));
		// Only the DLE EOT 2 answer carries the cover and paper bits, so only it updates
		// lastStatus.
		if (n == 2) {
			printed(status);
		}
		return status;
	}

	/** Queues data and the real-time status request DLE EOT n; the answer comes to the queue returned. */
	private BlockingQueue<Integer> send(byte[] data, int n) throws ProtocolException {
		byte[] request;
		switch (n) {
			case 1: request = PrinterCommand.DLE_EOT_1; break;
			case 3: request = PrinterCommand.DLE_EOT_3; break;
			default: request = PrinterCommand.DLE_EOT_2; break;
		}
		// Empty data sends the request alone, as queryStatus does.
		byte[] job = new byte[data.length + request.length];
		System.arraycopy(data, 0, job, 0, data.length);
		System.arraycopy(request, 0, job, data.length, request.length);
		BlockingQueue<Integer> answer = new ArrayBlockingQueue<Integer>(1);
		// Adding the waiter and the job under one lock keeps the waiters in the order the requests
		// go out, which the reader relies on to match answers.
		synchronized (statusWaiters) {
			statusWaiters.add(answer);
			// With id 0, the writer does not inspect the frame form.
			CommonService.getJobQueue().add(new PrintJob(0, job));
		}
		return answer;
	}

	private int await(BlockingQueue<Integer> answer) throws ProtocolException {
		Integer status;
		try {
			status = answer.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// An interrupted wait throws 111.
			throw new ProtocolException(111, "Interrupted", e);
		}
		if (status == null) {
			// A timed-out waiter is taken out so that later status bytes do not go to it.
			statusWaiters.remove(answer);
			throw new ProtocolException(112, "The printer does not answer.");
		}
		return status;
	}

	/**
	 * Turns the UnifiedPOS escapes (ESC | N, bC, !bC, uC, !uC, lA, cA, rA, n hC, n vC) into
	 * printer commands; everything else, the cut strings included, is sent as it is, in EUC-KR.
	 */
	private byte[] toPrinterCommands(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int width = 1;
		int height = 1;
		int i = 0;
		int start = 0;
		while ((i = data.indexOf(PrinterCommand.ESC_PIPE, start)) >= 0) {
			put(out, data.substring(start, i).getBytes(charset));
			// Skips the two characters of ESC |. A "!" right after turns bC and uC off.
			int j = i + 2;
			boolean not = j < data.length() && data.charAt(j) == '!';
			if (not) {
				j++;
			}
			int digits = j;
			while (j < data.length() && Character.isDigit(data.charAt(j))) {
				j++;
			}
			// No digits means n = 1; a digit run beyond int range throws NumberFormatException.
			int n = j > digits ? Integer.parseInt(data.substring(digits, j)) : 1;
			int k = j;
			while (k < data.length() && Character.isLowerCase(data.charAt(k))) {
				k++;
			}
			// The code is the lowercase run plus one more character: ESC | 2hCAB gives n = 2 and
			// code "hC", and text resumes at "A". An unknown code is dropped without output.
			String code = data.substring(j, Math.min(k + 1, data.length()));
			start = j + code.length();
			if (code.equals("N")) {
				// N also resets the tracked size, so a later hC or vC starts from 1 x 1.
				width = 1;
				height = 1;
				put(out, PrinterCommand.ESC_E);
				put(out, PrinterCommand.ESC_DASH);
				put(out, PrinterCommand.GS_BANG);
				out.write(0);
				put(out, PrinterCommand.ALIGN_LEFT);
			} else if (code.equals("bC")) {
				put(out, not ? PrinterCommand.ESC_E : PrinterCommand.ESC_E_1);
			} else if (code.equals("uC")) {
				put(out, not ? PrinterCommand.ESC_DASH : PrinterCommand.ESC_DASH_1);
			} else if (code.equals("lA")) {
				put(out, PrinterCommand.ALIGN_LEFT);
			} else if (code.equals("cA")) {
				put(out, PrinterCommand.ALIGN_CENTER);
			} else if (code.equals("rA")) {
				put(out, PrinterCommand.ALIGN_RIGHT);
			} else if (code.equals("hC") || code.equals("vC")) {
				// Clamped to 1..8, so 0 prints as 1 and 20 as 8. Width 2 and height 3 give (1 <<
				// 4) | 2 = 0x12.
				n = Math.max(1, Math.min(8, n));
				if (code.equals("hC")) {
					width = n;
				} else {
					height = n;
				}
				put(out, PrinterCommand.GS_BANG);
				out.write(((width - 1) << 4) | (height - 1));
			}
		}
		// The text after the last escape, or the whole string when there is none.
		put(out, data.substring(start).getBytes(charset));
		return out.toByteArray();
	}

	private static void put(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}

	/**
	 * All fire methods queue on the single events thread, so listeners see events in the order
	 * they were raised.
	 */
	private void fireStatus(final int status) {
		events.execute(() -> {
			for (StatusListener l : statusListeners) {
				l.onStatusUpdate(new StatusEvent(this, status));
			}
		});
	}

	private void fireError(final int code) {
		events.execute(() -> {
			for (ErrorListener l : errorListeners) {
				l.onErrorStatus(new ErrorEvent(this, code));
			}
		});
	}

	private void fireCard(final int status) {
		events.execute(() -> {
			for (CardListener l : cardListeners) {
				l.onCardEvent(new CardEvent(this, status));
			}
		});
	}
}

/*
 * Stand-in for the mobile receipt printer with its built-in IC card reader, at the far end of
 * the Bluetooth link. It reads what the app's drivers send: the printer commands (text in
 * EUC-KR, alignment and width; bold and underline are taken and not shown; raster images,
 * barcodes and cuts as a line each) are written to a receipt file a person can read;
 * real-time status requests (DLE EOT n) are answered from the printer state setting; the card
 * reader's frames (1F 54 00 ...) are answered from the stand-in card that the settings name.
 * Every answer is computed from the request and that card.
 *
 * Settings (Java system properties, read at each request):
 *   standin.receipt       receipt file (default: <java.io.tmpdir>/standin-receipt.txt)
 *   standin.card.number   card number (default 9410123456789016)
 *   standin.card.expiry   expiry YYMM (default 3012)
 *   standin.card.kind     IC (chip read), MS (swipe-only card, read by swiping),
 *                         FALLBACK (chip card whose chip does not answer: swiped after the error),
 *                         NONE (no card: the read waits for its time-out or a cancel)
 *   standin.reader.serial reader serial number, 12 digits (default 000000000001)
 *   standin.printer.state ready, offline, cover (open), paper (empty) or battery (low)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Printer implements Runnable {

	private static final int COLUMNS = 32;
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private final InputStream in;
	private final OutputStream out;
	private Thread thread;

	// print state
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private int align;
	private int width = 1;
	private boolean trail;

	// card reader state
	private String lastToken;
	private String cardState;
	private long pendingUntil;
	private byte[] pendingRequest;

	public Printer(InputStream fromApp, OutputStream toApp) {
		this.in = fromApp;
		this.out = toApp;
	}

	/** Starts the one thread that reads and answers while the link is open. */
	public Printer start() {
		cardState = cardInserted() ? "INS" : "EMP";
		thread = new Thread(this, "stand-in printer");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public static File receiptFile() {
		return new File(System.getProperty("standin.receipt",
				new File(System.getProperty("java.io.tmpdir"), "standin-receipt.txt").getPath()));
	}

	private static String setting(String name, String def) {
		return System.getProperty("standin." + name, def);
	}

	private static String kind() {
		return setting("card.kind", "IC").toUpperCase();
	}

	private static String cardNumber() {
		return setting("card.number", "9410123456789016");
	}

	private static String cardExpiry() {
		return setting("card.expiry", "3012");
	}

	private static boolean cardInserted() {
		return kind().equals("IC") || kind().equals("FALLBACK");
	}

	public void run() {
		try {
			while (true) {
				int b = next();
				if (b < 0) {
					break;
				}
				command(b);
			}
		} catch (IOException e) {
			// the link is closed
		}
		flushText();
	}

	/** Next byte; while a card read waits for a card, its time-out is answered. */
	private int next() throws IOException {
		while (pendingRequest != null && in.available() == 0) {
			if (System.currentTimeMillis() >= pendingUntil) {
				pendingRequest = null;
				reply(0xC2, "40".getBytes());
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return -1;
				}
			}
		}
		return in.read();
	}

	private int read() throws IOException {
		int b = next();
		if (b < 0) {
			throw new IOException("end of stream");
		}
		return b;
	}

	private byte[] read(int n) throws IOException {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) read();
		}
		return b;
	}

	private void command(int b) throws IOException {
		switch (b) {
			case 0x0A:
			case 0x0C:
				flushLine();
				break;
			case 0x0D:
			case 0x18:
				break;
			// HT writes one space here, where an ESC/POS printer moves to the next horizontal tab
			// position.
			case 0x09:
				line.write(' ');
				break;
			case 0x10:
				if (read() == 0x04) {
					answerStatus(read());
				}
				break;
			case 0x1B:
				esc(read());
				break;
			case 0x1D:
				gs(read());
				break;
			case 0x08:
				bs();
				break;
			case 0x1F:
				if (read() == 0x54 && read() == 0x00) {
					int n = read() | (read() << 8);
					readerFrame(read(n));
				}
				break;
			default:
				if (b >= 0x20) {
					// a full line goes on in the next one, as on the paper (a Hangul syllable is not split)
					if (!trail && (line.size() + (b >= 0x80 ? 2 : 1)) * width > COLUMNS) {
						flushLine();
					}
					trail = !trail && b >= 0x80;
					line.write(b);
				}
		}
	}

	private void esc(int c) throws IOException {
		switch (c) {
			// ESC @ here resets only alignment and width and keeps text already in the line, where
			// an ESC/POS printer also clears its print buffer and all print modes.
			case '@':
				align = 0;
				width = 1;
				break;
			case 'a':
				align = read() & 3;
				break;
			// ESC ! keeps only bit 5 (double width) here, where ESC/POS also takes emphasis,
			// double height and underline from the same byte.
			case '!':
				width = (read() & 0x20) != 0 ? 2 : 1;
				break;
			case 'd':
			case 'J': {
				// ESC J n feeds n motion units on an ESC/POS printer; here every 24 units count as
				// one blank line, so a feed below 24 adds no line.
				int n = c == 'd' ? read() : read() / 24;
				n -= line.size() > 0 ? 1 : 0;
				flushText();
				for (int i = 0; i < n; i++) {
					write("");
				}
				break;
			}
			case '*': {
				int m = read();
				int n = read() | (read() << 8);
				read(m >= 32 ? 3 * n : n);
				image("bit image");
				break;
			}
			case '$':
			case '\\':
				read(2);
				break;
			case '2':
			case '<':
				break;
			default:
				// one argument byte: ESC E, -, t, M, G, R, V, {, 3, space, %, =, ...
				read();
		}
	}

	private void gs(int c) throws IOException {
		switch (c) {
			case '!':
				// GS ! takes only the width from the high nibble here; the height in the low
				// nibble is dropped, where ESC/POS prints it.
				width = (read() >> 4) + 1;
				break;
			case 'v': {
				read(2);
				int x = read() | (read() << 8);
				int y = read() | (read() << 8);
				read(x * y);
				image("image " + (x * 8) + "x" + y);
				break;
			}
			case 'k':
				barcode();
				break;
			case '(': {
				int fn = read();
				int n = read() | (read() << 8);
				byte[] p = read(n);
				if (fn == 'k' && n >= 3 && p[1] == 'P') {
					flushText();
					write("[2D code " + (p[0] & 0xFF) + ": " + new String(p, 3, n - 3, EUC_KR) + "]");
				}
				break;
			}
			case 'V': {
				int m = read();
				if (m >= 65) {
					read();
				}
				cut();
				break;
			}
			case 'L':
			case 'W':
			case '$':
				read(2);
				break;
			case 'r':
				answerStatus(read() == 1 ? 3 : 4);
				break;
			default:
				// one argument byte: GS H, h, w, f, B, a, I, ...
				read();
		}
	}

	private void barcode() throws IOException {
		int m = read();
		byte[] data;
		if (m <= 6) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = read()) != 0) {
				b.write(c);
			}
			data = b.toByteArray();
		} else {
			data = read(read());
		}
		flushText();
		write("[barcode " + m + ": " + new String(data, StandardCharsets.US_ASCII) + "]");
	}

	/** The printer's own BS commands: W C f 00 and W C t n cut, C R ... a run-length coded image. */
	private void bs() throws IOException {
		int c = read();
		if (c == 'W' && read() == 'C') {
			// f 00: cut now; t n: cut after n (a 00 may follow, which prints nothing)
			read();
			read();
			cut();
		} else if (c == 'C' && read() == 'R') {
			read(5);
			int x = read() | (read() << 8);
			int y = read() | (read() << 8);
			int left = x / 8 * y;
			while (left > 0) {
				int v = read();
				left -= (v == 0 || v == 0xFF) ? read() : 1;
			}
			read(5);
			image("image " + x + "x" + y);
		}
	}

	private void image(String what) {
		flushText();
		write("[" + what + "]");
	}

	private void cut() {
		flushText();
		write("----------------- cut ----------------");
	}

	/** Ends the line of text before a line of another kind, if there is text. */
	private void flushText() {
		if (line.size() > 0) {
			flushLine();
		}
	}

	/** Writes the text line, aligned in the paper's 32 columns (a Hangul syllable takes two). */
	private void flushLine() {
		byte[] text = line.toByteArray();
		line.reset();
		String s = new String(text, EUC_KR);
		int used = text.length * width;
		int pad = Math.max(0, COLUMNS - used);
		String lead = text.length == 0 ? "" : align == 1 ? spaces(pad / 2) : align == 2 ? spaces(pad) : "";
		write(lead + s);
	}

	private static String spaces(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(' ');
		}
		return b.toString();
	}

	private void write(String text) {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(receiptFile(), true), StandardCharsets.UTF_8)) {
			w.write(text + "\n");
		} catch (IOException e) {
			System.err.println("stand-in printer: cannot write the receipt: " + e);
		}
	}

	/** DLE EOT n: 1 printer (bit 3 offline), 2 offline cause (2 cover, 5 paper end, 6 error), 3 error cause, 4 paper. */
	private void answerStatus(int n) throws IOException {
		String state = setting("printer.state", "ready").toLowerCase();
		int status = 0x12;
		boolean down = !state.equals("ready") && !state.equals("battery");
		switch (n) {
			case 1:
				status |= down ? 0x08 : 0;
				break;
			case 2:
				status |= state.equals("cover") ? 0x04 : 0;
				status |= state.equals("paper") ? 0x20 : 0;
				status |= state.equals("offline") ? 0x40 : 0;
				break;
			case 3:
				status |= state.equals("battery") ? 0x40 : 0;
				break;
			case 4:
				status |= state.equals("paper") ? 0x60 : 0;
				break;
		}
		out.write(status);
		out.flush();
	}

	// ---- card reader ----

	/** 02 BE16(n+2) CID data(n) 03 LRC, else the Nice form 02 CID BCD16(n) data(n) LRC. */
	private void readerFrame(byte[] f) throws IOException {
		if (f.length < 5 || f[0] != 0x02) {
			return;
		}
		int n = ((f[1] & 0xFF) << 8 | (f[2] & 0xFF)) - 2;
		if (n < 0 || f.length != n + 6 || f[n + 4] != 0x03) {
			niceFrame(f);
			return;
		}
		int cid = f[3] & 0xFF;
		byte[] data = new byte[n];
		System.arraycopy(f, 4, data, 0, n);
		noticeCardState();
		switch (cid) {
			case 0xC0:
				if (n == 0) {
					pendingRequest = null;
				} else {
					deviceInformation(data);
				}
				break;
			case 0xC2:
				readCard(data);
				break;
			case 0xC3:
				completeEmv(data);
				break;
			case 0xC4:
				integrity(data);
				break;
			case 0xC5:
				fallback(data);
				break;
			case 0x80:
				apdu(data);
				break;
			case 0x81:
				answer(0, cardState.getBytes());
				break;
			case 0x82:
			case 0x83:
				answer(0, new byte[0]);
				break;
			case 0x84:
				answer(n == 1 ? data[0] : 1, new byte[0]);
				break;
			default:
				reply(cid, "99".getBytes());
		}
	}

	/**
	 * A command APDU to the card in the slot, as bytes or as hex text (readData sends a String):
	 * the answer comes the same way. Without an inserted card the reader answers FE (card absent
	 * or mute).
	 */
	private void apdu(byte[] data) throws IOException {
		boolean text = data.length % 2 == 0 && new String(data, StandardCharsets.ISO_8859_1).matches("([0-9A-Fa-f]{2}){4,}");
		byte[] r = card(text ? bcd(new String(data, StandardCharsets.US_ASCII)) : data);
		if (r == null) {
			answer(0xFE, new byte[0]);
			return;
		}
		if (text) {
			StringBuilder hex = new StringBuilder();
			for (byte b : r) {
				hex.append(String.format("%02X", b));
			}
			r = hex.toString().getBytes(StandardCharsets.US_ASCII);
		}
		answer(0, r);
	}

	/**
	 * The card's answer to a command APDU: SELECT 90 00, READ RECORD the track 2 equivalent
	 * (tag 57) and 90 00, any other instruction 6D 00, less than a header 67 00; null without an
	 * inserted card.
	 */
	private byte[] card(byte[] c) {
		if (!cardInserted()) {
			return null;
		}
		if (c.length < 4) {
			return new byte[] {0x67, 0x00};
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ins = c[1] & 0xFF;
		if (ins == 0xB2) {
			String track = cardNumber() + "D" + cardExpiry();
			tlv(b, 0x57, bcd(track.length() % 2 == 0 ? track : track + "F"));
		}
		b.write(ins == 0xA4 || ins == 0xB2 ? 0x90 : 0x6D);
		b.write(0x00);
		return b.toByteArray();
	}

	/**
	 * The Nice form, answered 02 CID BCD16(L) data(L) LRC. The family's code gives the shape of
	 * each answer but not its meaning, so this reader answers from the request and the card:
	 * C1 C2 C3 32 (sent without awaiting an answer) with ACK; 31 with its id and firmware (no
	 * status); A1 with status and card state; the reads whose data starts with two time-out
	 * digits (6C 6E BD BE BF C5, 80 "F1") with status and the card's track 2 equivalent; any other
	 * command's data (after the sub-command F1..F3 of A0 and 80, which the answer repeats) is a
	 * command APDU to the card: status and the card's answer. Status 1: data missing; FE: no card
	 * in the slot (for a read: no card at all). A wrong length or LRC gets NAK.
	 */
	private void niceFrame(byte[] f) throws IOException {
		int n = f.length - 5;
		byte lrc = 0;
		for (int i = 0; i < f.length - 1; i++) {
			lrc ^= f[i];
		}
		if (!String.format("%02X%02X", f[2], f[3]).equals(String.format("%04d", n)) || lrc != f[f.length - 1]) {
			out.write(0x15);
			out.flush();
			return;
		}
		int cid = f[1] & 0xFF;
		int sub = cid == 0xA0 || cid == 0x80 ? 2 : 0;
		byte[] data = new byte[Math.max(0, n - sub)];
		System.arraycopy(f, 4 + sub, data, 0, data.length);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		switch (cid) {
			case 0xC1:
			case 0xC2:
			case 0xC3:
			case 0x32:
				out.write(0x06);
				out.flush();
				return;
			case 0x31:
				put(b, hardwareId() + "V1.00");
				break;
			case 0xA1:
				b.write(0);
				put(b, cardInserted() ? "INS" : "EMP");
				break;
			default:
				boolean read = "6C 6E BD BE BF C5".contains(String.format("%02X", cid)) || cid == 0x80 && n >= 2 && f[5] == '1';
				byte[] r = read ? (kind().equals("NONE") ? null : (cardNumber() + "=" + cardExpiry()).getBytes(StandardCharsets.US_ASCII)) : card(data);
				boolean missing = data.length < (read ? 2 : 1);
				b.write(missing ? 1 : r == null ? 0xFE : 0);
				b.write(f, 4, Math.min(sub, n));
				if (!missing && r != null) {
					b.write(r, 0, r.length);
				}
		}
		byte[] r = new byte[b.size() + 5];
		String l = String.format("%04d", b.size());
		r[0] = 0x02;
		r[1] = (byte) cid;
		r[2] = (byte) Integer.parseInt(l.substring(0, 2), 16);
		r[3] = (byte) Integer.parseInt(l.substring(2), 16);
		System.arraycopy(b.toByteArray(), 0, r, 4, b.size());
		for (int i = 0; i < r.length - 1; i++) {
			r[r.length - 1] ^= r[i];
		}
		out.write(r);
		out.flush();
	}

	/** A changed card tells the reader's host with 02 80 len 0B state FF. */
	private void noticeCardState() throws IOException {
		String state = cardInserted() ? "INS" : "EMP";
		if (!state.equals(cardState)) {
			cardState = state;
			answer(0x0B, state.getBytes());
		}
	}

	/** 02 80 len status data FF */
	private void answer(int status, byte[] data) throws IOException {
		byte[] r = new byte[data.length + 5];
		r[0] = 0x02;
		r[1] = (byte) 0x80;
		r[2] = (byte) (data.length + 1);
		r[3] = (byte) status;
		System.arraycopy(data, 0, r, 4, data.length);
		r[r.length - 1] = (byte) 0xFF;
		out.write(r);
		out.flush();
	}

	/** 02 BE16(L) CID|10 data 03 LRC */
	private void reply(int cid, byte[] data) throws IOException {
		int l = data.length + 2;
		byte[] r = new byte[data.length + 6];
		r[0] = 0x02;
		r[1] = (byte) (l >> 8);
		r[2] = (byte) l;
		r[3] = (byte) (cid | 0x10);
		System.arraycopy(data, 0, r, 4, data.length);
		r[r.length - 2] = 0x03;
		byte lrc = 0;
		for (int i = 1; i < r.length - 1; i++) {
			lrc ^= r[i];
		}
		r[r.length - 1] = lrc;
		out.write(r);
		out.flush();
	}

	private static String hardwareId() {
		String serial = setting("reader.serial", "000000000001");
		return ("ICR1" + serial + "000000000000").substring(0, 16);
	}

	/** yy + '1': the reader's 16-byte hardware id, then its firmware version. */
	private void deviceInformation(byte[] data) throws IOException {
		if (data.length != 3 || !digits(data, 0, 2) || data[2] != '1') {
			reply(0xC0, "01".getBytes());
			return;
		}
		reply(0xC0, (hardwareId() + "V1.00").getBytes(StandardCharsets.US_ASCII));
	}

	/** key16 + 'K' checks the key against the reader's id, key16 + 'S' confirms it. */
	private void integrity(byte[] data) throws IOException {
		if (data.length != 17 || (data[16] != 'K' && data[16] != 'S')) {
			reply(0xC4, "01".getBytes());
			return;
		}
		String key = new String(data, 0, 16, StandardCharsets.US_ASCII);
		reply(0xC4, (key.equals(hardwareId()) ? "00" : "02").getBytes());
	}

	/** time12 + amount9 + "%02d" time-out. */
	private void readCard(byte[] data) throws IOException {
		if (data.length != 23 || !digits(data, 0, 23)) {
			reply(0xC2, "02".getBytes());
			return;
		}
		String kind = kind();
		if (kind.equals("NONE")) {
			int seconds = Integer.parseInt(new String(data, 21, 2, StandardCharsets.US_ASCII));
			pendingRequest = data;
			pendingUntil = System.currentTimeMillis() + seconds * 1000L;
			return;
		}
		if (kind.equals("FALLBACK")) {
			reply(0xC2, "01".getBytes());
			return;
		}
		reply(0xC2, cardData(kind.equals("MS") ? "MS" : "IC", data));
	}

	/** time12 + 7 spaces + the read's error code (BE16) + "%02d" time-out: the card is swiped. */
	private void fallback(byte[] data) throws IOException {
		int code = data.length == 23 ? (data[19] & 0xFF) << 8 | (data[20] & 0xFF) : 0;
		if (code < 0x3031 || code > 0x3037 || !digits(data, 0, 12)) {
			reply(0xC5, "02".getBytes());
			return;
		}
		if (kind().equals("NONE")) {
			reply(0xC5, "40".getBytes());
			return;
		}
		reply(0xC5, cardData("FB", data));
	}

	/**
	 * The card data (DscCardReader.setCardData): kind(2) token(3) id(16), L + expiry, L + date,
	 * L + entry mode + card number [MS: + '=' + service code digit, then L + ...], IC and FB:
	 * one flag byte, L + ..., 2 + 2, L + track 2, L + ..., IC: L + EMV tags.
	 */
	private byte[] cardData(String kind, byte[] request) {
		String number = cardNumber();
		String expiry = cardExpiry();
		String time = new String(request, 0, 12, StandardCharsets.US_ASCII);
		String amount = kind.equals("FB") ? "000000000" : new String(request, 12, 9, StandardCharsets.US_ASCII);
		byte[] digest = digest(number + time + amount);
		lastToken = String.format("%03d", (digest[0] & 0xFF) * 4 % 1000);

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		put(b, kind + lastToken + hardwareId());
		field(b, expiry);
		field(b, time.substring(0, 6));
		if (kind.equals("MS")) {
			// entry mode, number, '=', first digit of the service code: 1 = no chip
			field(b, "0" + number + "=1");
			field(b, "00");
		} else {
			field(b, (kind.equals("IC") ? "1" : "0") + number);
			b.write(kind.equals("IC") ? '1' : '0');
			field(b, "00");
			put(b, "00");
			put(b, "00");
			field(b, number + "=" + expiry);
			field(b, "00");
			if (kind.equals("IC")) {
				byte[] emv = emv(number, time, amount, digest);
				b.write(emv.length);
				b.write(emv, 0, emv.length);
			}
		}
		return b.toByteArray();
	}

	/** EMV tags of the chip read: PAN, amount, date, cryptogram. */
	private static byte[] emv(String number, String time, String amount, byte[] digest) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		tlv(b, 0x5A, bcd(number.length() % 2 == 0 ? number : number + "F"));
		tlv(b, 0x9F02, bcd("000" + amount));
		tlv(b, 0x9A, bcd(time.substring(0, 6)));
		byte[] cryptogram = new byte[8];
		System.arraycopy(digest, 8, cryptogram, 0, 8);
		tlv(b, 0x9F26, cryptogram);
		return b.toByteArray();
	}

	/**
	 * datetime12 + amount9 + "00"/"05" + token3 + the issuer's EMV tags: "00" when the chip is
	 * still in the slot, the token is the last read's and the tags are whole, else "01".
	 */
	private void completeEmv(byte[] data) throws IOException {
		boolean ok = data.length >= 26 && lastToken != null && cardInserted()
				&& new String(data, 23, 3, StandardCharsets.US_ASCII).equals(lastToken)
				&& wholeTlv(data, 26);
		reply(0xC3, (ok ? "00" : "01").getBytes());
	}

	private static boolean wholeTlv(byte[] d, int p) {
		while (p < d.length) {
			if ((d[p] & 0x1F) == 0x1F) {
				p++;
			}
			p++;
			if (p >= d.length) {
				return false;
			}
			p += 1 + (d[p] & 0xFF);
		}
		return p == d.length;
	}

	private static void tlv(ByteArrayOutputStream b, int tag, byte[] v) {
		if (tag > 0xFF) {
			b.write(tag >> 8);
		}
		b.write(tag);
		b.write(v.length);
		b.write(v, 0, v.length);
	}

	private static byte[] bcd(String digits) {
		byte[] r = new byte[digits.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return r;
	}

	private static void field(ByteArrayOutputStream b, String s) {
		b.write(s.length());
		put(b, s);
	}

	private static void put(ByteArrayOutputStream b, String s) {
		byte[] v = s.getBytes(StandardCharsets.US_ASCII);
		b.write(v, 0, v.length);
	}

	private static boolean digits(byte[] d, int from, int to) {
		for (int i = from; i < to; i++) {
			if (d[i] < '0' || d[i] > '9') {
				return false;
			}
		}
		return true;
	}

	private static byte[] digest(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.US_ASCII));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for the payment network (VAN) server, which can't be had here. It listens on
 * loopback, reads the requests the payment app builds (credit IC/MS, cash receipt HK, 0200
 * approval / 0420 cancel, shop download DW) and computes each answer from the request, from the
 * shops it is started with and from the approvals it granted: a new approval number per
 * approval, a cancel only of its own approval with the same amount, a refusal with a message
 * for what it can't accept. Replies use the offsets the app reads (KsNetPaymentProcessor,
 * VanShopDownloader, channel.ApprovalResponse), listed below. The signature comes as the hex text
 * MessagePacker.extractPayload makes.
 *
 * Shops: a file, one shop a line (UTF-8, '#' starts a comment):
 *   TID;business no;business name;TID name;address;phone;merchant no
 * or, without a file, the one shop of DEFAULT_SHOP.
 * Approvals: kept in memory, and in a journal file when one is given (so that a cancel in a
 * later run finds the approval of an earlier one).
 * Run: java standin.VanServer [port [shops file [journal file]]] (port 9562 by default).
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VanServer {

	public static final int PORT = 9562;
	public static final String DEFAULT_SHOP =
			"1234567890;2148631917;테스트상점;테스트상점 본점;서울시 중구 테스트로 1;02-1234-5678;00951234567";

	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final byte STX = 0x02, ETX = 0x03, CR = 0x0D, FS = 0x1C;

	// payment request offsets (the whole request, its 4 length digits included)
	private static final int REQ_SERVICE = 5, REQ_KIND = 9, REQ_TID = 14,
			REQ_INPUT = 40, REQ_CARD = 61, REQ_FILL = 154, REQ_FS = 191, REQ_INSTALLMENT = 192,
			REQ_TOTAL = 194, REQ_ORIGINAL_NO = 272, REQ_ORIGINAL_DATE = 284, REQ_MIN = 360;
	// after the shop name (30 bytes from 305, EUC-KR), 4 blanks and the sub-VAN field (20): an 'N'
	private static final int REQ_AFTER_NAME = 359;
	// payment reply offsets
	private static final int RSP_RESULT = 40, RSP_CODE = 41, RSP_DATE = 49, RSP_MESSAGE = 62, RSP_APPROVAL = 94,
			RSP_CARD_NAME = 106, RSP_ISSUER = 122, RSP_ACQUIRER = 140, RSP_MERCHANT = 158, RSP_TOTAL = 173,
			RSP_BALANCE = 185, RSP_INSTALLMENT = 197, RSP_INPUT = 199, RSP_IDENTITY = 200, RSP_CARD_TYPE = 220,
			RSP_EMV_LENGTH = 456, RSP_EMV = 460;

	private static final String OK = "0000", FORMAT = "8001", UNKNOWN_TERMINAL = "8002", BAD_AMOUNT = "8003",
			NO_ORIGINAL = "8004", OTHER_AMOUNT = "8005", CANCELLED = "8006", NO_SHOP = "8007", BAD_SIGN = "8008";

	private final Map<String, String[]> shops = new LinkedHashMap<>();
	private final Map<String, String[]> approvals = new LinkedHashMap<>(); // no -> group, tid, no, yyMMdd, total, A/C
	private final File journal;
	private int lastApproval = 0;
	private ServerSocket server;
	private Thread thread;

	/** shops: the shops file, or null for DEFAULT_SHOP; journal: where approvals are kept, or null. */
	public VanServer(File shopsFile, File journal) throws IOException {
		List<String> lines = new ArrayList<>();
		if (shopsFile != null) lines.addAll(Files.readAllLines(shopsFile.toPath(), StandardCharsets.UTF_8));
		else lines.add(DEFAULT_SHOP);
		for (String line : lines) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			String[] shop = line.split(";", -1);
			if (shop.length != 7) throw new IOException("shop line needs 7 fields: " + line);
			shops.put(shop[0].trim(), shop);
		}
		this.journal = journal;
		if (journal != null && journal.exists()) {
			for (String line : Files.readAllLines(journal.toPath(), StandardCharsets.UTF_8)) {
				String[] a = line.split(";", -1);
				if (a.length != 6) continue;
				approvals.put(a[2], a);
				lastApproval = Math.max(lastApproval, Integer.parseInt(a[2]));
			}
		}
	}

	public synchronized void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("van.address", "127.0.0.1")));
		final ServerSocket listening = server;
		thread = new Thread(() -> {
			while (!listening.isClosed()) {
				try (Socket socket = listening.accept()) {
					socket.setSoTimeout(10000);
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] head = new byte[4];
					in.readFully(head);
					int length = Integer.parseInt(new String(head, StandardCharsets.US_ASCII));
					byte[] request = new byte[4 + length];
					System.arraycopy(head, 0, request, 0, 4);
					in.readFully(request, 4, length);
					OutputStream out = socket.getOutputStream();
					out.write(answer(request));
					out.flush();
				} catch (IOException | RuntimeException e) {
					if (!listening.isClosed()) System.err.println("VanServer: " + e);
				}
			}
		}, "VanServer");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		ServerSocket listening;
		Thread running;
		synchronized (this) {
			listening = server;
			running = thread;
			server = null;
			thread = null;
		}
		try {
			if (listening != null) listening.close();
			if (running != null) running.join(2000);
		} catch (IOException | InterruptedException ignored) {
		}
	}

	private synchronized byte[] answer(byte[] request) throws IOException {
		if (request.length >= 7 && ascii(request, REQ_SERVICE, 2).equals("DW")) return shopDownload(request);
		return payment(request);
	}

	private byte[] payment(byte[] req) throws IOException {
		String service = req.length >= 7 ? ascii(req, REQ_SERVICE, 2) : "";
		boolean credit = service.equals("IC") || service.equals("MS");
		String kind = req.length >= 13 ? ascii(req, REQ_KIND, 4) : "";
		boolean emv = service.equals("IC") && kind.equals("0200");
		String dateTime = new SimpleDateFormat("yyMMddHHmmss").format(new Date());

		byte[] emvTags = emv ? new byte[] { (byte) 0x8A, 0x02, '0', '0' } : new byte[0];
		byte[] rsp = new byte[RSP_EMV + emvTags.length + 2];
		Arrays.fill(rsp, (byte) ' ');
		digits(rsp, 0, 4, rsp.length - 4);
		rsp[4] = STX;
		if (req.length > REQ_SERVICE) System.arraycopy(req, REQ_SERVICE, rsp, REQ_SERVICE, Math.min(req.length, RSP_RESULT) - REQ_SERVICE);
		text(rsp, REQ_KIND, 4, kind.equals("0420") ? "0430" : "0210");
		text(rsp, RSP_DATE, 12, dateTime);
		System.arraycopy(emvTags, 0, rsp, RSP_EMV, emvTags.length);
		digits(rsp, RSP_EMV_LENGTH, 4, emvTags.length);
		rsp[rsp.length - 2] = ETX;
		rsp[rsp.length - 1] = CR;

		if (req.length < REQ_MIN || req[4] != STX || req[REQ_FS] != FS || req[req.length - 2] != ETX
				|| req[req.length - 1] != CR || !ascii(req, 7, 2).equals("01") || !(credit || service.equals("HK"))
				|| !(kind.equals("0200") || kind.equals("0420")) || req[REQ_AFTER_NAME] != 'N') {
			return refuse(rsp, FORMAT, "전문 형식 오류", emv);
		}
		String tid = ascii(req, REQ_TID, 10);
		String[] shop = shops.get(tid);
		if (shop == null) return refuse(rsp, UNKNOWN_TERMINAL, "미등록 단말기", emv);
		long total;
		try {
			total = Long.parseLong(ascii(req, REQ_TOTAL, 12));
		} catch (NumberFormatException e) {
			total = 0;
		}
		if (total <= 0) return refuse(rsp, BAD_AMOUNT, "금액 오류", emv);

		String card = ascii(req, REQ_CARD, 20).trim();
		byte input = req[REQ_INPUT];
		if (credit) { // card numbers starting with 9 are domestic-only cards
			boolean domestic = card.startsWith("9");
			text(rsp, RSP_CARD_NAME, 16, domestic ? "국내전용카드" : "해외겸용카드");
			String company = domestic ? "01국내카드사" : "02해외겸용카드사"; // code (2) + name (16)
			text(rsp, RSP_ISSUER, 18, company);
			text(rsp, RSP_ACQUIRER, 18, company);
			text(rsp, RSP_INSTALLMENT, 2, ascii(req, REQ_INSTALLMENT, 2));
			text(rsp, RSP_CARD_TYPE, 4, "신용");
		} else {
			text(rsp, RSP_INSTALLMENT, 2, "00");
			if (input == 'K') text(rsp, RSP_IDENTITY, 20, ascii(req, REQ_FILL, 37).trim());
		}
		rsp[RSP_INPUT] = input == 'K' ? (byte) ' ' : input;
		text(rsp, RSP_MERCHANT, 15, shop[6].trim());
		digits(rsp, RSP_TOTAL, 12, total);
		digits(rsp, RSP_BALANCE, 12, 0);

		String group = credit ? "credit" : "cash";
		if (kind.equals("0200")) {
			if (credit && !signatureReadable(req)) return refuse(rsp, BAD_SIGN, "서명 데이터 오류", emv);
			String no = String.format("%08d", ++lastApproval);
			approvals.put(no, new String[] { group, tid, no, dateTime.substring(0, 6), Long.toString(total), "A" });
			save();
			return accept(rsp, no, "정상승인");
		}
		String no = ascii(req, REQ_ORIGINAL_NO, 12).trim();
		String date = ascii(req, REQ_ORIGINAL_DATE, 6);
		String[] original = approvals.get(no);
		if (original == null || !original[0].equals(group) || !original[1].equals(tid) || !original[3].equals(date)) {
			return refuse(rsp, NO_ORIGINAL, "원거래 없음", false);
		}
		if (original[5].equals("C")) return refuse(rsp, CANCELLED, "이미 취소된 거래", false);
		if (Long.parseLong(original[4]) != total) return refuse(rsp, OTHER_AMOUNT, "원거래 금액 불일치", false);
		original[5] = "C";
		save();
		return accept(rsp, no, "정상취소");
	}

	private byte[] shopDownload(byte[] req) {
		byte[] rsp = new byte[205];
		Arrays.fill(rsp, (byte) ' ');
		digits(rsp, 0, 4, rsp.length - 4);
		rsp[4] = STX;
		text(rsp, 5, 2, "DW");
		rsp[rsp.length - 2] = ETX;
		rsp[rsp.length - 1] = CR;
		text(rsp, 38, 6, new SimpleDateFormat("yyMMdd").format(new Date()));
		if (req.length != 70 || req[4] != STX || req[68] != ETX || req[69] != CR) {
			rsp[33] = 'X';
			text(rsp, 34, 4, FORMAT);
			text(rsp, 46, 32, "전문 형식 오류");
			return rsp;
		}
		String tid = ascii(req, 7, 10);
		String businessNo = ascii(req, 33, 10);
		text(rsp, 7, 10, tid);
		String[] shop = shops.get(tid);
		if (shop == null || !shop[1].trim().equals(businessNo)) {
			rsp[33] = 'X';
			text(rsp, 34, 4, NO_SHOP);
			text(rsp, 46, 32, "미등록 가맹점");
			return rsp;
		}
		rsp[33] = 'O';
		text(rsp, 34, 4, OK);
		text(rsp, 46, 32, "가맹점 정보 다운로드 완료");
		text(rsp, 78, 10, shop[2].trim());
		text(rsp, 88, 50, shop[3].trim());
		text(rsp, 138, 50, shop[4].trim());
		text(rsp, 188, 15, shop[5].trim());
		return rsp;
	}

	private static byte[] accept(byte[] rsp, String approvalNo, String message) {
		rsp[RSP_RESULT] = 'O';
		text(rsp, RSP_CODE, 4, OK);
		text(rsp, RSP_MESSAGE, 32, message);
		text(rsp, RSP_APPROVAL, 12, approvalNo);
		return rsp;
	}

	private static byte[] refuse(byte[] rsp, String code, String message, boolean emv) {
		rsp[RSP_RESULT] = 'X';
		text(rsp, RSP_CODE, 4, code);
		text(rsp, RSP_MESSAGE, 32, message);
		if (emv) text(rsp, RSP_EMV + 2, 2, "05");
		return rsp;
	}

	/**
	 * A credit approval ends either in 'N' (no signature) or in 'S' + 2-digit sequence + 16 '0' +
	 * "%04d" length + the signature as hex text; the image must then be a bitmap ("BM").
	 */
	private static boolean signatureReadable(byte[] req) {
		int etx = req.length - 2;
		if (req[etx - 1] == 'N') return true;
		for (int p = etx - 23; p >= REQ_FS; p--) {
			if (req[p] != 'S') continue;
			String digitsText = ascii(req, p + 19, 4);
			if (!digitsText.matches("\\d{4}") || p + 23 + Integer.parseInt(digitsText) != etx) continue;
			String hex = ascii(req, p + 23, etx - p - 23);
			return hex.length() >= 4 && hex.substring(0, 4).equalsIgnoreCase("424D");
		}
		return false;
	}

	private void save() throws IOException {
		if (journal == null) return;
		List<String> lines = new ArrayList<>();
		for (String[] a : approvals.values()) lines.add(String.join(";", a));
		Files.write(journal.toPath(), lines, StandardCharsets.UTF_8);
	}

	private static String ascii(byte[] b, int at, int len) {
		return new String(b, at, len, StandardCharsets.ISO_8859_1);
	}

	private static void digits(byte[] b, int at, int len, long value) {
		text(b, at, len, String.format("%0" + len + "d", value));
	}

	/** EUC-KR text, left-justified in len bytes (spaces stay), cut at a whole character. */
	private static void text(byte[] b, int at, int len, String s) {
		int used = 0;
		for (int i = 0; i < s.length(); i++) {
			byte[] c = s.substring(i, i + 1).getBytes(EUC_KR);
			if (used + c.length > len) break;
			System.arraycopy(c, 0, b, at + used, c.length);
			used += c.length;
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		VanServer van = new VanServer(args.length > 1 ? new File(args[1]) : null, args.length > 2 ? new File(args[2]) : null);
		van.start(port);
		System.out.println("VanServer on 127.0.0.1:" + port + ", shops: " + van.shops.keySet());
		Thread.currentThread().join();
	}
}

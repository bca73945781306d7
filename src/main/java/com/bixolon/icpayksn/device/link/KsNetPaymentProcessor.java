/*
 * Builds fixed-layout credit and cash approval and cancel request telegrams from card-reader data
 * and stored settings, sends each to a VAN server and turns the reply into a result code. Every
 * request method holds the shared lock. Each one reads card fields from MainActivity.cardReader
 * and amounts and identifiers from MainActivity.statusStore, then writes fields in a fixed order
 * into a ByteBuffer. It prefixes a four-digit length and calls MessagePacker.processRawMessage.
 * Replies are read at fixed offsets: byte 40 is the approval flag, bytes 41 to 44 the response
 * code and bytes 62 to 93 a text message. Depending on method and outcome, the reply is stored in
 * MainActivity.approvalResponse and reported through sendTransactionStatus; for IC credit
 * approvals it is also fed to the smart card through completeEmvTransaction, and an approval is
 * reversed with vanCreditCancel when the VAN approved but the card did not accept completion.
 */
package com.bixolon.icpayksn.device.link;

import android.annotation.SuppressLint;

import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.channel.PrinterChannel;
import com.bixolon.icpayksn.channel.PrinterChannelBase;
import com.bixolon.icpayksn.logging.AppConstants;
import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;
import com.msg.codec.MessagePacker;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implements the PrinterChannel payment calls for this VAN. Its own state is only the two fields
 * below plus the lock it synchronises on; all card, settings and reply data live in static
 * MainActivity objects.
 */
public class KsNetPaymentProcessor extends PrinterChannelBase implements PrinterChannel {

	/**
	 * Tag passed to Logger for most entries from this class; one request log in vanCreditCancel
	 * uses the literal "TAG" instead.
	 */
	private String logTag = "KsNetPayment";
	/**
	 * Two-digit counter sent with signature data in credit approvals. It is reset to 0 when it
	 * reaches 99 before formatting, so only 00 to 98 are sent; being an instance field, it
	 * restarts with each new processor.
	 */
	private int sequenceNumber = 0;

	/**
	 * Sends a credit cancel (0420) for the card currently held by the reader and returns 0 when
	 * the reply has code "0000" with flag 'O', else 61440. requestCreditApproval uses it to
	 * reverse an approval. Unlike requestCreditCancel, it always sends 12 spaces in the
	 * transaction-number field, takes the 4-character agent code from getUseAgent and the 30-byte
	 * name from getBusinessInfo, and always appends the EMV tag block. It stores the reply and
	 * sends status only when the cancel succeeds. The outcome also goes to cardReader.setErrorCode
	 * and setErrorMessage.
	 */
	@SuppressLint("DefaultLocale")
	public int vanCreditCancel(String terminalNo, String businessNo, String installmentMonths,
			String totalAmount, String vatAmount, String originalApprovalDate,
			String originalApprovalNo) {
		int resultCode = 0;
		String resultMessage = "";
		// All request methods synchronise on this lock, so only one telegram is built and sent at
		// a time. Calls made from inside a locked method (vanCreditCancel, completeEmvTransaction,
		// sendTransactionStatus) re-enter it, because Java monitors are reentrant.
		synchronized (lock) {
			// 4096 bytes is the ceiling for the telegram; a put past the end throws
			// BufferOverflowException, which the catch below turns into 61440.
			ByteBuffer requestTelegram = ByteBuffer.allocate(4096);
			MessagePacker msgPacker = new MessagePacker();
			// The reader getters are read once, under the lock, and the telegram is built from
			// these snapshots. The code reads cardNumber as a length byte at index 0, an
			// input-type byte at index 1 and the number from index 2.
			byte[] hardwareId = MainActivity.cardReader.getHardwareId();
			byte[] cardNumber = MainActivity.cardReader.getCardNumber();
			byte[] expiry = MainActivity.cardReader.getExpiry();
			byte[] track2Data = MainActivity.cardReader.getTrack2Data();
			byte[] emvTags = MainActivity.cardReader.getEmvTags();

			// The business number prefixed with "KSBZ" fills a 20-byte field near the end of the
			// telegram.
			String KSBZ = "KSBZ" + businessNo;
			// In this method the 4-byte agent field comes from getUseAgent and the 30-byte name
			// field from getBusinessInfo.
			String tid = MainActivity.statusStore.getUseAgent();
			String terminalName = MainActivity.statusStore
					.getBusinessInfo();
			String supprice = MainActivity.statusStore
					.getSupplyAmount();
			String surchargeprice = MainActivity.statusStore
					.getServiceCharge();
			String taxExemption = MainActivity.statusStore
					.getTaxExemption();
			try {
				// 기본값 세팅
				int salesPrice = Integer.parseInt(supprice); // 공급가액
				int tips = Integer.parseInt(surchargeprice); // 봉사료
				int freetax = Integer.parseInt(taxExemption); // 비과세
				int totalPrice = Integer.parseInt(totalAmount); // 전문의 총액
				int reqtax = Integer.parseInt(vatAmount); // 전문의 부가세

				// A stored supply amount of 0 means it is derived as total minus VAT minus service
				// charge; for example total 11000, VAT 1000 and service charge 0 give 10000. A
				// null, empty or non-numeric value in any of the five strings makes parseInt
				// throw, which ends in 61440.
				if (salesPrice == 0) {
					salesPrice = totalPrice - reqtax - tips;
				}

				Logger.debug(logTag, "  --> 총금액 : " + totalPrice);
				Logger.debug(logTag, "  --> 봉사료 : " + tips);
				Logger.debug(logTag, "  --> 부가세 : " + reqtax);
				Logger.debug(logTag, "  --> 공급금액 : " + salesPrice);
				Logger.debug(logTag, "  --> 면세금액 : " + freetax);

				// Each amount becomes a zero-padded 12-character field, so 10000 is sent as
				// "000000010000". The width is always 12, since an int has at most 10 digits plus
				// a sign.
				String salesPrice12 = String.format("%012d", salesPrice);
				String tips12 = String.format("%012d", tips);
				String freetax12 = String.format("%012d", freetax);
				String totalPrice12 = String.format("%012d", totalPrice);
				String tax12 = String.format("%012d", reqtax);

				// Read type "MS" selects service code MS and the stripe length rule below; any
				// other read type is sent as IC.
				String trackReceive = new String(
						MainActivity.cardReader.getReadType());
				String trackType = "IC";
				if (trackReceive.equals("MS")) {
					trackType = "MS";
				}

				// [GS]서비스정보
				requestTelegram.put((byte) 0x02);
				requestTelegram.put(trackType.getBytes()); // 서비스코드
				requestTelegram.put("01".getBytes()); // 서비스구분코드

				// [GS]전문정보
				requestTelegram.put("0420".getBytes()); // 전문구분(0200:승인, 0420:승인취소)
				// [GS]암호화 정보
				requestTelegram.put("N".getBytes()); // 암호화구분코드

				requestTelegram.put(terminalNo.getBytes()); // 단말기 번호
				// The agent code is sent only when it is exactly 4 characters; null or any other
				// length becomes 4 spaces, so later fields keep their offsets.
				if (tid == null || tid.length() != 4) {
					requestTelegram.put("    ".getBytes());
				} else {
					requestTelegram.put(tid.getBytes());
				}

				// [GS]거래정보
				for (int i = 0; i < 12; i++) {
					requestTelegram.put(" ".getBytes());
				}

				// One byte from cardNumber[1] is the input type. The 20 spaces after it fill the
				// field that requestCreditCancel can use for a stored VAN reference.
				byte[] track = { (byte) cardNumber[1] }; // 입력구분 o MS/ 1-IC
				requestTelegram.put(track);

				for (int i = 0; i < 20; i++) {
					requestTelegram.put(" ".getBytes());
				}

				// The card-number length is the length byte minus 3 for MS or minus 1 for IC; a
				// length byte of 19 on an MS read copies 16 bytes starting at index 2. A negative
				// result makes new byte[] throw and one too long makes arraycopy throw; both end
				// in 61440.
				int ret = cardNumber[0];
				if (trackReceive.equals("MS")) {
					ret = ret - 3;
				} else {
					// IC
					ret = ret - 1;
				}

				byte[] track2 = new byte[ret];
				System.arraycopy(cardNumber, 2, track2, 0, ret);

				requestTelegram.put(track2);
				// Shorter numbers are space-padded to 20 bytes; longer ones are written whole,
				// which moves every later field.
				if (track2.length < 20) {
					for (int i = 0; i < 20 - track2.length; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// [GS]승인정보
				requestTelegram.put("1".getBytes()); // 카드구분 o 신용카드
				// 전자서명정보
				requestTelegram.put("###ICPAY-KSN0001".getBytes());

				// Header Tag
				requestTelegram.put(hardwareId);

				// Block
				requestTelegram.put(expiry);
				// The reader's expiry bytes are space-padded to 40; if the array is longer, it is
				// written whole.
				if (expiry.length < 40) {
					for (int i = 0; i < (40 - expiry.length); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// Fill Tag
				requestTelegram.put(track2Data);
				// Track-2 data is padded the same way, to 37 bytes.
				if (track2Data.length < 37) {
					for (int i = 0; i < (37 - track2Data.length); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// 0x1C separates the card section from the amount section. The installment string
				// that follows is written as given, with no length check.
				requestTelegram.put((byte) 0x1c); // FS 필드 구분 코드(1C)
				requestTelegram.put(installmentMonths.getBytes());
				requestTelegram.put(totalPrice12.getBytes());
				requestTelegram.put(tips12.getBytes());
				requestTelegram.put(tax12.getBytes());
				requestTelegram.put(salesPrice12.getBytes());
				requestTelegram.put(freetax12.getBytes());
				requestTelegram.put("AA".getBytes());
				for (int i = 0; i < 16; i++) {
					requestTelegram.put("0".getBytes());
				}

				// The original approval number is left-aligned in 12 bytes. The date after it gets
				// no padding and is followed by 13 spaces.
				requestTelegram.put(originalApprovalNo.getBytes()); // 원거래일련번호(승인번호)
				if (originalApprovalNo.length() < 12) {
					for (int i = 0; i < 12 - originalApprovalNo
							.length(); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}
				requestTelegram.put(originalApprovalDate.getBytes()); // 원승인번호
				for (int i = 0; i < 13; i++) {
					requestTelegram.put(" ".getBytes());
				}

				requestTelegram.put("  ".getBytes());
				// Padding is measured in EUC-KR bytes, not characters. A 10-character Hangul name
				// (2 bytes each) takes 20 bytes and gets 10 spaces; a name of 30 bytes or more
				// gets none.
				if (terminalName != null && terminalName.length() > 0) {
					requestTelegram.put(terminalName.getBytes("EUC_KR"));
					for (int i = 0; i < 30 - terminalName.getBytes("EUC_KR").length; i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					for (int i = 0; i < 30; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("    ".getBytes());

				// "KSBZ" plus the business number is padded to 20; a 10-digit number gives 14
				// characters and 6 spaces.
				requestTelegram.put(KSBZ.getBytes());
				if (KSBZ.length() < 20) {
					for (int i = 0; i < 20 - KSBZ.length(); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("N".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());

				for (int i = 0; i < 30; i++) {
					requestTelegram.put(" ".getBytes());
				}

				for (int i = 0; i < 60; i++) {
					requestTelegram.put(" ".getBytes());
				}

				// EMV tags are prefixed with their length as 4 decimal digits, so 230 bytes
				// becomes "0230"; an empty array sends "0000".
				requestTelegram.put(String.format("%04d", emvTags.length).getBytes());
				requestTelegram.put(emvTags);
				requestTelegram.put("N".getBytes());

				requestTelegram.put((byte) 0x03); // ETX
				requestTelegram.put((byte) 0x0D); // CR

				// VAN 접속 서버 선택
				String host = "210.181.28.137";
				// Host choice: the default server is used unless a test server applies. The test
				// server is used when settings are loaded and test mode is on, or, while settings
				// are not yet loaded, when AppConstants.debugMode is true. The van.address system
				// property overrides both.
				if (MainActivity.statusStore.isDataLoaded()) {
					if (MainActivity.statusStore.isTestMode()) {
						host = "210.181.28.116";
					}
				} else {
					if (AppConstants.debugMode == true) {
						host = "210.181.28.116";
					}
				}
				host = System.getProperty("van.address", host); // runs and tests: 127.0.0.1

				// position() is the count of bytes written; rewind and get copy exactly those
				// bytes out of the 4096-byte buffer.
				byte[] telegramBytes = new byte[requestTelegram.position()];
				requestTelegram.rewind();
				requestTelegram.get(telegramBytes);

				// The frame is the telegram length as 4 ASCII digits followed by the telegram. A
				// 612-byte telegram goes out as "0612" plus those bytes, 616 in all; the 4096-byte
				// buffer keeps the length below 10000.
				String header = String.format("%04d", telegramBytes.length);
				byte[] headerHTBytes = header.getBytes();

				byte[] requestBytes = new byte[telegramBytes.length + headerHTBytes.length];
				System.arraycopy(headerHTBytes, 0, requestBytes, 0,
						headerHTBytes.length);
				System.arraycopy(telegramBytes, 0, requestBytes,
						headerHTBytes.length, telegramBytes.length);

				Logger.debug("TAG", "----> van_creditCancel requestTelegram");
				Logger.dumpBytes("[ICPAY->VAN]", requestBytes, 128);
				// The reply lands in a 2048-byte array; every offset read in this method is below
				// 94.
				byte[] responseBytes = new byte[2048];
				// Port 9562. Only a positive return is treated as a received reply; anything else
				// takes the failure branch.
				int requestResult = msgPacker.processRawMessage(host,
						9562, 5, requestBytes, responseBytes, 10000);
				if (requestResult > 0) {
					Logger.debug(logTag,
							"----> van_creditCancel responseTelegram");
					Logger.dumpBytes("[VAN->ICPAY]", responseBytes, 128);

					// The 32 bytes from offset 62, decoded as EUC-KR, are the reply text; the
					// reported message is the 4-character code followed by that text.
					byte[] response_message = new byte[32];
					System.arraycopy(responseBytes, 62, response_message, 0,
							response_message.length);
					String mResSuccessOrFail = new String(response_message,
							"EUC_KR");

					// Bytes 41 to 44, formatted as characters, make the response code; byte 40 is
					// the approval flag.
					String resCode = String.format("%c%c%c%c",
							responseBytes[41], responseBytes[42],
							responseBytes[43], responseBytes[44]);
					byte succOrfail = responseBytes[40];

					resultMessage = resCode + mResSuccessOrFail;
					Logger.error(logTag,
							"KS-NET van_creditCancel Result = " + resultMessage);

					// Success needs both code "0000" and flag 'O'; only then does this method
					// store the reply and report status in the DSC column. Any other reply gives
					// 61440, with the VAN text kept as the error message.
					if (resCode.equals("0000") && succOrfail == 'O') {
						MainActivity.approvalResponse
								.setResponse(responseBytes);
						MainActivity.approvalResponse.setTotalAmount(totalAmount);
						MainActivity.approvalResponse.setInstallment(installmentMonths);
						MainActivity.approvalResponse.setIdentificationNo(Utils
								.maskCardNo());
						sendTransactionStatus(true,
								TransactionLogManager.COLUMN_RSP_DSC);
						resultCode = 0;
					} else {
						resultCode = 61440;
					}

					// Once a reply has been handled, the card-number copy, the telegram buffer,
					// the framed request and the reply are each overwritten with 0, 0xFF and 0.
					// This happens only on the received-reply branch, after approvalResponse and
					// the status string were set.
					if (track2 != null) {
						Arrays.fill(track2, (byte) 0);
						Arrays.fill(track2, (byte) 0xFF);
						Arrays.fill(track2, (byte) 0);
					}

					if (requestTelegram != null) {
						Arrays.fill(requestTelegram.array(), (byte) 0);
						Arrays.fill(requestTelegram.array(), (byte) 0xFF);
						Arrays.fill(requestTelegram.array(), (byte) 0);
					}

					if (requestBytes != null) {
						Arrays.fill(requestBytes, (byte) 0);
						Arrays.fill(requestBytes, (byte) 0xFF);
						Arrays.fill(requestBytes, (byte) 0);
					}

					if (responseBytes != null) {
						Arrays.fill(responseBytes, (byte) 0);
						Arrays.fill(responseBytes, (byte) 0xFF);
						Arrays.fill(responseBytes, (byte) 0);
					}
					// Two collection requests follow the overwrite; each only asks the runtime to
					// collect.
					System.gc();
					Runtime.getRuntime().gc();

				} else {
					// No reply: the message is cleared and the result is 61440.
					Logger.error(logTag, "resultCode = ICpayConst.RESULT_F_FAIL");
					resultMessage = "";
					resultCode = 61440;
				}

				// The reader object carries the same code and message that the method returns.
				MainActivity.cardReader.setErrorCode(resultCode);
				MainActivity.cardReader.setErrorMessage(resultMessage);
			} catch (Exception e) {
				// Any exception (unparsable amount, buffer overflow, bad card length, unsupported
				// encoding) is logged and reported as 61440 with the exception text.
				Logger.error(logTag, "van_creditCancel : " + e.toString());
				MainActivity.cardReader.setErrorCode(61440);
				MainActivity.cardReader.setErrorMessage(e.toString());
				resultCode = 61440;
			}
		}

		// 0 means the cancel was accepted; 61440 covers every failure.
		return resultCode;
	}

	/**
	 * Sends a credit cancel (0420) for the original approval given by number and date. When
	 * statusStore.getVantr() returns a non-empty value, the card fields are replaced. The service
	 * code is MS, the input type is blank, that value goes in the 20-byte reference field, the
	 * card number is blank and the card kind is "9". The 40-byte block is blank, the fill tag is
	 * "KSVTR" and no EMV tags are sent. Otherwise the reader's card is used as in vanCreditCancel.
	 * The reply is stored and reported whether or not the cancel succeeded, in the POS column when
	 * mPosConnect is true.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int requestCreditCancel(String terminalNo, String businessNo,
			String installmentMonths, String totalAmount, String vatAmount,
			String originalApprovalDate, String originalApprovalNo,
			boolean mPosConnect) {
		int resultCode = 0;
		String resultMessage = "";
		synchronized (lock) {
			ByteBuffer requestTelegram = ByteBuffer.allocate(4096);
			MessagePacker msgPacker = new MessagePacker();
			byte[] hardwareId = MainActivity.cardReader.getHardwareId();
			byte[] cardNumber = MainActivity.cardReader.getCardNumber();
			byte[] expiry = MainActivity.cardReader.getExpiry();
			byte[] track2Data = MainActivity.cardReader.getTrack2Data();
			byte[] emvTags = MainActivity.cardReader.getEmvTags();

			String KSBZ = "KSBZ" + businessNo;
			// A null value here throws at the first length() call inside the try, which ends in
			// 61440.
			String secrityTrack = MainActivity.statusStore
					.getVantr();
			// Here the 12-byte transaction field takes getTelegramNumber and the 4-byte agent
			// field getUseAgent, unlike vanCreditCancel.
			String tid = MainActivity.statusStore.getTelegramNumber();
			String terminalName = MainActivity.statusStore
					.getUseAgent();
			String storeName = MainActivity.statusStore
					.getBusinessInfo();
			String supprice = MainActivity.statusStore
					.getSupplyAmount();
			String surchargeprice = MainActivity.statusStore
					.getServiceCharge();
			String taxExemption = MainActivity.statusStore
					.getTaxExemption();

			try {
				// 기본값 세팅
				int salesPrice = Integer.parseInt(supprice); // 공급가액
				int tips = Integer.parseInt(surchargeprice); // 봉사료
				int freetax = Integer.parseInt(taxExemption); // 비과세
				int totalPrice = Integer.parseInt(totalAmount); // 전문의 총액
				int reqtax = Integer.parseInt(vatAmount); // 전문의 부가세

				if (salesPrice == 0) {
					salesPrice = totalPrice - reqtax - tips;
				}

				Logger.debug(logTag, "  --> 총금액 : " + totalPrice);
				Logger.debug(logTag, "  --> 봉사료 : " + tips);
				Logger.debug(logTag, "  --> 부가세 : " + reqtax);
				Logger.debug(logTag, "  --> 공급금액 : " + salesPrice);
				Logger.debug(logTag, "  --> 면세금액 : " + freetax);

				String salesPrice12 = String.format("%012d", salesPrice);
				String tips12 = String.format("%012d", tips);
				String freetax12 = String.format("%012d", freetax);
				String totalPrice12 = String.format("%012d", totalPrice);
				String tax12 = String.format("%012d", reqtax);

				String trackReceive;
				String trackType = "IC";
				// A non-empty stored value forces MS without consulting the reader's read type.
				if (secrityTrack.length() > 0) {
					trackType = "MS";
					trackReceive = "MS";
				} else {
					trackReceive = new String(MainActivity.cardReader.getReadType());
					if (trackReceive.equals("MS")) {
						trackType = "MS";
					}
				}

				// [GS]서비스정보
				requestTelegram.put((byte) 0x02);
				requestTelegram.put(trackType.getBytes()); // 서비스코드
				requestTelegram.put("01".getBytes()); // 서비스구분코드

				// [GS]전문정보
				requestTelegram.put("0420".getBytes()); // 전문구분(0200:승인, 0420:승인취소)
				// [GS]암호화 정보
				requestTelegram.put("N".getBytes()); // 암호화구분코드

				requestTelegram.put(terminalNo.getBytes()); // 단말기 번호
				// The agent code is sent only when it is exactly 4 characters; otherwise 4 spaces
				// keep the layout.
				if (terminalName == null || terminalName.length() != 4) {
					requestTelegram.put("    ".getBytes());
				} else {
					requestTelegram.put(terminalName.getBytes());
				}

				// [GS]거래정보
				if (tid.length() == 12) {
					// Sent only when it is exactly 12 characters; other lengths become 12 spaces,
					// and null throws at length().
					requestTelegram.put(tid.getBytes());
				} else {
					for (int i = 0; i < 12; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// The input type is a space in the stored-value case, else cardNumber[1].
				if (secrityTrack.length() > 0) {
					requestTelegram.put(" ".getBytes()); // 입력구분
				} else {
					byte[] track1 = { (byte) cardNumber[1] };
					requestTelegram.put(track1); // 입력구분 * MS/ 1-IC
				}

				// The stored value is space-padded to 20 bytes; with no stored value the field is
				// 20 spaces.
				if (secrityTrack.length() > 0) {
					requestTelegram.put(secrityTrack.getBytes());
					if (secrityTrack.length() < 20) {
						for (int i = 0; i < 20 - secrityTrack.length(); i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				} else {
					for (int i = 0; i < 20; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// track2 stays null in the stored-value case, which is why the overwrite below
				// checks for null.
				byte[] track2 = null;
				if (secrityTrack.length() > 0) {
					for (int i = 0; i < 20; i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					// This is the same length rule as vanCreditCancel: the length byte minus 3 for
					// MS, minus 1 otherwise.
					int ret = cardNumber[0];
					if (trackReceive.equals("MS")) {
						ret = ret - 3;
					} else {
						// IC
						ret = ret - 1;
					}
					track2 = new byte[ret];
					System.arraycopy(cardNumber, 2, track2, 0, ret);

					requestTelegram.put(track2);
					if (track2.length < 20) {
						for (int i = 0; i < 20 - track2.length; i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				}

				// [GS]승인정보
				if (secrityTrack.length() > 0) {
					// "9" marks the stored-value path and "1" a card read.
					requestTelegram.put("9".getBytes()); // 카드구분
				} else {
					requestTelegram.put("1".getBytes()); // 카드구분 * 신용카드
				}

				// 전자서명정보
				requestTelegram.put("###ICPAY-KSN0001".getBytes());

				// Header Tag
				requestTelegram.put(hardwareId);

				// Block
				if (secrityTrack.length() > 0) {
					// 40 spaces stand in for the expiry block when no card data is used.
					for (int i = 0; i < 40; i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					requestTelegram.put(expiry);
					if (expiry.length < 40) {
						for (int i = 0; i < (40 - expiry.length); i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				}

				// Fill Tag
				if (secrityTrack.length() > 0) {
					// "KSVTR" plus 32 spaces makes the 37-byte fill-tag field.
					requestTelegram.put("KSVTR".getBytes());
					for (int i = 0; i < (37 - "KSVTR".length()); i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					requestTelegram.put(track2Data);
					if (track2Data.length < 37) {
						for (int i = 0; i < (37 - track2Data.length); i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				}

				requestTelegram.put((byte) 0x1c); // FS 필드 구분 코드(1C)
				requestTelegram.put(installmentMonths.getBytes());
				requestTelegram.put(totalPrice12.getBytes());
				requestTelegram.put(tips12.getBytes());
				requestTelegram.put(tax12.getBytes());
				requestTelegram.put(salesPrice12.getBytes());
				requestTelegram.put(freetax12.getBytes());
				requestTelegram.put("AA".getBytes());

				for (int i = 0; i < 16; i++) {
					requestTelegram.put("0".getBytes());
				}

				requestTelegram.put(originalApprovalNo.getBytes()); // 원거래일련번호(승인번호)
				if (originalApprovalNo.length() < 12) {
					for (int i = 0; i < 12 - originalApprovalNo
							.length(); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put(originalApprovalDate.getBytes()); // 원승인번호
				for (int i = 0; i < 13; i++) {
					requestTelegram.put(" ".getBytes());
				}

				requestTelegram.put("  ".getBytes());

				if (storeName != null && storeName.length() > 0) {
					requestTelegram.put(storeName.getBytes("EUC_KR"));

					for (int i = 0; i < 30 - storeName.getBytes("EUC_KR").length; i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					for (int i = 0; i < 30; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("    ".getBytes());

				requestTelegram.put(KSBZ.getBytes());
				if (KSBZ.length() < 20) {
					for (int i = 0; i < 20 - KSBZ.length(); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("N".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());

				for (int i = 0; i < 30; i++) {
					requestTelegram.put(" ".getBytes());
				}

				for (int i = 0; i < 60; i++) {
					requestTelegram.put(" ".getBytes());
				}

				// For MS (the stored-value case or a stripe read), the EMV length and tags are
				// left out entirely, so the telegram gets shorter rather than padded.
				if (trackType.equals("MS")) {
				} else {
					requestTelegram
							.put(String.format("%04d", emvTags.length).getBytes());
					requestTelegram.put(emvTags);
				}

				requestTelegram.put("N".getBytes());

				requestTelegram.put((byte) 0x03); // ETX
				requestTelegram.put((byte) 0x0D); // CR

				// VAN 접속 서버 선택
				String host = "210.181.28.137";
				if (MainActivity.statusStore.isDataLoaded()) {
					if (MainActivity.statusStore.isTestMode()) {
						host = "210.181.28.116";
					}
				} else {
					if (AppConstants.debugMode == true) {
						host = "210.181.28.116";
					}
				}
				host = System.getProperty("van.address", host); // runs and tests: 127.0.0.1

				byte[] telegramBytes = new byte[requestTelegram.position()];
				requestTelegram.rewind();
				requestTelegram.get(telegramBytes);

				String header = String.format("%04d", telegramBytes.length);
				byte[] headerHTBytes = header.getBytes();

				byte[] requestBytes = new byte[telegramBytes.length + headerHTBytes.length];
				System.arraycopy(headerHTBytes, 0, requestBytes, 0,
						headerHTBytes.length);
				System.arraycopy(telegramBytes, 0, requestBytes,
						headerHTBytes.length, telegramBytes.length);

				Logger.debug("TAG", "----> dsc_creditCancel requestTelegram");
				Logger.dumpBytes("[ICPAY->VAN]", requestBytes, 128);
				byte[] responseBytes = new byte[2048];
				// The result starts as 61440 and becomes 0 only after a matching reply.
				resultCode = 61440;
				int requestResult = msgPacker.processRawMessage(host,
						9562, 5, requestBytes, responseBytes, 10000);
				Logger.debug(logTag, "Credit Cancel Request Result : "
						+ requestResult);
				if (requestResult > 0) {
					Logger.debug(logTag,
							"----> dsc_creditCancel responseTelegram");
					Logger.dumpBytes("[VAN->ICPAY]", responseBytes, 128);

					byte[] response_message = new byte[32];
					System.arraycopy(responseBytes, 62, response_message, 0,
							response_message.length);
					String mResSuccessOrFail = new String(response_message,
							"EUC_KR");

					String resCode = String.format("%c%c%c%c",
							responseBytes[41], responseBytes[42],
							responseBytes[43], responseBytes[44]);
					byte succOrfail = responseBytes[40];

					resultMessage = resCode + mResSuccessOrFail;
					Logger.error(logTag,
							"KS-NET dsc_creditCancel Result = " + resultMessage);

					// The success rule is the same as in vanCreditCancel: code "0000" and flag
					// 'O'.
					if (resCode.equals("0000") && succOrfail == 'O') {
						resultCode = 0;
					} else {
						resultCode = 61440;
					}

					// Unlike vanCreditCancel, the reply, amount, installment and masked card
					// number are stored and status is sent on every received reply, declines
					// included.
					MainActivity.approvalResponse
							.setResponse(responseBytes);
					MainActivity.approvalResponse.setTotalAmount(totalAmount);
					MainActivity.approvalResponse.setInstallment(installmentMonths);
					MainActivity.approvalResponse.setIdentificationNo(Utils
							.maskCardNo());

					// mPosConnect picks the log column: COLUMN_RSP_POS when true, COLUMN_RSP_DSC
					// otherwise.
					sendTransactionStatus(true,
							mPosConnect ? TransactionLogManager.COLUMN_RSP_POS
									: TransactionLogManager.COLUMN_RSP_DSC);

					if (track2 != null) {
						Arrays.fill(track2, (byte) 0);
						Arrays.fill(track2, (byte) 0xFF);
						Arrays.fill(track2, (byte) 0);
					}

					if (requestTelegram != null) {
						Arrays.fill(requestTelegram.array(), (byte) 0);
						Arrays.fill(requestTelegram.array(), (byte) 0xFF);
						Arrays.fill(requestTelegram.array(), (byte) 0);
					}

					if (requestBytes != null) {
						Arrays.fill(requestBytes, (byte) 0);
						Arrays.fill(requestBytes, (byte) 0xFF);
						Arrays.fill(requestBytes, (byte) 0);
					}

					if (responseBytes != null) {
						Arrays.fill(responseBytes, (byte) 0);
						Arrays.fill(responseBytes, (byte) 0xFF);
						Arrays.fill(responseBytes, (byte) 0);
					}

					System.gc();
					Runtime.getRuntime().gc();

				} else {
					// No reply: 61440 with an empty message.
					Logger.error(logTag, "KS-NET fail to CancelRequest");
					resultCode = 61440;
					resultMessage = "";
				}

				MainActivity.cardReader.setErrorCode(resultCode);
				MainActivity.cardReader.setErrorMessage(resultMessage);

			} catch (Exception e) {
				// An exception ends in 61440, with the exception text on the reader.
				Logger.error(logTag, "dsc_creditCancel : " + e.toString());
				resultCode = 61440;
				MainActivity.cardReader.setErrorCode(61440);
				MainActivity.cardReader.setErrorMessage(e.toString());
			}
		}
		return resultCode;
	}

	/**
	 * Sends a credit approval (0200) for the card in the reader, optionally with signature data,
	 * and for IC reads drives the card's EMV completion. It returns 0 when the VAN approved and
	 * the read was not IC or the card returned 0x3030. It returns 61442 for an IC read whose
	 * completion failed when the VAN declined or the reversal succeeded. It returns 61443 when
	 * completion failed after an approval and the reversal also failed. Every other case gives
	 * 61440: a non-IC decline, an IC decline the card completed, no reply, or an exception.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int requestCreditApproval(String terminalNo, String businessNo,
							 String installmentMonths, String vatAmount, String totalAmount,
							 boolean hasSignature) {
		int resultCode = 0;
		String resultMessage = "";
		synchronized (lock) {
			ByteBuffer requestTelegram = ByteBuffer.allocate(4096);
			MessagePacker msgPacker = new MessagePacker();
			byte[] hardwareId = MainActivity.cardReader.getHardwareId();
			byte[] cardNumber = MainActivity.cardReader.getCardNumber();
			byte[] expiry = MainActivity.cardReader.getExpiry();
			byte[] track2Data = MainActivity.cardReader.getTrack2Data();
			byte[] emvTags = MainActivity.cardReader.getEmvTags();
			// Signature data is read on every call, but it is only sent when hasSignature is true.
			String signData = readSignatureData();

			String KSBZ = "KSBZ" + businessNo;
			String tid = MainActivity.statusStore.getTelegramNumber();
			String terminalName = MainActivity.statusStore
					.getUseAgent();
			String storeName = MainActivity.statusStore
					.getBusinessInfo();
			String supprice = MainActivity.statusStore
					.getSupplyAmount();
			String surchargeprice = MainActivity.statusStore
					.getServiceCharge();
			String taxExemption = MainActivity.statusStore
					.getTaxExemption();
			try {
				// 기본값 세팅
				int salesPrice = Integer.parseInt(supprice); // 공급가액
				int tips = Integer.parseInt(surchargeprice); // 봉사료
				int freetax = Integer.parseInt(taxExemption); // 비과세
				int totalPrice = Integer.parseInt(totalAmount); // 전문의 총액
				int reqtax = Integer.parseInt(vatAmount); // 전문의 부가세

				if (salesPrice == 0) {
					salesPrice = totalPrice - reqtax - tips;
				}

				Logger.debug(logTag, "  --> 총금액 : " + totalPrice);
				Logger.debug(logTag, "  --> 봉사료 : " + tips);
				Logger.debug(logTag, "  --> 부가세 : " + reqtax);
				Logger.debug(logTag, "  --> 공급금액 : " + salesPrice);
				Logger.debug(logTag, "  --> 면세금액 : " + freetax);

				String salesPrice12 = String.format("%012d", salesPrice);
				String tips12 = String.format("%012d", tips);
				String freetax12 = String.format("%012d", freetax);
				String totalPrice12 = String.format("%012d", totalPrice);
				String tax12 = String.format("%012d", reqtax);

				// The counter resets before use once it reaches 99, so successive calls send "00"
				// to "98" and then "00" again. It advances on every call, signed or not.
				if (sequenceNumber == 99) {
					sequenceNumber = 0;
				}
				String authorizationNumber = String.format("%02d",
						sequenceNumber++);

				// trackType sets the card-number length rule and whether EMV tags are sent.
				// trackReceive, the raw read type, decides later whether EMV completion runs, and
				// only an exact "IC" triggers it.
				String trackType = "IC";
				String trackReceive = new String(
						MainActivity.cardReader.getReadType());
				if (trackReceive.equals("MS")) {
					trackType = "MS";
				}

				// [GS]서비스정보
				requestTelegram.put((byte) 0x02);
				requestTelegram.put(trackType.getBytes()); // 서비스코드
				requestTelegram.put("01".getBytes()); // 서비스구분코드

				// [GS]전문정보
				requestTelegram.put("0200".getBytes()); // 전문구분(0200:승인, 0420:승인취소)
				// [GS]암호화 정보
				requestTelegram.put("N".getBytes()); // 암호화구분코드

				requestTelegram.put(terminalNo.getBytes()); // 단말기 번호
				if (terminalName == null || terminalName.length() != 4) {
					requestTelegram.put("    ".getBytes());
				} else {
					requestTelegram.put(terminalName.getBytes());
				}

				// [GS]거래정보
				if (tid.length() == 12) {
					requestTelegram.put(tid.getBytes());
				} else {
					for (int i = 0; i < 12; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				byte[] track = { (byte) cardNumber[1] };
				requestTelegram.put(track); // 입력구분 * MS/ 1-IC

				for (int i = 0; i < 20; i++) {
					requestTelegram.put(" ".getBytes());
				}

				// 카드번호
				int ret = cardNumber[0];
				// This tests trackType rather than the read type, but trackType is "MS" exactly
				// when the read type is "MS", so the lengths match the cancel methods.
				if (trackType.equals("MS")) {
					ret = ret - 3;
				} else {
					ret = ret - 1;
				}

				byte[] track2 = new byte[ret];
				System.arraycopy(cardNumber, 2, track2, 0, ret);

				requestTelegram.put(track2);
				if (track2.length < 20) {
					for (int i = 0; i < 20 - track2.length; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}
				// 승인정보
				requestTelegram.put("1".getBytes()); // 카드구분 * 신용카드

				// 전자서명정보
				requestTelegram.put("###ICPAY-KSN0001".getBytes());

				// Header Tag
				requestTelegram.put(hardwareId);

				// Block
				requestTelegram.put(expiry);
				if (expiry.length < 40) {
					for (int i = 0; i < (40 - expiry.length); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// Fill Tag
				requestTelegram.put(track2Data);
				if (track2Data.length < 37) {
					for (int i = 0; i < (37 - track2Data.length); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put((byte) 0x1c); // FS 필드 구분 코드(1C)
				requestTelegram.put(installmentMonths.getBytes());
				requestTelegram.put(totalPrice12.getBytes());
				requestTelegram.put(tips12.getBytes());
				requestTelegram.put(tax12.getBytes());
				requestTelegram.put(salesPrice12.getBytes());
				requestTelegram.put(freetax12.getBytes());
				requestTelegram.put("AA".getBytes());
				for (int i = 0; i < 16; i++) {
					requestTelegram.put("0".getBytes());
				}
				// A new approval has no original transaction, so the 12-byte and 6-byte original
				// fields are blank.
				requestTelegram.put("            ".getBytes()); // 원 거래일련번호(전문번호)
				requestTelegram.put("      ".getBytes()); // 원 승인번호

				for (int i = 0; i < 13; i++) {
					requestTelegram.put(" ".getBytes());
				}

				requestTelegram.put("  ".getBytes());

				if (storeName != null && storeName.length() > 0) {
					requestTelegram.put(storeName.getBytes("EUC_KR"));

					for (int i = 0; i < 30 - storeName.getBytes("EUC_KR").length; i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					for (int i = 0; i < 30; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("    ".getBytes());

				requestTelegram.put(KSBZ.getBytes());
				if (KSBZ.length() < 20) {
					for (int i = 0; i < 20 - KSBZ.length(); i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("N".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());

				for (int i = 0; i < 30; i++) {
					requestTelegram.put(" ".getBytes());
				}

				for (int i = 0; i < 60; i++) {
					requestTelegram.put(" ".getBytes());
				}

				if (trackType.equals("MS")) {
				} else {
					requestTelegram
							.put(String.format("%04d", emvTags.length).getBytes());
					requestTelegram.put(emvTags);
				}

				// The flag byte is "S" with a signature and "N" without; for MS reads it directly
				// follows the 60 spaces, because no EMV tags are sent.
				if (hasSignature) {
					requestTelegram.put("S".getBytes());
				} else {
					requestTelegram.put("N".getBytes());
				}

				// 서명 데이터 첨부
				if (hasSignature) {
					// The signature block is the two-digit sequence number, 16 zeros, the 4-digit
					// length of the signature string, then the string; a 900-character signature
					// is sent with "0900". A signature that overflows the 4096-byte buffer throws
					// and ends in 61440.
					requestTelegram.put(authorizationNumber.getBytes());
					for (int i = 0; i < 16; i++) {
						requestTelegram.put("0".getBytes());
					}
					requestTelegram.put(String.format("%04d",
							signData.length()).getBytes());
					requestTelegram.put(signData.getBytes());
				}

				requestTelegram.put((byte) 0x03); // ETX
				requestTelegram.put((byte) 0x0D); // CR

				// VAN 접속 서버 선택
				String host = "210.181.28.137";
				if (MainActivity.statusStore.isDataLoaded()) {
					if (MainActivity.statusStore.isTestMode()) {
						host = "210.181.28.116";
					}
				} else {
					if (AppConstants.debugMode == true) {
						host = "210.181.28.116";
					}
				}
				host = System.getProperty("van.address", host); // runs and tests: 127.0.0.1

				byte[] telegramBytes = new byte[requestTelegram.position()];
				requestTelegram.rewind();
				requestTelegram.get(telegramBytes);

				String header = String.format("%04d", telegramBytes.length);
				byte[] headerHTBytes = header.getBytes();

				byte[] requestBytes = new byte[telegramBytes.length + headerHTBytes.length];
				System.arraycopy(headerHTBytes, 0, requestBytes, 0,
						headerHTBytes.length);
				System.arraycopy(telegramBytes, 0, requestBytes,
						headerHTBytes.length, telegramBytes.length);

				Logger.debug(logTag, "----> dsc_creditApproval requestTelegram");
				Logger.dumpBytes("[ICPAY->VAN]", requestBytes, 128);
				byte[] responseBytes = new byte[2048];
				int requestResult = msgPacker.processRawMessage(host,
						9562, 5, requestBytes, responseBytes, 10000);
				Logger.debug(logTag, "Credit Approval Request Result : "
						+ requestResult);
				if (requestResult > 0) {
					Logger.debug(logTag,
							"----> dsc_creditApproval responseTelegram");
					Logger.dumpBytes("[VAN->ICPAY]", responseBytes, 128);

					byte[] response_message = new byte[32];
					System.arraycopy(responseBytes, 62, response_message, 0,
							response_message.length);
					String mResSuccessOrFail = new String(response_message,
							"EUC_KR");

					String resCode = String.format("%c%c%c%c",
							responseBytes[41], responseBytes[42],
							responseBytes[43], responseBytes[44]);
					byte succOrfail = responseBytes[40];

					resultMessage = resCode + mResSuccessOrFail;
					Logger.error(logTag, "KS-NET dsc_creditApproval Result = "
							+ resultMessage);
					// success holds the VAN decision apart from resultCode, because the IC branch
					// needs it to choose between reversing and reporting a decline.
					boolean success = false;

					if (resCode.equals("0000") && succOrfail == 'O') {
						success = true;
						resultCode = 0;
					} else {
						success = false;
						resultCode = 61440;
					}

					if (trackReceive.equals("IC")) {
						// The card receives the VAN decision and the reply's tags; its answer
						// decides the final outcome.
						int rspIcpayResult = completeEmvTransaction(
								totalPrice12, responseBytes, success);
						String mResSuccessHexStringFail = String.format(
								"0x%04x", rspIcpayResult);
						Logger.debug(logTag,
								"----> emvCompleteTransaction result : "
										+ mResSuccessHexStringFail + ", "
										+ success);
						// 0x3030 is the only card answer treated as completed; the approval is
						// then stored, status is sent and the print status is set to "Finish". If
						// the VAN declined but the card still returns 0x3030, resultCode stays
						// 61440 while the decline is stored and reported.
						if (rspIcpayResult == 0x3030) {
							MainActivity.statusStore.setLastPrintStatus("Finish");
							MainActivity.approvalResponse
									.setResponse(responseBytes);
							MainActivity.approvalResponse
									.setTotalAmount(totalAmount);
							MainActivity.approvalResponse
									.setInstallment(installmentMonths);
							MainActivity.approvalResponse
									.setIdentificationNo(Utils.maskCardNo());
							sendTransactionStatus(true,
									TransactionLogManager.COLUMN_RSP_DSC);
						} else if (success) {
							// 승인 후 EMV 완료 처리가 실패하면 승인을 취소
							Logger.debug(logTag,
									"----> Request credit cancel(EMV Fail)");
							// For the reversal, 6 bytes from reply offset 49 and 12 bytes from
							// offset 94 are decoded with the platform charset. The 6-byte value
							// goes into the vanCreditCancel parameter written after the 12-byte
							// original-number slot, and the 12-byte value fills that slot.
							String mEmvSuccessApprovalNumberString = new String(
									responseBytes, 49, 6);
							String mEmvSuccessOriginalTransactionNumberString = new String(
									responseBytes, 94, 12);
							// vanCreditCancel takes the lock again and rebuilds a cancel from the
							// card data still held by the reader. On success it stores its own
							// reply and sends its own status. The error code and message it leaves
							// on the reader are overwritten at the end of this method.
							int resultCode_emv = vanCreditCancel(
									terminalNo, businessNo,
									installmentMonths, totalAmount,
									vatAmount,
									mEmvSuccessApprovalNumberString,
									mEmvSuccessOriginalTransactionNumberString);
							String mResSuccessHexStringSuccess = String
									.format("0x%04x", resultCode_emv);
							// Reversal failed: the result is 61443, the print status carries both
							// hex codes (card and VAN), and the original approval is stored and
							// reported.
							if (resultCode_emv != 0) {
								resultMessage = "EMV 완료 거래/취소 실패, 결제 취소 후 재결제 요망";
								resultCode = 61443;
								MainActivity.statusStore
										.setLastPrintStatus("Error"
												+ "[Reader:"
												+ mResSuccessHexStringFail
												+ ", VAN:"
												+ mResSuccessHexStringSuccess
												+ "]");
								MainActivity.approvalResponse
										.setResponse(responseBytes);
								MainActivity.approvalResponse
										.setTotalAmount(totalAmount);
								MainActivity.approvalResponse
										.setInstallment(installmentMonths);
								MainActivity.approvalResponse
										.setIdentificationNo(Utils.maskCardNo());
								sendTransactionStatus(true,
										TransactionLogManager.COLUMN_RSP_DSC);
							} else {
								// Reversal succeeded: the result is 61442 and this method sends no
								// further status; the cancel's status was already sent by
								// vanCreditCancel.
								resultMessage = "EMV 완료 거래 실패, 결제 취소 성공";
								MainActivity.statusStore.setLastPrintStatus("Finish");
								resultCode = 61442;
							}
						} else {
							// VAN declined and the card did not return 0x3030: the result is
							// 61442, a note is appended to the message, and the decline is stored
							// and reported.
							resultMessage = resultMessage
									+ "\nEMV 완료 거래 실패.";
							resultCode = 61442;
							MainActivity.statusStore.setLastPrintStatus("Error"
									+ "[Reader:" + mResSuccessHexStringFail
									+ "]");
							MainActivity.approvalResponse
									.setResponse(responseBytes);
							MainActivity.approvalResponse
									.setTotalAmount(totalAmount);
							MainActivity.approvalResponse
									.setInstallment(installmentMonths);
							MainActivity.approvalResponse
									.setIdentificationNo(Utils.maskCardNo());
							sendTransactionStatus(true,
									TransactionLogManager.COLUMN_RSP_DSC);
						}

					} else {
						// For non-IC reads, the reply is stored and reported whatever the VAN
						// decided; only the result code tells approval from decline.
						MainActivity.statusStore.setLastPrintStatus("Finish");
						MainActivity.approvalResponse
								.setResponse(responseBytes);
						MainActivity.approvalResponse.setTotalAmount(totalAmount);
						MainActivity.approvalResponse.setInstallment(installmentMonths);
						MainActivity.approvalResponse.setIdentificationNo(Utils
								.maskCardNo());
						sendTransactionStatus(true,
								TransactionLogManager.COLUMN_RSP_DSC);
					}

					if (track2 != null) {
						Arrays.fill(track2, (byte) 0);
						Arrays.fill(track2, (byte) 0xFF);
						Arrays.fill(track2, (byte) 0);
					}

					if (requestTelegram != null) {
						Arrays.fill(requestTelegram.array(), (byte) 0);
						Arrays.fill(requestTelegram.array(), (byte) 0xFF);
						Arrays.fill(requestTelegram.array(), (byte) 0);
					}

					if (requestBytes != null) {
						Arrays.fill(requestBytes, (byte) 0);
						Arrays.fill(requestBytes, (byte) 0xFF);
						Arrays.fill(requestBytes, (byte) 0);
					}

					if (responseBytes != null) {
						Arrays.fill(responseBytes, (byte) 0);
						Arrays.fill(responseBytes, (byte) 0xFF);
						Arrays.fill(responseBytes, (byte) 0);
					}

					System.gc();
					Runtime.getRuntime().gc();
				} else {
					// Unlike the other methods, this branch sets the message "Network Error".
					resultMessage = "Network Error";
					Logger.error(logTag, "KS-NET fail to ApprovalRequest");
					resultCode = 61440;
				}

				MainActivity.cardReader.setErrorCode(resultCode);
				MainActivity.cardReader.setErrorMessage(resultMessage);

			} catch (Exception e) {
				Logger.error(logTag, "dsc_creditApproval : " + e.toString());
				MainActivity.cardReader.setErrorCode(61440);
				MainActivity.cardReader.setErrorMessage(e.toString());
				resultCode = 61440;
			}
		}
		return resultCode;
	}

	/**
	 * Passes the VAN reply back to the smart card and returns the card's result code. It sends the
	 * 12 bytes at reply offset 49, the total amount without its first three digits, and "00" when
	 * approved or "05" otherwise. It also sends the reader's token and the additional tags, whose
	 * 4-digit length sits at offsets 456 to 459 and whose bytes start at 460. Any exception,
	 * including a non-numeric or out-of-range tag length, is logged and gives 0.
	 */
	public int completeEmvTransaction(String mTotalPriceString,
			byte[] mResponseBytes, boolean mAgreeFlag) {
		int resultCode = 0;
		synchronized (lock) {
			try {
				byte[] emvTransactionNumberBytes = new byte[12];
				// The 12-digit amount loses its first 3 characters, so "000000010000" becomes
				// "000010000"; a string shorter than 3 throws.
				String StandOfDetermineEmvTransactionNumberString = mTotalPriceString
						.substring(3);
				byte[] emvCompleteTransTypeBytes = (mAgreeFlag == true ? "00"
						: "05").getBytes();
				byte[] readToken = MainActivity.cardReader.getReadToken();
				// The length is four ASCII characters; "0125" means 125 tag bytes are read from
				// offset 460.
				String lengthString = String.format("%c%c%c%c",
						mResponseBytes[456], mResponseBytes[457],
						mResponseBytes[458], mResponseBytes[459]);
				int addTagLength = Integer.parseInt(lengthString);
				// This rejects lengths that would read past the reply; with the 2048-byte reply
				// buffer, the largest accepted length is 1588.
				if (addTagLength < 0
						|| addTagLength > mResponseBytes.length - 460) {
					throw new IllegalArgumentException(
							"invalid additional tag length : " + addTagLength);
				}
				byte[] emvResponseTag = new byte[addTagLength];

				// The 12 bytes from offset 49 are copied as the transaction number the card is
				// given.
				for (int i = 0; i < 12; i++) {
					emvTransactionNumberBytes[i] = mResponseBytes[i + 49];
				}

				for (int i = 0; i < addTagLength; i++) {
					emvResponseTag[i] = mResponseBytes[i + 460];
				}

				Logger.debug(logTag, "----> emvCompleteTransaction requestEMV");
				// updateBlock on the printer's smart-card object does the card-side completion,
				// and its return value is passed straight back.
				resultCode = MainActivity.printer.getSmartCard()
						.updateBlock(emvTransactionNumberBytes,
								StandOfDetermineEmvTransactionNumberString
										.getBytes(), emvCompleteTransTypeBytes,
								readToken, emvResponseTag);

			} catch (Exception e) {
				// The exception path returns 0, which the caller compares with 0x3030 and so
				// treats as a failed completion.
				Logger.error(logTag, "emvCompleteTransaction : " + e.toString());
				resultCode = 0;
			}

			return resultCode;
		}
	}

	/**
	 * Sends a cash cancel (0420, service code "HK") for a card in the reader or for a keyed
	 * identity number, as chosen by cardRead. The cancel reason follows the field separator. The
	 * installment byte is "0" when isPersonal is true and "1" otherwise, and the sub-VAN field
	 * carries "KCCR". The reply is stored and reported whenever one arrives. Identification is the
	 * masked cash card number for a card and the raw identity number for keyed entry.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int requestCashCancel(boolean cardRead, String terminalNo,
							  String identityNumber, String cancelReason,
							  boolean isPersonal, String totalAmount, String vatAmount,
							  String originalApprovalNo, String originalApprovalDate)
	{
		int resultCode = 0;
		String resultMessage = "";
		synchronized (lock) {
			ByteBuffer requestTelegram = ByteBuffer.allocate(4096);
			MessagePacker msgPacker = new MessagePacker();
			byte[] hardwareId = MainActivity.cardReader.getHardwareId();
			byte[] cardNumber = MainActivity.cardReader.getCardNumber();
			byte[] expiry = MainActivity.cardReader.getExpiry();
			byte[] track2Data = MainActivity.cardReader.getTrack2Data();

			// mid (getTelegramNumber) fills the 12-byte transaction field only when it is exactly
			// 12 characters; tid (getUseAgent) fills the 4-byte agent field only when it is
			// exactly 4.
			String mid = MainActivity.statusStore.getTelegramNumber();

			String tid = MainActivity.statusStore.getUseAgent();
			String terminalName = MainActivity.statusStore.getBusinessInfo();
			String supprice = MainActivity.statusStore.getSupplyAmount(); // 공급금액
			String surchargeprice = MainActivity.statusStore.getServiceCharge(); // 봉사료
			String taxExemption = MainActivity.statusStore.getTaxExemption(); // 면세금액
			try {
				// 기본값 세팅
				int salesPrice = Integer.parseInt(supprice); // 공급가액
				int tips = Integer.parseInt(surchargeprice); // 봉사료
				int freetax = Integer.parseInt(taxExemption); // 비과세
				int totalPrice = Integer.parseInt(totalAmount); // 전문의 총액
				int reqtax = Integer.parseInt(vatAmount); // 전문의 부가세

				if (salesPrice == 0) {
					salesPrice = totalPrice - reqtax - tips;
				}

				Logger.debug(logTag, "  --> 총금액 : " + totalPrice);
				Logger.debug(logTag, "  --> 봉사료 : " + tips);
				Logger.debug(logTag, "  --> 부가세 : " + reqtax);
				Logger.debug(logTag, "  --> 공급금액 : " + salesPrice);
				Logger.debug(logTag, "  --> 면세금액 : " + freetax);

				String salesPrice12 = String.format("%012d", salesPrice);
				String tips12 = String.format("%012d", tips);
				String freetax12 = String.format("%012d", freetax);
				String totalPrice12 = String.format("%012d", totalPrice);
				String tax12 = String.format("%012d", reqtax);

				String trackType = "HK";

                // [GS]서비스정보
				requestTelegram.put((byte) 0x02);
				requestTelegram.put(trackType.getBytes());
				requestTelegram.put("01".getBytes());
                // [GS]전문정보
				requestTelegram.put("0420".getBytes());
                // [GS]암호화 정보
				requestTelegram.put("N".getBytes());
				requestTelegram.put(terminalNo.getBytes()); // [GS]단말기 번호

				if (tid == null || tid.length() != 4) {
					requestTelegram.put("    ".getBytes());
				} else {
					requestTelegram.put(tid.getBytes());
				}

				// [GS]거래정보
				if (mid.length() == 12) {
					requestTelegram.put(mid.getBytes());
				} else {
					for (int i = 0; i < 12; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// With a card, the input type comes from cardNumber[1]; keyed entry sends "K".
				if (cardRead == true) { // MS, IC
					byte[] track1 = { (byte) cardNumber[1] }; // 입력구분코드 * MS/ 1-IC
					requestTelegram.put(track1);
				} else {
					String value = "K"; // 키인
					String trak = value;
					requestTelegram.put(trak.getBytes());
				}

				for (int i = 0; i < 20; i++) {
					requestTelegram.put(" ".getBytes());
				}

				if (cardRead == true) { // MS, IC

					// Cash reads always use the length byte minus 3, whatever the read type; a
					// length byte of 19 copies 16 bytes.
					int ret = cardNumber[0] - 3;
					byte[] track2 = new byte[ret];
					System.arraycopy(cardNumber, 2, track2, 0, ret);

					requestTelegram.put(track2); // 카드번호
					if (track2.length < 20) {
						for (int i = 0; i < 20 - track2.length; i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				} else { // Keyin
					for (int i = 0; i < 20; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				// The card kind is "1" for a card read and "9" for keyed entry.
				String value = "9";
				if (cardRead == true) { // MS, IC
					value = "1";
				}
				requestTelegram.put(value.getBytes());

				requestTelegram.put("###ICPAY-KSN0001".getBytes());

                requestTelegram.put(hardwareId);

				if (cardRead == true) { // MS, IC
					requestTelegram.put(expiry);

					if (expiry.length < 40) {
						for (int i = 0; i < (40 - expiry.length); i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				} else { // KeyIn
					// Keyed entry sends one 0x00 byte and 39 spaces in place of the 40-byte expiry
					// block.
					requestTelegram.put((byte) 0x00);
					for (int i = 0; i < 39; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				if (cardRead == true) { // MS, IC
					requestTelegram.put(track2Data);
					if (track2Data.length < 37) {
						for (int i = 0; i < (37 - track2Data.length); i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				} else { // KeyIn
					// The identity number takes the 37-byte fill-tag slot, space-padded; a longer
					// value is written whole and shifts later fields.
					requestTelegram.put(identityNumber.getBytes());
					if (identityNumber.length() < 37) {
						for (int i = 0; i < (37 - identityNumber.length()); i++) {
							requestTelegram.put(" ".getBytes());
						}
					}
				}

				requestTelegram.put((byte) 0x1c);
				// The cancel reason is written as given, with no length check, directly after the
				// separator.
				requestTelegram.put(cancelReason.getBytes());
				String installment = "1";

				// isPersonal chooses the installment byte: "0" when true, "1" when false.
				if (isPersonal == true) {// RFID카드
					installment = "0";
				}
				requestTelegram.put(installment.getBytes());

				requestTelegram.put(totalPrice12.getBytes()); // 총액
				requestTelegram.put(tips12.getBytes()); // 봉사료
				requestTelegram.put(tax12.getBytes()); // 세금
				requestTelegram.put(salesPrice12.getBytes()); // 공급가액
				requestTelegram.put(freetax12.getBytes()); // 비과세
				requestTelegram.put("AA".getBytes());
				requestTelegram.put("0000000000000000".getBytes());

				requestTelegram.put(originalApprovalNo.getBytes()); // 승인번호
				if(originalApprovalNo.length() < 12){
					for(int i=0; i<12-originalApprovalNo.length();i++){
						requestTelegram.put(" ".getBytes());
					}
				}
				requestTelegram.put(originalApprovalDate.getBytes()); // 원거래일련번호(전문일련번호)

				for (int i = 0; i < 13; i++) {
					requestTelegram.put(" ".getBytes());
				}


				requestTelegram.put("  ".getBytes());


				if (terminalName != null && terminalName.length() > 0) {
					requestTelegram.put(terminalName.getBytes("EUC_KR"));
					for (int i = 0; i < 30 - terminalName.getBytes("EUC_KR").length; i++) {
						requestTelegram.put(" ".getBytes());
					}
				} else {
					for (int i = 0; i < 30; i++) {
						requestTelegram.put(" ".getBytes());
					}
				}

				requestTelegram.put("    ".getBytes());

				// 서브밴 식별번호
				requestTelegram.put("KCCR".getBytes());
				// "KCCR" plus 16 spaces makes the 20-byte field that the credit methods fill with
				// "KSBZ" and the business number.
				for (int i = 0; i < 16; i++) {
					requestTelegram.put(" ".getBytes());
				}



				requestTelegram.put("N".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());
				requestTelegram.put(" ".getBytes());

				for (int i = 0; i < 30; i++) {
					requestTelegram.put(" ".getBytes());
				}

				for (int i = 0; i < 60; i++) {
					requestTelegram.put(" ".getBytes());
				}


				// Cash telegrams carry no EMV tags, so the closing "N" follows the 60 spaces
				// directly.
				requestTelegram.put("N".getBytes());

				requestTelegram.put((byte) 0x03); // ETX
				requestTelegram.put((byte) 0x0D); // CR

				// VAN 접속 서버 선택
				String host = "210.181.28.137";
				if (MainActivity.statusStore.isDataLoaded()) {
					if (MainActivity.statusStore.isTestMode()) {
						host = "210.181.28.116";
					}
				} else {
					if (AppConstants.debugMode == true) {
						host = "210.181.28.116";
					}
				}
				host = System.getProperty("van.address", host); // runs and tests: 127.0.0.1

				byte[] telegramBytes = new byte[requestTelegram.position()];
				requestTelegram.rewind();
				requestTelegram.get(telegramBytes);

				String header = String.format("%04d", telegramBytes.length);
				byte[] headerHTBytes = header.getBytes();

				byte[] requestBytes = new byte[telegramBytes.length + headerHTBytes.length];
				System.arraycopy(headerHTBytes, 0, requestBytes, 0,
						headerHTBytes.length);
				System.arraycopy(telegramBytes, 0, requestBytes,
						headerHTBytes.length, telegramBytes.length);

				// Cash requests log no request or reply dump; only the send result and the parsed
				// message are logged.
				byte[] responseBytes = new byte[2048];
				int requestResult = msgPacker.processRawMessage(host,
						9562, 5, requestBytes, responseBytes, 10000);

				Logger.debug(logTag, "Cash Cancel Request Result : "
						+ requestResult);
				if (requestResult > 0) {

					byte[] response_message = new byte[32];
					System.arraycopy(responseBytes, 62, response_message, 0,
							response_message.length);
					String mResSuccessOrFail = new String(response_message,
							"EUC_KR");

					String resCode = String.format("%c%c%c%c",
							responseBytes[41], responseBytes[42],
							responseBytes[43], responseBytes[44]);
					byte succOrfail = responseBytes[40];

					resultMessage = resCode + mResSuccessOrFail;
					Logger.error(logTag, "KS-NET dsc_cashCancel Result = " + resultMessage);

					if (resCode.equals("0000") && succOrfail == 'O') {
						resultCode = 0;
					} else {
						resultCode = 61440;
					}

					// The installment is stored empty for cash.
					MainActivity.approvalResponse.setResponse(responseBytes);
					MainActivity.approvalResponse.setTotalAmount(totalAmount);
					MainActivity.approvalResponse.setInstallment("");
					if(cardRead==true){
						MainActivity.approvalResponse.setIdentificationNo(Utils
								.maskCashCardNo());
					}else{
						MainActivity.approvalResponse.setIdentificationNo(identityNumber);
					}
					// cardRead is passed on so that the status string carries Utils.maskCardNo()
					// for a card read and the stored identification, here the identity number, for
					// keyed entry.
					sendTransactionStatus(cardRead,
							TransactionLogManager.COLUMN_RSP_DSC);

					// Cash has no card-number copy, so only the telegram, the request and the
					// reply are overwritten.
					if (requestTelegram != null) {
						Arrays.fill(requestTelegram.array(), (byte) 0);
						Arrays.fill(requestTelegram.array(), (byte) 0xFF);
						Arrays.fill(requestTelegram.array(), (byte) 0);
					}

					if (requestBytes != null) {
						Arrays.fill(requestBytes, (byte) 0);
						Arrays.fill(requestBytes, (byte) 0xFF);
						Arrays.fill(requestBytes, (byte) 0);
					}

					if (responseBytes != null) {
						Arrays.fill(responseBytes, (byte) 0);
						Arrays.fill(responseBytes, (byte) 0xFF);
						Arrays.fill(responseBytes, (byte) 0);
					}

					System.gc();
					Runtime.getRuntime().gc();
				} else {
					Logger.error(logTag, "resultCode = ICpayConst.RESULT_F_FAIL");
					resultMessage = "";
					resultCode = 61440;
				}

				MainActivity.cardReader.setErrorCode(resultCode);
				MainActivity.cardReader.setErrorMessage(resultMessage);
			} catch (Exception e) {
				Logger.error(logTag, "dsc_cashCancel : " + e.toString());
				resultCode = 61440;
				MainActivity.cardReader.setErrorCode(61440);
				MainActivity.cardReader.setErrorMessage(e.toString());
			}
		}

		return resultCode;
	}

	/**
	 * Sends a cash approval (0200, service code "HK") with the same card or key-in layout as
	 * requestCashCancel. The differences are a "0" where the cancel reason goes, blank
	 * original-transaction fields and an all-space sub-VAN field. It returns 0 only for code
	 * "0000" with flag 'O' and 61440 otherwise, and stores and reports the reply whenever one
	 * arrives.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public int requestCashApproval(boolean cardRead, String terminalNo,
							  String identityNumber, boolean isPersonal,
							  String totalAmount, String vatAmount)
	{

		// The result starts at 61440, so it stays a failure unless a matching reply arrives.
		int resultCode = 61440;
		String resultMessage = "";
		int totalPrice = 0;
		int salesPrice = 0;
		int reqtax = 0;
		int freetax = 0;
		int tips = 0;
		synchronized (lock) {
			ByteBuffer telegram = ByteBuffer.allocate(4096);
			MessagePacker msgPacker = new MessagePacker();
			byte[] hardwareId = MainActivity.cardReader.getHardwareId();
			byte[] cardNumber = MainActivity.cardReader.getCardNumber();
			byte[] expiry = MainActivity.cardReader.getExpiry();
			byte[] track2Data = MainActivity.cardReader.getTrack2Data();

			String mid = MainActivity.statusStore.getTelegramNumber();

			String tid = MainActivity.statusStore.getUseAgent();
			String terminalName = MainActivity.statusStore
					.getBusinessInfo();
			String supprice = MainActivity.statusStore
					.getSupplyAmount(); // 공급금액
			String surchargeprice = MainActivity.statusStore
					.getServiceCharge(); // 봉사료
			String taxExemption = MainActivity.statusStore
					.getTaxExemption(); // 면세금액
			try {
				// 기본값 세팅
				salesPrice = Integer.parseInt(supprice); // 공급가액
				tips = Integer.parseInt(surchargeprice); // 봉사료
				freetax = Integer.parseInt(taxExemption); // 비과세
				totalPrice = Integer.parseInt(totalAmount); // 전문의 총액
				reqtax = Integer.parseInt(vatAmount); // 전문의 부가세

				if (salesPrice == 0) {
					salesPrice = totalPrice - reqtax - tips;
				}

				Logger.debug(logTag, "  --> 총금액 : " + totalPrice);
				Logger.debug(logTag, "  --> 봉사료 : " + tips);
				Logger.debug(logTag, "  --> 부가세 : " + reqtax);
				Logger.debug(logTag, "  --> 공급금액 : " + salesPrice);
				Logger.debug(logTag, "  --> 면세금액 : " + freetax);

				String salesPrice12 = String.format("%012d", salesPrice);
				String tips12 = String.format("%012d", tips);
				String freetax12 = String.format("%012d", freetax);
				String totalPrice12 = String.format("%012d", totalPrice);
				String tax12 = String.format("%012d", reqtax);

				String trackType = "HK";

                // [GS]서비스정보
				telegram.put((byte) 0x02);
				telegram.put(trackType.getBytes());
				telegram.put("01".getBytes());

				telegram.put("0200".getBytes());

				telegram.put("N".getBytes());
				telegram.put(terminalNo.getBytes()); // [GS]단말기 번호

				if (tid == null || tid.length() != 4) {
					telegram.put("    ".getBytes());
				} else {
					telegram.put(tid.getBytes());
				}

				// [GS]거래정보
				if (mid.length() == 12) {
					telegram.put(mid.getBytes());
				} else {
					for (int i = 0; i < 12; i++) {
						telegram.put(" ".getBytes());
					}
				}

				if (cardRead == true) { // MS, IC
					byte[] track1 = { (byte) cardNumber[1] }; // 입력구분코드 * MS/
					// 1-IC
					telegram.put(track1);
				} else {
					String value = "K"; // 키인
					String trak = value;
					telegram.put(trak.getBytes());
				}

				for (int i = 0; i < 20; i++) {
					telegram.put(" ".getBytes());
				}


				if (cardRead == true) { // MS, IC

					int ret = cardNumber[0] - 3;
					byte[] track2 = new byte[ret];
					System.arraycopy(cardNumber, 2, track2, 0, ret);

					telegram.put(track2); // 카드번호
					if (track2.length < 20) {
						for (int i = 0; i < 20 - track2.length; i++) {
							telegram.put(" ".getBytes());
						}
					}
				} else { // Keyin
					for (int i = 0; i < 20; i++) {
						telegram.put(" ".getBytes());
					}
				}

				String value = "9";
				if (cardRead == true) { // MS, IC
					value = "1";
				}

				telegram.put(value.getBytes());

				telegram.put("###ICPAY-KSN0001".getBytes());

				telegram.put(hardwareId);

				if (cardRead == true) { // MS, IC

					telegram.put(expiry);

					if (expiry.length < 40) {
						for (int i = 0; i < (40 - expiry.length); i++) {
							telegram.put(" ".getBytes());
						}
					}
				} else { // KeyIn
					telegram.put((byte) 0x00);
					for (int i = 0; i < 39; i++) {
						telegram.put(" ".getBytes());
					}
				}

				if (cardRead == true) { // MS, IC

					telegram.put(track2Data);
					if (track2Data.length < 37) {
						for (int i = 0; i < (37 - track2Data.length); i++) {
							telegram.put(" ".getBytes());
						}
					}
				} else { // KeyIn

					telegram.put(identityNumber.getBytes());
					if (identityNumber.length() < 37) {
						for (int i = 0; i < (37 - identityNumber.length()); i++) {
							telegram.put(" ".getBytes());
						}
					}
				}

				telegram.put((byte) 0x1c);
				// A "0" fills the position that requestCashCancel uses for the cancel reason.
				telegram.put("0".getBytes());
				String installment = "1";
				if (isPersonal == true) {// RFID카드
					installment = "0";
				}

				telegram.put(installment.getBytes());

				telegram.put(totalPrice12.getBytes()); // 총액
				telegram.put(tips12.getBytes()); // 봉사료
				telegram.put(tax12.getBytes()); // 세금
				telegram.put(salesPrice12.getBytes()); // 공급가액
				telegram.put(freetax12.getBytes()); // 비과세
				telegram.put("AA".getBytes());
				telegram.put("0000000000000000".getBytes());

				// 12 and 6 spaces: a new approval has no original transaction.
				telegram.put("            ".getBytes());
				telegram.put("      ".getBytes());

				for (int i = 0; i < 13; i++) {
					telegram.put(" ".getBytes());
				}


				telegram.put("  ".getBytes());


				if (terminalName != null && terminalName.length() > 0) {
					telegram.put(terminalName.getBytes("EUC_KR"));
					for (int i = 0; i < 30 - terminalName.getBytes("EUC_KR").length; i++) {
						telegram.put(" ".getBytes());
					}
				} else {
					for (int i = 0; i < 30; i++) {
						telegram.put(" ".getBytes());
					}
				}

				telegram.put("    ".getBytes());

				// 서브밴 식별번호
				for (int i = 0; i < 20; i++) {
					// Twenty spaces fill the sub-VAN field, which the cash cancel fills with
					// "KCCR".
					telegram.put(" ".getBytes());
				}


				telegram.put("N".getBytes());
				telegram.put(" ".getBytes());
				telegram.put(" ".getBytes());
				telegram.put(" ".getBytes());

				for (int i = 0; i < 30; i++) {
					telegram.put(" ".getBytes());
				}

				for (int i = 0; i < 60; i++) {
					telegram.put(" ".getBytes());
				}

				telegram.put("N".getBytes());

				telegram.put((byte) 0x03); // ETX
				telegram.put((byte) 0x0D); // CR

				// VAN 접속 서버 선택
				String host = "210.181.28.137";
				if (MainActivity.statusStore.isDataLoaded()) {
					if (MainActivity.statusStore.isTestMode()) {
						host = "210.181.28.116";
					}
				} else {
					if (AppConstants.debugMode == true) {
						host = "210.181.28.116";
					}
				}
				host = System.getProperty("van.address", host); // runs and tests: 127.0.0.1

				byte[] telegramBytes = new byte[telegram.position()];
				telegram.rewind();
				telegram.get(telegramBytes);

				String header = String.format("%04d", telegramBytes.length);
				byte[] headerHTBytes = header.getBytes();

				byte[] requestBytes = new byte[telegramBytes.length + headerHTBytes.length];
				System.arraycopy(headerHTBytes, 0, requestBytes, 0,
						headerHTBytes.length);
				System.arraycopy(telegramBytes, 0, requestBytes,
						headerHTBytes.length, telegramBytes.length);

				byte[] responseBytes = new byte[2048];
				int requestResult = msgPacker.processRawMessage(host,
						9562, 5, requestBytes, responseBytes, 10000);

				Logger.debug(logTag, "Cash Approval Request Result : "
						+ requestResult);
				if (requestResult > 0) {

					byte[] response_message = new byte[32];
					System.arraycopy(responseBytes, 62, response_message, 0,
							response_message.length);
					String mResSuccessOrFail = new String(response_message,
							"EUC_KR");

					String resCode = String.format("%c%c%c%c",
							responseBytes[41], responseBytes[42],
							responseBytes[43], responseBytes[44]);
					byte succOrfail = responseBytes[40];

					resultMessage = resCode + mResSuccessOrFail;
					Logger.error(logTag, "KS-NET dsc_cashApproval Result = " + resultMessage);

					if (resCode.equals("0000") && succOrfail == 'O') {
						resultCode = 0;
					} else {
						resultCode = 61440;
					}

					MainActivity.approvalResponse.setResponse(responseBytes);
					MainActivity.approvalResponse.setTotalAmount(totalAmount);
					MainActivity.approvalResponse.setInstallment("");
					if(cardRead==true){
						MainActivity.approvalResponse.setIdentificationNo(Utils
								.maskCashCardNo());
					}else{
						MainActivity.approvalResponse.setIdentificationNo(identityNumber);
					}
					// The status is sent before the buffers are overwritten, so it is built from
					// the stored reply.
					sendTransactionStatus(cardRead,
							TransactionLogManager.COLUMN_RSP_DSC);

					if (telegram != null) {
						Arrays.fill(telegram.array(), (byte) 0);
						Arrays.fill(telegram.array(), (byte) 0xFF);
						Arrays.fill(telegram.array(), (byte) 0);
					}

					if (requestBytes != null) {
						Arrays.fill(requestBytes, (byte) 0);
						Arrays.fill(requestBytes, (byte) 0xFF);
						Arrays.fill(requestBytes, (byte) 0);
					}

					if (responseBytes != null) {
						Arrays.fill(responseBytes, (byte) 0);
						Arrays.fill(responseBytes, (byte) 0xFF);
						Arrays.fill(responseBytes, (byte) 0);
					}

					System.gc();
					Runtime.getRuntime().gc();
				} else {
					Logger.error(logTag, "resultCode = ICpayConst.RESULT_F_FAIL");
					resultMessage = "";
					resultCode = 61440;
				}

				MainActivity.cardReader.setErrorCode(resultCode);
				MainActivity.cardReader.setErrorMessage(resultMessage);
			} catch (Exception e) {
				Logger.error(logTag, "dsc_cashApproval : " + e.toString());
				resultCode = 61440;
				MainActivity.cardReader.setErrorCode(61440);
				MainActivity.cardReader.setErrorMessage(e.toString());
			}
		}

		return resultCode;
	}

	/**
	 * Joins 28 approvalResponse fields, each followed by ';', and hands the string and the log
	 * column to statusStore.notifyStatus. Every field is read from approvalResponse, so callers
	 * store the reply, amount, installment and identification first. The field order fixes each
	 * value's position, and a null getter result appears as the text "null".
	 */
	public void sendTransactionStatus(boolean cardRead, String logColumn) {
		synchronized (lock) {
		String result = MainActivity.approvalResponse.getServiceCode() + ";";
		result += MainActivity.approvalResponse.getMessageType() + ";";
		result += MainActivity.approvalResponse.getTerminalNo() + ";";
		result += MainActivity.approvalResponse.getOrderNo() + ";";
		result += MainActivity.approvalResponse.getApprovalFlag() + ";";
		result += MainActivity.approvalResponse.getResponseCode() + ";";
		result += MainActivity.approvalResponse.getApprovalDate() + ";";
		result += MainActivity.approvalResponse.getMessage1() + ";";
		result += MainActivity.approvalResponse.getMessage2() + ";";
		result += MainActivity.approvalResponse.getApprovalNo() + ";";
		result += MainActivity.approvalResponse.getCardName() + ";";
		result += MainActivity.approvalResponse.getIssuerCode() + ";";
		result += MainActivity.approvalResponse.getIssuerName() + ";";
		result += MainActivity.approvalResponse.getAcquirerCode() + ";";
		result += MainActivity.approvalResponse.getAcquirerName() + ";";
		result += MainActivity.approvalResponse.getMerchantNo() + ";";
		result += MainActivity.approvalResponse.getTotalAmount() + ";";
		result += MainActivity.approvalResponse.getBalance() + ";";
		result += MainActivity.approvalResponse.getInstallment() + ";";
		result += MainActivity.approvalResponse.getInputType() + ";";
		result += MainActivity.approvalResponse.getCardType() + ";";
		result += MainActivity.approvalResponse.getTerminalCode() + ";";
		result += MainActivity.approvalResponse.getWorkCode() + ";";
		result += MainActivity.approvalResponse.getEncryptionFlag() + ";";
		// cardRead chooses the 25th field: Utils.maskCardNo() for a card read, otherwise the
		// stored identification number.
		if (cardRead) {
			result += Utils.maskCardNo() + ";";
		} else {
			result += MainActivity.approvalResponse.getIdentificationNo() + ";";
		}
		result += MainActivity.approvalResponse.getDetailCode() + ";";
		result += MainActivity.approvalResponse.getNotice1() + ";";
		result += MainActivity.approvalResponse.getNotice2() + ";";

		// The string ends with ';' after the last field; fields a, b and c would give "a;b;c;".
		MainActivity.statusStore.notifyStatus(result, logColumn);
		}
	}

	/**
	 * Returns null for every input; this channel does no block encoding.
	 */
	@Override
	public byte[] encodeBlock(byte[] bytes, int keyIndex) {
		return null;
	}

	/**
	 * Does nothing; getSignImageName and getSignImagePath read the location from shopDownloader
	 * instead.
	 */
	@Override
	public void setSignImageDirectory(String directory) {
	}

	@Override
	public String getSignImageName() {
		return MainActivity.shopDownloader.getSignImageName();
	}

	/**
	 * Does nothing; getLogDirectory reads shopDownloader instead.
	 */
	@Override
	public void setLogDirectory(String directory) {
	}

	@Override
	public String getSignImagePath() {
		return MainActivity.shopDownloader.getSignImagePath();
	}

	@Override
	public String getLogDirectory() {
		return MainActivity.shopDownloader.getLogDirectory();
	}

	/**
	 * Delegates to the card reader.
	 */
	@Override
	public byte[] getTailBytes() {
		return MainActivity.cardReader.getTailBytes();
	}

	/**
	 * Reads the start of the signature image file into a 1086-byte buffer and returns what
	 * MessagePacker.extractPayload makes of it. If the file can't be opened or read, the error is
	 * logged and extraction still runs on the zero-filled buffer.
	 */
	public String readSignatureData() {
		MessagePacker messagePacker = new MessagePacker();
		byte[] readBuffer = new byte[1086];
		try {
			FileInputStream fileIn = new FileInputStream(
					getSignImagePath());
			try {
				// This is a single read call: a file longer than 1086 bytes is cut at that size,
				// and read may return fewer bytes than are available, leaving the rest zero. The
				// finally block closes the stream even when read throws.
				fileIn.read(readBuffer);
			} finally {
				fileIn.close();
			}
		} catch (Exception e) {
			Logger.error(logTag, "getSignBitBitmap : " + e.toString());
		}

		String vidString = messagePacker.extractPayload(readBuffer);

		return vidString;
	}
}

package com.bixolon.icpayksn.logging;

import com.bixolon.icpayksn.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Utility class
 */
public final class Utils {

	public static String TAG = "ICpayUtility";
	protected static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * save to file
	 * @param sPath string(directory path)
	 * @param sFileName string(file name)
	 * @param sfileData string(file data)
	 * @return (success) 0, (fail) 0xF000
	 */
	public static int saveFile(String sPath, String sFileName, String sfileData) {
		File file = new File(sPath);

		if (!file.exists()) {
			if(!file.mkdirs()) {
				Logger.error(TAG, "Not create dir : " + sPath);
				// CODE_61440 is the single failure code for directory, file and write errors
				// alike.
				return AppConstants.CODE_61440;
			}
		}
		file = new File(sPath + "/" + sFileName);
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.error(TAG, "Not create file : " + e.toString());
				return AppConstants.CODE_61440;
			}
		}
		try {
			// Existing content is overwritten, not appended to.
			FileOutputStream f = new FileOutputStream(file);
			try {
				f.write(sfileData.getBytes());
			} finally {
				f.close();
			}
			Logger.debug(TAG, "Saved Success : " + file);
		} catch (IOException e) {
			Logger.error(TAG, "saveFile : " + e.toString());
			return AppConstants.CODE_61440;
		}
		return 0;
	}

	/**
	 * index of Bytes in Data
	 * @param arrayData byte Array
	 * @param arrayTag byte Array
	 * @return (fail) -1, (success) the index of Bytes in data
	 */
	public static int indexOfBytes(byte[] arrayData, byte[] arrayTag) {
		if (arrayData == null || arrayTag == null) {
			return AppConstants.NOT_FOUND;
		}
		if (arrayData.length == AppConstants.CODE_0 || arrayTag.length == AppConstants.CODE_0) {
			return AppConstants.NOT_FOUND;
		}

		if (arrayData.length < arrayTag.length) {
			return AppConstants.NOT_FOUND;
		}

		// Returns the first match. The loop stops where the tag would run past the end of the
		// data.
		for (int iLoop = 0; iLoop <= arrayData.length - arrayTag.length; iLoop++) {
			if (arrayTag[0] != arrayData[iLoop])	continue;

			int iCnt = 0;
			while (iCnt < arrayTag.length) {
				if (arrayTag[iCnt] != arrayData[iLoop + iCnt]) {
					break;
				}
				iCnt++;
			}

			if (iCnt == arrayTag.length)	return iLoop;
		}

		return AppConstants.NOT_FOUND;
	}

	/**
	 * masking card Number
	 * @return string(masking card number) or null
	 */
	public static String maskCardNo() {
		// byteCardNo[0] holds a length and the digits start at index 2. The read type decides
		// whether 3 or 1 is taken off that length.
		byte[] byteCardType = MainActivity.cardReader.getReadType();
		byte[] byteCardNo = MainActivity.cardReader.getCardNumber();
		if(byteCardType != null && byteCardNo != null) {
			int len = byteCardNo[0];
			if(byteCardType[0] == 77 && byteCardType[1] == 83) {
				len -= 3;
			} else {
				len -= 1;
			}
			byte[] tmp = new byte [len];
			System.arraycopy(byteCardNo, 2, tmp, 0, len);
			// Everything after the first six digits is masked, and groups of four are joined with
			// '-'. Example: 1234567890123456 becomes 1234-56**-****-****.
			for(int i = 6; i < len; i++) {
				tmp[i] = '*';//Masking
			}
			String cardNo = new String(tmp);
			String cardNumber = "";
			for(int i = 0; i < len; i++) {
				if(i > 0 && i % 4 == 0)	cardNumber = cardNumber + "-";
				cardNumber = cardNumber + cardNo.substring(i, i+1);
			}
			// Overwrites the copied digits before the buffer is dropped, so this array does not
			// keep the unmasked number.
			Arrays.fill(tmp, (byte) 0xFF);
			Arrays.fill(tmp, (byte) 0);
			tmp = null;
			System.gc();
			Runtime.getRuntime().gc();
			return cardNumber;
		}else{
			return null;
		}
	}

	/**
	 * masking the number of a card swiped for a cash receipt (MS form)
	 * @return string(masking card number) or null
	 */
	public static String maskCashCardNo() {
		byte[] byteCardNo = MainActivity.cardReader.getCardNumber();
		if(byteCardNo == null)	return null;
		// Here 3 is always taken off the length byte, whatever the read type, and digits are read
		// straight from index i + 2.
		int len = byteCardNo[0] - 3;
		String cardNumber = "";
		for(int i = 0; i < len; i++) {
			if(i > 0 && i % 4 == 0)	cardNumber = cardNumber + "-";
			cardNumber = cardNumber + (i < 6 ? (char) byteCardNo[i + 2] : '*');//Masking
		}
		return cardNumber;
	}

	/**
	 * transform string to Hex
	 * @param strData string
	 * @return strHex string(Hex)
	 */
	public static String stringToHex(String strData) {
		String strHex = "";
		// Each char becomes at least two uppercase hex digits, e.g. "A1" gives "4131". A char
		// above 0xFF produces more than two, so the width is not fixed.
		for (int iCnt = 0; iCnt < strData.length(); iCnt++) {
			int iValue = strData.charAt(iCnt);
			strHex += String.format("%02X", iValue);
		}
		return strHex;
	}

	/**
	 * read file
	 * @param sPath string(directory path)
	 * @param sName string(file name)
	 * @return (success) string(file data), (fail) string(empty data)
	 */
	public static String readFile(String sPath, String sName) {
		BufferedReader br = null;
		String response = "";
		try {
			File fileData = new File(sPath);
			if (!fileData.exists()) {
				fileData.mkdirs();
				Logger.debug(TAG, "Make dir");
			}
			File[] listAllFiles = fileData.listFiles();
			// The named file is opened only when the directory holds at least one file; otherwise
			// "" is returned. Lines are joined without separators. An error mid-read returns what
			// was read so far.
			if (listAllFiles.length > 0) {
				FileInputStream fileInputStream = new FileInputStream(sPath + "/" + sName);
				br = new BufferedReader(new InputStreamReader(fileInputStream));
				String line;
				while ((line = br.readLine()) != null) {
					response += line;
				}

				Logger.debug(TAG, "readFile : " + response);
			}
		} catch (Exception e) {
			Logger.error(TAG, "readFile : " + e.toString());
		} finally {
			try {
				if (br != null)	br.close();
			} catch (IOException ignored) {
			}
		}
		return response;
	}

	/**
	 * byte to Hex string
	 * @param raw byte
	 * @return ret string(Hex data)
	 */
	public static String bytesToSpacedHex(byte[] raw) {

		if (raw == null) {
			return null;
		}
		return bytesToSpacedHexRange(raw, 0, raw.length);
	}

	/**
	 * byte to Hex string
	 * @param input byte
	 * @param from int
	 * @param length int
	 * @return ret string(Hex data)
	 */
	public static String bytesToSpacedHexRange(byte[] input, int from, int length) {
		if(input == null || input.length <= AppConstants.CODE_0)	return null;
		final StringBuffer hex = new StringBuffer();
		// length is an exclusive end index, not a count: (raw, 2, 4) gives bytes 2 and 3. Output
		// is lowercase, e.g. {0x0A, 0xFF} gives "0a ff".
		for(int iLoop=from;iLoop<length;iLoop++){
			String tmp = Integer.toHexString(0xff & input[iLoop]);
			if(tmp.length() == AppConstants.CODE_1) {
				hex.append('0');
			}
			hex.append(tmp);
			//Write in spaces except the last
			if(iLoop < (length - AppConstants.CODE_1)) {
				hex.append(' ');
			}
		}
		return hex.toString();
	}

	/**
	 * masking card Number
	 * @return string(masking card number) or null
	 */
	public static String maskCardNoShort() {
		byte[] byteCardType = MainActivity.cardReader.getReadType();
		byte[] byteCardNo = MainActivity.cardReader.getCardNumber();
		if(byteCardType != null && byteCardNo != null) {
			String cardNo;
			int len = byteCardNo[0];
			if(byteCardType[0] == 77 && byteCardType[1] == 83) {
				len -= 3;
			} else {
				len -= 1;
			}
			byte[] tmp = new byte [len];
			System.arraycopy(byteCardNo, 2, tmp, 0, len);
			// Only positions 6 to 11 are masked, so trailing digits stay visible. Example:
			// 1234567890123456 becomes 1234-56**-****-3456.
			for(int i = 6; i < 12; i++) {
				tmp[i] = '*';//Masking
			}
			cardNo = new String(tmp);
			String cardNumber = "";
			for(int i = 0; i < len; i++) {
				if(i > 0 && i % AppConstants.CODE_4 == 0)	cardNumber = cardNumber + "-";
				cardNumber = cardNumber + cardNo.substring(i, i+1);
			}
			Arrays.fill(tmp, (byte) -1);
			Arrays.fill(tmp, (byte) AppConstants.CODE_0);
			tmp = null;
			System.gc();
			Runtime.getRuntime().gc();
			return cardNumber;
		}else{
			return null;
		}
	}

	/**
	 * byte to Hex string
	 * @param bytes byte
	 * @return hexChar string(Hex data)
	 */
	public static String bytesToHex(byte[] bytes) {
		// Uppercase with no separators, e.g. {0x0A, 0xFF} gives "0AFF".
		char[] hexChars = new char[bytes.length * AppConstants.CODE_2];//Single byte represents two characters
		for (int j = 0; j < bytes.length; j++) {
			final int v = bytes[j] & 0xFF;//Treated as unsigned
			hexChars[j * AppConstants.CODE_2] = HEX_CHARS[v >>> AppConstants.CODE_4];// high 4 bits
			hexChars[j * AppConstants.CODE_2 + AppConstants.CODE_1] = HEX_CHARS[v & 0x0F];// low 4 bits
		}
		return new String(hexChars);
	}

	/**
	 * byte to Hex string
	 * @param input byte
	 * @param from int
	 * @param length int
	 * @return ret string(Hex data)
	 */
	public static String bytesToHexRange(byte[] input, int from, int length) {
		if(input == null || input.length <= AppConstants.CODE_0)	return null;
		final StringBuffer hex = new StringBuffer();
		// Same end-index rule as bytesToSpacedHexRange, but lowercase with no spaces.
		for(int iLoop=from;iLoop<length;iLoop++){
			String tmp = Integer.toHexString(0xff & input[iLoop]);
			if(tmp.length() == AppConstants.CODE_1) {
				hex.append('0');
			}
			hex.append(tmp);
		}
		return hex.toString();
	}

	/**
	 * delete file
	 * @param sPath string(directory path)
	 * @param sFileName string(file name)
	 */
	public static void removeFile(String sPath, String sFileName) {
		File file = null;
		try {
			file = new File(sPath + "/" + sFileName);
			file.delete();
		} catch (Exception e) {
			Logger.error(TAG, "removeFile : " + e.toString());
		}
	}

	/**
	 * return AllFilesPattern
	 * @return "**\/**"
	 */
	public static String getAllFilesPattern() {
		return "**/**";
	}

	/**
	 * transform Hex to string
	 * @param hex String(Hex)
	 * @return ascii string(Ascii String)
	 */
	public static String hexToString(String hex){
		StringBuilder sb = new StringBuilder();
		try {
			// Reads pairs of hex digits, e.g. "4142" gives "AB". A trailing odd digit is ignored,
			// and any pair that is not hex makes the whole result "".
			for( int i=0; i<hex.length()-AppConstants.CODE_1 ; i+=AppConstants.CODE_2 ){
				String output = hex.substring(i, (i + AppConstants.CODE_2));
				int decimal = Integer.parseInt(output, 16);
				sb.append((char)decimal);
			}
		} catch(Exception e) {
			return "";
		}
		return sb.toString();
	}

	/**
	 * copy BYTE Array
	 * @param original byte Array
	 * @param from int
	 * @param to int
	 * @return c byte Array
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		if (original == null)    throw new NullPointerException();
		// to must not exceed original.length, or the copy loop throws
		// ArrayIndexOutOfBoundsException. from == to gives an empty array.
		if (from < 0 || from > original.length)    throw new ArrayIndexOutOfBoundsException();
		if (from > to)    throw new IllegalArgumentException();
		byte[] c = new byte[to - from];
		for (int i = from; i < to; i++) {
			c[i - from] = original[i];
		}
		return c;
	}

	/**
	 * get time
	 * @return transform Time
	 */
	public static String currentTimestamp()
	{
		String transform = "yyyy-MM-dd HH:mm:ss.SSS";
		// A new formatter is built per call because SimpleDateFormat is not thread-safe, and
		// writeLogFile calls this on every line.
		SimpleDateFormat formatter = new SimpleDateFormat(transform);
		return formatter.format(new java.util.Date());
	}

	/** excludeVat
	 * @param totalPriceText
	 * @return vatAmount
	 */
	public static String excludeVat(String totalPriceText)
	{
		double totalPrice = 0;
		double vatAmount = 0;
		double taxExemption = 0;
		double serviceCharge = 0;

		// Any parse failure leaves vatAmount at 0 and yields "0". The result is rounded to whole
		// units.
		try {
			totalPrice = Double.parseDouble(totalPriceText);

			if(MainActivity.statusStore.isDataLoaded())
			{
				serviceCharge = Double.parseDouble(MainActivity.statusStore.getServiceCharge());
				taxExemption = Double.parseDouble(MainActivity.statusStore.getTaxExemption());
				// Only the amount left after service charge and exemption carries VAT. Example:
				// 12000 minus a 1000 charge leaves 11000, whose VAT part is 11000 - 10000 = 1000.
				vatAmount = (totalPrice - (serviceCharge + taxExemption)) - (((totalPrice - (serviceCharge + taxExemption))) / 1.1);
			}

			else
			{
				// VAT part of the amount = (Won - (Won / 1.1))
				vatAmount = totalPrice - (totalPrice / 1.1 );
			}
		} catch (Exception ignored) {

		}

		return Integer.toString((int)Math.round(vatAmount));
	}

	/**
	 * string to Hex
	 * @param str string
	 * @return result sring(Hex data)
	 */
	public String toHexChars(String str)
	{
		char[] chars = str.toCharArray();

		StringBuffer hex = new StringBuffer();
		for(int i = 0; i < chars.length; i++){
			// Output is lowercase. Chars below 0x10 get a leading zero, so each ASCII char takes
			// two digits.
			if(chars[i] < 0x10) {
				hex.append('0');
			}
			hex.append(Integer.toHexString(chars[i]));
		}

		return hex.toString();
	}
}

package com.bixolon.icpayksn.logging;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Log class
 * 
 */
public final class Logger {

	private static final int LOG_CHUNK_SIZE = 4048;
	private static Object lock = new Object();
	/** Check Log Length
	 * @param priority int
	 * @param tag String
	 * @param text String
	 * @return (Success) : count of Text, (Fail) : result of Err LOG msg
	 */
	public static int printLongLog(int priority, String tag, String text)
	{
		// Text longer than LOG_CHUNK_SIZE is sent in pieces, e.g. 10000 chars as 4048, 4048 and
		// 1904. The result is then the count of characters sent before the first piece Log.println
		// rejects. Short text returns Log.println's own result instead.
		if(text.length() > LOG_CHUNK_SIZE)	{
			int iLoop;
			for(iLoop = 0; iLoop < text.length(); ) {
				int iEndPt;
				if(text.length() - iLoop < LOG_CHUNK_SIZE) {
					iEndPt = text.length() - iLoop;
				}else{
					iEndPt = LOG_CHUNK_SIZE;
				}
				iEndPt = iEndPt + iLoop;
				int iState = Log.println(priority, tag, text.substring(iLoop, iEndPt));
				if (iState <= AppConstants.CODE_0) {
					return iLoop;
				}
				iLoop = iEndPt;
			}
			return iLoop;
		}else{
			return Log.println(priority, tag, text);
		}
	}
	/** Debug log
	 * @param tag String
	 * @param msg String
	 * @return Log.d(tag, msg);
	 */
	public static int debug(String tag, String msg) {
		// The file line is written even when logEnabled is false, which only gates logcat. The
		// lock keeps lines from concurrent callers from interleaving.
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.d(tag, msg);
		}
	}

	/** Debug log
	 * @param tag String
	 * @param msg String
	 * @return Log.d(tag, msg, ex);
	 * @param ex Throwable
	 */
	public static int debug(String tag, String msg, Throwable ex) {
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.d(tag, msg, ex);
		}
	}

	/** delete file
	 * @param sFilePath String (File Path)
	 */
	public static void deleteFile(String sFilePath) {
		File file = new File(sFilePath);
		file.delete();
	}

	/** Dump Bytes
	 * @param tag String
	 * @param data byte[]
	 * @param cnt int
	 */
	public static void dumpBytes(String tag, byte[] data, int cnt) {
		synchronized (lock) {
			int dataSize = data != null ? data.length : 0;//temp store value
			// Nothing is printed for null or empty data or a count below 1. At most cnt bytes are
			// shown, 16 per row, as hex followed by a text column.
			if (data != null && data.length >= 1 && cnt >= 1) {
				int endOffset = (dataSize <= cnt) ? dataSize : cnt;
				final String init = tag + "(" + data.length + "):";
				final int leftEdgeLength = init.length();
				String str = init, strC = " ; ";
				int cLeftEdgeCnt = 0, c = 0, nOffset;
				if (endOffset < data.length && endOffset > 16) { // truncated dump: the last bytes are shown after " .."
					// Worked example: 100 bytes with cnt 32 shows bytes 0..27, then " ..", then
					// the last three bytes 97..99. The ".." takes one of the four reserved slots.
					endOffset -= 4;
					cLeftEdgeCnt = 4;
				}
				String format = "%02X";
				for (nOffset = 0; nOffset < endOffset; nOffset++) {
					byte att = data[nOffset];
					str += String.format(" " + format, att);
					// The text column clears the high bit and shows control characters as spaces,
					// so each byte takes exactly one column.
					att = (byte) (att & (byte) 0x7F);
					if (att < 0x20)
						att = 0x20;
					strC += String.format("%c", att);
					c++;
					if (c == 16) {
						warn("DumpEX", str + strC);
						c = 0;
						strC = " ; ";
						String pad = "";
						while (pad.length() + 10 < leftEdgeLength) // indent the offset of the next row
						{
							pad += " ";
						}
						// The offset label is 8 hex digits plus "h:", 10 characters. The padding
						// right-aligns it under the "tag(length):" prefix of the first row.
						str = pad + String.format("%08Xh:", nOffset + 1);

					}
				}
				if (cLeftEdgeCnt > 0) {
					str += " ..";
					strC += ".";
					c++;
					for (nOffset = data.length - cLeftEdgeCnt + 1; nOffset < data.length; nOffset++) {
						byte att = data[nOffset];
						str += String.format(" " + format, att);
						att = (byte) (att & (byte) 0x7F);
						if (att < 0x20)
							att = 0x20;
						strC += String.format("%c", att);
						c++;
					}
				}
				if (c != 0) {
					for (int i = c; i < 16; i++) // Filling blank to offset
					{
						str += "   ";
					}
					warn("DumpEX", str + strC);
				}

			}
		}
	}

	/** error log
	 * @param tag String
	 * @param msg String
	 * @return Log.e(tag, msg);
	 */
	public static int error(String tag, String msg) {
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.e(tag, msg);
		}
	}

	/** Error log
	 * @param tag String
	 * @param msg String
	 * @return Log.e(tag, msg, ex);
	 * @param ex Throwable
	 */
	public static int error(String tag, String msg, Throwable ex) {
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.e(tag, msg, ex);
		}
	}

	/** Information log
	 * @param tag String
	 * @param msg String
	 * @return Log.i(tag, msg);
	 */
	public static int info(String tag, String msg) {
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.i(tag, msg);
		}
	}
	/** Verbose log
	 * @param tag String
	 * @param msg String
	 * @return Log.v(tag, msg);
	 */
	public static int verbose(String tag, String msg) {
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.v(tag, msg);
		}
	}

	/** Warning log
	 * @param tag String
	 * @param msg String
	 * @return Log.w(tag, msg);
	 */
	public static int warn(String tag, String msg) {
		synchronized (lock) {
			writeLogFile(tag, msg);
			if (!AppConstants.logEnabled) {
				return AppConstants.CODE_0;
			}
			return Log.w(tag, msg);
		}
	}

	/** write to log file
	 * @param tag String
	 * @param msg String
	 */
	public static void writeLogFile(String tag, String msg) {
		if (!AppConstants.fileLogEnabled)	return;
		String strLogPath = AppConstants.LOG_DIR; // the app's log folder, which the report upload sends

		String currentTs = "[" + Utils.currentTimestamp() + "]";
		String strLog = currentTs + " " + tag + " : " + msg;

		File logDirFile = new File(strLogPath);
		File logFile = new File(logDirFile, "icpay_ksn.log");

		if (!logDirFile.exists()) {
			if (!logDirFile.mkdirs()) {
				return;
			}
		}
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			boolean append;
			if (logFile.length() > 3145728L) append = false; // over 3 MB: move to backup and start over
			else append = true;

			// The old backup is deleted first, so only one backup is kept. The current file is
			// then truncated because append is false.
			if (!append) {
				deleteFile(strLogPath + "/icpay_ksn_bak.log");
				copyFile(strLogPath + "/icpay_ksn.log", strLogPath + "/icpay_ksn_bak.log");
			}

			// A write failure here is only printed; the calling log method still goes on to
			// logcat.
			BufferedWriter fw = new BufferedWriter(new FileWriter(logFile, append));
			try {
				fw.append(strLog);
				fw.newLine();
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** copy file
	 * @param srFile String(copy file path)
	 * @param dtFile String(paste file path)
	 */
	public static void copyFile(String srFile, String dtFile){
		try{
			FileInputStream fis = new FileInputStream(srFile);
			FileOutputStream fos = new FileOutputStream(dtFile);
			int data;
			while ((data = fis.read()) != -1) {
				fos.write(data);
			}
			fis.close();
			fos.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/** count file lines
	 * @param filename String(file path)
	 * @return count : number(File lines)
	 */
	public int countLines(String filename) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars;
			boolean empty = true;
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			// Counts newline bytes. A non-empty file with no newline counts as one line, and text
			// after the last newline is not counted: "a\nb" gives 1.
			return (count == 0 && !empty) ? 1 : count;
		} finally {
			is.close();
		}
	}

}

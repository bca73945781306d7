/*
 * Writes raw bytes to a new file on Android external storage, either decoded from a hex string by
 * ArrayUtil.hexToBytes or passed in directly. Any IOException is swallowed, so callers get no sign
 * of failure.
 */
package com.fenvilia.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("unused")
public final class BinaryUtil {

	/**
	 * Writes the bytes of a space-separated hex string to a file on external storage.
	 *
	 * @param hex the hex string to write
	 */
	public static void saveHex(final String hex) {

		final File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/bxl_sdk" + System.currentTimeMillis() + ".bin");
		// Names come from the time in milliseconds, so two calls in one millisecond share a file,
		// and exists makes the second one append.
		final boolean exists = f.exists();
		final FileOutputStream fos;
		try {
			fos = new FileOutputStream(f, exists);

			try {
				// A malformed token's NumberFormatException escapes the IOException catch, but the
				// finally block still closes the stream.
				fos.write(ArrayUtil.hexToBytes(hex));
			} finally {
				fos.close();
			}
		} catch (final IOException e) {
		}

	}

	public static void saveBytes(final byte[] bytes) {

		final File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/bxl_sdk" + System.currentTimeMillis() + ".bin");
		final boolean exists = f.exists();
		final FileOutputStream fos;
		try {
			fos = new FileOutputStream(f, exists);

			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
		} catch (final IOException e) {
		}

	}
}

package com.fenvilia.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class contains helper methods for searching, comparing, copying and converting byte arrays.
 */
public final class ArrayUtil {

	/**
	 * Searches the whole array and returns the first matching index, or -1.
	 */
	public static int indexOf(final byte[] array, final byte byteToFind) {
		return indexOf(array, 0, array.length, byteToFind);
	}

	/**
	 * end is exclusive. Returns the first index in [start, end) holding the byte, or -1.
	 */
	public static int indexOf(final byte[] array, final int start, final int end, final byte byteToFind) {

		if (array.length < 0) {
			throw new IllegalArgumentException();
		}

		if (start < 0 || end > array.length) {
			throw new ArrayIndexOutOfBoundsException();
		}

		for (int i = start; i < end; i++) {
			if (array[i] == byteToFind) return i;
		}

		return -1;
	}

	/**
	 * Returns the index where the first match starts, or ~end (always negative) when none is
	 * found.
	 */
	public static int indexOf(final byte[] array, final int start, final int end, final byte[] byteToFind) {

		checkRange(start, end, array.length);

		for (int i = start; i <= end - byteToFind.length; i++) {
			if (Arrays.equals(copyOfRange(array, i, i + byteToFind.length), byteToFind)) {
				return i;
			}
		}

		return ~end;
	}

	public static int indexOf(final byte[] array, final byte[] byteToFind) {
		return indexOf(array, 0, array.length, byteToFind);
	}

	/**
	 * Returns a string of the contents of a byte array. Each element is written as two lowercase hexadecimal digits,
	 * and adjacent elements are separated by a space.
	 *
	 * <p>
	 * <b>Examples:</b>
	 * <table border="1" cellspacing="0" cellpadding="1" summary="">
	 * <tr>
	 * <td>""</td>
	 * <td>- If the array is empty</td>
	 * </tr>
	 * <tr>
	 * <td>5a 1f</td>
	 * <td>- If the array contains 0x5A and 0x1F</td>
	 * </tr>
	 * <tr>
	 * <td>null</td>
	 * <td>- If the array is null</td>
	 * </tr>
	 * </table>
	 * </p>
	 *
	 * @param data the array to display
	 * @return string representation of the contents of the array
	 */
	public static String toHexString(final byte[] data) {
		// A null array gives null, and an empty array gives "".
		if (data == null) {
			return null;
		}

		final StringBuffer s = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			// The 0xff mask keeps negative bytes to two digits; for example, -1 prints as "ff",
			// not "ffffffff".
			final String hex = Integer.toHexString(data[i] & 0xff);
			if (hex.length() == 1) {
				s.append("0");
			}
			s.append(hex);
			if (i < data.length - 1) {
				s.append(" ");
			}
		}

		return s.toString();
	}

	private static void checkRange(final int start, final int end, final int length) {

		if (start > end) {
			throw new IllegalArgumentException();
		}

		if (start < 0 || end > length) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Compares only the first length bytes. The same reference, including both null, counts as
	 * equal.
	 */
	public static boolean prefixEquals(final byte[] data1, final byte[] data2, final int length) {
		if ((data1 == data2)) {
			return true;
		}
		if (data1 == null || data2 == null) {
			return false;
		}

		if (data1.length < length) {
			return false;
		}
		if (data2.length < length) {
			return false;
		}

		for (int i = 0; i < length; i++) {
			if (data1[i] != data2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Input is whitespace-separated hex tokens such as "5a 1f", as toHexString writes them. A token
	 * above ff (or below -80) throws NumberFormatException.
	 */
	public static byte[] hexToBytes(final String hex) {
		final ByteBuffer buf = ByteBuffer.allocate((hex.length() + 1) / 2);

		for (final String element : hex.split("\\s+")) {
			// A leading blank (or an empty string) gives an empty first token.
			if (element.length() == 0) {
				continue;
			}
			final int value = Integer.parseInt(element, 16);
			if (value < Byte.MIN_VALUE || value > 0xff) {
				throw new NumberFormatException(element);
			}
			buf.put((byte) value);
		}

		return copyOfRange(buf.array(), 0, buf.position());
	}

	/**
	 * end may exceed the source length, and missing bytes stay zero; for example, [1,2] with 1..4
	 * gives [2,0,0].
	 */
	public static byte[] copyOfRange(final byte original[], final int start, final int end) {
		if (start > end) {
			throw new IllegalArgumentException();
		}
		final int originalLength = original.length;
		if (start < 0 || start > originalLength) {
			throw new ArrayIndexOutOfBoundsException();
		}

		final int resultLength = end - start;
		final int copyLength = Math.min(resultLength, originalLength - start);
		final byte result[] = new byte[resultLength];
		System.arraycopy(original, start, result, 0, Math.min(copyLength, resultLength));
		return result;
	}

	/**
	 * True for the same reference or for equal length and equal bytes; null equals only null.
	 */
	public static boolean contentEquals(final byte[] data1, final byte[] data2) {
		if ((data1 == data2)) {
			return true;
		}

		if (data1 == null || data2 == null) {
			return false;
		}

		if (data1.length != data2.length) {
			return false;
		}

		for (int i = 0; i < data1.length; i++) {
			if (data1[i] != data2[i]) {
				return false;
			}
		}

		return true;
	}

}

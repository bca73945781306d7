/*
 * Pins down ArrayUtil's hex conversion and byte search: the lower-case, space-separated dump and
 * its parse back, the whitespace and digit rules of hexToBytes, and the single-byte and pattern
 * forms of indexOf with their range checks.
 */
package com.fenvilia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ArrayUtilTest {

	@Test
	public void hexRoundTrip() {
		byte[] data = {0x00, 0x5a, 0x7f, (byte) 0x80, (byte) 0xff};
		assertEquals("00 5a 7f 80 ff", ArrayUtil.toHexString(data));
		assertArrayEquals(data, ArrayUtil.hexToBytes(ArrayUtil.toHexString(data)));
	}

	@Test
	public void hexToBytesEdges() {
		// One-digit groups are whole bytes and any whitespace separates groups; three digits or a
		// non-hex letter throw NumberFormatException.
		assertArrayEquals(new byte[] {1, 2, 3}, ArrayUtil.hexToBytes("1 2 3"));
		assertArrayEquals(new byte[] {0x5a, 0x1f}, ArrayUtil.hexToBytes("  5a\t1f \n"));
		assertArrayEquals(new byte[0], ArrayUtil.hexToBytes(""));
		for (String bad : new String[] {"100", "5g"}) {
			try {
				ArrayUtil.hexToBytes(bad);
				fail(bad);
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void indexOfEdges() {
		byte[] data = {1, 2, 0x41, 0x42, 0x41};
		assertEquals(2, ArrayUtil.indexOf(data, (byte) 0x41));
		assertEquals(4, ArrayUtil.indexOf(data, 3, 5, (byte) 0x41));
		assertEquals(-1, ArrayUtil.indexOf(data, 0, 2, (byte) 0x41));
		assertEquals(2, ArrayUtil.indexOf(data, new byte[] {0x41, 0x42}));
		// A match may end at end, never run past it.
		assertEquals(3, ArrayUtil.indexOf(data, 0, 5, new byte[] {0x42, 0x41}));
		// In these misses the range ends with the start of the pattern, and the result is ~end:
		// here 0x42 at index 3 begins the pattern, the range stops at 4, giving ~4 = -5.
		assertEquals(~4, ArrayUtil.indexOf(data, 0, 4, new byte[] {0x42, 0x41}));
		assertEquals(~5, ArrayUtil.indexOf(data, new byte[] {0x41, 0}));
		assertEquals(~3, ArrayUtil.indexOf(new byte[] {1, 2, 0x41}, new byte[] {0x41, 0}));
		try {
			// A start after end throws IllegalArgumentException, while the single-byte form with
			// end 6 past the 5-byte array throws ArrayIndexOutOfBoundsException.
			ArrayUtil.indexOf(data, 3, 2, new byte[] {1});
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			ArrayUtil.indexOf(data, 0, 6, (byte) 1);
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}
}

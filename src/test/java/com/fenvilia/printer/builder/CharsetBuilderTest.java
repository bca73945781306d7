/*
 * Checks that CharsetBuilder.forCodePage maps printer code page numbers to charsets. The test
 * covers a round trip in code page 437 and a non-default charset for each listed page. It also
 * checks that the euro sign and a Cyrillic letter get different single bytes in pages that both
 * hold them, that two numbers map to named charsets, and that a number outside the list falls back
 * to the platform default.
 */
package com.fenvilia.printer.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.Charset;

import org.junit.Test;

public class CharsetBuilderTest {

    private static byte[] bytes(int codePage, String text) {
        // Encodes with String.getBytes(Charset), which substitutes the charset's replacement bytes
        // for a character it cannot map instead of throwing.
        return text.getBytes(CharsetBuilder.forCodePage(codePage));
    }

    @Test
    public void codePage437EncodesAndDecodes() {
        Charset cp437 = CharsetBuilder.forCodePage(437);
        assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x82, 0x41}, "\u00c7\u00e9A".getBytes(cp437));
        assertEquals("\u00c7\u00e9A", new String(new byte[] {(byte) 0x80, (byte) 0x82, 0x41}, cp437));
    }

    @Test
    public void eachCodePageHasItsOwnTable() {
        int[] pages = {437, 737, 775, 850, 852, 855, 857, 858, 860, 862, 863, 864, 865, 866, 928, 1250, 1251, 1252,
            1253, 1254, 1255, 1256, 1257, 1258, 7065, 7565, 7572, 8411, 8414, 8416, 8418, 8442};
        for (int page : pages) {
            assertNotEquals(Charset.defaultCharset(), CharsetBuilder.forCodePage(page));
        }
        assertArrayEquals(new byte[] {(byte) 0x80}, bytes(1252, "\u20ac"));
        assertArrayEquals(new byte[] {(byte) 0xd5}, bytes(858, "\u20ac"));
        assertArrayEquals(new byte[] {(byte) 0x86}, bytes(866, "\u0416"));
        assertArrayEquals(new byte[] {(byte) 0xc6}, bytes(1251, "\u0416"));
        assertEquals("Big5", CharsetBuilder.forCodePage(6605).name());
        assertEquals("EUC-KR", CharsetBuilder.forCodePage(5601).name());
        // Code page 1 is not in the list, and forCodePage returns the default charset for it
        // rather than failing.
        assertEquals(Charset.defaultCharset(), CharsetBuilder.forCodePage(1));
    }
}

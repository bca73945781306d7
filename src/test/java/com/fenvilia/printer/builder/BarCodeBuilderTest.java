/*
 * Checks the ESC/POS bytes that BarCodeBuilder.makeBarcode builds, read as space-separated hex,
 * and the IllegalArgumentException messages for bad input. Linear codes start with five three-byte
 * commands, GS h height, GS w width, GS f font, ESC a alignment and GS H text position, followed
 * by GS k with a type byte, a length byte and the data. Tests cut out fields with substring at
 * three characters per byte. Alignments -1, -2 and -3 give 0, 1 and 2, and text positions -11, -12
 * and -13 give 0, 1 and 2.
 */
package com.fenvilia.printer.builder;

import static com.fenvilia.util.ArrayUtil.toHexString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class BarCodeBuilderTest {

    /**
     * The built command as hex text, such as "1d 68 50" for GS h with height 80.
     */
    private static String hex(String data, int symbology, int height, int width, int alignment, int textPosition) {
        return toHexString(BarCodeBuilder.makeBarcode(data, symbology, height, width, alignment, textPosition));
    }

    /**
     * Passes only if makeBarcode throws IllegalArgumentException with exactly this message.
     */
    private static void rejected(String message, String data, int symbology, int height, int width, int alignment,
            int textPosition) {
        try {
            BarCodeBuilder.makeBarcode(data, symbology, height, width, alignment, textPosition);
            fail("accepted " + data + " " + symbology);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void upcABarcodeCentredWithTextBelow() {
        // GS h 80, GS w 3, GS f 0, ESC a 1, GS H 2, GS k 65 (UPC-A), length 12, data.
        assertEquals("1d 68 50 1d 77 03 1d 66 00 1b 61 01 1d 48 02 1d 6b 41 0c 30 31 32 33 34 35 36 37 38 39 30 35",
                hex("012345678905", 101, 80, 3, -2, -13));
    }

    @Test
    public void symbologySelectsItsCommandAndChecksItsData() {
        // 103 is EAN-8 (GS k 68) and 104 EAN-13 (GS k 67).
        assertEquals("1d 6b 44 07", hex("1234567", 103, 50, 2, -1, -11).substring(45, 56));
        assertEquals("1d 6b 43 0c", hex("123456789012", 104, 50, 2, -1, -11).substring(45, 56));
        // 108 takes upper-case text with a space: type 0x45, length 7.
        assertEquals("1d 6b 45 07", hex("CODE 39", 108, 50, 2, -1, -11).substring(45, 56));
        // 110 accepts "a~", length 2, though it refuses a lone "a" below.
        assertEquals("1d 6b 49 02", hex("a~", 110, 50, 2, -1, -11).substring(45, 56));
        String bad = "Not all characters in data are supported by symbology";
        // 105 has no supported command.
        rejected("Symbology is not supported", "12345", 105, 50, 2, -1, -11);
        // Empty data fails the character check.
        rejected(bad, "", 101, 50, 2, -1, -11);
        rejected(bad, "112345678901", 102, 50, 2, -1, -11);
        rejected(bad, "12345", 106, 50, 2, -1, -11);
        rejected(bad, "1A", 107, 50, 2, -1, -11);
        rejected(bad, "code", 108, 50, 2, -1, -11);
        rejected(bad, "\u00e9", 109, 50, 2, -1, -11);
        rejected(bad, "a", 110, 50, 2, -1, -11);
    }

    @Test
    public void sizesAreCheckedAndWidthOneTakesTheSecondFont() {
        String tooBig = "Height or width is zero or too big";
        // Height 0 and 256 and width 0 and 7 are each refused with the same message.
        rejected(tooBig, "12345678", 103, 0, 2, -1, -11);
        rejected(tooBig, "12345678", 103, 256, 2, -1, -11);
        rejected(tooBig, "12345678", 103, 50, 0, -1, -11);
        rejected(tooBig, "12345678", 103, 50, 7, -1, -11);
        // Height 255 is the ff byte; width 1 sends GS f 01, where widths 2 and 3 send 00.
        assertEquals("1d 68 ff 1d 77 01 1d 66 01", hex("12345678", 103, 255, 1, -1, -11).substring(0, 26));
    }

    @Test
    public void alignmentAndTextPosition() {
        // Bytes 9 to 14: ESC a and GS H.
        assertEquals("1b 61 00 1d 48 00", hex("12345678", 103, 50, 2, -1, -11).substring(27, 44));
        assertEquals("1b 61 02 1d 48 01", hex("12345678", 103, 50, 2, -3, -12).substring(27, 44));
        // Zero is not a valid alignment, and -14 is outside the text positions.
        rejected("Alignment is invalid or too big", "12345678", 103, 50, 2, 0, -11);
        rejected("textPosition is invalid", "12345678", 103, 50, 2, -1, -14);
    }

    @Test
    public void twoDimensionalSymbologiesCountDataPlusThree() {
        // PDF417: row height, module width, alignment, store (pL pH = 5 0), print.
        assertEquals("1d 28 6b 03 00 30 44 03 1d 28 6b 03 00 30 43 02 1b 61 00 1d 28 6b 05 00 30 50 30 41 42"
                + " 1d 28 6b 03 00 30 51 30", hex("AB", 201, 3, 2, -1, 0));
        // QR: module size, alignment, store, print.
        assertEquals("1d 28 6b 03 00 31 43 04 1b 61 02 1d 28 6b 05 00 31 50 30 41 42 1d 28 6b 03 00 31 51 30",
                hex("AB", 204, 0, 4, -3, 0));
        // 300 data bytes give 303: 47 (0x2f) then 1.
        char[] data = new char[300];
        Arrays.fill(data, 'A');
        // Width 0 adds no size command here, so ESC a is the first command and the store header
        // follows it.
        assertEquals("1b 61 01 1d 28 6b 2f 01", hex(new String(data), 202, 0, 0, -2, 0).substring(0, 23));
        // With width 3 an eight-byte size command ending in 03 comes first, so the slice starts at
        // its last byte, character 21.
        assertEquals("03 1b 61 00 1d 28 6b 2f 01", hex(new String(data), 203, 0, 3, -1, 0).substring(21, 47));
    }
}

package com.fenvilia.printer.builder;

import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.PrinterCommand;

import java.nio.ByteBuffer;

public final class BarCodeBuilder {

    /**
     * Returns a byte array to print out a barcode of symbology 202.
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param alignment Barcode alignment: -1, -2 or -3
     * @return A byte array
     */
    private static byte[] buildMaxiCodeCommand(final String data, final int alignment) {
        // The default platform charset is used, so non-ASCII text can yield more bytes than
        // characters.
        final byte[] dataBytes = data.getBytes();
        // Space for the alignment command is reserved as ALIGN_LEFT.length whichever of the three is
        // written, so those three are expected to be the same length. With an alignment other than
        // -1, -2 or -3 nothing is written, and those reserved bytes come back as zeros at the end
        // of array().
        final ByteBuffer cmd = ByteBuffer
                .allocate(MobileCommand.ALIGN_LEFT.length + MobileCommand.MAXICODE_STORE_PREFIX.length + 2 + MobileCommand.MAXICODE_STORE_SUFFIX.length + dataBytes.length
                        + MobileCommand.MAXICODE_PRINT.length);

        switch (alignment) {
        case -1:
            cmd.put(MobileCommand.ALIGN_LEFT);
            break;
        case -2:
            cmd.put(MobileCommand.ALIGN_CENTER);
            break;
        case -3:
            cmd.put(MobileCommand.ALIGN_RIGHT);
            break;
        default:
            break;
        }

        cmd.put(MobileCommand.MAXICODE_STORE_PREFIX);
        // The two-byte count is data length plus 3, low byte first. For example, 300 data bytes
        // give 303, written as 47 then 1.
        cmd.put(/* pLower */(byte) ((dataBytes.length + 3) % 256));
        cmd.put(/* pUpper */(byte) ((dataBytes.length + 3) / 256));
        cmd.put(MobileCommand.MAXICODE_STORE_SUFFIX);
        cmd.put(dataBytes);
        cmd.put(MobileCommand.MAXICODE_PRINT);

        return cmd.array();
    }

    /**
     * Returns a byte array to print out a 1D barcode of specified symbology (101 to 110).
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param symbology Kind of barcode
     * @param height Barcode height
     * @param width Barcode width; a width of 1 selects a different width command
     * @param alignment Barcode alignment: -1, -2 or -3
     * @param textPosition Text position: -11, -12 or -13
     * @return A byte array
     */
    private static byte[] buildLinearCommand(final String data, final int symbology, final int height, final int width,
            final int alignment, final int textPosition) {
        // Validation counts characters, but the length byte and buffer size use encoded bytes.
        // These agree only for single-byte characters.
        final byte[] dataBytes = data.getBytes();
        // The buffer sizes each variable slot from one fixed choice: GS_F for the HRI font, ALIGN_LEFT
        // for alignment, GS_H for text position and GS_K_652 for symbology. The alternatives written
        // below are expected to be the same length. Any reserved slot
        // that nothing fills stays zero in the returned array, because array() returns the whole
        // backing array.
        final ByteBuffer cmd = ByteBuffer.allocate(PrinterCommand.GS_H_LOWER.length + 1 + PrinterCommand.GS_W_LOWER.length + 1
                + PrinterCommand.ALIGN_LEFT.length + PrinterCommand.GS_H.length + PrinterCommand.GS_F.length
                + PrinterCommand.GS_K_652.length + 1 + dataBytes.length);

        cmd.put(PrinterCommand.GS_H_LOWER);
        // Height is truncated to one byte; the validated range 1 to 255 keeps it intact, with 255
        // sent as 0xFF.
        cmd.put(/* height */(byte) height);
        cmd.put(PrinterCommand.GS_W_LOWER);
        cmd.put(/* width */(byte) width);
        // A width of 1 switches the command that follows the width byte from GS_F to GS_F_1.
        cmd.put((width == 1) ? PrinterCommand.GS_F_1 : PrinterCommand.GS_F);

        switch (alignment) {
        case -1:
            cmd.put(PrinterCommand.ALIGN_LEFT);
            break;
        case -2:
            cmd.put(PrinterCommand.ALIGN_CENTER);
            break;
        case -3:
            cmd.put(PrinterCommand.ALIGN_RIGHT);
            break;
        default:
            break;
        }

        switch (textPosition) {
        case -11:
            cmd.put(PrinterCommand.GS_H);
            break;
        case -12:
            cmd.put(PrinterCommand.GS_H_1);
            break;
        case -13:
            cmd.put(PrinterCommand.GS_H_2);
            break;
        default:
            break;
        }

        // Symbology 105 has no case here. Validation rejects it before this point, so only
        // validated codes reach this switch.
        switch (symbology) {
        case 101:
            cmd.put(PrinterCommand.GS_K_652);
            break;
        case 102:
            cmd.put(PrinterCommand.GS_K_662);
            break;
        case 103:
            cmd.put(PrinterCommand.GS_K_682);
            break;
        case 104:
            cmd.put(PrinterCommand.GS_K_672);
            break;
        case 108:
            cmd.put(PrinterCommand.GS_K_69);
            break;
        case 106:
            cmd.put(PrinterCommand.GS_K_702);
            break;
        case 107:
            cmd.put(PrinterCommand.GS_K_71);
            break;
        case 109:
            cmd.put(PrinterCommand.GS_K_72);
            break;
        case 110:
            cmd.put(PrinterCommand.GS_K_73);
            break;
        default:
            break;
        }
        // The length fits in one byte only because validation caps data at 255 characters. 255 is
        // written as 0xFF, and a longer byte array would wrap silently.
        cmd.put((byte) dataBytes.length);
        cmd.put(dataBytes);

        return cmd.array();
    }

    /**
     * Returns a byte array to print out a barcode of symbology 203.
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param moduleSize Module size, written right after the command header
     * @param alignment Barcode alignment: -1, -2 or -3
     * @return A byte array
     */
    private static byte[] buildDataMatrixCommand(final String data, final int moduleSize, final int alignment) {
        final byte[] dataBytes = data.getBytes();
        // The single reserved alignment slot is sized from ALIGN_LEFT; the other two are expected to
        // match its length. Unmatched alignments leave zero bytes at the end of the returned array.
        final ByteBuffer cmd = ByteBuffer
                .allocate(MobileCommand.DATAMATRIX_MODULE_SIZE.length + 1 + MobileCommand.ALIGN_LEFT.length + MobileCommand.DATAMATRIX_STORE_PREFIX.length + 2
                        + MobileCommand.DATAMATRIX_STORE_SUFFIX.length + dataBytes.length + MobileCommand.DATAMATRIX_PRINT.length);

        cmd.put(MobileCommand.DATAMATRIX_MODULE_SIZE);
        cmd.put((byte) moduleSize);
        switch (alignment) {
        case -1:
            cmd.put(MobileCommand.ALIGN_LEFT);
            break;
        case -2:
            cmd.put(MobileCommand.ALIGN_CENTER);
            break;
        case -3:
            cmd.put(MobileCommand.ALIGN_RIGHT);
            break;
        default:
            break;
        }

        cmd.put(MobileCommand.DATAMATRIX_STORE_PREFIX);
        // Little-endian count of data length plus 3; for example, 10 data bytes give 13 and 0.
        cmd.put(/* pLower */(byte) ((dataBytes.length + 3) % 256));
        cmd.put(/* pUpper */(byte) ((dataBytes.length + 3) / 256));
        cmd.put(MobileCommand.DATAMATRIX_STORE_SUFFIX);
        cmd.put(dataBytes);
        cmd.put(MobileCommand.DATAMATRIX_PRINT);

        return cmd.array();
    }

    /**
     * Returns a byte array to print out a barcode of symbology 201.
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param height Barcode height
     * @param width Barcode width
     * @param alignment Barcode alignment: -1, -2 or -3
     * @return A byte array
     */
    private static byte[] buildPdf417Command(final String data, final int height, final int width, final int alignment) {
        final byte[] dataBytes = data.getBytes();
        // The alignment slot is sized from ALIGN_LEFT, so the other two are expected to match.
        // An unmatched alignment leaves trailing zero bytes in the result.
        final ByteBuffer cmd = ByteBuffer.allocate(PrinterCommand.GS_K_68.length + 1 + PrinterCommand.GS_K_67.length + 1
                + PrinterCommand.ALIGN_LEFT.length + PrinterCommand.GS_K_PREFIX.length + 2
                + PrinterCommand.GS_K_SUFFIX_80.length + dataBytes.length
                + PrinterCommand.GS_K_81.length);

        cmd.put(PrinterCommand.GS_K_68);
        cmd.put(/* height */(byte) height);
        cmd.put(PrinterCommand.GS_K_67);
        cmd.put(/* width */(byte) width);

        switch (alignment) {
        case -1:
            cmd.put(PrinterCommand.ALIGN_LEFT);
            break;
        case -2:
            cmd.put(PrinterCommand.ALIGN_CENTER);
            break;
        case -3:
            cmd.put(PrinterCommand.ALIGN_RIGHT);
            break;
        default:
            break;
        }

        cmd.put(PrinterCommand.GS_K_PREFIX);
        // Low byte then high byte of the data length plus 3; 256 data bytes give 259, written as 3
        // then 1.
        cmd.put(/* pLower */(byte) ((dataBytes.length + 3) % 256));
        cmd.put(/* pUpper */(byte) ((dataBytes.length + 3) / 256));
        cmd.put(PrinterCommand.GS_K_SUFFIX_80);
        cmd.put(dataBytes);
        cmd.put(PrinterCommand.GS_K_81);

        return cmd.array();
    }

    /**
     * Returns a byte array to print out a barcode of the specified symbology. Symbologies below 201 are
     * validated and built by {@code buildLinearCommand}; 201, 202, 203 and 204 are built by
     * {@code buildPdf417Command}, {@code buildMaxiCodeCommand}, {@code buildDataMatrixCommand} and
     * {@code buildQrCodeCommand}. Any other symbology gives {@code null}.
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param symbology Kind of barcode
     * @param height Barcode height
     * @param width Barcode width
     * @param alignment Barcode alignment: -1, -2 or -3
     * @param textPosition Text position: -11, -12 or -13
     * @return A byte array
     */
    public static byte[] makeBarcode(final String data, final int symbology, final int height, final int width,
            final int alignment, final int textPosition) {
        // Only this branch is validated; 201 to 204 are built straight from the caller's values.
        // An unsupported symbology below 201, such as 105, is rejected by validation with an
        // exception rather than returning null.
        if (symbology < 201) { // symbologies below 201 go through validation
            // check the parameters
            validateBarcodeData(data, symbology, height, width, alignment, textPosition);
            return buildLinearCommand(data, symbology, height, width, alignment, textPosition);
        }
        switch (symbology) {
        case 201:
            return buildPdf417Command(data, height, width, alignment);
        case 202:
            return buildMaxiCodeCommand(data, alignment);
        case 203:
            // Symbology 203 takes its module size from width, not height.
            return buildDataMatrixCommand(data, width, alignment);
        case 204:
            return buildQrCodeCommand(data, width, alignment);
        default:
            return null;
        }
    }

    /**
     * Verify the validity of the arguments.
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param symbology Kind of barcode
     * @param height Barcode height
     * @param width Barcode width
     * @param alignment Barcode alignment: -1, -2 or -3
     * @param textPosition Text position: -11, -12 or -13
     * @throws IllegalArgumentException if any argument is invalid
     */
    private static void validateBarcodeData(final String data, final int symbology, final int height, final int width,
            final int alignment, final int textPosition) {
        // A null or empty string fails here before any per-symbology check, with the same message
        // as a bad character.
        if ((data == null) || (data.length() == 0)) {
            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
        }

        switch (symbology) {
        case 101:
            if ((data.length() < 11) || (data.length() > 12)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            // check if digit is 0123456789
            for (int i = 0; i < data.length(); i++) {
                if ((data.charAt(i) < '0') || (data.charAt(i) > '9')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 102:
            if ((data.length() < 11) || (data.length() > 12)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            // check if digit is 0123456789
            for (int i = 0; i < data.length(); i++) {

                // the first character must be 0.
                if (i == 0 && data.charAt(i) != '0') {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }

                if ((data.charAt(i) < '0') || (data.charAt(i) > '9')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 103:
            if ((data.length() < 7) || (data.length() > 8)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            // check if digit is 0123456789
            for (int i = 0; i < data.length(); i++) {
                if ((data.charAt(i) < '0') || (data.charAt(i) > '9')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 104:
            if ((data.length() < 12) || (data.length() > 13)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            // check if digit is 0123456789
            for (int i = 0; i < data.length(); i++) {
                if ((data.charAt(i) < '0') || (data.charAt(i) > '9')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 106:
            // the length must be even
            if ((data.length() < 1) || (data.length() > 255) || (data.length() % 2 != 0)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            // check if digit is 0123456789
            for (int i = 0; i < data.length(); i++) {
                if ((data.charAt(i) < '0') || (data.charAt(i) > '9')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 107:
            if ((data.length() < 1) || (data.length() > 255)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            for (int i = 0; i < data.length(); i++) {
                // the first character must be A to Z.
                if (i == 0 && (data.charAt(i) < 'A' || data.charAt(i) > 'Z')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                // check if character is 0-9 $ + - . / : A B C D
                if (!((data.charAt(i) >= '0') && (data.charAt(i) <= '9')) && (data.charAt(i) != '$')
                        && (data.charAt(i) != '+') && (data.charAt(i) != '-') && (data.charAt(i) != '.')
                        && (data.charAt(i) != '/') && (data.charAt(i) != ':') && (data.charAt(i) != 'A')
                        && (data.charAt(i) != 'B') && (data.charAt(i) != 'C') && (data.charAt(i) != 'D')) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 108:
            if ((data.length() < 1) || (data.length() > 255)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            for (int i = 0; i < data.length(); i++) {
                // check if character is 0-9 space $ % * + - . / A-Z
                if ((data.charAt(i) != ' ') && (data.charAt(i) != '$') && (data.charAt(i) != '%') && (data.charAt(i) != '*')
                        && (data.charAt(i) != '+') && (data.charAt(i) != '-') && (data.charAt(i) != '.')
                        && (data.charAt(i) != '/') && !((data.charAt(i) >= '0') && (data.charAt(i) <= '9'))
                        && !((data.charAt(i) >= 'A') && (data.charAt(i) <= 'Z'))) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 109:
            if ((data.length() < 1) || (data.length() > 255)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            for (int i = 0; i < data.length(); i++) {
                // check if character is ASCII (between 0 and 0x7F)
                if ((data.charAt(i) < 0x00) || (data.charAt(i) > 0x7F)) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        case 110:
            // Data for 110 needs at least 2 characters, unlike 107 to 109, which accept 1.
            if ((data.length() < 2) || (data.length() > 255)) {
                throw new IllegalArgumentException("Not all characters in data are supported by symbology");
            }
            for (int i = 0; i < data.length(); i++) {
                // check if character is ASCII (between 0 and 0x7F)
                if ((data.charAt(i) < 0x00) || (data.charAt(i) > 0x7F)) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
            }
            break;
        default:
            break;
        }

        // Any symbology not listed here throws, which is what rejects unknown codes such as 105 or
        // 100. The first switch silently accepts them.
        switch (symbology) {
        case 101:
        case 102:
        case 103:
        case 104:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
            break;
        case 201:
            // check if height is between 2 and 8
            if ((height < 2) || (height > 8)) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
            // check if width is between 2 and 3
            if ((width < 2) || (width > 3)) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
            break;
        case 202:
            // do nothing
            break;
        case 203:
            // check if width is between 2 and 3
            if ((width < 2) || (width > 3)) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
            break;
        case 204:
            // check if width is between 1 and 8
            if ((width < 1) || (width > 8)) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
            break;
        default:
            throw new IllegalArgumentException("Symbology is not supported");
        }

        // For 101 to 110, height must be 1 to 255 and width 1 to 6, in addition to the data checks
        // above.
        if (symbology <= 110) {
            // check if height is between 1 and 255
            if ((height < 1) || (height > 255)) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
            // check if width is between 1 and 6
            if ((width < 1) || (width > 6)) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
        }

        switch (alignment) {
        case -1:
        case -2:
        case -3:
            // do nothing
            break;
        default:
            throw new IllegalArgumentException("Alignment is invalid or too big");
        }

        switch (textPosition) {
        case -11:
        case -12:
        case -13:
            // Reaching this point means every check passed; any other text position throws.
            return;
        default:
            throw new IllegalArgumentException("textPosition is invalid");
        }
    }

    /**
     * Returns a byte array to print out a barcode of symbology 204.
     *
     * @param data Barcode characters to be encoded into a barcode
     * @param width Barcode width
     * @param alignment Barcode alignment: -1, -2 or -3
     * @return A byte array
     */
    private static byte[] buildQrCodeCommand(final String data, final int width, final int alignment) {
        final byte[] dataBytes = data.getBytes();
        // The alignment slot is sized from ALIGN_LEFT; an unmatched alignment leaves trailing zeros, since
        // array() returns the full buffer.
        final ByteBuffer cmd = ByteBuffer.allocate(PrinterCommand.GS_K_49_67.length + 1 + PrinterCommand.ALIGN_LEFT.length
                + PrinterCommand.GS_K_PREFIX_B.length + 2 + PrinterCommand.GS_K_SUFFIX_49_80.length + dataBytes.length
                + PrinterCommand.GS_K_49_81.length);

        cmd.put(PrinterCommand.GS_K_49_67);
        cmd.put(/* width */(byte) width);

        switch (alignment) {
        case -1:
            cmd.put(PrinterCommand.ALIGN_LEFT);
            break;
        case -2:
            cmd.put(PrinterCommand.ALIGN_CENTER);
            break;
        case -3:
            cmd.put(PrinterCommand.ALIGN_RIGHT);
            break;
        default:
            break;
        }

        cmd.put(PrinterCommand.GS_K_PREFIX_B);
        // Data length plus 3 split into low and high bytes; 5 data bytes give 8 and 0.
        cmd.put(/* pLower */(byte) ((dataBytes.length + 3) % 256));
        cmd.put(/* pUpper */(byte) ((dataBytes.length + 3) / 256));
        cmd.put(PrinterCommand.GS_K_SUFFIX_49_80);
        cmd.put(dataBytes);
        cmd.put(PrinterCommand.GS_K_49_81);

        return cmd.array();
    }
}

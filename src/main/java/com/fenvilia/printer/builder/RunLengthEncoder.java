package com.fenvilia.printer.builder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes bitmap images using run-length-encoding.
 *
 */
public final class RunLengthEncoder {

    private static final String TAG = "RunLengthEncoder";

    /**
     * The first block holds up to 600 rows and later blocks up to 300 rows. These are mutable
     * statics shared by every call.
     */
    private static int FIRST_RUN_LENGTH = 600;
    private static int RUN_LENGTH = 300;

    /**
     * Smallest buffer size, 168k, for the {@link ByteBuffer} that tracks the run length commands.
     */
    static int BUFFER_SIZE = 168 * 1024;

    /**
     * The five zero bytes after the first three are not written by encode; width and height follow
     * this header.
     */
    private static byte[] ROW_HEADER = new byte[] {
            0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00
    }; // Raster command header
    private static byte[] ROW_FOOTER = new byte[] {
            0x08, 0x43, 0x52, (byte) 0xff, 0x00
    }; // Raster command footer

    /**
     * The largest encoded size of an image {@code width} pixels wide and {@code height} rows
     * high, and at least BUFFER_SIZE: a lone 0x00 or 0xff takes two bytes, and each block adds its
     * header, size and footer.
     */
    static int bufferSize(int width, int height) {
        return Math.max(BUFFER_SIZE, 2 * ((width + 7) / 8) * height
                + (ROW_HEADER.length + 4 + ROW_FOOTER.length) * (height / RUN_LENGTH + 1));
    }

    /**
     * Counts equal bytes from {@code start}, stopping at {@code length} or after 255 bytes.
     */
    private static int countRun(byte[] data, byte value, int start, int length) {
        int pos = 0;
        // Stops at the first mismatch, at the limit, or once 255 is reached, so the count fits in
        // one byte. The mismatched byte is still consumed by start++ but is not counted.
        while (start < length && value == data[start++]
                && 255 != ++pos) {
        }
        return pos;
    }

    /**
     * Writes runs of 0x00 and 0xff as value and count pairs; other bytes are copied as is.
     */
    private static int writeRuns(byte[] data, ByteBuffer dst, int amountToProcess, int start,
            int amountProcessed) {
        int i;
        int count;
        for (i = 0; i < amountToProcess; i++) {
            int current = start + i;
            // A run of 0x00 or 0xFF becomes value,count; any other byte is written as a literal.
            // This means a literal 0x00 or 0xFF is never written without a count.
            if (data[current] == 0x00) {
                count = countRun(data, (byte) 0x00, current, amountProcessed);
                dst.put((byte) 0);
            }
            else {
                int test = data[current] & 0xff;
                if (test != 255) {
                    dst.put(data[current]);
                    continue;
                }

                // (byte) -1 is 0xFF.
                count = countRun(data, (byte) -1, current, amountProcessed);
                dst.put((byte) 255);
            }

            dst.put((byte) count);
            // Skips the bytes the run covered; the loop's i++ then lands on the next byte after
            // the run.
            i += count - 1;
        }

        // Returns how many input bytes were used, which can exceed amountToProcess when the last
        // run crosses the block end.
        return i;
    }

    /**
     * Encode {@code imageBytes} using run-length-encoding.
     *
     * @param imageBytes
     *            The image to encode.
     * @param width
     *            Image width
     * @param remainingHeight
     *            Image height
     * @param imageData
     *            Output buffer, or null to allocate one.
     * @return The encoded bytes if {@code imageData} was null, otherwise null.
     */
    public static byte[] encode(byte[] imageBytes, int width, int remainingHeight,
            ByteBuffer imageData) {
        int pos = 0;

        ByteBuffer dst = imageData;
        if (dst == null) {
            dst = ByteBuffer.allocate(bufferSize(width, remainingHeight));
        }

        int currentHeight;

        int bytesWidth;

        // The same round-up as columnsToBytes: 9 pixels wide needs 2 bytes.
        if (width % 8 == 0) {
            bytesWidth = width / 8;
        }
        else {
            bytesWidth = (width / 8) + 1;
        }
        boolean firstRun = true;
        int sendBytes;
        int offset = 0;
        int runLength = FIRST_RUN_LENGTH;
        while (remainingHeight > 0) {
            if (remainingHeight > runLength) {
                currentHeight = runLength;
            }
            else {
                currentHeight = remainingHeight;
            }

            // Generate run length command header
            sendBytes = bytesWidth * currentHeight;
            dst.put(ROW_HEADER);
            // The width is written as bytesWidth*8, so it is a multiple of 8 pixels and may exceed
            // the real width.
            dst.put((byte) ((bytesWidth * 8) % 256));
            dst.put((byte) ((bytesWidth * 8) / 256));
            dst.put((byte) (currentHeight % 256));
            dst.put((byte) (currentHeight / 256));

            // pos is the cumulative end of the input for this block; runs may not read past it.
            pos += sendBytes;

            offset += writeRuns(imageBytes, dst, sendBytes, offset, pos);
            dst.put(ROW_FOOTER);
            // Subtracting runLength rather than currentHeight is fine, because on the last block
            // it only drives the count to 0 or below.
            remainingHeight -= runLength;
            if (firstRun) {
                firstRun = false;
                runLength = RUN_LENGTH;
            }
        }

        // A caller-supplied buffer is left filled at its current position, and null is returned.
        if (imageData == null) {
            return Arrays.copyOfRange(dst.array(), 0, dst.position());
        }
        return null;
    }
}

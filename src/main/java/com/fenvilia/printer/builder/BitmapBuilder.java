package com.fenvilia.printer.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.ArrayUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Builds bitmaps into printer image data.
 */
public final class BitmapBuilder {

    private static final String TAG = "BitmapBuilder";

    /**
     * Scan mode: none.
     */
    private static final int MODE_NONE = 0;

    /**
     * Scan mode: high density.
     */
    private static final int DOT_24_MODE = 24;

    /**
     * Scan mode: low density.
     */
    public static final int DOT_8_MODE = 8;

    /**
     * A channel at or below the cutoff makes the dot black (1); only pixels with all three
     * channels above it stay white (0). With threshold 50 the cutoff is 127, so a gray of 127
     * prints and 128 does not.
     */
    private static byte thresholdPixel(byte r, byte g, byte b, int threshold) {
        int pixelThreshold = (threshold * 255) / 100;
        return toUnsigned(r) > pixelThreshold
                && toUnsigned(g) > pixelThreshold
                && toUnsigned(b) > pixelThreshold ? (byte) 0 : (byte) 1;
    }

    /**
     * Java bytes are signed, so 0xC8 reads as -56; masking gives back the 0..255 value of 200.
     */
    static int toUnsigned(byte val) {
        return val & 0xff;
    }

    /**
     * Rounds up to whole bytes: 9 pixels need 2 bytes and 8 pixels need 1.
     */
    private static int columnsToBytes(int widthPixels) {
        return (widthPixels / 8) + (widthPixels % 8 != 0 ? 1 : 0);
    }

    /**
     * Keeps the aspect ratio for a new width. A 400x300 bitmap scaled to width 200 gives height
     * 150; the cast truncates, so a fraction of a row is dropped.
     */
    private static int scaledHeight(Bitmap bitmap, int width) {
        return (int) ((double) width / bitmap.getWidth() * bitmap.getHeight());
    }

    /**
     * Converts data to grayscale, optionally with histogram equalization.
     *
     * @param image
     *            Image in RGBX format
     * @param width
     *            Image width, in pixels
     * @param height
     *            Image height, in pixels
     * @param histogramEqualizationEnabled
     *            True if histogram equalization is enabled
     */
    private static void toGrayscale(byte[] image, int width, int height, boolean histogramEqualizationEnabled) {
        // Histogram of the gray levels, indexed by unsigned value; it becomes cumulative only when
        // equalization is on.
        int[] color = new int[256];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width + x) * 4;
                // Luma weights summing to 1, so white (255,255,255) stays at about 255 and the
                // cast does not wrap.
                byte result = (byte) (((image[index] & 0xff) * .2125)
                    + ((image[index + 1] & 0xff) * .7154)
                    + ((image[index + 2] & 0xff) * .0721));

                image[index] = result;
                image[index + 1] = image[index];
                image[index + 2] = image[index];
                // The histogram is filled in the same pass, so it counts levels after conversion
                // to gray.
                color[result & 0xff]++;

            }
        }
        if (histogramEqualizationEnabled) {
            // Maps the cumulative count onto 0..255: the last bin holds width*height, and that
            // times key is 255. A zero-size image gives an infinite key, but the loops below then
            // do not run.
            float key = (float) (255.0 / (width * height));
            for (int i = 1; i < 256; i++) {
                color[i] += color[i - 1];
            }

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = (y * width + x) * 4;
                    // The red channel already holds the gray level, so it serves as the lookup
                    // index for all three channels.
                    byte result = (byte) Math.round(color[image[index] & 0xff] * key);
                    // The result is already a signed byte, so it can never exceed 255 and this
                    // comparison never changes it.
                    image[index] = result > 255 ? (byte) 255 : result;
                    image[index + 1] = image[index];
                    image[index + 2] = image[index];
                }
            }
        }
    }

    /**
     * Renders a bitmap into a scaled RGB565 buffer.
     *
     * @param bitmap
     *            Bitmap to render
     * @param scaledWidth
     *            Image target width, in pixels
     * @param scaledHeight
     *            Image target height, in pixels
     * @return Byte array with image data
     */
    private static byte[] renderToRgb565Bytes(Bitmap bitmap, int scaledWidth, int scaledHeight) {
        // The scaled bitmap may be the source object itself when no resize is needed; the hash
        // checks below avoid recycling the caller's bitmap.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        Bitmap canvasBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
            Bitmap.Config.RGB_565);

        Paint paint = new Paint();
        paint.setDither(false);
        Paint defaultPaint = new Paint();
        defaultPaint.setColor(Color.WHITE);

        Canvas canvas = new Canvas();
        canvas.setBitmap(canvasBitmap);
        // Paints white first, so transparent source pixels come out white rather than black after
        // the RGB565 conversion.
        canvas.drawRect(0, 0, scaledWidth, scaledHeight, defaultPaint);
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        if (scaledBitmap.hashCode() != bitmap.hashCode()) {
            scaledBitmap.recycle();
        }

        // RGB565 stores 2 bytes per pixel; a 384x100 image needs 76800 bytes.
        int bytes = scaledWidth * scaledHeight * 2;
        ByteBuffer buf = ByteBuffer.allocate(bytes);

        canvasBitmap.copyPixelsToBuffer(buf);
        if (bitmap.hashCode() != canvasBitmap.hashCode()) {
            canvasBitmap.recycle();
        }

        ((Buffer) buf).position(0);
        // The buffer position is reset before the call, so remaining() gives the full pixel byte
        // count.
        byte[] render = rgb565ToRgbx(buf.array(), buf.remaining(), scaledWidth, scaledHeight);
        ((Buffer) buf).clear();
        return render;
    }

    /**
     * Encodes a bitmap into bitimage or raster command bytes.
     *
     * <p>
     * Grayscale conversion and dithering are applied to the bitmap.
     *
     * @param bitmap
     *            Bitmap to print
     * @param maxWidth
     *            Target width (in pixels). Image is scaled to this size.
     * @param threshold
     *            Threshold level; 10000 is added to enable histogram equalization.
     * @param scanMode
     *            8 or 24 for bit image commands; any other value for raster data.
     * @return Bytes to send the bit image to the printer
     */
    public static byte[] encodeBitmap(Bitmap bitmap, final int maxWidth, int threshold, int scanMode) {
        boolean histogramEqualizationEnabled = false;
        // Algorithm 2 quantizes to four gray levels; with equalization on, algorithm 1 uses plain
        // two-level black and white.
        int ditherAlgo = 2;
        // Values of 10000 or more carry a flag: 10050 means threshold 50 with equalization.
        if (threshold >= 10000) {
            histogramEqualizationEnabled = true;
            ditherAlgo = 1;
            threshold -= 10000;
        }
        // A zero threshold is raised to 1, so the raster encoder's "threshold != 0" branch never
        // sees zero from here.
        if (threshold == 0) {
            threshold = 1;
        }

        // Calculate image target size
        int width = maxWidth;
        int height = scaledHeight(bitmap, width);

        // Render image into a cross-platform bitmap
        byte[] data = renderToRgb565Bytes(bitmap, width, height);
        // The order is fixed: grayscale writes the gray level into channel 0, which dithering then
        // reads.
        toGrayscale(data, width, height, histogramEqualizationEnabled);
        ditherImage(data, width, height, ditherAlgo);

        // Only 8 and 24 select ESC * bit images; any other scan mode gives bare raster rows with no
        // header.
        if (scanMode == DOT_8_MODE || scanMode == DOT_24_MODE) {
            return toBitImageCommands(data, width, height, threshold, scanMode);
        }
        else {
            return toRasterCommands(data, width, height, threshold, false);
        }
    }

    /**
     * Encodes a bitmap scaled to the given width and height into bitimage or raster command bytes.
     */
    public static byte[] encodeBitmapWithHeight(Bitmap bitmap,
                                                final int maxWidth,
                                                final int maxHeight,
                                                int threshold,
                                                int scanMode) {
        boolean histogramEqualizationEnabled = false;
        int ditherAlgo = 2;
        // The same flag decoding as in encodeBitmap; here height comes from the caller, so the
        // aspect ratio is not kept.
        if (threshold >= 10000) {
            histogramEqualizationEnabled = true;
            ditherAlgo = 1;
            threshold -= 10000;
        }
        if (threshold == 0) {
            threshold = 1;
        }

        // Calculate image target size
        int width = maxWidth;
        int height = maxHeight;

        // Render image into a cross-platform bitmap
        byte[] data = renderToRgb565Bytes(bitmap, width, height);

        // Convert to grayscale (optionally with histogram equalization)
        toGrayscale(data, width, height, histogramEqualizationEnabled);

        // Dither image
        ditherImage(data, width, height, ditherAlgo);

        // Depending on the scan mode, we must generate either a bitimage cmd,
        // or a raster cmd.
        if (scanMode == DOT_8_MODE || scanMode == DOT_24_MODE) {
            return toBitImageCommands(data, width, height, threshold, scanMode);
        }
        else {
            return toRasterCommands(data, width, height, threshold, false);
        }
    }

    /**
     * Loads an image file and builds the printer command for it.
     *
     * @param fileName
     *            Source file name
     * @param width
     *            Width
     * @param alignment
     *            Alignment
     * @param maxWidth
     *            Max width
     * @param useRasterMode
     *            Whether to use raster mode
     * @param threshold
     *            Threshold level passed to the image encoder.
     * @return Command bytes for the image
     */
    public static byte[] buildBitmapCommandFromFile(String fileName,
                                                    final int width,
                                                    final int alignment,
                                                    final int maxWidth,
                                                    boolean useRasterMode,
                                                    int threshold) {
        if (fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException("fileName was not found");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB565 drops alpha and halves memory; rendering converts to RGB565 anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        return buildBitmapCommand(bitmap, width, alignment, maxWidth, useRasterMode, threshold);
    }

    /**
     * Converts a Bitmap into a format consumable by a POS device.
     *
     * @param bitmap
     *            Bitmap to convert.
     * @param width
     *            Negative to use maxWidth; otherwise the image is scaled to this width.
     * @param alignment
     *            -1 (left), -2 (center) or -3 (right)
     * @param maxWidth
     *            The max possible or desired width of the image. A larger width is clamped to this value.
     * @param useRaster
     *            Use run-length encoded raster data rather than the plain raster image command.
     * @param threshold
     *            Threshold level passed to the image encoder.
     *
     * @return The intermediate format (bytes) of the image.
     */
    public static byte[] buildBitmapCommand(Bitmap bitmap, int width, final int alignment,
            final int maxWidth, boolean useRaster, int threshold) {
        // A null bitmap, for example from a failed decode, is rejected before any scaling divides
        // by its width.
        if (bitmap == null) {
            throw new IllegalArgumentException("fileName was not found");
        }

        // A negative width means "use maxWidth", and a larger width is clamped to it.
        if (width < 0 || width > maxWidth) {
            width = maxWidth;
        }

        if (useRaster) {
            // Sized for the alignment command and the largest encoded form of the image.
            ByteBuffer dst = ByteBuffer.allocate(PrinterCommand.ALIGN_LEFT.length
                    + RunLengthEncoder.bufferSize(width, scaledHeight(bitmap, width)));

            byte[] alignCmd;
            switch (alignment) {
            case -1:
                alignCmd = PrinterCommand.ALIGN_LEFT;
                break;
            case -2:
                alignCmd = PrinterCommand.ALIGN_CENTER;
                break;
            case -3:
                alignCmd = PrinterCommand.ALIGN_RIGHT;
                break;
            default:
                throw new IllegalArgumentException("Alignment is invalid or too big");
            }
            dst.put(alignCmd);

            // The caller's threshold is passed on, and 0 as the scan mode, so raster rows are
            // produced without a GS v 0 header.
            byte[] bitmapBytes = encodeBitmap(bitmap, width, threshold, 0);
            // This must match the height used inside encodeBitmap, so the same scaledHeight
            // formula is called again.
            int height = scaledHeight(bitmap, width);
            RunLengthEncoder.encode(bitmapBytes, width, height, dst);
            return ArrayUtil.copyOfRange(dst.array(), 0, dst.position());
        }
        else {
            byte[] bitmapBytes = encodeBitmap(bitmap, width, threshold, 0);

            // Sized exactly: alignment, raster command, 4 size bytes and pixel data. This assumes
            // every alignment command has the length of ALIGN_LEFT.
            ByteBuffer bb = ByteBuffer.allocate(PrinterCommand.ALIGN_LEFT.length
                    + PrinterCommand.GS_V_0.length + 4 + bitmapBytes.length);
            byte[] alignCmd;
            switch (alignment) {
            case -1:
                alignCmd = PrinterCommand.ALIGN_LEFT;
                break;
            case -2:
                alignCmd = PrinterCommand.ALIGN_CENTER;
                break;
            case -3:
                alignCmd = PrinterCommand.ALIGN_RIGHT;
                break;
            default:
                throw new IllegalArgumentException("Alignment is invalid or too big");
            }
            bb.put(alignCmd);
            int height = scaledHeight(bitmap, width);
            int columns = columnsToBytes(width);

            bb.put(PrinterCommand.GS_V_0);

            // Width is given in bytes, not pixels, low byte first: 50 columns gives 0x32 0x00.
            bb.put((byte) (columns % 256));
            bb.put((byte) (columns / 256));

            // Write height: LL, HH as a 16-bit number, split into low and high
            // 8-bits.
            bb.put((byte) (height % 256)); // lower-byte
            bb.put((byte) (height / 256)); // higher-byte

            bb.put(bitmapBytes);
            return bb.array();
        }
    }

    /**
     * Converts RGBX data into bitimage commands.
     *
     * @param colors
     *            Image in RGBX format
     * @param width
     *            Image width, in pixels
     * @param height
     *            Image height, in pixels
     * @param threshold
     *            Threshold level
     * @param scanMode
     *            Scan mode
     * @return Bitimage bytes
     */
    private static byte[] toBitImageCommands(byte[] colors, int width, int height,
            int threshold, int scanMode) {
        // The number of bands, rounded up: a height of 50 in 24-dot mode makes 3 bands, the last
        // one partly padding.
        int bands = height / scanMode
                + (height % scanMode != 0 ? 1 : 0);

        // Each band is 5 header bytes, then width*(scanMode/8) data bytes, then 3 feed bytes. In
        // 8-dot mode the header and feed are 1 byte shorter, so the array ends in unused zeros.
        int bytes = bands * (5 + width * (scanMode / 8) + 3);
        byte[] output = new byte[bytes];

        int pos = 0;
        byte[] bits = new byte[scanMode];

        for (int row = 0; row < height; row += scanMode) {
            // ESC *
            output[pos++] = 0x1B;
            output[pos++] = 0x2A;

            // 24-dot mode
            if (scanMode == DOT_24_MODE) {
                // 0x21 selects 24-dot double density and 0x01 selects 8-dot double density. Any
                // other scan mode would write no mode byte.
                output[pos++] = 0x21;
            }
            // 8-dot mode
            else if (scanMode == DOT_8_MODE) {
                output[pos++] = 0x01;
            }

            // Width, low byte then high byte
            output[pos++] = (byte) (width % 256);
            output[pos++] = (byte) (width / 256);

            for (int base = 0; base < width; base++) {
                for (int k = 0; k < scanMode; k++) {
                    // Rows below the image are padded white (0).
                    if (row + k < height) {
                        int index = (width * (row + k) + base) * 4;
                        bits[k] = thresholdPixel(
                            colors[index],
                            colors[index + 1],
                            colors[index + 2],
                            threshold);
                    }
                    else {
                        bits[k] = 0;
                    }
                }

                for (int size = 0; size < scanMode / 8; size++) {
                    int value = 0;
                    // The top pixel of each group of 8 goes to the most significant bit.
                    if (bits[size * 8 + 0] == 1) {
                        value |= 128;
                    }
                    if (bits[size * 8 + 1] == 1) {
                        value |= 64;
                    }
                    if (bits[size * 8 + 2] == 1) {
                        value |= 32;
                    }
                    if (bits[size * 8 + 3] == 1) {
                        value |= 16;
                    }
                    if (bits[size * 8 + 4] == 1) {
                        value |= 8;
                    }
                    if (bits[size * 8 + 5] == 1) {
                        value |= 4;
                    }
                    if (bits[size * 8 + 6] == 1) {
                        value |= 2;
                    }
                    if (bits[size * 8 + 7] == 1) {
                        value |= 1;
                    }

                    output[pos++] = (byte) value;
                }
            }

            // ESC J n: feed by the band height
            output[pos++] = 0x1B;
            output[pos++] = 0x4A;
            if (scanMode == DOT_24_MODE) {
                // The feed equals the band height, 24 or 8 dots, so bands print without gaps or
                // overlap.
                output[pos++] = 0x18;
            }

            else if (scanMode == DOT_8_MODE) {
                output[pos++] = 0x08;
            }
        }
        return output;
    }

    /**
     * Converts a bitmap into raster image bytes, optionally preceded by a GS v 0 header.
     *
     * @param colors
     *            Colors, in RGBX format
     * @param width
     *            Image width, in pixels
     * @param height
     *            Image height, in pixels
     * @param threshold
     *            Threshold level
     * @param wholeImageMode
     *            Whether to prepend the GS v 0 header
     * @return Raster image bytes
     */
    private static byte[] toRasterCommands(byte[] colors, int width, int height, int threshold,
            boolean wholeImageMode) {
        // Build raster data layout
        int blankHeader = wholeImageMode ? 8 : 0; // 8 bytes for GS v 0
        int columns = columnsToBytes(width);
        byte[] data = new byte[columns * height + blankHeader];

        int i = 0;
        if (wholeImageMode) {
            data[i++] = 0x1D; // GS
            data[i++] = 0x76; // v
            data[i++] = 0x30; // 0
            data[i++] = 0x00; // mode

            data[i++] = (byte) (columns % 256); // width in bytes LSB
            data[i++] = (byte) (columns / 256); // width in bytes MSB
            data[i++] = (byte) (height % 256); // image height LSB
            data[i++] = (byte) (height / 256); // image height MSB
        }

        // Set bits for each pixel
        for (int row = 0; row < height; row++) {
            int bitCount = 0;
            for (int col = 0; col < width; col++) {
                int index = (width * row + col) * 4;
                int r = toUnsigned(colors[index]);
                int g = toUnsigned(colors[index + 1]);
                int b = toUnsigned(colors[index + 2]);

                // This comparison uses >=, while thresholdPixel uses >, so a pixel exactly at the
                // cutoff differs between the two paths.
                int pixelThreshold = (int) (threshold * 255.0 / 100.0);
                int on = threshold != 0
                        && r >= pixelThreshold
                        && g >= pixelThreshold
                        && b >= pixelThreshold ? 0 : 1;
                // This adds rather than ORs, which is correct only because each bit is written
                // once into a zeroed array. The first column goes to bit 7.
                data[i] = (byte) ((data[i] & 0xff) + (on << (7 - (col % 8))));

                if (bitCount == 7) {
                    i++;
                    bitCount = 0;
                }
                else {
                    bitCount++;
                }
            }

            // Move to the next byte after a partially filled one.
            if (bitCount != 0) {
                i++;
            }
        }

        return data;
    }

    /**
     * Converts an RGB565-encoded byte array into a RGBX-encoded array.
     *
     * @param rgb565
     *            Image data, in RGB565 format
     * @param length
     *            Length, in bytes, of the image data
     * @param width
     *            Image width, in pixels
     * @param height
     *            Image height, in pixels
     * @return Byte array containing RGBX format image data
     */
    private static byte[] rgb565ToRgbx(byte[] rgb565, int length, int width, int height) {
        int rgbxSize = width * height * 4;
        byte[] rgbx = new byte[rgbxSize];
        int rgbxPosition = 0;
        int rgb565Position;
        for (rgb565Position = 0; rgb565Position < length; rgb565Position += 2) {
            // The RGB565 copy is little-endian: the high byte comes second.
            int rgbPixel = rgb565[rgb565Position + 1] & 0xff;
            rgbPixel = rgbPixel << 8 | rgb565[rgb565Position] & 0xff;
            // Each field is scaled to 8 bits and a half-step is added, so full red 0x1F becomes
            // 0xF8+4=0xFC, not 0xFF.
            rgbx[rgbxPosition++] = (byte) (((rgbPixel & 0xf800) >> 8) + 4); // red
            rgbx[rgbxPosition++] = (byte) (((rgbPixel & 0x7e0) >> 3) + 2); // green
            rgbx[rgbxPosition++] = (byte) (((rgbPixel & 0x1f) << 3) + 4); // blue
            rgbx[rgbxPosition++] = (byte) 0xff; // Padding
        }
        return rgbx;
    }

    /**
     * Dithers a bitmap image by error diffusion to the given number of gray levels.
     *
     * @param colors
     *            Image to dither
     * @param width
     *            Image width
     * @param height
     *            Image height
     * @param quality
     *            1 = two levels; 2 = four levels; 3 = eight levels; other values as 1
     */
    private static void ditherImage(byte[] colors, int width, int height, int quality) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (width * y + x) * 4;
                int brightness = colors[index] & 0xff;
                byte newBrightness = 0;

                switch (quality) {
                case 1:
                    newBrightness = brightness < 128 ? (byte) 0 : (byte) 255;
                    break;
                case 2:
                    // Four levels centred in buckets: 0..63 become 32 and 192..255 become 224.
                    newBrightness = (byte) ((brightness / 64) * 64 + 32);
                    break;
                case 3:
                    newBrightness = (byte) ((brightness / 32) * 32 + 16);
                    break;
                default:
                    newBrightness = brightness < 128 ? (byte) 0 : (byte) 255;
                }

                // The quantization error is spread to neighbours not yet visited, with weights
                // 0.4375, 0.1875, 0.3125 and 0.0625 that sum to 1.
                int brightnessError = brightness - (newBrightness & 0xff);
                colors[index] = newBrightness;

                if (x + 1 < width) {
                    int rightPixelIndex = (width * y + (x + 1)) * 4;
                    double rightPixelBrightness =
                            toUnsigned(colors[rightPixelIndex]) + brightnessError
                                    * 0.4375;
                    colors[rightPixelIndex] =
                            (byte) (rightPixelBrightness < 0 ? 0
                                    : rightPixelBrightness >= 0 && rightPixelBrightness < 0xff ?
                                            rightPixelBrightness + 0.5 : 0xff);
                }

                if ((y + 1 < height) && (x > 0)) {
                    int belowPixelLeftIndex = (width * (y + 1) + (x - 1)) * 4;
                    double belowPixelLeftBrightness =
                            toUnsigned(colors[belowPixelLeftIndex]) + brightnessError
                                    * 0.1875;
                    colors[belowPixelLeftIndex] =
                            (byte) (belowPixelLeftBrightness < 0 ? 0
                                    : belowPixelLeftBrightness >= 0
                                            && belowPixelLeftBrightness < 0xff ?
                                                    belowPixelLeftBrightness + 0.5 : 0xff);
                }

                if (y + 1 < height) {
                    int belowPixelIndex = (width * (y + 1) + x) * 4;
                    double belowPixelBrightness =
                            toUnsigned(colors[belowPixelIndex]) + brightnessError
                                    * 0.3125;
                    colors[belowPixelIndex] =
                            (byte) (belowPixelBrightness < 0 ? 0
                                    : belowPixelBrightness >= 0 && belowPixelBrightness < 0xff ?
                                            belowPixelBrightness + 0.5 : 0xff);
                }

                if (y + 1 < height && x + 1 < width) {
                    int belowRightPixelIndex = (width * (y + 1) + (x + 1)) * 4;
                    double belowRightPixelBrightness =
                            toUnsigned(colors[belowRightPixelIndex]) + brightnessError
                                    * 0.0625;
                    colors[belowRightPixelIndex] =
                            (byte) (belowRightPixelBrightness < 0 ? 0
                                    : belowRightPixelBrightness >= 0
                                            && belowRightPixelBrightness < 0xff ?
                                                    belowRightPixelBrightness + 0.5 : 0xff);
                }

                // Copies the result into G and B so later thresholding sees a uniform gray.
                colors[index] = newBrightness;
                index++;
                colors[index] = newBrightness;
                index++;
                colors[index] = newBrightness;
            }
        }
    }

}

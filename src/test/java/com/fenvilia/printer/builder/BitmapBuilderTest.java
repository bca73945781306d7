package com.fenvilia.printer.builder;

import static com.fenvilia.util.ArrayUtil.toHexString;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric's native graphics mode makes the bitmap, PNG and pixel calls produce real pixels,
 * which the expected bytes depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapBuilderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A bitmap of grays, one value per pixel, row by row. */
    private static Bitmap grays(int width, int... levels) {
        int[] colors = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            colors[i] = Color.rgb(levels[i], levels[i], levels[i]);
        }
        // The height is levels.length / width, so the number of levels should be a whole multiple
        // of the width.
        return Bitmap.createBitmap(colors, width, levels.length / width, Bitmap.Config.ARGB_8888);
    }

    /** 16 x 2: the left half black, the right half white. */
    private static Bitmap halfBlack() {
        int[] levels = new int[32];
        for (int i = 0; i < 32; i++) {
            // Each row packs to the bytes ff 00, because black dots print as 1 bits.
            levels[i] = (i % 16) < 8 ? 0 : 255;
        }
        return grays(16, levels);
    }

    @Test
    public void rasterImageFromFile() throws Exception {
        // PNG at quality 100 is lossless, so the decoded file gives back exactly the dots the
        // expected bytes assume.
        File png = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            halfBlack().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // ESC a 1, GS v 0, 2 bytes wide, 2 rows, then the rows.
        assertEquals("1b 61 01 1d 76 30 00 02 00 02 00 ff 00 ff 00",
                toHexString(BitmapBuilder.buildBitmapCommandFromFile(png.getPath(), -1, -2, 16, false, 50)));
    }

    /**
     * The block header gives the width in dots and the rows, little-endian: 10 00 is 16 and 02 00
     * is 2.
     */
    @Test
    public void compressedRasterImage() {
        // ESC a 0, block header (16 dots, 2 rows), runs ff x1 00 x1 ff x1 00 x1, block footer.
        assertEquals("1b 61 00 08 43 52 00 00 00 00 00 10 00 02 00 ff 01 00 01 ff 01 00 01 08 43 52 ff 00",
                toHexString(BitmapBuilder.buildBitmapCommand(halfBlack(), 40, -1, 16, true, 50)));
    }

    @Test
    public void ditherSpreadsTheErrorFloydSteinbergWise() {
        // Two grays, four levels: the weights 7/16, 3/16, 5/16, 1/16, the below-left share reaching
        // column 0, and a neighbour brought to exactly 0 staying black all show in these bits.
        Bitmap image = grays(8, 136, 136, 0, 0, 0, 136, 136, 136, 136, 136, 136, 136, 136, 0, 0, 0);
        // Row by row, 3c is 00111100 and b7 is 10110111.
        assertEquals("3c b7", toHexString(BitmapBuilder.encodeBitmap(image, 8, 50, 0)));
    }

    @Test
    public void runLengthBlocksAndRuns() {
        // 601 blank rows of 8 dots: a first block of 600 rows (runs 255, 255, 90), then one of 1.
        String first = "08 43 52 00 00 00 00 00 08 00 58 02 00 ff 00 ff 00 5a 08 43 52 ff 00";
        String second = "08 43 52 00 00 00 00 00 08 00 01 00 00 01 08 43 52 ff 00";
        // 58 02 is 600 little-endian. The 600 zero bytes are written as the byte and then its
        // count: 255, 255 and 5a (90).
        assertEquals(first + " " + second, toHexString(RunLengthEncoder.encode(new byte[601], 8, 601, null)));
        // Other bytes are written as they are; a run stops at 255.
        byte[] row = new byte[258];
        Arrays.fill(row, (byte) 0xff);
        row[0] = 0x12;
        // 2064 dots make one row of 258 bytes. Each byte takes three characters, so index 36 skips
        // the 12-byte header. It shows 12 alone, then 257 ff bytes counted as 255 plus 2.
        String runs = toHexString(RunLengthEncoder.encode(row, 2064, 1, null));
        assertEquals("12 ff ff ff 02", runs.substring(36, 50));
    }

    @Test
    public void runLengthOfATallImageThatDoesNotRepeat() {
        // 576 dots by 2400 rows of ff 00 ff 00 ...: each byte becomes a run of 1, in 7 blocks.
        byte[] image = new byte[72 * 2400];
        for (int i = 0; i < image.length; i += 2) {
            image[i] = (byte) 0xff;
        }
        // Each block adds a 12-byte header and a 5-byte footer (08 43 52 ff 00), which gives the
        // 17.
        assertEquals(2 * image.length + 7 * 17, RunLengthEncoder.encode(image, 576, 2400, null).length);
    }
}

// Small replacement of the outside signature-pad library: saves a signature bitmap as a
// 1-bit 128x64 BMP file (62-byte header and palette + 1024 bytes of pixels = 1086 bytes).
package kr.co.kicc.KiccSaveBmp;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

public class a_2 {
	private static final int WIDTH = 128;
	private static final int HEIGHT = 64;

	/** Scales the bitmap to 128x64, keeps dark opaque pixels as black, writes the file; 0 or -1. */
	public static int a(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return -1;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, WIDTH, HEIGHT, true);
		int rowBytes = WIDTH / 8;
		byte[] bmp = new byte[62 + rowBytes * HEIGHT];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, bmp.length);
		putInt(bmp, 10, 62);
		putInt(bmp, 14, 40);
		putInt(bmp, 18, WIDTH);
		putInt(bmp, 22, HEIGHT);
		bmp[26] = 1;
		bmp[28] = 1;
		putInt(bmp, 34, rowBytes * HEIGHT);
		putInt(bmp, 46, 2);
		// palette: index 0 black, index 1 white
		putInt(bmp, 58, 0x00FFFFFF);
		for (int y = 0; y < HEIGHT; y++) {
			int row = 62 + (HEIGHT - 1 - y) * rowBytes;
			for (int x = 0; x < WIDTH; x++) {
				int c = scaled.getPixel(x, y);
				int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				boolean black = Color.alpha(c) >= 128 && lum < 128;
				if (!black) {
					bmp[row + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bmp);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}
}

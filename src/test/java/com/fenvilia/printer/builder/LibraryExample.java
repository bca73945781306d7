package com.fenvilia.printer.builder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.PrinterDevice;

import com.bixolon.icpayksn.StandInRig;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.smartcardrwkicc.SmartCardRWKiccService;
import com.fenvilia.services.smartcardrwksnet.SmartCardRWKsNetService;
import com.fenvilia.services.smartcardrwnice.SmartCardRWNiceService;
import com.fenvilia.util.ArrayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example of the library (not one of the tests): prints the printer bytes of a
 * barcode, of a raster image read from a bitmap file and of text in a code page, as hex dumps,
 * and the card's status that each smart card family reads through the stand-in printer.
 * Run: mvn -B -q test -Dtest=LibraryExample [-Dimage=picture.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

    @Test
    public void run() throws IOException {
        // CODE128 (110), 60 dots high, module width 2, centred (-2), its text below (-13).
        byte[] barcode = BarCodeBuilder.makeBarcode("{BNO-2026", 110, 60, 2, -2, -13);
        System.out.println("barcode:       " + ArrayUtil.toHexString(barcode));

        // A bitmap file scaled to 64 dots wide, left aligned (-1), run-length compressed, threshold 50.
        String image = System.getProperty("image", sampleImage());
        // Without -Dimage the example draws its own 64 x 16 frame, so it runs without any file.
        byte[] raster = BitmapBuilder.buildBitmapCommandFromFile(image, 64, -1, 384, true, 50);
        System.out.println("image:         " + ArrayUtil.toHexString(raster));

        // Text for a printer set to code page 858.
        byte[] text = "Caf\u00e9 5\u20ac".getBytes(CharsetBuilder.forCodePage(858));
        // Each of the 7 characters is one byte in page 858, so the output has 7 bytes, with the
        // euro as d5.
        System.out.println("code page 858: " + ArrayUtil.toHexString(text));
    }

    @Test
    public void smartCards() throws Exception {
        // The printer link (Bluetooth) to the stand-in printer; the families share it.
        StandInRig.attachPrinter(StandInRig.MAC);
        // The printer is attached and opened before any reader claims that address. The readers
        // only share its link, and a claim of any other address is refused.
        PrinterDevice printer = new PrinterDevice();
        printer.open(StandInRig.MAC, 3000);
        CommonService[] readers = {new SmartCardRWKsNetService(), new SmartCardRWKiccService(), new SmartCardRWNiceService()};
        for (CommonService reader : readers) {
            reader.claimBluetooth(StandInRig.MAC, 3000);
            reader.setDeviceEnabled(true);
            reader.checkHealth(1);
            // The health text has several lines; they are joined with commas so each reader prints
            // on one output line.
            System.out.println(reader.getClass().getSimpleName() + ": " + reader.getProperties().getCheckHealthText().replace("\n", ", "));
            reader.release();
        }
        printer.close();
    }

    /** A 64 x 16 picture file: a black frame on white. */
    private static String sampleImage() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rectangle's edge, so only about 2 of its 4 dots fall inside
        // the bitmap.
        pen.setStrokeWidth(4);
        new Canvas(bitmap).drawRect(0, 0, 64, 16, pen);
        File file = File.createTempFile("sample", ".png");
        // The path is used after this method returns, so the file can only go when the JVM ends.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}

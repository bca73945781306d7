package com.bixolon.icpayksn.intentdata;

import java.util.ArrayList;

/**
 * The body a caller asked to print, in order: texts (with their escape codes) and barcodes.
 */
public class PrintCommandList {

    /**
     * One print command: type 0 text, 1 image, 2 barcode. The image fields follow
     * PrinterDevice.printImage; a barcode keeps its data in text, its symbology in barcodeType and
     * its size, alignment and text position (hri) as given (-1 = not given).
     */
    public static class PrintCommand {
        public int type;
        public String text;
        public String imagePath;
        public int width;
        public int alignment;
        public int brightness;
        public boolean dither;
        public boolean compress;
        public int barcodeType;
        public int height;
        public int hri;
    }

    private final ArrayList<PrintCommand> commands = new ArrayList<PrintCommand>();

    public void clear() {
        commands.clear();
    }

    public void addText(String text) {
        PrintCommand command = new PrintCommand();
        command.type = 0;
        command.text = text;
        commands.add(command);
    }

    public void addBarcode(String data, int barcodeType, int width, int height, int hri, int alignment) {
        PrintCommand command = new PrintCommand();
        command.type = 2;
        command.text = data;
        command.barcodeType = barcodeType;
        command.width = width;
        command.height = height;
        command.hri = hri;
        command.alignment = alignment;
        commands.add(command);
    }

    /**
     * A copy of the list, so that clearing this one for the next request leaves it whole.
     */
    public ArrayList<PrintCommand> getCommands() {
        return new ArrayList<PrintCommand>(commands);
    }
}

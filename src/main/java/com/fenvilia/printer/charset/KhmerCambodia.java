/*
 * Stand-in: the printer's Khmer table (code page 7572) is not in the JDK and no near one is, so
 * this hands on to US-ASCII: Khmer letters cannot be encoded with it.
 */
package com.fenvilia.printer.charset;

public final class KhmerCambodia extends JdkCharset {

    public KhmerCambodia() {
        // Characters outside ASCII are unmappable for this encoder.
        super("KhmerCambodia", "US-ASCII");
    }
}

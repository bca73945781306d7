/*
 * Stand-in: the printer's Farsi table (code page 7065) is not in the JDK, so this hands on to
 * x-IBM1098 (a Farsi code page). That the printer's table is the same is not known.
 */
package com.fenvilia.printer.charset;

public final class Farsi extends JdkCharset {

    public Farsi() {
        // Construction throws UnsupportedCharsetException if the runtime has no x-IBM1098.
        super("Farsi", "x-IBM1098");
    }
}

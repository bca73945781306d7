package com.fenvilia.printer.charset;

/**
 * Code page 862: the JDK's IBM862.
 */
public final class Cp862 extends JdkCharset {

    public Cp862() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM862.
        super("Cp862", "IBM862");
    }
}

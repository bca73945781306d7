package com.fenvilia.printer.charset;

/**
 * Code page 437: the JDK's IBM437.
 */
public final class Cp437 extends JdkCharset {

    public Cp437() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM437.
        super("Cp437", "IBM437");
    }
}

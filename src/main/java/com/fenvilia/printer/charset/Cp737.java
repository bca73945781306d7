package com.fenvilia.printer.charset;

/**
 * Code page 737: the JDK's x-IBM737.
 */
public final class Cp737 extends JdkCharset {

    public Cp737() {
        // Construction throws UnsupportedCharsetException if the runtime has no x-IBM737.
        super("Cp737", "x-IBM737");
    }
}

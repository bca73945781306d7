package com.fenvilia.printer.charset;

/**
 * Code page 863: the JDK's IBM863.
 */
public final class Cp863 extends JdkCharset {

    public Cp863() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM863.
        super("Cp863", "IBM863");
    }
}

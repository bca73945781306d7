package com.fenvilia.printer.charset;

/**
 * Code page 850: the JDK's IBM850.
 */
public final class Cp850 extends JdkCharset {

    public Cp850() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM850.
        super("Cp850", "IBM850");
    }
}

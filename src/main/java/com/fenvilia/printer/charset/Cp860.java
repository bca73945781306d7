package com.fenvilia.printer.charset;

/**
 * Code page 860: the JDK's IBM860.
 */
public final class Cp860 extends JdkCharset {

    public Cp860() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM860.
        super("Cp860", "IBM860");
    }
}

package com.fenvilia.printer.charset;

/**
 * Code page 857: the JDK's IBM857.
 */
public final class Cp857 extends JdkCharset {

    public Cp857() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM857.
        super("Cp857", "IBM857");
    }
}

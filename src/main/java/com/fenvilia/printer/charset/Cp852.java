package com.fenvilia.printer.charset;

/**
 * Code page 852: the JDK's IBM852.
 */
public final class Cp852 extends JdkCharset {

    public Cp852() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM852.
        super("Cp852", "IBM852");
    }
}

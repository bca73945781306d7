package com.fenvilia.printer.charset;

/**
 * Code page 864: the JDK's IBM864.
 */
public final class Cp864 extends JdkCharset {

    public Cp864() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM864.
        super("Cp864", "IBM864");
    }
}

package com.fenvilia.printer.charset;

/**
 * Code page 858: the JDK's IBM00858.
 */
public final class Cp858 extends JdkCharset {

    public Cp858() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM00858.
        super("Cp858", "IBM00858");
    }
}

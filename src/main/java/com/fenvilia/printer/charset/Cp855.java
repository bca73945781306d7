package com.fenvilia.printer.charset;

/**
 * Code page 855: the JDK's IBM855.
 */
public final class Cp855 extends JdkCharset {

    public Cp855() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM855.
        super("Cp855", "IBM855");
    }
}

package com.fenvilia.printer.charset;

/**
 * Code page 775: the JDK's IBM775.
 */
public final class Cp775 extends JdkCharset {

    public Cp775() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM775.
        super("Cp775", "IBM775");
    }
}

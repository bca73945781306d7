package com.fenvilia.printer.charset;

/**
 * Code page 866: the JDK's IBM866.
 */
public final class Cp866 extends JdkCharset {

    public Cp866() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM866.
        super("Cp866", "IBM866");
    }
}

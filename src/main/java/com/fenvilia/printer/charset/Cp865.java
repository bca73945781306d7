package com.fenvilia.printer.charset;

/**
 * Code page 865: the JDK's IBM865.
 */
public final class Cp865 extends JdkCharset {

    public Cp865() {
        // Construction throws UnsupportedCharsetException if the runtime has no IBM865.
        super("Cp865", "IBM865");
    }
}

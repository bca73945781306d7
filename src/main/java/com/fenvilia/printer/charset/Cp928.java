/*
 * Stand-in: the printer's Greek table 928 is not in the JDK, so this hands on to ISO-8859-7
 * (the Greek standard also known as ELOT 928). That the printer's table is the same is not known.
 */
package com.fenvilia.printer.charset;

public final class Cp928 extends JdkCharset {

    public Cp928() {
        // Construction throws UnsupportedCharsetException if the runtime has no ISO-8859-7.
        super("Cp928", "ISO-8859-7");
    }
}

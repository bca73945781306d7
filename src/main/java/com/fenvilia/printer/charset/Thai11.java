/*
 * Stand-in: the printer's Thai table (code page 8411) is not in the JDK, so this hands on to
 * TIS-620 (the Thai standard). That the printer's table is the same is not known.
 */
package com.fenvilia.printer.charset;

public final class Thai11 extends JdkCharset {

    public Thai11() {
        // Construction throws UnsupportedCharsetException if the runtime has no TIS-620.
        super("Thai11", "TIS-620");
    }
}

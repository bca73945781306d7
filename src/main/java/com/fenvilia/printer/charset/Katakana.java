/*
 * Stand-in: the printer's Katakana table (code page 7565) is not in the JDK, so this hands on
 * to JIS_X0201 (ASCII with half-width katakana). That the printer's table is the same is not known.
 */
package com.fenvilia.printer.charset;

public final class Katakana extends JdkCharset {

    public Katakana() {
        // Construction throws UnsupportedCharsetException if the runtime has no JIS_X0201.
        super("Katakana", "JIS_X0201");
    }
}

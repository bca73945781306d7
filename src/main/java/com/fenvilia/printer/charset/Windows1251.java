package com.fenvilia.printer.charset;

/**
 * Code page 1251: the JDK's windows-1251.
 */
public final class Windows1251 extends JdkCharset {

    public Windows1251() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1251.
        super("Windows1251", "windows-1251");
    }
}

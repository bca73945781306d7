package com.fenvilia.printer.charset;

/**
 * Code page 1252: the JDK's windows-1252.
 */
public final class Windows1252 extends JdkCharset {

    public Windows1252() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1252.
        super("Windows1252", "windows-1252");
    }
}

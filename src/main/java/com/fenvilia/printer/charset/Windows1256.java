package com.fenvilia.printer.charset;

/**
 * Code page 1256: the JDK's windows-1256.
 */
public final class Windows1256 extends JdkCharset {

    public Windows1256() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1256.
        super("Windows1256", "windows-1256");
    }
}

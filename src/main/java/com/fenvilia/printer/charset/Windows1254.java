package com.fenvilia.printer.charset;

/**
 * Code page 1254: the JDK's windows-1254.
 */
public final class Windows1254 extends JdkCharset {

    public Windows1254() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1254.
        super("Windows1254", "windows-1254");
    }
}

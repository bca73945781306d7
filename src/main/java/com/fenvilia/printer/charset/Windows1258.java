package com.fenvilia.printer.charset;

/**
 * Code page 1258: the JDK's windows-1258.
 */
public final class Windows1258 extends JdkCharset {

    public Windows1258() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1258.
        super("Windows1258", "windows-1258");
    }
}

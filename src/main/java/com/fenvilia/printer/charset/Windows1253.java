package com.fenvilia.printer.charset;

/**
 * Code page 1253: the JDK's windows-1253.
 */
public final class Windows1253 extends JdkCharset {

    public Windows1253() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1253.
        super("Windows1253", "windows-1253");
    }
}

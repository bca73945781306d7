package com.fenvilia.printer.charset;

/**
 * Code page 1257: the JDK's windows-1257.
 */
public final class Windows1257 extends JdkCharset {

    public Windows1257() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1257.
        super("Windows1257", "windows-1257");
    }
}

package com.fenvilia.printer.charset;

/**
 * Code page 1255: the JDK's windows-1255.
 */
public final class Windows1255 extends JdkCharset {

    public Windows1255() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1255.
        super("Windows1255", "windows-1255");
    }
}

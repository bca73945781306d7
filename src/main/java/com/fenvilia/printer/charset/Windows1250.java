package com.fenvilia.printer.charset;

/**
 * Code page 1250: the JDK's windows-1250.
 */
public final class Windows1250 extends JdkCharset {

    public Windows1250() {
        // Construction throws UnsupportedCharsetException if the runtime has no windows-1250.
        super("Windows1250", "windows-1250");
    }
}

/*
 * Stand-in: the printer's Thai table (code page 8442) is not in the JDK, so this hands on to
 * TIS-620 (the Thai standard). That the printer's table is the same is not known.
 */
package com.fenvilia.printer.charset;

public final class Thai42 extends JdkCharset {

    public Thai42() {
        // Thai42 shares TIS-620 with the other Thai tables, so they encode identically.
        super("Thai42", "TIS-620");
    }
}

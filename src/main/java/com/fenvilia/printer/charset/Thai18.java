/*
 * Stand-in: the printer's Thai table (code page 8418) is not in the JDK, so this hands on to
 * TIS-620 (the Thai standard). That the printer's table is the same is not known.
 */
package com.fenvilia.printer.charset;

public final class Thai18 extends JdkCharset {

    public Thai18() {
        // Thai18 shares TIS-620 with the other Thai tables, so they encode identically.
        super("Thai18", "TIS-620");
    }
}

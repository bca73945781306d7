package com.fenvilia.printer.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * A printer code page that hands encoding and decoding on to a JDK charset: the one with the same
 * table, or, for the stand-ins, the one each names at its top.
 */
abstract class JdkCharset extends Charset {

    private final Charset table;

    JdkCharset(String name, String jdkName) {
        // There are no aliases. The name must be a legal charset name, or the Charset constructor
        // throws.
        super(name, null);
        table = Charset.forName(jdkName);
    }

    @Override
    public boolean contains(Charset cs) {
        // It contains itself and every charset the delegated JDK table contains.
        return equals(cs) || table.contains(cs);
    }

    @Override
    public CharsetDecoder newDecoder() {
        // The decoder and encoder come from the JDK table, so their charset() reports that table,
        // not this one.
        return table.newDecoder();
    }

    @Override
    public CharsetEncoder newEncoder() {
        return table.newEncoder();
    }
}

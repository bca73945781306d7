/*
 * Maps a numeric code page id to a java.nio Charset so text can be encoded for the printer. Most
 * ids return a new instance of one of the imported charset classes. Four ids are looked up by name
 * through Charset.forName. Any other id falls back to the platform default charset, so no id
 * yields null.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.printer.charset.Cp437;
import com.fenvilia.printer.charset.Cp737;
import com.fenvilia.printer.charset.Cp775;
import com.fenvilia.printer.charset.Cp850;
import com.fenvilia.printer.charset.Cp852;
import com.fenvilia.printer.charset.Cp855;
import com.fenvilia.printer.charset.Cp857;
import com.fenvilia.printer.charset.Cp858;
import com.fenvilia.printer.charset.Cp860;
import com.fenvilia.printer.charset.Cp862;
import com.fenvilia.printer.charset.Cp863;
import com.fenvilia.printer.charset.Cp864;
import com.fenvilia.printer.charset.Cp865;
import com.fenvilia.printer.charset.Cp866;
import com.fenvilia.printer.charset.Cp928;
import com.fenvilia.printer.charset.Farsi;
import com.fenvilia.printer.charset.Katakana;
import com.fenvilia.printer.charset.KhmerCambodia;
import com.fenvilia.printer.charset.Thai11;
import com.fenvilia.printer.charset.Thai14;
import com.fenvilia.printer.charset.Thai16;
import com.fenvilia.printer.charset.Thai18;
import com.fenvilia.printer.charset.Thai42;
import com.fenvilia.printer.charset.Windows1250;
import com.fenvilia.printer.charset.Windows1251;
import com.fenvilia.printer.charset.Windows1252;
import com.fenvilia.printer.charset.Windows1253;
import com.fenvilia.printer.charset.Windows1254;
import com.fenvilia.printer.charset.Windows1255;
import com.fenvilia.printer.charset.Windows1256;
import com.fenvilia.printer.charset.Windows1257;
import com.fenvilia.printer.charset.Windows1258;

import java.nio.charset.Charset;

/**
 * Convenience utility class for getting Charsets.
 * 
 * <p>
 * Unknown code pages fall back to the platform default charset.
 * 
 */
public final class CharsetBuilder {

    /**
     * Keeps no state, and each call builds a new object for the custom classes, so a caller that
     * encodes often may keep the result. Example: forCodePage(850) returns a new Cp850, while
     * forCodePage(999) reaches the default branch.
     */
    public static Charset forCodePage(int codePage) {
        switch (codePage) {
        // Case order has no effect because every id is distinct. A new id needs only its own case,
        // and a duplicate case label would fail to compile.
        case 7572:
            return new KhmerCambodia();
        case 8411:
            return new Thai11();
        case 8414:
            return new Thai14();
        case 8416:
            return new Thai16();
        case 8418:
            return new Thai18();
        case 8442:
            return new Thai42();
        case 437:
            return new Cp437();
        case 737:
            return new Cp737();
        case 775:
            return new Cp775();
        case 850:
            return new Cp850();
        case 852:
            return new Cp852();
        case 855:
            return new Cp855();
        case 857:
            return new Cp857();
        case 858:
            return new Cp858();
        case 860:
            return new Cp860();
        case 862:
            return new Cp862();
        case 863:
            return new Cp863();
        case 864:
            return new Cp864();
        case 865:
            return new Cp865();
        case 866:
            return new Cp866();
        case 7065:
            return new Farsi();
        case 928:
            return new Cp928();
        case 1250:
            return new Windows1250();
        case 1251:
            return new Windows1251();
        case 1252:
            return new Windows1252();
        case 1253:
            return new Windows1253();
        case 1254:
            return new Windows1254();
        case 1255:
            return new Windows1255();
        case 1256:
            return new Windows1256();
        case 1257:
            return new Windows1257();
        case 1258:
            return new Windows1258();
        // These four ids are resolved by name in the runtime. Charset.forName throws
        // UnsupportedCharsetException if the platform lacks the charset, rather than falling back
        // to the default.
        case 6605:
            return Charset.forName("BIG5");
        case 2312:
            return Charset.forName("euc-cn");
        case 7565:
            return new Katakana();
        case 5601:
            return Charset.forName("euc-kr");
        case 8374:
            return Charset.forName("shift-jis");
        // Unknown ids, including zero and negatives, do not throw and silently get the platform
        // default, so a mistyped id raises no error.
        default:
            return Charset.defaultCharset();
        }
    }

}

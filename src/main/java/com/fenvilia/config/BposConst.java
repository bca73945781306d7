package com.fenvilia.config;

/**
 * Constants for printer services
 */
public interface BposConst {

    /**
     * Supported code pages
     */
    final String CODE_PAGE_PC437 = "PC437";
    /**
     * Each name is a PC or WPC prefix followed by a code page number, and the matching number has
     * its own CODE_ constant below, e.g. CODE_PAGE_PC850 holds "PC850" and CODE_850 holds 850. No
     * code here links the two families, so a page added to one must be added to the other by hand.
     */
    final String CODE_PAGE_PC737 = "PC737";
    final String CODE_PAGE_PC775 = "PC775";
    final String CODE_PAGE_PC850 = "PC850";
    final String CODE_PAGE_PC852 = "PC852";
    final String CODE_PAGE_PC855 = "PC855";
    final String CODE_PAGE_PC857 = "PC857";
    final String CODE_PAGE_PC858 = "PC858";
    final String CODE_PAGE_PC860 = "PC860";
    final String CODE_PAGE_PC862 = "PC862";
    final String CODE_PAGE_PC863 = "PC863";
    final String CODE_PAGE_PC864 = "PC864";
    final String CODE_PAGE_PC865 = "PC865";
    final String CODE_PAGE_PC866 = "PC866";
    final String CODE_PAGE_PC928 = "PC928";
    /**
     * The WPC names run without gaps from 1250 to 1258, nine pages, each matched by CODE_1250 to
     * CODE_1258.
     */
    final String CODE_PAGE_WPC1250 = "WPC1250";
    final String CODE_PAGE_WPC1251 = "WPC1251";
    final String CODE_PAGE_WPC1252 = "WPC1252";
    final String CODE_PAGE_WPC1253 = "WPC1253";
    final String CODE_PAGE_WPC1254 = "WPC1254";
    final String CODE_PAGE_WPC1255 = "WPC1255";
    final String CODE_PAGE_WPC1256 = "WPC1256";
    final String CODE_PAGE_WPC1257 = "WPC1257";
    final String CODE_PAGE_WPC1258 = "WPC1258";

    /**
     * Supported code page numbers
     */
    final int CODE_101 = 101;
    /**
     * CODE_101 to CODE_104 and CODE_110 to CODE_142 hold numbers with no counterpart among the
     * CODE_PAGE_ name strings above.
     */
    final int CODE_102 = 102;
    final int CODE_103 = 103;
    final int CODE_104 = 104;
    final int CODE_121 = 121;
    final int CODE_122 = 122;
    final int CODE_123 = 123;
    /**
     * Declaration order does not affect any value, so CODE_110 following CODE_123 changes nothing.
     */
    final int CODE_110 = 110;
    final int CODE_111 = 111;
    final int CODE_114 = 114;
    final int CODE_116 = 116;
    final int CODE_118 = 118;
    final int CODE_142 = 142;
    /**
     * From CODE_437 on, each number equals the digits of a CODE_PAGE_ name above, from 437 for
     * "PC437" through 1258 for "WPC1258".
     */
    final int CODE_437 = 437;
    final int CODE_737 = 737;
    final int CODE_775 = 775;
    final int CODE_850 = 850;
    final int CODE_852 = 852;
    final int CODE_855 = 855;
    final int CODE_857 = 857;
    final int CODE_858 = 858;
    final int CODE_860 = 860;
    final int CODE_862 = 862;
    final int CODE_863 = 863;
    final int CODE_864 = 864;
    final int CODE_865 = 865;
    final int CODE_866 = 866;
    final int CODE_928 = 928;
    /**
     * The pages from 1250 to 1258 end both CODE_PAGE_LIST_ARRAY and CODE_PAGE_LIST. Those two hold
     * the same 32 numbers in the same order, starting with 121, 122, 123, 111, so the string is
     * the array joined with commas. A number added to or removed from one must be changed in the
     * other to keep them equal.
     */
    final int CODE_1250 = 1250;
    final int CODE_1251 = 1251;
    final int CODE_1252 = 1252;
    final int CODE_1253 = 1253;
    final int CODE_1254 = 1254;
    final int CODE_1255 = 1255;
    final int CODE_1256 = 1256;
    final int CODE_1257 = 1257;
    final int CODE_1258 = 1258;

    /**
     * List of supported code page numbers
     */
    final int CODE_PAGE_LIST_ARRAY[] = {
            BposConst.CODE_121, BposConst.CODE_122, BposConst.CODE_123,

            BposConst.CODE_111, BposConst.CODE_114, BposConst.CODE_116, BposConst.CODE_118,
            BposConst.CODE_142, BposConst.CODE_437,

            BposConst.CODE_737, BposConst.CODE_775, BposConst.CODE_850, BposConst.CODE_852,
            BposConst.CODE_855, BposConst.CODE_857, BposConst.CODE_858, BposConst.CODE_860,
            BposConst.CODE_862, BposConst.CODE_863, BposConst.CODE_864, BposConst.CODE_865,
            BposConst.CODE_866, BposConst.CODE_928,

            BposConst.CODE_1250, BposConst.CODE_1251, BposConst.CODE_1252, BposConst.CODE_1253,
            BposConst.CODE_1254, BposConst.CODE_1255, BposConst.CODE_1256,
            BposConst.CODE_1257, BposConst.CODE_1258
    };

    /**
     * Comma-separated list of supported code page numbers
     */
    final String CODE_PAGE_LIST =
            BposConst.CODE_121 + "," + BposConst.CODE_122 + "," + BposConst.CODE_123 + "," +

                    BposConst.CODE_111 + "," + BposConst.CODE_114 + "," + BposConst.CODE_116 + "," + BposConst.CODE_118 + "," + BposConst.CODE_142 + "," + BposConst.CODE_437 + "," +

                    BposConst.CODE_737 + "," + BposConst.CODE_775 + "," + BposConst.CODE_850 + "," + BposConst.CODE_852 + "," + BposConst.CODE_855 + "," + BposConst.CODE_857 + "," +
                    BposConst.CODE_858 + "," + BposConst.CODE_860 + "," + BposConst.CODE_862 + "," + BposConst.CODE_863 + "," + BposConst.CODE_864 + "," + BposConst.CODE_865 + "," +
                    BposConst.CODE_866 + "," + BposConst.CODE_928 + "," +

                    BposConst.CODE_1250 + "," + BposConst.CODE_1251 + "," + BposConst.CODE_1252 + "," + BposConst.CODE_1253 + "," + BposConst.CODE_1254 + "," + BposConst.CODE_1255 + "," +
                    BposConst.CODE_1256 + "," + BposConst.CODE_1257 + "," + BposConst.CODE_1258;
    /**
     * Each flag holds a single bit, so flags combine with | without overlap and are tested with &.
     * For example, FLAG_BIT_1 | FLAG_BIT_4 is 0x05, and 0x05 & FLAG_BIT_2 is 0, so bit 2 reads as
     * clear.
     */
    final int FLAG_BIT_1 = 0x01;
    final int FLAG_BIT_2 = 0x02;

    final int FLAG_BIT_4 = 0x04;

    /**
     * Each model name has a _CLASS constant below whose last name segment is the model name with
     * its hyphen turned into an underscore and its letter case kept. For example, "SRP-350plusIII"
     * pairs with com.fenvilia.printer.SRP_350plusIII.
     */
    final String MODEL_SPP_R200II = "SPP-R200II";
    final String MODEL_SPP_R200III = "SPP-R200III";
    final String MODEL_SPP_R210 = "SPP-R210";
    final String MODEL_SPP_R215 = "SPP-R215";
    final String MODEL_SPP_R300 = "SPP-R300";
    final String MODEL_SPP_R310 = "SPP-R310";
    final String MODEL_SPP_R400 = "SPP-R400";
    /**
     * The 18 model names fall into SPP-, SRP- and STP- groups, and the class names below follow
     * the same grouping.
     */
    final String MODEL_SRP_275III = "SRP-275III";
    final String MODEL_SRP_350III = "SRP-350III";
    final String MODEL_SRP_350PLUSIII = "SRP-350plusIII";
    final String MODEL_SRP_352III = "SRP-352III";
    final String MODEL_SRP_352PLUSIII = "SRP-352plusIII";
    final String MODEL_SRP_380 = "SRP-380";
    final String MODEL_SRP_382 = "SRP-382";
    final String MODEL_SRP_F310II = "SRP-F310II";
    final String MODEL_SRP_F312II = "SRP-F312II";
    final String MODEL_SRP_F313II = "SRP-F313II";
    final String MODEL_STP_103III = "STP-103III";
    /**
     * Supported printer constants
     */
    final String SPP_R200II_CLASS = "com.fenvilia.printer.SPP_R200II";

    /**
     * All 18 printer class names lie in the com.fenvilia.printer package. They are stored as plain
     * strings, so the compiler does not check that a class of that name exists.
     */
    final String SPP_R200III_CLASS = "com.fenvilia.printer.SPP_R200III";

    /**
     * The R215 entry comes before R210 here, while the model list has them the other way round.
     * Each constant is read by its own name, so the order has no effect.
     */
    final String SPP_R215_CLASS = "com.fenvilia.printer.SPP_R215";

    final String SPP_R210_CLASS = "com.fenvilia.printer.SPP_R210";

    final String SPP_R300_CLASS = "com.fenvilia.printer.SPP_R300";

    final String SPP_R310_CLASS = "com.fenvilia.printer.SPP_R310";

    final String SPP_R400_CLASS = "com.fenvilia.printer.SPP_R400";

    final String SRP_275III_CLASS = "com.fenvilia.printer.SRP_275III";

    final String SRP_350III_CLASS = "com.fenvilia.printer.SRP_350III";

    final String SRP_350PLUSIII_CLASS = "com.fenvilia.printer.SRP_350plusIII";

    final String SRP_352III_CLASS = "com.fenvilia.printer.SRP_352III";

    final String SRP_352PLUSIII_CLASS = "com.fenvilia.printer.SRP_352plusIII";

    final String SRP_380_CLASS = "com.fenvilia.printer.SRP_380";

    final String SRP_382_CLASS = "com.fenvilia.printer.SRP_382";

    final String SRP_F310II_CLASS = "com.fenvilia.printer.SRP_F310II";

    final String SRP_F312II_CLASS = "com.fenvilia.printer.SRP_F312II";

    final String SRP_F313II_CLASS = "com.fenvilia.printer.SRP_F313II";

    final String STP_103III_CLASS = "com.fenvilia.printer.STP_103III";
    /**
     * This name points into com.fenvilia.loader rather than the printer package above.
     */
    final String SERVICE_FACTORY_CLASS = "com.fenvilia.loader.ServiceInstanceFactory";
    /**
     * List separator and empty string
     */
    final String LIST_SEPARATOR = ",";
    /**
     * The comma in LIST_SEPARATOR is the same one used to build CODE_PAGE_LIST, so
     * CODE_PAGE_LIST.split(LIST_SEPARATOR) gives back its 32 numbers as strings, in array order.
     */
    final String EMPTY_STRING = "";

    /**
     * UnifiedPOS Error messages
     */
    final String PRINTER_COVER_OPEN_MSG = "Printer cover is open.";
    /**
     * The cover messages pair an open state with a closed state. The receipt paper messages cover
     * three states: none, low and ready.
     */
    final String PRINTER_COVER_CLOSED_MSG = "Printer cover is closed.";
    final String NO_RECEIPT_PAPER_MSG = "No receipt paper.";
    final String RECEIPT_PAPER_LOW_MSG = "Receipt paper is low.";
    final String RECEIPT_PAPER_READY_MSG = "Receipt paper is ready";
    /**
     * From here on the texts contain no format specifiers, so each can be passed as an exception
     * message as it stands.
     */
    final String DEVICE_NOT_OPEN_MSG =
            "An attempt was made to access a closed Device. The device must be opened.";
    final String DEVICE_CLAIMED_ELSEWHERE_MSG =
            "An attempt was made to access a Physical Device that is claimed by another Control instance. The other Control must release the Physical Device before this access may be made. For exclusive-use devices, the application will also need to claim the Physical Device before the access is legal.";
    final String SERVICE_UNAVAILABLE_MSG =
            "The Control cannot communicate with the Service, normally because of a setup or configuration error.";
    final String DEVICE_DISABLED_MSG =
            "Cannot perform this operation while the Device is disabled. The device is opened and claimed (if this is an exclusive-use device), but not enabled.";
    final String ILLEGAL_OPERATION_MSG =
            "An attempt was made to perform an illegal or unsupported operation with the Device.";
    /**
     * PREFIX_BYTES is filled once by createPrefixBytes when the interface is initialized. Because
     * it is an array, final fixes only the reference, and every reader shares the same nine bytes,
     * so its contents must be treated as read-only.
     */
    final byte[] PREFIX_BYTES = createPrefixBytes();

    /**
     * Width setting values
     */
    final int PRINT_WIDTH_384 = 384;
    /**
     * Each width value equals the number in its name. PRINT_WIDTH_400 is declared after 832, and
     * that order has no effect.
     */
    final int PRINT_WIDTH_512 = 512;
    final int PRINT_WIDTH_576 = 576;
    final int PRINT_WIDTH_604 = 604;
    final int PRINT_WIDTH_832 = 832;
    final int PRINT_WIDTH_400 = 400;

    /**
     * Protocol internal parameter values
     */
    final int PARAM_12 = 12;
    /**
     * Each value equals the number in its name.
     */
    final int PARAM_24 = 24;
    final int PARAM_9 = 9;
    final int PARAM_17 = 17;

    final int BAUDRATE_2400 = 2400; /// 2400bps
    /**
     * The value is in milliseconds, so 1000 stands for one second.
     */
    final int TIMEOUT_MS_1000 = 1000;

    /**
     * Builds the "_BIXOLON" prefix followed by a terminating zero byte.
     */
    static byte[] createPrefixBytes() {
        // Nine bytes are allocated for eight characters. Java zero-fills new arrays, so b[8] stays
        // 0 without an explicit write.
        byte[] b = new byte[8 + 1];
        // p is the next write position. After the eight writes below it equals 8, which is one
        // below the array length and is the index of the zero byte.
        int p = 0;

        // Casting a char to byte keeps its low eight bits, which for these ASCII characters equal
        // the character code; for example, '_' becomes 0x5F.
        b[p++] = (byte) '_';
        b[p++] = (byte) 'B';
        b[p++] = (byte) 'I';
        b[p++] = (byte) 'X';
        b[p++] = (byte) 'O';
        b[p++] = (byte) 'L';
        b[p++] = (byte) 'O';
        b[p++] = (byte) 'N';

        // Each call returns a new array. The PREFIX_BYTES field keeps the array made when the
        // interface was initialized.
        return b;
    }

    /**
     * Plain false under a name, for an on/off setting that starts disabled.
     */
    final boolean FLAG_DEFAULT_OFF = false;
    /**
     * The character set names are plain labels. Nothing in this file checks them against the names
     * that java.nio.charset accepts.
     */
    final String CHARSET_SHIFT_JIS = "SHIFT-JIS";

    /**
     * Supported character sets
     */
    final String CHARSET_KS5601 = "KS5601";
    final String CHARSET_BIG5 = "BIG5";
    final String CHARSET_GB2312 = "GB2312";

    final String CHARSET_FARSI = "FARSI";
    final String CHARSET_KATAKANA = "KATAKANA";
    final String CHARSET_KHMER = "KHMER";
    /**
     * The THAI names differ only in their number suffix, and each value is the constant name with
     * its CHARSET_ prefix removed.
     */
    final String CHARSET_THAI11 = "THAI11";
    final String CHARSET_THAI14 = "THAI14";

    final String CHARSET_THAI16 = "THAI16";
    final String CHARSET_THAI18 = "THAI18";
    final String CHARSET_THAI42 = "THAI42";

    /**
     * Control copyright
     */
    final String CONTROL_COPYRIGHT = "POS Printer UnifiedPOS Compatible Control, (C) 2015 ACME";
    final int CONTROL_VERSION = 1014000;
    /**
     * SERVICE_DRIVER_COPYRIGHT holds one %s and is meant to be filled with String.format; the
     * argument goes before the word "Printer".
     */
    final String SERVICE_DRIVER_COPYRIGHT = "%s Printer UnifiedPOS Compatible Service Driver, (C) 2015 ACME";
    /**
     * DESCRIPTION_FORMAT below takes two %s arguments in order: the first goes before "Printer"
     * and the second before "Version". String.format with only one argument throws
     * MissingFormatArgumentException.
     */
    final int SERVICE_VERSION = 1014120;
    /**
     * Printer information
     */
    final String DESCRIPTION_FORMAT = "ACME %s Printer, %s Version";

    /**
     * String messages
     */
    final String INTERNAL_HCHECK_PREFIX = "Internal HCheck: ";
    /**
     * Both HCheck prefixes end in ": ", so a result text can be appended directly; for example,
     * INTERNAL_HCHECK_PREFIX + RESULT_SUCCESS gives "Internal HCheck: Successful".
     */
    final String EXTERNAL_HCHECK_PREFIX = "External HCheck: ";
    final String RESULT_SUCCESS = "Successful";
    /**
     * Like the printer names, the service class names are unchecked strings, so a misspelling is
     * not caught by the compiler.
     */
    final String POS_PRINTER_SERVICE_CLASS = "com.fenvilia.services.posprinter.POSPrinterService";

    /**
     * Additional UnifiedPOS Error messages
     */
    final String DEVICE_NOT_CONNECTED_MSG =
            "The Physical Device is not connected to the system or is not powered on.";
    final String DEVICE_OFFLINE_MSG =
            "The Physical Device is off-line.";
    final String FILE_NOT_FOUND_MSG =
            "The file name (or other specified value) does not exist.";
    final String FILE_ALREADY_EXISTS_MSG =
            "The file name (or other specified value) already exists.";
    final String DEVICE_FAILED_MSG =
            "The Device cannot perform the requested procedure, even though the Physical Device is connected to the system, powered on, and on-line.";
    /**
     * TIMEOUT_MSG covers both waits, Service to device and Control to Service, so its text does
     * not tell which side timed out.
     */
    final String TIMEOUT_MSG =
            "The Service timed out waiting for a response from the Physical Device, or the Control timed out waiting for a response from the Service.";
    final String INVALID_STATE_MSG =
            "The current Service state does not allow this request. For example, if asynchronous output is in progress, certain methods may not be allowed.";
    final String EXTENDED_ERROR_MSG =
            "A device category-specific error condition occurred. The error condition code is held in an extended error code.";
    final String DEPRECATED_MSG =
            "The requested operation can not be performed since it has been deprecated.";
    final String CANNOT_CLAIM_MSG =
            "This device cannot be claimed for exclusive access";
    final String INVALID_PARAMETER_MSG =
            "An invalid parameter value was used.";
    final String INVALID_TIMEOUT_MSG =
            "An invalid timeout parameter was specified.";
    final String ALREADY_CLAIMED_MSG =
            "This application has already claimed the device.";
    final String NOT_EXCLUSIVE_MSG =
            "The application does not have exclusive access to the device";
    final String HEALTH_CHECK_UNSUPPORTED_MSG =
            "The specified health check level is not supported by the UnifiedPOS Service.";
    final String NO_STATION_MSG =
            "The specified station does not exist.";
    final String DATA_UNSUPPORTED_MSG =
            "Some of the data is not supported.";
    final String INVALID_PERCENT_MSG =
            "An invalid percentage was specified.";
    /**
     * The text names the capRecPapercut property by its exact spelling.
     */
    final String NO_PAPER_CUT_MSG =
            "The receipt printer does not have paper cutting ability. (see the capRecPapercut property)";
    final String SIZE_INVALID_MSG = "Height or width is zero or too big.";
    final String SYMBOLOGY_UNSUPPORTED_MSG =
            "Symbology is not supported.";
    final String SYMBOLOGY_CHARS_UNSUPPORTED_MSG =
            "Not all characters in data are supported by symbology.";
    final String ALIGNMENT_INVALID_MSG =
            "Alignment is invalid or too big.";
    final String TEXT_POSITION_INVALID_MSG =
            "textPosition is invalid.";
    /**
     * FILE_NAME_NOT_FOUND_MSG names the fileName parameter, while FILE_NOT_FOUND_MSG above speaks
     * of any specified value.
     */
    final String FILE_NAME_NOT_FOUND_MSG =
            "fileName was not found";
    /**
     * The firmware messages name the capUpdateFirmware property and the firmwareFileName parameter
     * by their exact spelling.
     */
    final String FIRMWARE_UPDATE_DISABLED_MSG =
            "capUpdateFirmware is false.";
    /**
     * Each service class has its own package under com.fenvilia.services, for example msr for
     * MSRService and cashdrawer for CashDrawerService.
     */
    final String MSR_SERVICE_CLASS = "com.fenvilia.services.msr.MSRService";
    final String SMARTCARD_RW_SERVICE_CLASS = "com.fenvilia.services.smartcardrw.SmartCardRWService";

    /**
     * Support classes
     */
    final String SMARTCARD_RW_KICC_SERVICE_CLASS = "com.fenvilia.services.smartcardrwkicc.SmartCardRWKiccService";
    /**
     * The three smart card service names each extend the smartcardrw stem in both the package and
     * the class name.
     */
    final String SMARTCARD_RW_NICE_SERVICE_CLASS = "com.fenvilia.services.smartcardrwnice.SmartCardRWNiceService";
    final String SMARTCARD_RW_KSNET_SERVICE_CLASS = "com.fenvilia.services.smartcardrwksnet.SmartCardRWKsNetService";
    final String CASH_DRAWER_SERVICE_CLASS = "com.fenvilia.services.cashdrawer.CashDrawerService";
    final String FIRMWARE_FILE_MISSING_MSG = "The file specified by firmwareFileName does not exist.";
    final String SCRW_RESPONSE_INVALID_MSG = "The response of SCR/W is invalid";
    final String SMARTCARD_COUNT_INVALID_MSG = "The count value is not valid for the smart card present in the SCR/W.";
}

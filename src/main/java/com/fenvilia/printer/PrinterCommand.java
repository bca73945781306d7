/*
 * Holds raw byte sequences for a receipt-printer control language, as constants for other code to
 * write to the printer stream. Most are complete commands, such as line feed or an alignment
 * choice. Others are only a command prefix, so the caller must append parameter bytes, a length
 * field or data before the printer can act on them. The bare CONST_* bytes look like parameter
 * values for such prefixes. Three entries are Strings rather than byte arrays. There is no state
 * or call order here beyond what the printer expects byte by byte.
 */
package com.fenvilia.printer;

/**
 * Interface fields are implicitly public static final, but the contents of an array stay writable.
 * Writing to an element would change that command for every user in the process.
 */
public interface PrinterCommand {
    /**
     * 4, 8, 32 and 64 are each a single bit, so they can be combined with | into one parameter
     * byte without interfering.
     */
    byte CONST_4_CH = (byte) 4;
    byte CONST_8_CI = (byte) 8;
    byte CONST_32_CJ = (byte) 32;
    byte CONST_64_CK = (byte) 64;
    /**
     * A Java byte is signed, so (byte) -128 is how the unsigned value 128 (0x80, the top bit) is
     * stored. It goes out on the wire as 0x80.
     */
    byte CONST_NEG128_CL = (byte) -128;
    byte CONST_4_CM = (byte) 4;
    byte CONST_8_CN = (byte) 8;
    byte CONST_32_CO = (byte) 32;
    byte CONST_64_CP = (byte) 64;
    /**
     * 3 covers bits 0–1, 12 covers bits 2–3, and 15 is 3 | 12, which covers the whole low nibble.
     */
    byte CONST_3_CQ = (byte) 3;
    byte CONST_12_CR = (byte) 12;
    byte CONST_15_CS = (byte) 15;
    byte CONST_1_DC = (byte) 1;
    byte CONST_8_DD = (byte) 8;
    byte CONST_16_DE = (byte) 16;
    byte CONST_32_DF = (byte) 32;
    byte CONST_NEG128_DG = (byte) -128;
    /**
     * This is a one-element array rather than a bare byte, so it has the same type as the
     * multi-byte commands and can be written the same way.
     */
    byte[] HORIZONTAL_TAB = {(byte) 9};
    /**
     * These step by 16: 48 = 3 << 4 through 112 = 7 << 4. Each is a value in the high nibble with
     * the low nibble clear.
     */
    byte CONST_48_EA = (byte) 48;
    byte CONST_64_EB = (byte) 64;
    byte CONST_80_EC = (byte) 80;
    byte CONST_96_ED = (byte) 96;
    byte CONST_112_EE = (byte) 112;
    byte CONST_0_EF = (byte) 0;
    byte CONST_1_EG = (byte) 1;
    byte[] LINE_FEED = {(byte) 10};
    byte CONST_2_EH = (byte) 2;
    byte CONST_3_EI = (byte) 3;
    byte CONST_4_EJ = (byte) 4;
    byte CONST_5_EK = (byte) 5;
    byte CONST_6_EL = (byte) 6;
    byte CONST_7_EM = (byte) 7;
    byte CONST_0_EQ = (byte) 0;
    byte CONST_1_ER = (byte) 1;
    byte[] CARRIAGE_RETURN = {(byte) 13};
    byte CONST_0_ES = (byte) 0;
    byte CONST_2_ET = (byte) 2;
    byte CONST_65_EU = (byte) 65;
    byte CONST_66_EV = (byte) 66;
    byte CONST_67_EW = (byte) 67;
    /**
     * The bytes are ESC (27), '=' (61), then the device number. The two variants differ only in
     * that last byte, 1 or 2.
     */
    byte[] SELECT_DEVICE_1 = {(byte) 27, (byte) 61, (byte) 1};
    byte CONST_0_EY = (byte) 0;
    byte CONST_1_EZ = (byte) 1;
    byte[] SELECT_DEVICE_2 = {(byte) 27, (byte) 61, (byte) 2};
    byte CONST_0_EX = (byte) 0;
    byte CONST_16_EY = (byte) 16;
    byte CONST_32_EZ = (byte) 32;
    /**
     * This sequence is complete, with no parameter byte needed.
     */
    byte[] INITIALIZE_PRINTER = {(byte) 27, (byte) 64};
    byte CONST_95_FV = (byte) 95;
    byte CONST_0_FW = (byte) 0;
    byte CONST_32_FX = (byte) 32;
    byte CONST_32_FY = (byte) 32;
    byte CONST_1_FZ = (byte) 1;
    byte CONST_2_FA = (byte) 2;
    byte CONST_3_FB = (byte) 3;
    /**
     * This holds only ESC J. The printer expects one more byte, the feed amount, so the caller
     * must append it. FEED_LINES below is the same kind of two-byte prefix.
     */
    byte[] PRINT_AND_FEED = {(byte) 27, (byte) 74};
    byte CONST_55_FE = (byte) 55;
    byte CONST_48_FF = (byte) 48;
    byte CONST_0_FG = (byte) 0;
    byte CONST_55_FJ = (byte) 55;
    byte CONST_49_FK = (byte) 49;
    byte CONST_0_FL = (byte) 0;
    byte CONST_55_FN = (byte) 55;
    byte CONST_114_FO = (byte) 114;
    byte CONST_64_FP = (byte) 64;
    byte CONST_65_FQ = (byte) 65;
    byte CONST_0_FR = (byte) 0;
    byte CONST_6_FS = (byte) 6;
    byte CONST_21_FT = (byte) 21;
    byte CONST_24_FU = (byte) 24;
    byte CONST_2_GA = (byte) 2;
    byte CONST_98_GB = (byte) 98;
    byte CONST_99_GC = (byte) 99;
    byte CONST_8_GH = (byte) 8;
    byte CONST_4_GI = (byte) 4;
    byte CONST_8_GJ = (byte) 8;
    byte CONST_32_GK = (byte) 32;
    byte CONST_96_GL = (byte) 96;
    byte CONST_3_GO = (byte) 3;
    byte CONST_12_GP = (byte) 12;
    /**
     * The three alignment commands differ only in their final byte: 0, 1 or 2.
     */
    byte[] ALIGN_LEFT = {(byte) 27, (byte) 97, (byte) 0};
    byte[] ALIGN_CENTER = {(byte) 27, (byte) 97, (byte) 1};
    byte[] ALIGN_RIGHT = {(byte) 27, (byte) 97, (byte) 2};
    byte[] FEED_LINES = {(byte) 27, (byte) 100};
    /**
     * In GS ( commands, the two bytes after the command letter are a little-endian count of the
     * bytes that follow (pL + 256 × pH). Here 2 + 0 × 256 = 2, matching the two bytes 0 and 1 (or
     * 0 and 2).
     */
    byte[] GS_PAREN_A_1 = {(byte) 29, (byte) 40, (byte) 65, (byte) 2, (byte) 0, (byte) 0, (byte) 1};
    byte[] GS_PAREN_A_2 = {(byte) 29, (byte) 40, (byte) 65, (byte) 2, (byte) 0, (byte) 0, (byte) 2};
    /**
     * These four are bare two-byte prefixes. Any parameters must be appended by the caller.
     */
    byte[] GS_COLON = {(byte) 29, (byte) 58};
    byte[] GS_CARET = {(byte) 29, (byte) 94};
    byte[] GS_L = {(byte) 29, (byte) 76};
    byte[] GS_W = {(byte) 29, (byte) 87};
    byte[] BS_CARET_P_0 = {(byte) 8, (byte) 94, (byte) 80, (byte) 48, (byte) 0};
    byte[] BS_CARET_P_0_1 = {(byte) 8, (byte) 94, (byte) 80, (byte) 48, (byte) 1};
    byte[] BS_CARET_P_1 = {(byte) 8, (byte) 94, (byte) 80, (byte) 49};
    /**
     * The count field here says 3 (3, 0), but only 48 and a function byte follow. Each of these
     * four sequences is complete only after the caller appends one more byte.
     */
    byte[] GS_K_65 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 65};
    byte[] GS_K_66 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 66};
    byte[] GS_K_67 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 67};
    byte[] GS_K_68 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 68};
    /**
     * The count is 4, and 48, 69, 48 and the final value make four bytes, so each is complete. The
     * last byte runs 2, 4, … 64. GS_K_69_128 stores it as -128, which is sent as 128.
     */
    byte[] GS_K_69_2 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 2};
    byte[] GS_K_69_4 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 4};
    byte[] GS_K_69_8 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 8};
    byte[] GS_K_69_16 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 16};
    byte[] GS_K_69_32 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 32};
    byte[] GS_K_69_64 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 64};
    byte[] GS_K_69_128 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) -128};
    byte[] GS_K_69_NONE_A = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 0};
    byte[] GS_K_69_NONE_B = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 48, (byte) 69, (byte) 48, (byte) 0};
    /**
     * The count is 3, and the three bytes 48, 70 and 0 (or 1) follow, so both are complete.
     */
    byte[] GS_K_70 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 70, (byte) 0};
    byte[] GS_K_70_1 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 70, (byte) 1};
    /**
     * This prefix carries no count. The caller must write pL and pH next, then GS_K_SUFFIX_80,
     * then the data. The count covers everything after pH, so it equals the data length plus the
     * three suffix bytes. For 10 data bytes that gives 13 (pL = 13, pH = 0). For 300 it gives 303
     * (pL = 47, pH = 1, since 303 = 256 + 47).
     */
    byte[] GS_K_PREFIX = {(byte) 29, (byte) 40, (byte) 107};
    byte[] GS_K_SUFFIX_80 = {(byte) 48, (byte) 80, (byte) 48};
    byte[] GS_K_81 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 48, (byte) 81, (byte) 48};
    /**
     * The count is 4, and four bytes follow. The two variants differ only in their third parameter
     * byte, 49 or 50.
     */
    byte[] GS_K_49_65_1 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 49, (byte) 65, (byte) 49, (byte) 0};
    byte[] GS_K_49_65_2 = {(byte) 29, (byte) 40, (byte) 107, (byte) 4, (byte) 0, (byte) 49, (byte) 65, (byte) 50, (byte) 0};
    /**
     * The count is 3, but only 49 and 67 follow, so one parameter byte must be appended.
     */
    byte[] GS_K_49_67 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 49, (byte) 67};
    /**
     * The count is 3, and 49, 69 and a value from 48 to 51 follow, so these four are complete.
     */
    byte[] GS_K_49_69_0 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 49, (byte) 69, (byte) 48};
    byte[] GS_K_49_69_1 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 49, (byte) 69, (byte) 49};
    byte[] GS_K_49_69_2 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 49, (byte) 69, (byte) 50};
    byte[] GS_K_49_69_3 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 49, (byte) 69, (byte) 51};
    /**
     * These are the same three bytes as GS_K_PREFIX. The same count rule applies, with the next
     * line as the three-byte suffix, so the count is the data length plus 3.
     */
    byte[] GS_K_PREFIX_B = {(byte) 29, (byte) 40, (byte) 107};
    byte[] GS_K_SUFFIX_49_80 = {(byte) 49, (byte) 80, (byte) 48};
    byte[] GS_K_49_81 = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 49, (byte) 81, (byte) 48};
    /**
     * -1 is stored for the unsigned value 255, which has all eight bits set. GS_A sends 0, with no
     * bits set.
     */
    byte[] GS_A_NEG1 = {(byte) 29, (byte) 97, (byte) -1};
    byte[] GS_A = {(byte) 29, (byte) 97, (byte) 0};
    byte[] GS_DLE_SEQ = {(byte) 20, (byte) 0, (byte) 0, (byte) 15};
    /**
     * The four GS H commands differ only in their last byte, 0 to 3.
     */
    byte[] GS_H = {(byte) 29, (byte) 72, (byte) 0};
    byte[] GS_H_1 = {(byte) 29, (byte) 72, (byte) 1};
    byte[] GS_H_2 = {(byte) 29, (byte) 72, (byte) 2};
    byte[] GS_H_3 = {(byte) 29, (byte) 72, (byte) 3};
    byte[] GS_F = {(byte) 29, (byte) 102, (byte) 0};
    byte[] GS_F_1 = {(byte) 29, (byte) 102, (byte) 1};
    byte[] GS_H_LOWER = {(byte) 29, (byte) 104};
    byte[] GS_K_652 = {(byte) 29, (byte) 107, (byte) 65};
    byte[] GS_K_662 = {(byte) 29, (byte) 107, (byte) 66};
    byte[] GS_K_672 = {(byte) 29, (byte) 107, (byte) 67};
    byte[] GS_K_682 = {(byte) 29, (byte) 107, (byte) 68};
    byte[] GS_K_69 = {(byte) 29, (byte) 107, (byte) 69};
    byte[] GS_K_702 = {(byte) 29, (byte) 107, (byte) 70};
    byte[] GS_K_71 = {(byte) 29, (byte) 107, (byte) 71};
    byte[] GS_K_72 = {(byte) 29, (byte) 107, (byte) 72};
    byte[] GS_K_73 = {(byte) 29, (byte) 107, (byte) 73};
    byte[] GS_W_LOWER = {(byte) 29, (byte) 119};
    /**
     * The mode byte (0, 1, 32 or 33) is included. Any further parameters and image data must come
     * after it.
     */
    byte[] ESC_STAR = {(byte) 27, (byte) 42, (byte) 0};
    byte[] ESC_STAR_1 = {(byte) 27, (byte) 42, (byte) 1};
    byte[] ESC_STAR_32 = {(byte) 27, (byte) 42, (byte) 32};
    byte[] ESC_STAR_33 = {(byte) 27, (byte) 42, (byte) 33};
    byte[] GS_STAR = {(byte) 29, (byte) 42};
    byte[] GS_SLASH = {(byte) 29, (byte) 47, (byte) 0};
    byte[] GS_SLASH_1 = {(byte) 29, (byte) 47, (byte) 1};
    byte[] GS_SLASH_2 = {(byte) 29, (byte) 47, (byte) 2};
    byte[] GS_SLASH_3 = {(byte) 29, (byte) 47, (byte) 3};
    /**
     * The mode byte (0 to 3) is included. Any size fields and raster data must be appended by the
     * caller.
     */
    byte[] GS_V_0 = {(byte) 29, (byte) 118, (byte) 48, (byte) 0};
    byte[] GS_V_0_1 = {(byte) 29, (byte) 118, (byte) 48, (byte) 1};
    byte[] GS_V_0_2 = {(byte) 29, (byte) 118, (byte) 48, (byte) 2};
    byte[] GS_V_0_3 = {(byte) 29, (byte) 118, (byte) 48, (byte) 3};
    /**
     * These two-byte prefixes take their parameter from the caller.
     */
    byte[] ESC_SPACE = {(byte) 27, (byte) 32};
    byte[] ESC_2 = {(byte) 27, (byte) 50};
    byte[] ESC_3 = {(byte) 27, (byte) 51};
    byte[] ESC_BANG = {(byte) 27, (byte) 33};
    byte[] ESC_PERCENT = {(byte) 27, (byte) 37, (byte) 0};
    byte[] ESC_PERCENT_1 = {(byte) 27, (byte) 37, (byte) 1};
    byte[] ESC_AMP_3 = {(byte) 27, (byte) 38, (byte) 3};
    byte[] ESC_QUESTION = {(byte) 27, (byte) 63};
    byte[] ESC_DASH = {(byte) 27, (byte) 45, (byte) 0};
    byte[] ESC_DASH_1 = {(byte) 27, (byte) 45, (byte) 1};
    byte[] ESC_DASH_2 = {(byte) 27, (byte) 45, (byte) 2};
    byte[] ESC_D = {(byte) 27, (byte) 68};
    /**
     * Each pair of commands here differs only in its final byte, 0 or 1.
     */
    byte[] ESC_E = {(byte) 27, (byte) 69, (byte) 0};
    byte[] ESC_E_1 = {(byte) 27, (byte) 69, (byte) 1};
    byte[] ESC_G = {(byte) 27, (byte) 71, (byte) 0};
    byte[] ESC_G_1 = {(byte) 27, (byte) 71, (byte) 1};
    byte[] ESC_M = {(byte) 27, (byte) 77, (byte) 0};
    byte[] ESC_M_1 = {(byte) 27, (byte) 77, (byte) 1};
    byte[] ESC_M_2 = {(byte) 27, (byte) 77, (byte) 2};
    /**
     * ESC R comes in variants 0 to 13, differing only in the last byte.
     */
    byte[] ESC_R = {(byte) 27, (byte) 82, (byte) 0};
    byte[] ESC_R_1 = {(byte) 27, (byte) 82, (byte) 1};
    byte[] ESC_R_2 = {(byte) 27, (byte) 82, (byte) 2};
    byte[] ESC_R_3 = {(byte) 27, (byte) 82, (byte) 3};
    byte[] ESC_R_4 = {(byte) 27, (byte) 82, (byte) 4};
    byte[] ESC_R_5 = {(byte) 27, (byte) 82, (byte) 5};
    byte[] ESC_R_6 = {(byte) 27, (byte) 82, (byte) 6};
    byte[] ESC_R_7 = {(byte) 27, (byte) 82, (byte) 7};
    byte[] ESC_R_8 = {(byte) 27, (byte) 82, (byte) 8};
    byte[] ESC_R_9 = {(byte) 27, (byte) 82, (byte) 9};
    byte[] ESC_R_10 = {(byte) 27, (byte) 82, (byte) 10};
    byte[] ESC_R_11 = {(byte) 27, (byte) 82, (byte) 11};
    byte[] ESC_R_12 = {(byte) 27, (byte) 82, (byte) 12};
    byte[] ESC_R_13 = {(byte) 27, (byte) 82, (byte) 13};
    /**
     * These three constants hold identical bytes, so using one or another sends the same command.
     */
    byte[] ESC_V = {(byte) 27, (byte) 86, (byte) 0};
    byte[] ESC_V_LOWER_A = {(byte) 27, (byte) 86, (byte) 0};
    byte[] ESC_V_LOWER_B = {(byte) 27, (byte) 86, (byte) 0};
    /**
     * The final byte selects a table number. The values listed here are not a continuous range,
     * since some numbers such as 6 to 15 and 32 are absent. ESC_T_NEG1 sends 255.
     */
    byte[] ESC_T = {(byte) 27, (byte) 116, (byte) 0};
    byte[] ESC_T_1 = {(byte) 27, (byte) 116, (byte) 1};
    byte[] ESC_T_2 = {(byte) 27, (byte) 116, (byte) 2};
    byte[] ESC_T_3 = {(byte) 27, (byte) 116, (byte) 3};
    byte[] ESC_T_4 = {(byte) 27, (byte) 116, (byte) 4};
    byte[] ESC_T_5 = {(byte) 27, (byte) 116, (byte) 5};
    byte[] ESC_T_16 = {(byte) 27, (byte) 116, (byte) 16};
    byte[] ESC_T_17 = {(byte) 27, (byte) 116, (byte) 17};
    byte[] ESC_T_18 = {(byte) 27, (byte) 116, (byte) 18};
    byte[] ESC_T_19 = {(byte) 27, (byte) 116, (byte) 19};
    byte[] ESC_T_21 = {(byte) 27, (byte) 116, (byte) 21};
    byte[] ESC_T_22 = {(byte) 27, (byte) 116, (byte) 22};
    byte[] ESC_T_23 = {(byte) 27, (byte) 116, (byte) 23};
    byte[] ESC_T_24 = {(byte) 27, (byte) 116, (byte) 24};
    byte[] ESC_T_25 = {(byte) 27, (byte) 116, (byte) 25};
    byte[] ESC_T_26 = {(byte) 27, (byte) 116, (byte) 26};
    byte[] ESC_T_27 = {(byte) 27, (byte) 116, (byte) 27};
    byte[] ESC_T_28 = {(byte) 27, (byte) 116, (byte) 28};
    byte[] ESC_T_29 = {(byte) 27, (byte) 116, (byte) 29};
    byte[] ESC_T_30 = {(byte) 27, (byte) 116, (byte) 30};
    byte[] ESC_T_31 = {(byte) 27, (byte) 116, (byte) 31};
    byte[] ESC_T_33 = {(byte) 27, (byte) 116, (byte) 33};
    byte[] ESC_T_34 = {(byte) 27, (byte) 116, (byte) 34};
    byte[] ESC_T_35 = {(byte) 27, (byte) 116, (byte) 35};
    byte[] ESC_T_36 = {(byte) 27, (byte) 116, (byte) 36};
    byte[] ESC_T_37 = {(byte) 27, (byte) 116, (byte) 37};
    byte[] ESC_T_38 = {(byte) 27, (byte) 116, (byte) 38};
    byte[] ESC_T_39 = {(byte) 27, (byte) 116, (byte) 39};
    byte[] ESC_T_40 = {(byte) 27, (byte) 116, (byte) 40};
    byte[] ESC_T_41 = {(byte) 27, (byte) 116, (byte) 41};
    byte[] ESC_T_42 = {(byte) 27, (byte) 116, (byte) 42};
    byte[] ESC_T_47 = {(byte) 27, (byte) 116, (byte) 47};
    byte[] ESC_T_NEG1 = {(byte) 27, (byte) 116, (byte) -1};
    byte[] ESC_BRACE = {(byte) 27, (byte) 123, (byte) 0};
    byte[] ESC_BRACE_1 = {(byte) 27, (byte) 123, (byte) 1};
    /**
     * GS ! is a bare prefix, so its one-byte parameter is appended by the caller.
     */
    byte[] GS_BANG = {(byte) 29, (byte) 33};
    byte[] GS_B = {(byte) 29, (byte) 66, (byte) 0};
    byte[] GS_B_1 = {(byte) 29, (byte) 66, (byte) 1};
    byte[] BS_M = {(byte) 8, (byte) 77};
    byte[] FS_P = {(byte) 28, (byte) 112};
    byte[] FS_Q = {(byte) 28, (byte) 113};
    /**
     * The count is 2, and two bytes follow, so these three are complete.
     */
    byte[] GS_PAREN_L_48_48 = {(byte) 29, (byte) 40, (byte) 76, (byte) 2, (byte) 0, (byte) 48, (byte) 48};
    byte[] GS_PAREN_L_48_50 = {(byte) 29, (byte) 40, (byte) 76, (byte) 2, (byte) 0, (byte) 48, (byte) 50};
    byte[] GS_PAREN_L_48_51 = {(byte) 29, (byte) 40, (byte) 76, (byte) 2, (byte) 0, (byte) 48, (byte) 51};
    /**
     * The counts (4 and 5) match the bytes that follow, so both are complete.
     */
    byte[] GS_PAREN_L_64 = {(byte) 29, (byte) 40, (byte) 76, (byte) 4, (byte) 0, (byte) 48, (byte) 64, (byte) 75, (byte) 67};
    byte[] GS_PAREN_L_65 = {(byte) 29, (byte) 40, (byte) 76, (byte) 5, (byte) 0, (byte) 48, (byte) 65, (byte) 67, (byte) 76, (byte) 82};
    /**
     * The count is 4, but only 48 and 66 follow, so two more bytes must be appended. GS_PAREN_L_69
     * below declares 6 but carries two, so it needs four more.
     */
    byte[] GS_PAREN_L_66 = {(byte) 29, (byte) 40, (byte) 76, (byte) 4, (byte) 0, (byte) 48, (byte) 66};
    /**
     * As with GS_K_PREFIX, the caller writes pL and pH, then the suffix, then the data. The count
     * is the data length plus 3.
     */
    byte[] GS_PAREN_L_PREFIX = {(byte) 29, (byte) 40, (byte) 76};
    byte[] GS_PAREN_L_SUFFIX_67_48 = {(byte) 48, (byte) 67, (byte) 48};
    byte[] GS_PAREN_L_69 = {(byte) 29, (byte) 40, (byte) 76, (byte) 6, (byte) 0, (byte) 48, (byte) 69};
    byte[] GS_PAREN_L_PREFIX_B = {(byte) 29, (byte) 40, (byte) 76};
    byte[] GS_PAREN_L_SUFFIX_112_48 = {(byte) 48, (byte) 112, (byte) 48};
    /**
     * These are single control bytes (12 and 24), kept as arrays for a uniform type.
     */
    byte[] FORM_FEED = {(byte) 12};
    byte[] CANCEL = {(byte) 24};
    byte[] ESC_DOLLAR = {(byte) 27, (byte) 36};
    byte[] ESC_L = {(byte) 27, (byte) 76};
    byte[] ESC_S = {(byte) 27, (byte) 83};
    byte[] ESC_T_UPPER = {(byte) 27, (byte) 84, (byte) 0};
    byte[] ESC_T_UPPER_1 = {(byte) 27, (byte) 84, (byte) 1};
    byte[] ESC_T_UPPER_2 = {(byte) 27, (byte) 84, (byte) 2};
    byte[] ESC_T_UPPER_3 = {(byte) 27, (byte) 84, (byte) 3};
    byte[] ESC_W = {(byte) 27, (byte) 87};
    byte[] ESC_BACKSLASH = {(byte) 27, (byte) 92};
    byte[] GS_DOLLAR = {(byte) 29, (byte) 36};
    byte[] GS_I_1 = {(byte) 29, (byte) 73, (byte) 1};
    byte[] GS_I_2 = {(byte) 29, (byte) 73, (byte) 2};
    byte[] GS_I_3 = {(byte) 29, (byte) 73, (byte) 3};
    byte[] GS_I_65 = {(byte) 29, (byte) 73, (byte) 65};
    byte[] GS_I_66 = {(byte) 29, (byte) 73, (byte) 66};
    byte[] GS_I_67 = {(byte) 29, (byte) 73, (byte) 67};
    byte[] GS_I_69 = {(byte) 29, (byte) 73, (byte) 69};
    /**
     * These DLE EOT commands differ only in their last byte, 1 to 4.
     */
    byte[] DLE_EOT_1 = {(byte) 16, (byte) 4, (byte) 1};
    byte[] DLE_EOT_2 = {(byte) 16, (byte) 4, (byte) 2};
    byte[] DLE_EOT_3 = {(byte) 16, (byte) 4, (byte) 3};
    byte[] DLE_EOT_4 = {(byte) 16, (byte) 4, (byte) 4};
    byte[] GS_R_1 = {(byte) 29, (byte) 114, (byte) 1};
    byte[] ESC_V_CMD = {(byte) 27, (byte) 118};
    /**
     * new String(byte[]) decodes the bytes with the platform default charset. The text is only
     * guaranteed to turn back into the same bytes if it is encoded with that charset again.
     */
    String ESC_PIPE = new String(new byte[]{(byte) 27, (byte) 124});
    String CUT_PAPER = new String(new byte[]{(byte) 8, (byte) 87, (byte) 67, (byte) 102, (byte) 0});
    String CUT_PAPER_AFTER = new String(new byte[]{(byte) 8, (byte) 87, (byte) 67, (byte) 116});
}

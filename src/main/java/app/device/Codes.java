/*
 * Holds named int constants that a class can use unqualified by implementing this interface, or as
 * Codes.NAME from anywhere. Interface fields are implicitly public, static and final, so the
 * written modifiers change nothing. Several names share a value, so at run time a value cannot
 * show which name produced it.
 */
package app.device;

public interface Codes {
    // Shared code constants
    public static final int CODE_113 = 113;
    public static final int CODE_114 = 114;
    public static final int CODE_115 = 115;
    public static final int CODE_280 = 280;
    public static final int CODE_281 = 281;
    public static final int CODE_282 = 282;
    /**
     * STATE_0, LEVEL_0, KIND_0 and CODE_0 all equal 0, so one switch cannot use two of them as
     * separate case labels.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    /**
     * MODE_1, TYPE_1, PHASE_1 and CODE_1 share the value 1 with STATE_1, LEVEL_1 and KIND_1.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 =3;
    public static final int LEVEL_0=  0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int KIND_0 = 0;
    public static final int KIND_1 =  1;
    public static final int CODE_2000 = 2000;
    public static final int CODE_1 = 1;
    /**
     * NO_VALUE, -1, is the only negative constant in this interface.
     */
    public static final int NO_VALUE = -1;
    /**
     * CODE_2001 to CODE_2004 equal STATUS_2001 to STATUS_2004 one for one, so comparing against
     * either name gives the same result.
     */
    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    public static final int EVENT_11 = 11;
    public static final int EVENT_12 = 12;
    public static final int EVENT_13 = 13;
    public static final int STATUS_2001 = 2001;
    public static final int STATUS_2002 = 2002;
    public static final int STATUS_2003 = 2003;
    public static final int STATUS_2004 = 2004;
    public static final int STATUS_2100 = 2100;
    public static final int STATUS_2200 = 2200;
    public static final int STATUS_2201 = 2201;
    public static final int STATUS_2202 =  2202;
    public static final int STATUS_2203 =  2203;
    public static final int STATUS_2204 =  2204;
    public static final int STATUS_2205 =  2205;
    public static final int CODE_2 =  2;
    public static final int CODE_3 =  3;
    public static final int CODE_4 =  4;
    public static final int CODE_100 = 100;
    public static final int CODE_200 = 200;
    public static final int CODE_0 = 0;
    public static final int CODE_101 =  101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 =  103;
    public static final int CODE_104 =  104;
    public static final int CODE_105 =  105;
    public static final int CODE_106 =  106;
    public static final int CODE_107 =  107;
    public static final int CODE_108 =  108;
    public static final int CODE_109 =  109;
    public static final int CODE_110 =  110;
    public static final int CODE_111 =  111;
    public static final int CODE_112 =  112;
}

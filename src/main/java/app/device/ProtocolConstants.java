/*
 * Holds the base set of option codes, indexes, identifiers and flags, with the CODE_ values
 * written in decimal and identifiers in hex. As interface fields, each is public, static, final
 * and inlined into the code that reads it. Unlike ExtendedProtocolConstants, it also has ID_1009,
 * INDEX_9 to INDEX_11 and VALUE_3030, and it has no BYTE_ values.
 */
package app.device;

public interface ProtocolConstants {
	public static final int THIRD_OPTION_1 = 1;
	public static final int THIRD_OPTION_2 = 2;
	public static final int FOURTH_OPTION_1 = 1;
	public static final int FOURTH_OPTION_2 = 2;
	/**
	 * CODE_ values here are decimal, so CODE_11 is 11, the same value the other constant
	 * interfaces write as 0x0B.
	 */
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_21 = 21;
	public static final int CODE_22 = 22;
	public static final int CODE_23 = 23;
	public static final int CODE_24 = 24;
	public static final int CODE_25 = 25;
	public static final int CODE_26 = 26;
	public static final int FIFTH_OPTION_1 = 1;
	public static final int FIFTH_OPTION_2 = 2;
	public static final int CODE_201 = 201;
	public static final int CODE_202 = 202;
	public static final int CODE_203 = 203;
	public static final int CODE_204 = 204;
	/**
	 * UNDEFINED is -1, below every other constant here, including ID_NONE at 0.
	 */
	public static final int UNDEFINED = -1;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final String VERSION = "V1.0.0";

	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;
	public static final int INDEX_8 = 8;
	public static final int INDEX_9 = 9;
	public static final int INDEX_10 = 10;
	public static final int INDEX_11 = 11;
	
	public static final int ID_NONE = 0x00;
	/**
	 * Identifiers rise by one from 0x1001, which is 4097, to 0x1009, which is 4105, then jump to
	 * 0x1101, which is 4353.
	 */
	public static final int ID_1001 = 0x1001;
	public static final int ID_1002 = 0x1002;
	public static final int ID_1003 = 0x1003;
	public static final int ID_1004 = 0x1004;
	public static final int ID_1005 = 0x1005;
	public static final int ID_1006 = 0x1006;
	public static final int ID_1007 = 0x1007;
	public static final int ID_1008 = 0x1008;
	public static final int ID_1009 = 0x1009;
	public static final int ID_1101 = 0x1101;
	public static final int ID_1102 = 0x1102;

	public static final int PRIMARY_FLAG_1 = 0x01;
	public static final int PRIMARY_FLAG_2 = 0x02;
	public static final int PRIMARY_FLAG_4 = 0x04;
	public static final int PRIMARY_FLAG_8 = 0x08;
	/**
	 * VALUE_3030 is not a power of two, so unlike the flags around it, it is not a single bit and
	 * should not be mixed into flag masks.
	 */
	public static final int VALUE_3030 = 0x3030;

	public static final int FIRST_OPTION_1 = 0x01;
	public static final int FIRST_OPTION_2 = 0x02;

	public static final int SECOND_OPTION_1 = 0x01;
	public static final int SECOND_OPTION_2 = 0x02;

	public static final int SECONDARY_FLAG_1 = 0x01;
	public static final int SECONDARY_FLAG_2 = 0x02;
	public static final int SECONDARY_FLAG_4 = 0x04;
	public static final int SECONDARY_FLAG_8 = 0x08;
}

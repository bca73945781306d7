/*
 * Groups integer and string constants that classes reach by implementing or naming this interface.
 * Java makes every interface field public, static and final, so each one here is a compile-time
 * constant inlined into the code that reads it, and a changed value needs that code recompiled.
 * Most names and values match ProtocolConstants, some written in decimal or hex where the other
 * uses the opposite form, and this interface adds a set of single-byte values.
 */
package app.device;

public interface ExtendedProtocolConstants {
	/**
	 * These hold unsigned byte values as int: 252, 253 and 255 are 0xFC, 0xFD and 0xFF, and each
	 * turns negative if cast to byte, for example 252 becomes -4.
	 */
	public static final int BYTE_FC = 252;
	public static final int BYTE_FD = 253;
	public static final int BYTE_FF = 255;
	public static final int ID_NONE = 0;
	/**
	 * 4097 through 4104 are 0x1001 through 0x1008, the hex values ProtocolConstants gives the same
	 * names, so identifiers from either interface compare equal.
	 */
	public static final int ID_1001 = 4097;
	public static final int ID_1002 = 4098;
	public static final int ID_1003 = 4099;
	public static final int ID_1004 = 4100;
	public static final int ID_1005 = 4101;
	public static final int ID_1006 = 4102;
	public static final int ID_1007 = 4103;
	public static final int ID_1008 = 4104;
	/**
	 * 4353 and 4354 are 0x1101 and 0x1102.
	 */
	public static final int ID_1101 = 4353;
	public static final int ID_1102 = 4354;
	/**
	 * Flags are the single bits 1, 2, 4 and 8, so they combine with | and test with &; the option
	 * values 1 and 2 overlap them, so value alone cannot tell an option from a flag.
	 */
	public static final int PRIMARY_FLAG_1 = 0x01;
	public static final int PRIMARY_FLAG_2 = 0x02;
	public static final int PRIMARY_FLAG_4 = 0x04;
	public static final int PRIMARY_FLAG_8 = 0x08;
	public static final int FIRST_OPTION_1 = 0x01;
	public static final int FIRST_OPTION_2 = 0x02;
	public static final int SECOND_OPTION_1 = 0x01;
	public static final int SECOND_OPTION_2 = 0x02;
	public static final int SECONDARY_FLAG_1 = 0x01;
	public static final int SECONDARY_FLAG_2 = 0x02;
	public static final int SECONDARY_FLAG_4 = 0x04;
	public static final int SECONDARY_FLAG_8 = 0x08;
	/**
	 * VERSION differs from the one in ProtocolConstants; a class implementing both interfaces must
	 * qualify this name, like any field name the two share, or the reference will not compile.
	 */
	public static final String VERSION = "V1.0.1";

	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;
	public static final int INDEX_8 = 8;
	
	public static final int THIRD_OPTION_1 = 0x01;
	public static final int THIRD_OPTION_2 = 0x02;
	public static final int FOURTH_OPTION_1 = 0x01;
	public static final int FOURTH_OPTION_2 = 0x02;
	/**
	 * 0x0B to 0x0E are 11 to 14 and 0x15 to 0x1A are 21 to 26, matching the decimal CODE_ values
	 * in ProtocolConstants.
	 */
	public static final int CODE_11 = 0x0B;
	public static final int CODE_12 = 0x0C;
	public static final int CODE_13 = 0x0D;
	public static final int CODE_14 = 0x0E;
	public static final int CODE_21 = 0x15;
	public static final int CODE_22 = 0x16;
	public static final int CODE_23 = 0x17;
	public static final int CODE_24 = 0x18;
	public static final int CODE_25 = 0x19;
	public static final int CODE_26 = 0x1A;

	public static final int FIFTH_OPTION_1 = 1;
	public static final int FIFTH_OPTION_2 = 2;
	public static final int CODE_201 = 201;
	public static final int CODE_202 = 202;
	public static final int CODE_203 = 203;
	public static final int CODE_204 = 204;
	/**
	 * UNDEFINED is -1, below every other constant here, so it cannot collide with any of them.
	 */
	public static final int UNDEFINED = -1;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	
	/**
	 * These byte values run from 0x00 to 0xFB; each from 0x80 up turns negative when cast to byte,
	 * for example 0x8C, which is 140, becomes -116.
	 */
	public static final int BYTE_00 = 0x00;
	public static final int BYTE_8C = 0x8C;
	public static final int BYTE_8D = 0x8D;
	public static final int BYTE_95 = 0x95;
	public static final int BYTE_9F = 0x9F;
	public static final int BYTE_CC = 0xCC;
	public static final int BYTE_CD = 0xCD;
	public static final int BYTE_CE = 0xCE;
	public static final int BYTE_CF = 0xCF;
	public static final int BYTE_D0 = 0xD0;
	public static final int BYTE_D1 = 0xD1;
	public static final int BYTE_D2 = 0xD2;
	public static final int BYTE_E1 = 0xE1;
	public static final int BYTE_E2 = 0xE2;
	public static final int BYTE_E4 = 0xE4;
	public static final int BYTE_E6 = 0xE6;
	public static final int BYTE_E7 = 0xE7;
	public static final int BYTE_E8 = 0xE8;
	public static final int BYTE_E9 = 0xE9;
	public static final int BYTE_EC = 0xEC;
	public static final int BYTE_F2 = 0xF2;
	public static final int BYTE_F5 = 0xF5;
	public static final int BYTE_F8 = 0xF8;
	public static final int BYTE_FA = 0xFA;
	public static final int BYTE_FB = 0xFB;
}

/*
 * Lists option, code, index and flag constants written in hex. Although these fields omit final,
 * Java makes every interface field public, static and final, so none can be reassigned and each is
 * inlined into the code that reads it.
 */
package app.device;

/**
 * This interface provides some status codes.
 *
 */
public interface StatusCodes {
	public static int FIFTH_OPTION_1 = 0x01;
	public static int FIFTH_OPTION_2 = 0x02;
	/**
	 * 0x00C9 to 0x00CC are 201 to 204.
	 */
	public static int CODE_201 = 0x00C9;
	public static int CODE_202 = 0x00CA;
	public static int CODE_203 = 0x00CB;
	public static int CODE_204 = 0x00CC;
	/**
	 * As an int literal, 0xFFFFFFFF is -1 in two's complement, the same as UNDEFINED in the other
	 * constant interfaces.
	 */
	public static int UNDEFINED = 0xFFFFFFFF;
	public static int INDEX_1 = 0x01;
	public static int INDEX_2 = 0x02;
	public static int INDEX_3 = 0x03;
	public static int INDEX_4 = 0x04;
	public static int INDEX_5 = 0x05;
	public static int INDEX_6 = 0x06;
	public static int INDEX_7 = 0x07;
	public static int INDEX_8 = 0x08;

	/**
	 * Flags are distinct bits, so PRIMARY_FLAG_1 | PRIMARY_FLAG_4 gives 0x05, and & with one flag
	 * tests for it.
	 */
	public static int PRIMARY_FLAG_1 = 0x01;
	public static int PRIMARY_FLAG_2 = 0x02;
	public static int PRIMARY_FLAG_4 = 0x04;
	public static int PRIMARY_FLAG_8 = 0x08;

	public static int FIRST_OPTION_1 = 0x01;
	public static int FIRST_OPTION_2 = 0x02;

	public static int SECOND_OPTION_1 = 0x01;
	public static int SECOND_OPTION_2 = 0x02;

	public static int SECONDARY_FLAG_1 = 0x01;
	public static int SECONDARY_FLAG_2 = 0x02;
	public static int SECONDARY_FLAG_4 = 0x04;
	public static int SECONDARY_FLAG_8 = 0x08;

	public static int THIRD_OPTION_1 = 0x01;
	public static int THIRD_OPTION_2 = 0x02;

	public static int FOURTH_OPTION_1 = 0x01;
	public static int FOURTH_OPTION_2 = 0x02;

	/**
	 * 0x0B to 0x0E are 11 to 14, and 0x15 to 0x1A are 21 to 26.
	 */
	public static int CODE_11 = 0x0B;
	public static int CODE_12 = 0x0C;
	public static int CODE_13 = 0x0D;
	public static int CODE_14 = 0x0E;
	public static int CODE_21 = 0x15;
	public static int CODE_22 = 0x16;
	public static int CODE_23 = 0x17;
	public static int CODE_24 = 0x18;
	public static int CODE_25 = 0x19;
	public static int CODE_26 = 0x1A;
}

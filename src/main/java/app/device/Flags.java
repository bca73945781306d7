/*
 * Two int flag constants, zero for none and one for set.
 */
package app.device;

public interface Flags {
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
}

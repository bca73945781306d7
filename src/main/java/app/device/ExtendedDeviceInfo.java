/*
 * Adds a multi-block info write to DeviceInfo, taking blocks without a count.
 */
package app.device;

public interface ExtendedDeviceInfo extends DeviceInfo {
    void writeInfoBlocks(byte[][] blocks);
}

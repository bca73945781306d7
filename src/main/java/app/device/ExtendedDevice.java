/*
 * Extends BaseDevice with block writes, block count and size queries, a device reset, mode and
 * index.
 */
package app.device;

public interface ExtendedDevice extends BaseDevice {
    void writeBlocks(byte[][] blocks, int count);

    int getBlockCount();

    int getBlockSize();

    void resetDevice();

    void setDeviceMode(int mode);

    int getDeviceIndex();
}

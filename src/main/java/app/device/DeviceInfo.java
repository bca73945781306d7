/*
 * Declares info accessors on top of DeepDevice: setters for a name, a key-value pair, a keyed
 * string list or raw bytes, label and count getters, and byte-array getters for key, id, tag and
 * extra data.
 */
package app.device;

public interface DeviceInfo extends DeepDevice {
    int getInfoType();

    boolean isInfoAvailable();

    void setInfoName(String name);

    void setInfoPair(String key, String value);

    void setInfoList(String key, String[] values);

    void setInfoBytes(byte[] data);

    byte[] getPrimaryData();

    byte[] getSecondaryData();

    int getEntryCount();

    String getFirstLabel();

    String getSecondLabel();

    String getThirdLabel();

    int getRecordCount();

    boolean isEnabled();

    int getFieldCount();

    /**
     * Each byte-array getter from here down is paired with an int length getter for the same data.
     */
    byte[] getKeyData();

    int getKeyLength();

    byte[] getIdData();

    int getIdLength();

    byte[] getTagData();

    int getTagLength();

    byte[] getExtraData();

    int getExtraLength();

    String getDescription();

    void writeInfo(byte[] data);

    void storeInfo(byte[] data);

    void setInfoMode(int mode);

    String getName();

    int getVersion();
}

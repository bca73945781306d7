/*
 * Parses one search reply into fixed-size fields read at consecutive offsets. It starts with a
 * text header whose length comes from the first constructor argument, followed by MAC, IPv4
 * address, subnet mask, gateway, port, a baud rate byte, version, a DHCP byte, inactivity time and
 * an HTTPS byte. The getters render the address fields as text and the two-byte fields as
 * big-endian shorts.
 */
package com.fenvilia.config;

import java.nio.ByteBuffer;
import java.util.Formatter;

/**
 * Data structure for the response data of network search
 */
public final class SearchResponse {

    private final ByteBuffer rawResponse;
    private final ByteBuffer macAddress = ByteBuffer.allocate(6);
    private final ByteBuffer ipAddress = ByteBuffer.allocate(4);
    private final ByteBuffer subnetMask = ByteBuffer.allocate(4);
    private final ByteBuffer gateway = ByteBuffer.allocate(4);
    private final ByteBuffer port = ByteBuffer.allocate(2);
    private final byte baudrate;
    private final ByteBuffer version = ByteBuffer.allocate(2);
    private final byte dhcp;
    private final ByteBuffer inactivityTime = ByteBuffer.allocate(2);
    private final byte https;

    /**
     * With a 4-byte header, the fields start at offset 4 (MAC), 10 (IP), 14 (mask), 18 (gateway),
     * 22 (port), 24 (baud rate), 25 (version), 27 (DHCP), 28 (inactivity) and 30 (HTTPS). The
     * response must therefore hold at least 31 bytes, or a put or an array index throws
     * IndexOutOfBoundsException.
     */
    public SearchResponse(final byte[] sizeSource, final byte[] response) {

        // Initialize
        rawResponse = ByteBuffer.allocate(sizeSource.length);

        int index = 0;

        // Create response text
        rawResponse.put(response, index, rawResponse.capacity());

        // Create MAC
        index += rawResponse.capacity();
        macAddress.put(response, index, macAddress.capacity());   //MAC(HEX)

        // Create IP
        index += macAddress.capacity();
        ipAddress.put(response, index, ipAddress.capacity());     //IP(DEC)

        // Create subnet mask
        index += ipAddress.capacity();
        subnetMask.put(response, index, subnetMask.capacity());   //SubnetMask(DEC)

        // Create gateway
        index += subnetMask.capacity();
        gateway.put(response, index, gateway.capacity());     //Gateway(DEC)

        // Create port
        index += gateway.capacity();
        port.put(response, index, port.capacity());         //Port(DEC:Host => Network-endian(big))
        // The single-byte fields are read straight from the array without advancing index, so the
        // next step adds one extra to skip them.
        baudrate = response[index + port.capacity()]; // Baudrate(DEC)

        // Create version
        index += port.capacity() + 1;
        version.put(response, index, version.capacity());
        dhcp = response[index + version.capacity()]; // DHCP on/off flag(DEC)


        // Create inactivity time
        index += version.capacity() + 1;
        inactivityTime.put(response, index, inactivityTime.capacity());//Inactivity time(DEC)
        https = response[index + inactivityTime.capacity()]; // Https(DEC)
    }

    private static String toHexString(final byte[] bytes, final char separator) {
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0x00FF turns a negative byte such as (byte) 0xAB into 171, so %02x
            // prints "ab".
            buffer.append(new Formatter(new StringBuffer()).format("%02x", bytes[i] & 0x00FF).toString());
            if (i < bytes.length - 1) {
                buffer.append(separator);
            }
        }
        return buffer.toString();
    }

    private static String toDecimalString(final byte[] bytes, final char separator) {
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(bytes[i] & 0x00FF);
            if (i < bytes.length - 1) {
                buffer.append(separator);
            }
        }
        return buffer.toString();
    }

    public String getResponseText() {
        // The bytes are decoded with the platform's default charset.
        return new String(rawResponse.array());
    }

    public String getMacAddress() {
        return toHexString(macAddress.array(), ':');
    }

    public String getIpAddress() {
        return toDecimalString(ipAddress.array(), '.');
    }

    public String getSubnetMask() {
        return toDecimalString(subnetMask.array(), '.');
    }

    public String getGateway() {
        return toDecimalString(gateway.array(), '.');
    }

    public short getPort() {
        // getShort(0) reads big-endian, ByteBuffer's default order, so bytes 0x23 0x8C give 9100.
        // Values above 32767 come back negative, which toString masks with 0xFFFF.
        return port.getShort(0);
    }

    public byte getBaudrate() {
        return baudrate;
    }

    public short getVersion() {
        return version.getShort(0);
    }

    public byte getDhcp() {
        return dhcp;
    }

    public short getInactivityTime() {
        return inactivityTime.getShort(0);
    }

    public byte getHttps() {
        return https;
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("Response: [" + getResponseText() + "]\n");
        buffer.append("MAC address: [" + getMacAddress() + "]\n");
        buffer.append("IP address: [" + getIpAddress() + "]\n");
        buffer.append("Subnet mask: [" + getSubnetMask() + "]\n");
        buffer.append("Gateway: [" + getGateway() + "]\n");
        buffer.append("Port: [" + (getPort() & 0xFFFF) + "]\n");
        buffer.append("Baudrate: [" + (baudrate & 0x00FF) + "]\n");
        buffer.append("Version: [" + getVersion() + "]\n");
        buffer.append("DHCP: [" + (dhcp & 0x00FF) + "]\n");
        buffer.append("Inactivity time: [" + getInactivityTime() + "]\n");
        buffer.append("HTTPS: [" + (https & 0x00FF) + "]\n");
        return buffer.toString();
    }
}

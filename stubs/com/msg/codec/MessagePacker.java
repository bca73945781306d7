// Small replacement of the outside payment network (VAN) client library: only the members the
// payment app calls. No encryption: the request goes out as it is given, over plain TCP.
package com.msg.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MessagePacker {

	/** Bad argument. */
	private static final int ERROR_ARGUMENT = -1;
	/** No connection to the server. */
	private static final int ERROR_CONNECT = -3;
	/** The request could not be sent. */
	private static final int ERROR_SEND = -4;
	/** No reply, a reply that is not "%04d" + that many bytes, or one larger than the buffer. */
	private static final int ERROR_RECEIVE = -5;

	/**
	 * Sends request (already "%04d" length + body) to host:port and reads the reply of the same
	 * form into response, length digits included. mode (5 at every call) is not used here.
	 *
	 * @return the number of bytes written into response, or a negative ERROR_* code
	 */
	public int processRawMessage(String host, int port, int mode, byte[] request, byte[] response, int timeout) {
		if (host == null || request == null || request.length == 0 || response == null || timeout < 0) {
			return ERROR_ARGUMENT;
		}
		try (Socket socket = new Socket()) {
			try {
				socket.connect(new InetSocketAddress(host, port), timeout);
				socket.setSoTimeout(timeout);
			} catch (IOException e) {
				return ERROR_CONNECT;
			}
			try {
				OutputStream out = socket.getOutputStream();
				out.write(request);
				out.flush();
			} catch (IOException e) {
				return ERROR_SEND;
			}
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[4];
				in.readFully(head);
				int length = Integer.parseInt(new String(head, "US-ASCII"));
				if (length < 0 || 4 + length > response.length) {
					return ERROR_RECEIVE;
				}
				System.arraycopy(head, 0, response, 0, 4);
				in.readFully(response, 4, length);
				return 4 + length;
			} catch (IOException | NumberFormatException e) {
				return ERROR_RECEIVE;
			}
		} catch (IOException e) {
			return ERROR_CONNECT;
		}
	}

	/**
	 * The signature image as the text the request carries: each byte as two upper-case hex
	 * digits (so 1086 bytes give 2172 characters).
	 */
	public String extractPayload(byte[] image) {
		StringBuilder text = new StringBuilder(image.length * 2);
		for (byte b : image) {
			text.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
			text.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return text.toString();
	}
}

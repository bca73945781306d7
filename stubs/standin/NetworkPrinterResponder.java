/*
 * Stand-in for a network printer (a device that can't be had here): it answers the printer
 * search as such a printer would, from its own settings, and takes print data on its TCP port,
 * answering the status request DLE EOT n; all on the address it is given (127.0.0.1 in runs and
 * tests).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

public class NetworkPrinterResponder implements Closeable {

	/** Port and request/reply text of the FIND search. */
	public static final int FIND_PORT = 48781;
	/** Port and request/reply text of the printer registration search. */
	public static final int REGISTER_PORT = 3337;

	private static final String FIND = "FIND";
	private static final String IMIN = "IMIN";
	private static final String PRT_REG = "__[I_F]__[PRT_REG]";
	private static final String REG_RSP = "__[I_F]__[REG_RSP]";

	// The printer's settings, from which every reply is computed.
	private final String mac;
	private final InetAddress ip;
	private final int port;
	private final int version;
	private final String subnetMask = "255.0.0.0";
	private final int baudrate = 9600;
	private final boolean dhcp = false;
	private final int inactivitySeconds = 300;
	private final boolean https = false;

	private final DatagramSocket findSocket;
	private final DatagramSocket registerSocket;
	private final ServerSocket printSocket;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private volatile Socket client;

	/**
	 * Starts answering at once, on the search ports and the TCP port of the address ip.
	 *
	 * @param mac     the printer's MAC address, as "74:F0:7D:12:34:56"
	 * @param ip      the printer's IP address, where it listens
	 * @param port    the TCP port the printer prints on
	 * @param version the firmware version number
	 */
	public NetworkPrinterResponder(String mac, String ip, int port, int version) throws IOException {
		this.mac = mac;
		this.ip = InetAddress.getByName(ip);
		this.port = port;
		this.version = version;
		findSocket = new DatagramSocket(new InetSocketAddress(this.ip, FIND_PORT));
		try {
			registerSocket = new DatagramSocket(new InetSocketAddress(this.ip, REGISTER_PORT));
			printSocket = new ServerSocket(port, 1, this.ip);
		} catch (IOException e) {
			close();
			throw e;
		}
		answer(findSocket, FIND, IMIN);
		answer(registerSocket, PRT_REG, REG_RSP);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						serve(printSocket.accept());
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "standin-printer-tcp");
		thread.setDaemon(true);
		thread.start();
	}

	/** Takes one connection's bytes until it closes; answers DLE EOT n with the status byte. */
	private void serve(Socket socket) throws IOException {
		client = socket;
		InputStream in = socket.getInputStream();
		int b1 = -1, b2 = -1;
		try {
			for (int b; (b = in.read()) >= 0; b1 = b2, b2 = b) {
				synchronized (received) {
					received.write(b);
				}
				// Every n from 1 to 4 gets the same byte, so this printer never reports an error,
				// offline state or paper out, unlike a real ESC/POS printer, whose answer follows
				// its state.
				if (b1 == 0x10 && b2 == 0x04 && b >= 1 && b <= 4) {
					// Bits 1 and 4 are always set; no error, drawer closed, online.
					socket.getOutputStream().write(0x12);
				}
			}
		} catch (IOException e) {
			// the connection was closed
		}
		socket.close();
	}

	/** Every byte the printer was sent on its TCP port, in order. */
	public byte[] received() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	private void answer(final DatagramSocket socket, final String request, final String reply) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						if (new String(packet.getData(), 0, packet.getLength(), "US-ASCII").equals(request)) {
							byte[] data = reply(reply);
							socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
						}
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "standin-printer-search-" + request);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The reply: the reply text, MAC 6, IP 4, subnet mask 4, gateway 4, port 2 (big-endian),
	 * baud rate index 1, version 2, DHCP 1, inactivity time 2, HTTPS 1.
	 */
	private byte[] reply(String text) throws IOException {
		byte[] address = ip.getAddress();
		byte[] mask = InetAddress.getByName(subnetMask).getAddress();
		ByteBuffer out = ByteBuffer.allocate(text.length() + 27);
		out.put(text.getBytes("US-ASCII"));
		for (String part : mac.split(":")) {
			out.put((byte) Integer.parseInt(part, 16));
		}
		out.put(address);
		out.put(mask);
		// The gateway is the first host of the printer's subnet.
		for (int i = 0; i < 4; i++) {
			out.put((byte) ((address[i] & mask[i]) + (i == 3 ? 1 : 0)));
		}
		out.putShort((short) port);
		out.put((byte) (baudrate / 2400));
		out.putShort((short) version);
		out.put((byte) (dhcp ? 1 : 0));
		out.putShort((short) inactivitySeconds);
		out.put((byte) (https ? 1 : 0));
		return out.array();
	}

	@Override
	public void close() {
		for (Closeable c : new Closeable[] { findSocket, registerSocket, printSocket, client }) {
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
				// already closed
			}
		}
	}
}

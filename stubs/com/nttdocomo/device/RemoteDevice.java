// Stand-in for the phone runtime: a peer reached over TCP at host:port.
package com.nttdocomo.device;

import com.nttdocomo.io.SPPConnection;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RemoteDevice {
	private final String host;
	private final int port;
	private ServerSocket server;

	RemoteDevice(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * The service number is ignored; this opens a TCP socket to host:port, not a Bluetooth link.
	 */
	public SPPConnection connect(int service) {
		try {
			return new SPPConnection(new Socket(host, port));
		} catch (IOException e) {
			throw new BluetoothException("connect " + host + ":" + port + ": " + e);
		}
	}

	/** Listens on the port until one peer connects; dispose() ends the wait. */
	public SPPConnection accept(int service) {
		ServerSocket ss = null;
		try {
			ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(port));
			synchronized (this) {
				server = ss;
			}
			return new SPPConnection(ss.accept());
		} catch (IOException e) {
			throw new BluetoothException("accept on " + port + ": " + e);
		} finally {
			synchronized (this) {
				server = null;
			}
			try {
				if (ss != null) ss.close();
			} catch (IOException e) {
			}
		}
	}

	public void dispose() {
		ServerSocket ss;
		synchronized (this) {
			ss = server;
		}
		try {
			if (ss != null) ss.close();
		} catch (IOException e) {
		}
	}
}

// Stand-in for the phone runtime: every device search returns the TCP peer named by
// the system properties bt.host (default localhost) and bt.port (default 52700).
package com.nttdocomo.device;

public class Bluetooth {
	private static final Bluetooth INSTANCE = new Bluetooth();

	public static Bluetooth getInstance() {
		return INSTANCE;
	}

	public RemoteDevice selectDevice() {
		return new RemoteDevice(System.getProperty("bt.host", "localhost"), Integer.getInteger("bt.port", 52700));
	}

	public RemoteDevice searchAndSelectDevice() {
		return selectDevice();
	}

	public RemoteDevice scan() {
		return selectDevice();
	}
}

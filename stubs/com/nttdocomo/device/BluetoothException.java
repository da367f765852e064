// Stand-in for the phone runtime: a Bluetooth failure (unchecked).
package com.nttdocomo.device;

public class BluetoothException extends DeviceException {
	public BluetoothException(String msg) {
		super(msg);
	}
}

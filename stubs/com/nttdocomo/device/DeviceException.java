// Stand-in for the phone runtime: a device failure (unchecked).
package com.nttdocomo.device;

public class DeviceException extends RuntimeException {
	public DeviceException(String msg) {
		super(msg);
	}
}

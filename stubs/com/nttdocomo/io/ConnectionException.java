// Stand-in for the phone runtime: a failed connection or stream.
package com.nttdocomo.io;

import java.io.IOException;

public class ConnectionException extends IOException {
	public ConnectionException(String msg) {
		super(msg);
	}
}

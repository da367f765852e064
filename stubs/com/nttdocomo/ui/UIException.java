// Stand-in for the phone runtime: thrown when a media resource cannot be loaded.
package com.nttdocomo.ui;

public class UIException extends RuntimeException {
	public UIException(String msg) {
		super(msg);
	}
}

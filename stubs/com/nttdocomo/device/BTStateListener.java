// Stand-in for the phone runtime: told when a Bluetooth link changes state (0: lost).
package com.nttdocomo.device;

public interface BTStateListener {
	void stateChanged(int state);
}

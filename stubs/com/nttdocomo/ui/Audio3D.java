// Stand-in for the phone runtime: 3D audio control that does nothing but keep its state.
package com.nttdocomo.ui;

public class Audio3D {
	private volatile boolean enabled;

	Audio3D() {
	}

	public void enable(int mode, int resources) {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

}

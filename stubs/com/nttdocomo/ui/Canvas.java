// Stand-in for the phone runtime: a Frame the application draws on itself.
package com.nttdocomo.ui;

public abstract class Canvas extends Frame {
	public abstract void paint(Graphics g);

	public void processEvent(int type, int param) {
	}
}

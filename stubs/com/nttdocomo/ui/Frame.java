// Stand-in for the phone runtime: a 240x240 screen with keys and soft-key labels.
package com.nttdocomo.ui;

import java.awt.Component;
import java.awt.image.BufferedImage;

public abstract class Frame {
	public static final int SOFT_KEY_1 = 0;
	public static final int SOFT_KEY_2 = 1;

	private final BufferedImage screen = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
	/** What the window shows; updated by Graphics.unlock on the screen. */
	final BufferedImage shown = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
	private final String[] soft = new String[2];
	private int keys;
	volatile Component view;

	public int getWidth() {
		return 240;
	}

	public int getHeight() {
		return 240;
	}

	public Graphics getGraphics() {
		return new Graphics(screen, this);
	}

	/** Bit (1 << code) for every key held. */
	public synchronized int getKeypadState() {
		return keys;
	}

	public synchronized void setKey(int code, boolean down) {
		if (down) keys |= 1 << code;
		else keys &= ~(1 << code);
	}

	public void setSoftLabel(int which, String label) {
		soft[which] = label;
		repaintView();
	}

	public String getSoftLabel(int which) {
		return soft[which];
	}

	/** The drawing buffer of the screen. */
	public BufferedImage getScreenImage() {
		return screen;
	}

	void show() {
		synchronized (shown) {
			screen.copyData(shown.getRaster());
		}
		repaintView();
	}

	private void repaintView() {
		Component v = view;
		if (v != null) v.repaint();
	}
}

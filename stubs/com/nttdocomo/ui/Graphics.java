// Stand-in for the phone runtime: java.awt drawing onto a screen or image buffer.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Graphics {
	private final Graphics2D g;
	private final Frame owner;

	Graphics(BufferedImage img, Frame owner) {
		this.owner = owner;
		g = img.createGraphics();
		g.setColor(Color.BLACK);
		g.setFont(Font.getDefaultFont().awt);
	}

	public static int getColorOfRGB(int r, int g, int b) {
		return (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	public void setColor(int rgb) {
		g.setColor(new Color(rgb));
	}

	public void setFont(Font f) {
		g.setFont(f.awt);
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
		g.drawArc(x, y, w, h, start, arc);
	}

	public void fillArc(int x, int y, int w, int h, int start, int arc) {
		g.fillArc(x, y, w, h, start, arc);
	}

	public void drawImage(Image img, int x, int y) {
		if (img != null) g.drawImage(img.buf, x, y, null);
	}

	/** y is the baseline. */
	public void drawString(String s, int x, int y) {
		if (s != null) g.drawString(s, x, y);
	}

	/**
	 * Does nothing; unlike the phone, drawing done outside lock stays unseen until unlock.
	 */
	public void lock() {
	}

	/** On the screen's Graphics, shows the buffer in the window. */
	public void unlock(boolean force) {
		// Ignores force and lock depth: every unlock shows the buffer.
		if (owner != null) owner.show();
	}
}

// Stand-in for the phone runtime: an image backed by a BufferedImage.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Image {
	final BufferedImage buf;

	Image(BufferedImage buf) {
		this.buf = buf;
	}

	// An image made here is opaque (black), as on the phone: only loaded GIFs are transparent.
	public static Image createImage(int w, int h) {
		return new Image(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB));
	}

	public int getWidth() {
		return buf.getWidth();
	}

	public int getHeight() {
		return buf.getHeight();
	}

	public Graphics getGraphics() {
		return new Graphics(buf, null);
	}
}

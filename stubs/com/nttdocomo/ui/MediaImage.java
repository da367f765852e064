// Stand-in for the phone runtime: a GIF or JPEG decoded with ImageIO.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class MediaImage {
	private final byte[] data;
	private final String url;
	private Image image;

	MediaImage(byte[] data, String url) {
		this.data = data;
		this.url = url;
	}

	public void use() {
		if (image != null) return;
		BufferedImage b = null;
		try {
			b = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
		}
		if (b == null) throw new UIException("cannot decode: " + url);
		// Drawn onto an opaque image, transparent GIF pixels turn black here, unlike on the phone.
		Image im = Image.createImage(b.getWidth(), b.getHeight());
		im.buf.createGraphics().drawImage(b, 0, 0, null);
		image = im;
	}

	public Image getImage() {
		use();
		return image;
	}

	public void dispose() {
		image = null;
	}
}

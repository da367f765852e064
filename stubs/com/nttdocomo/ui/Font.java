// Stand-in for the phone runtime: a 12 px plain font with Japanese glyphs when installed.
package com.nttdocomo.ui;

import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

public class Font {
	private static Font def;
	final java.awt.Font awt;
	private final FontMetrics fm;

	private Font(java.awt.Font awt) {
		this.awt = awt;
		fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);
	}

	public static synchronized Font getDefaultFont() {
		if (def == null) {
			List<String> have = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
			String name = java.awt.Font.DIALOG;
			for (String n : new String[] { "IPAGothic", "IPAexGothic", "Noto Sans CJK JP" }) {
				if (have.contains(n)) {
					name = n;
					break;
				}
			}
			// Metrics come from an AWT 12 px font, not the handset's own font.
			def = new Font(new java.awt.Font(name, java.awt.Font.PLAIN, 12));
		}
		return def;
	}

	public int getHeight() {
		return fm.getHeight();
	}

	public int getAscent() {
		return fm.getAscent();
	}

	public int stringWidth(String s) {
		return fm.stringWidth(s);
	}
}

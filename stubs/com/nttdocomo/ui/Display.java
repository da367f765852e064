// Stand-in for the phone runtime: shows the current Frame in a desktop window (2x scale).
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Display {
	private static volatile Frame current;
	private static JFrame window;
	private static View view;

	public static void setCurrent(Frame f) {
		current = f;
		if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater(Display::open);
	}

	private static void open() {
		Frame f = current;
		if (window == null) {
			view = new View();
			IApplication app = IApplication.getCurrentApp();
			window = new JFrame((app != null ? app : f).getClass().getName());
			window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			window.add(view);
			window.addKeyListener(new Keys());
			window.addWindowListener(new WindowAdapter() {
				public void windowDeiconified(WindowEvent e) {
					IApplication a = IApplication.getCurrentApp();
					if (a != null) a.resume();
				}
			});
			window.pack();
			window.setResizable(false);
			window.setVisible(true);
		}
		if (view.f != null && view.f != f) view.f.view = null;
		view.f = f;
		f.view = view;
		view.repaint();
	}

	static class View extends JComponent {
		Frame f;

		View() {
			setPreferredSize(new Dimension(480, 508));
		}

		protected void paintComponent(java.awt.Graphics g) {
			Frame f = this.f;
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, 480, 508);
			if (f == null) return;
			synchronized (f.shown) {
				g.drawImage(f.shown, 0, 0, 480, 480, null);
			}
			g.setColor(Color.WHITE);
			g.setFont(Font.getDefaultFont().awt.deriveFont(16f));
			String a = f.getSoftLabel(Frame.SOFT_KEY_1), b = f.getSoftLabel(Frame.SOFT_KEY_2);
			if (a != null) g.drawString(a, 8, 500);
			if (b != null) g.drawString(b, 472 - g.getFontMetrics().stringWidth(b), 500);
		}
	}

	/** Arrows 16-19, Enter 20, F1/F2 21/22, digits 0-9, '*' 10, '#' 11. */
	static class Keys extends KeyAdapter {
		private final Map<Integer, Integer> held = new HashMap<>();

		public void keyPressed(KeyEvent e) {
			int c = code(e);
			if (c >= 0 && current != null) {
				held.put(e.getKeyCode(), c);
				// Only sets the keypad bits; unlike the phone, no key event is passed to
				// Canvas.processEvent, so code waiting for events sees none.
				current.setKey(c, true);
			}
		}

		public void keyReleased(KeyEvent e) {
			Integer c = held.remove(e.getKeyCode());
			if (c != null && current != null) current.setKey(c, false);
		}

		private static int code(KeyEvent e) {
			int k = e.getKeyCode();
			char ch = e.getKeyChar();
			switch (k) {
			case KeyEvent.VK_LEFT: return 16;
			case KeyEvent.VK_UP: return 17;
			case KeyEvent.VK_RIGHT: return 18;
			case KeyEvent.VK_DOWN: return 19;
			case KeyEvent.VK_ENTER: return 20;
			case KeyEvent.VK_F1: return 21;
			case KeyEvent.VK_F2: return 22;
			case KeyEvent.VK_MULTIPLY: return 10;
			}
			if (ch == '*') return 10;
			if (ch == '#') return 11;
			if (ch >= '0' && ch <= '9') return ch - '0';
			if (k >= KeyEvent.VK_NUMPAD0 && k <= KeyEvent.VK_NUMPAD9) return k - KeyEvent.VK_NUMPAD0;
			return -1;
		}
	}
}

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test driver: the application as the phone starts it, stepped frame by frame with keys. */
class Phone {
	static final int LEFT = 16, UP = 17, RIGHT = 18, DOWN = 19, SELECT = 20, SOFT1 = 21, SOFT2 = 22;

	final P903ipuyo_col app;
	final Module m;
	/** Texts drawn by drawString in the last frame, as "x,y,text". */
	final List<String> texts = new ArrayList<>();
	boolean terminated;

	/** A fresh scratchpad file for a test. */
	static File newPad() throws Exception {
		File f = File.createTempFile("pad", ".bin");
		f.delete();
		f.deleteOnExit();
		return f;
	}

	Phone(File pad) {
		System.setProperty("scratchpad.file", pad.getPath());
		app = new P903ipuyo_col() {
			public void terminate() {
				terminated = true;
			}
		};
		m = app.m_module = new Module(null, app) {
			public void drawString(int x, int y, String text) {
				texts.add(x + "," + y + "," + text);
				super.drawString(x, y, text);
			}
		};
	}

	/** Runs frames as the module's thread does; waits out the loader thread between frames. */
	void step(int n) {
		for (int i = 0; i < n; i++) {
			texts.clear();
			m.paint2();
			m.chkVib();
			m.frame++;
			for (int t = 0; m.SeqWait && t < 5000; t++) {
				sleep(1);
			}
		}
	}

	void until(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			step(1);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("not reached in " + max + " frames");
		}
	}

	void press(int code) {
		m.setKey(code, true);
		step(1);
		m.setKey(code, false);
		step(1);
	}

	void hold(int code, int frames) {
		m.setKey(code, true);
		step(frames);
		m.setKey(code, false);
		step(1);
	}

	/** Logo, then the title screen (Mode 16, screen 0). */
	Phone toTitle() {
		until(() -> m.Mode == 16 && m.mode2 == 0 && m.mode2time > 4, 400);
		return this;
	}

	/** Title, then the game choice (screen 1) once its opening is skipped by a key. */
	Phone toGameChoice() {
		toTitle();
		press(SELECT);
		until(() -> m.mode2 == 1, 10);
		press(SELECT);
		until(() -> m.title_bgcnt > 4, 30);
		return this;
	}

	/** Title, game choice, then the menu of game 0 (screen 2) or game 1 (screen 5). */
	Phone toGameMenu(int game) {
		toGameChoice();
		if (game == 0) {
			press(RIGHT);
		}
		press(SELECT);
		until(() -> m.mode2 == (game == 0 ? 2 : 5), 100);
		step(2);
		return this;
	}

	/** Moves the cursor of the current menu to item n and selects it. */
	void choose(int n) {
		// Options, Bluetooth and help lists move with up/down, the others with left/right
		int key = m.mode2 == 8 || m.mode2 == 12 || m.mode2 >= 18 ? DOWN : RIGHT;
		while (m.curY[m.mode2] != n) {
			press(key);
		}
		press(SELECT);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

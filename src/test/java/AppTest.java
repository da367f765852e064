/*
 * Drives the whole application through the Phone test driver, frame by frame, to check the
 * start-up, the menus and the settings. Each test builds a Phone over a fresh scratchpad file.
 * Where a test builds a second Phone over the same file, that second Phone shows what the first
 * one actually wrote out. Options, volume, the BGM choice and the scores are read through the
 * SaveData bytes.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.nttdocomo.ui.Frame;
import java.io.File;
import org.junit.jupiter.api.Test;

/** Start, menus and settings (issue 2). */
class AppTest {

	@Test
	void startShowsLogoThenTitleAndSelectOpensGameChoice() throws Exception {
		Phone ph = new Phone(Phone.newPad());
		// Mode 1 with nImg[0] loaded is the logo stage. The test waits up to 50 frames for it
		// before going on to the title.
		ph.until(() -> ph.m.Mode == 1 && ph.m.nImg[0] != null, 50);
		ph.toTitle();
		assertNotNull(ph.m.nImg[10], "title images loaded by Init_Title");
		assertEquals("終了", ph.m.getSoftLabel(Frame.SOFT_KEY_2));
		ph.press(Phone.SELECT);
		ph.step(2);
		assertEquals(1, ph.m.mode2);
	}

	@Test
	void optionsAreSavedAndReadBackByANewStart() throws Exception {
		File pad = Phone.newPad();
		Phone ph = new Phone(pad).toGameChoice();
		ph.choose(2);
		ph.until(() -> ph.m.mode2 == 8, 50);
		// The cursor starts on the volume row, so DOWN then moves to the vibration row.
		ph.press(Phone.LEFT);			// volume 4 -> 3 (index 0 -> 1)
		ph.press(Phone.DOWN);
		ph.press(Phone.RIGHT);			// vibration on -> off
		// SaveData[16] holds the volume index and SaveData[18] the vibration flag, where 1 means
		// off. Both change at once, before the options screen is left.
		assertEquals(1, ph.m.SaveData[16]);
		assertEquals(1, ph.m.SaveData[18]);
		ph.press(Phone.SOFT2);
		ph.step(2);
		assertEquals(1, ph.m.mode2);

		// This new instance reads the pad file, so it proves that both bytes reached storage.
		Phone again = new Phone(pad);
		assertEquals(1, again.m.SaveData[16]);
		assertEquals(1, again.m.SaveData[18]);
		again.m.setVib(20);
		// With the vibration flag at 1, setVib leaves VibCnt at 0 rather than starting a buzz.
		assertEquals(0, again.m.VibCnt, "vibration off");
	}

	@Test
	void softKey1CyclesTheVolumeOnTheMenus() throws Exception {
		File pad = Phone.newPad();
		Phone ph = new Phone(pad).toTitle();
		assertEquals("♪大", ph.m.getSoftLabel(Frame.SOFT_KEY_1));
		// Each SOFT1 press moves SaveData[16] on by 2 (0 to 2 to 4), and the soft label follows
		// the new value.
		ph.press(Phone.SOFT1);
		assertEquals(2, ph.m.SaveData[16]);
		assertEquals("♪小", ph.m.getSoftLabel(Frame.SOFT_KEY_1));
		ph.press(Phone.SOFT1);
		assertEquals(4, ph.m.SaveData[16]);
		assertEquals("♪×", ph.m.getSoftLabel(Frame.SOFT_KEY_1));
		// The new volume is already on the pad while the title is still showing.
		assertEquals(4, new Phone(pad).m.SaveData[16]);
	}

	@Test
	void dataResetNeedsBothConfirmationsThenRestoresDefaults() throws Exception {
		File pad = Phone.newPad();
		Phone ph = new Phone(pad).toTitle();
		// Non-default values are planted so that the reset can be seen: volume 3, byte 32 at 5,
		// and a value written at 128 through setSaveData.
		ph.m.SaveData[16] = 3;
		ph.m.SaveData[32] = 5;
		ph.m.setSaveData(128, 77, 4);
		ph.toGameChoice().choose(2);
		ph.until(() -> ph.m.mode2 == 8, 50);
		ph.choose(2);
		ph.step(2);
		// Mode2 11 is the first confirmation.
		assertEquals(11, ph.m.mode2);
		ph.press(Phone.SELECT);			// opens on "no": back to the options
		ph.step(2);
		assertEquals(8, ph.m.mode2);
		assertEquals(5, ph.m.SaveData[32]);
		// The second attempt moves to yes. Mode2 22 is the second confirmation, and only a yes
		// there reaches 24, where the defaults are back.
		ph.press(Phone.SELECT);
		ph.step(2);
		ph.press(Phone.UP);				// yes
		ph.press(Phone.SELECT);
		ph.step(2);
		assertEquals(22, ph.m.mode2);
		ph.press(Phone.UP);
		ph.press(Phone.SELECT);
		ph.step(2);
		assertEquals(24, ph.m.mode2);
		assertEquals(0, ph.m.SaveData[16]);
		assertEquals(0, ph.m.SaveData[32]);
		// Bytes 130 and 131 are read as a 16-bit number, high byte first. After the reset they
		// hold 10000.
		assertEquals(10000, (ph.m.SaveData[130] & 0xff) << 8 | ph.m.SaveData[131] & 0xff);
		assertEquals(0, new Phone(pad).m.SaveData[32]);
	}

	@Test
	void quitAsksFirstThenSavesAndEnds() throws Exception {
		File pad = Phone.newPad();
		Phone ph = new Phone(pad).toTitle();
		ph.press(Phone.SOFT2);
		ph.step(2);
		assertEquals(21, ph.m.mode2);
		int white = 0;				// the white question on a cleared screen
		for (int y = 50; y < 96; y++) {
			for (int x = 0; x < 240; x++) {
				white += (ph.m.getScreenImage().getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
			}
		}
		// The white count in rows 50 to 95 must be above 0 and below a quarter of the 240 × 46
		// band, which is 2760. Text is present, but the band is not a white fill.
		assertTrue(white > 0 && white < 240 * 46 / 4, "readable: " + white);
		ph.press(Phone.SELECT);			// opens on "no"
		ph.step(2);
		assertEquals(0, ph.m.mode2);
		assertFalse(ph.terminated);

		ph.toGameChoice().choose(3);		// the menu item
		ph.step(2);
		assertEquals(20, ph.m.mode2);
		// Byte 34 is planted just before the quit, so the check at the end shows that the quit
		// saves first.
		ph.m.SaveData[34] = 1;
		ph.press(Phone.UP);
		ph.press(Phone.SELECT);
		ph.step(3);
		assertTrue(ph.terminated);
		assertEquals(1, new Phone(pad).m.SaveData[34], "saved before the end");
	}

	@Test
	void highScoreTablesShowTheStoredValues() throws Exception {
		for (int game = 0; game < 2; game++) {
			Phone ph = new Phone(Phone.newPad()).toGameMenu(game);
			// Game 0's records start at byte 128 and game 1's at 256.
			int base = game == 0 ? 128 : 256;
			ph.m.SaveData[base + 6] = 1;	// first score's upper part 256
			ph.m.SaveData[base + 72] = 1;	// first best chain 300
			ph.m.SaveData[base + 73] = 44;
			ph.choose(3);
			ph.step(3);
			assertEquals(15, ph.m.mode2);
			assertTrue(ph.texts.stream().anyMatch(t -> t.endsWith(",90,300")), "best chain, game " + game);
			// the digits of the first row's score, left to right
			int right = game == 0 ? 90 : 100;
			// Each recorded text is split into at most three parts, so a text that contains commas
			// stays whole. Only texts on row y=90 with x between 24 and the right bound are kept,
			// and they are joined in order of x.
			String score = ph.texts.stream().map(t -> t.split(",", 3))
					.filter(t -> Integer.parseInt(t[1]) == 90 && Integer.parseInt(t[0]) > 24 && Integer.parseInt(t[0]) < right)
					.sorted((a, b) -> Integer.parseInt(a[0]) - Integer.parseInt(b[0]))
					.map(t -> t[2]).reduce("", String::concat);
			assertEquals("256010000", score, "game " + game);
			ph.press(Phone.SOFT2);
			ph.step(2);
			// SOFT2 leaves the table for the game's own menu, screen 2 or 5.
			assertEquals(game == 0 ? 2 : 5, ph.m.mode2);
		}
	}

	@Test
	void bgmChoiceTogglesAndIsSaved() throws Exception {
		File pad = Phone.newPad();
		for (int game = 0; game < 2; game++) {
			Phone ph = new Phone(pad).toGameMenu(game);
			ph.choose(4);
			ph.step(2);
			assertEquals(16 + game, ph.m.mode2);
			ph.press(Phone.RIGHT);
			// RIGHT sets the game's BGM byte (34 + game) to 1. The SELECT that follows stores it.
			assertEquals(1, ph.m.SaveData[34 + game]);
			ph.press(Phone.SELECT);
			assertEquals(1, new Phone(pad).m.SaveData[34 + game]);
		}
	}

	@Test
	void howToPlayPagesForwardAndBack() throws Exception {
		for (int game = 0; game < 2; game++) {
			Phone ph = new Phone(Phone.newPad()).toGameMenu(game);
			ph.choose(5);
			ph.step(2);
			assertEquals(18 + game, ph.m.mode2);
			ph.choose(1);
			ph.step(1);
			// Each page is identified on screen by its first string, pages[k][0].
			String[][] pages = ph.m.titleGameHELP[0][game][1];
			assertTrue(ph.texts.stream().anyMatch(t -> t.endsWith("," + pages[0][0])));
			ph.press(Phone.RIGHT);
			ph.press(Phone.RIGHT);
			assertEquals(2, ph.m.title_helppage2);
			assertTrue(ph.texts.stream().anyMatch(t -> t.endsWith("," + pages[2][0])));
			ph.press(Phone.LEFT);
			assertEquals(1, ph.m.title_helppage2);
			// After RIGHT, RIGHT, LEFT the help is on page 1. This loop makes pages.length − 1
			// presses, which reach the last page and then take one more step. For example, with 4
			// pages: two presses reach page 3 and the third returns to the topics.
			for (int i = 1; i < pages.length; i++) {
				ph.press(Phone.SELECT);
			}
			assertEquals(0, ph.m.title_helppage, "select on the last page returns to the topics");
			ph.press(Phone.SOFT2);
			ph.step(2);
			assertEquals(game == 0 ? 2 : 5, ph.m.mode2);
		}
	}

	@Test
	void resumeClearsKeysAndRestartsTheBgm() throws Exception {
		Phone ph = new Phone(Phone.newPad()).toTitle();
		// The BGM is stopped and SELECT is held so that resume has both a key and a track to
		// reset.
		ph.m.STrack[0].stop();
		ph.m.setKey(Phone.SELECT, true);	// held while away
		ph.app.resume();
		assertEquals(0, ph.m.now_key_sys);
		assertTrue(ph.m.STrack[0].isPlaying(), "BGM on");
		ph.step(1);
		// The key held before resume counts as neither a push nor an action, so mode2 stays on the
		// title.
		assertFalse(ph.m.chkKeyPush(10));
		assertEquals(0, ph.m.mode2, "the held key does not act after resume");
	}
}

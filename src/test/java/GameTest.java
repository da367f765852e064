/*
 * Plays the one-player modes of both games. The board is driven directly through play_map[0] and
 * play_stat[0]. solo enters a mode and waits for the level select, start picks a level and waits
 * until a piece falls, and drop forces the falling piece's types, rotates it, moves it and holds
 * DOWN until it has landed. The board is 16 cells wide, with cell (x, y) at x + y*16. The tests
 * use columns 1 to 6 and take row 22 as the floor. play_stat[0][0] is 32 while a piece is falling,
 * and the drop helper also stops on 96, which the losing test waits for.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.nttdocomo.ui.Frame;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.PhoneSystem;
import java.io.File;
import org.junit.jupiter.api.Test;

/** The one-player modes of both games (issue 3). */
class GameTest {

	/** Game 0's "1Pモード" (map 0) or game 1's endless mode in size item 0 big, 1 normal, 2 small. */
	static Phone solo(File pad, int game, int size) {
		Phone ph = new Phone(pad).toGameMenu(game);
		ph.choose(2);
		// Only game 1's endless mode has a size menu after its mode choice.
		if (game == 1) {
			ph.step(2);
			ph.choose(size);
		}
		// Mode 32 with mode2 0 is the level select.
		ph.until(() -> ph.m.Mode == 32 && ph.m.mode2 == 0, 100);
		return ph;
	}

	/** From the level select: the level, then play until the first piece falls. */
	static Phone start(Phone ph, int level) {
		for (int i = 0; i < level; i++) {
			ph.press(Phone.RIGHT);
		}
		ph.press(Phone.SELECT);
		// Mode2 2 is play, and play_stat[0][0] == 32 shows that a piece is falling.
		ph.until(() -> ph.m.mode2 == 2 && ph.m.play_stat[0][0] == 32, 100);
		return ph;
	}

	static int cell(Phone ph, int x, int y) {
		return ph.m.play_map[0][x + y * 16];
	}

	/** Places the falling piece: its types, rotations (select presses), column, then down held. */
	static void drop(Phone ph, int col, int rot, int... types) {
		int[] sts = ph.m.play_stat[0];
		// The types are overwritten only once a piece is falling. Otherwise the next spawn would
		// replace them.
		ph.until(() -> sts[0] == 32, 400);
		for (int i = 0; i < types.length; i++) {
			sts[32 + i] = types[i];
		}
		for (int i = 0; i < rot; i++) {
			ph.press(Phone.SELECT);
		}
		// sts[2] keeps the column above bit 4, so >> 4 gives it. For example, sts[2] = 48 is
		// column 3.
		while ((sts[2] >> 4) != col) {
			ph.press((sts[2] >> 4) > col ? Phone.LEFT : Phone.RIGHT);
		}
		ph.m.setKey(Phone.DOWN, true);
		// DOWN stays held until the state leaves 32, which means the piece has landed. The helper
		// then waits for the next piece, or for 96.
		ph.until(() -> sts[0] != 32, 200);
		ph.m.setKey(Phone.DOWN, false);
		ph.until(() -> sts[0] == 32 || sts[0] == 96, 400);
	}

	/** Fills cells of the board (row, from column 1). */
	static void fill(Phone ph, int y, int... types) {
		for (int i = 0; i < types.length; i++) {
			// Cells are written from column 1, so fill(ph, 22, 1, 1) sets (1,22) and (2,22).
			ph.m.play_map[0][1 + i + y * 16] = (char) types[i];
		}
	}

	@Test
	void levelSelectComesFirstAndSoftKey2GoesBack() throws Exception {
		File pad = Phone.newPad();
		Phone ph = solo(pad, 0, 0);
		assertEquals("戻る", ph.m.getSoftLabel(Frame.SOFT_KEY_2));
		ph.press(Phone.SOFT2);
		ph.until(() -> ph.m.Mode == 16 && ph.m.mode2 == 2, 100);

		ph.choose(2);
		ph.until(() -> ph.m.Mode == 32 && ph.m.mode2 == 0, 100);
		start(ph, 2);
		// Start level 2 is stored in play_stat[0][100], and the running level in [14].
		assertEquals(2, ph.m.play_stat[0][100]);
		assertEquals(10, ph.m.play_stat[0][14], "start level 2 begins at level 10");
		assertEquals(6, ph.m.colNum(0), "and with six kinds of jewel");
	}

	@Test
	void game0ColumnFallsMovesCyclesAndLands() throws Exception {
		Phone ph = start(solo(Phone.newPad(), 0, 0), 0);
		int[] sts = ph.m.play_stat[0];
		int y = sts[3];
		ph.step(4);
		// Over 4 frames the piece drops 4 × SpeedTbl[0][10].
		assertEquals(y + 4 * ph.m.SpeedTbl[0][10], sts[3], "falls at the level's speed");
		// the next piece becomes the falling one
		int[] next = {sts[40], sts[41], sts[42]};
		// One SELECT turns the types 1, 2, 3 into 2 at the bottom, 3 in the middle and 1 on top.
		drop(ph, 1, 1, 1, 2, 3);
		assertEquals(2, cell(ph, 1, 22), "select cycles the three jewels");
		assertEquals(3, cell(ph, 1, 21));
		assertEquals(1, cell(ph, 1, 20));
		assertArrayEquals(next, new int[] {sts[32], sts[33], sts[34]});
		// left at the wall does nothing, a column lands on the stack
		drop(ph, 1, 0, 4, 5, 6);
		assertEquals(4, cell(ph, 1, 19));
		assertEquals(6, cell(ph, 1, 17));
	}

	@Test
	void game0LinesAcrossDownAndDiagonalClearAndChain() throws Exception {
		Phone ph = start(solo(Phone.newPad(), 0, 0), 0);
		int[] sts = ph.m.play_stat[0];
		// across: 1 1 _ on the floor
		fill(ph, 22, 1, 1);
		// The bottom 1 lands in column 3 beside the two planted 1s. Three cleared cells give
		// sts[20] = 3 and a score (sts[10]) of 30.
		drop(ph, 3, 0, 1, 2, 4);
		assertEquals(0, cell(ph, 1, 22));
		assertEquals(2, cell(ph, 3, 22), "what is above falls");
		assertEquals(3, sts[20]);
		assertEquals(30, sts[10]);
		// down: a column of three on a 5
		fill(ph, 22, 0, 0, 0, 0, 0, 5);
		// The piece 5, 5, 3 lands on the planted 5 in column 6, which makes three 5s in a column.
		// They clear, and the 3 falls to the floor.
		drop(ph, 6, 0, 5, 5, 3);
		assertEquals(3, cell(ph, 6, 22));
		assertEquals(6, sts[20]);
		// diagonal, then a chain: the 2s fall into a line across
		for (int i = 16; i < 23 * 16; i++) {
			if ((i & 15) >= 1 && (i & 15) <= 6) {
				ph.m.play_map[0][i] = 0;
			}
		}
		fill(ph, 22, 4, 5, 0, 2, 2);
		fill(ph, 21, 6, 3);
		fill(ph, 20, 3);
		// The bottom 3 lands at (3,22), completing the 3s at (1,20), (2,21) and (3,22) on a
		// diagonal. The 2 then falls into (3,22), making 2, 2, 2 across columns 3 to 5, and the 6
		// drops to the floor. The scores add up as 30 for the diagonal, then 60 for the chain
		// step.
		drop(ph, 3, 0, 3, 2, 6);
		assertEquals(0, cell(ph, 2, 21));
		assertEquals(0, cell(ph, 5, 22));
		assertEquals(6, cell(ph, 3, 22));
		assertEquals(2, sts[30], "best chain");
		assertEquals(3 + 3 + 3 + 3, sts[20]);
		assertEquals(30 + 30 + 30 + 60, sts[10], "the chain step scores twice");
	}

	@Test
	void game0LevelAndMagicJewel() throws Exception {
		Phone ph = start(solo(Phone.newPad(), 0, 0), 0);
		int[] sts = ph.m.play_stat[0];
		// sts[20] = 49 is one short of the 50 that raise the level. sts[28] = 3 means this clear
		// of three brings the magic jewel, after which [28] is reset to 100.
		sts[20] = 49;
		sts[28] = 3;
		fill(ph, 22, 1, 1, 0, 2, 4, 2);
		drop(ph, 3, 0, 1, 3, 4);
		assertEquals(1, sts[14], "every 50 cleared raise the level");
		assertEquals(1, sts[12], "the background follows the level");
		assertArrayEquals(new int[] {7, 7, 7}, new int[] {sts[32], sts[33], sts[34]}, "the magic jewel comes");
		assertEquals(100, sts[28]);
		// No types are given, so the magic 7s stay. They land on the 2 at (4,22) and clear the 2s
		// there and at (6,22).
		drop(ph, 4, 0);
		assertEquals(0, cell(ph, 4, 22), "clears every 2");
		assertEquals(0, cell(ph, 6, 22));
		assertEquals(4, cell(ph, 5, 22));
		int score = sts[10];
		drop(ph, 1, 0, 7, 7, 7);
		assertEquals(score + 10000 + 30 * 2, sts[10], "on the floor it scores 10000");
	}

	@Test
	void game1PairTurnsFallsApartAndGroupsOfFourClear() throws Exception {
		// Size item 1 gives map type 3.
		Phone ph = start(solo(Phone.newPad(), 1, 1), 0);
		assertEquals(3, ph.m.GameMapType);
		int[] sts = ph.m.play_stat[0];
		// turning is refused at the wall
		while ((sts[2] >> 4) != 6) {
			ph.press(Phone.RIGHT);
		}
		// At column 6 the turn is refused, so sts[7] stays 0.
		ph.press(Phone.SELECT);
		assertEquals(0, sts[7]);
		drop(ph, 6, 0, 1, 2);
		assertEquals(1, cell(ph, 6, 22));
		assertEquals(2, cell(ph, 6, 21), "the child stays above at the wall");
		// the right-hand cell falls on its own
		fill(ph, 22, 3);
		// The pair 4, 4, turned once in column 1, splits on the 3 at (1,22). One 4 stays at (1,21)
		// and the other falls to (2,22).
		drop(ph, 1, 1, 4, 4);
		assertEquals(4, cell(ph, 1, 21));
		assertEquals(4, cell(ph, 2, 22));
		// a group of four clears, linked cells drawn linked
		drop(ph, 2, 0, 4, 5);
		assertEquals(4, cell(ph, 2, 21));
		assertEquals(4 | 2, ph.m.link_map[0][2 + 21 * 16], "linked left and down");
		drop(ph, 1, 0, 4, 5);
		assertEquals(0, cell(ph, 2, 21));
		assertEquals(5, cell(ph, 2, 22), "what is above falls");
		assertEquals(5, cell(ph, 1, 21));
		assertEquals(4, sts[20]);
		// Four cleared cells × 1 × 10, with no chain bonus.
		assertEquals(4 * 1 * 10 + 0, sts[10]);
	}

	@Test
	void game1ChainsScoreAndSoundOnEverySize() throws Exception {
		for (int size = 0; size < 3; size++) {
			Phone ph = start(solo(Phone.newPad(), 1, size), 0);
			// Size items 0, 1 and 2 give map types 7, 3 and 6.
			assertEquals(new int[] {7, 3, 6}[size], ph.m.GameMapType);
			int[] sts = ph.m.play_stat[0];
			// a 2 lands on three 2s; its 1 and the 1 on the 2s then fall beside two 1s
			fill(ph, 22, 1, 2, 2, 2);
			fill(ph, 21, 1, 0, 1, 0);
			drop(ph, 2, 0, 2, 1);
			assertEquals(2, sts[30], "chain");
			// Each of the two groups of four gives 4 × 1 × 10, and the second step of the chain
			// adds 300.
			assertEquals(4 * 1 * 10 + 4 * 1 * 10 + 300, sts[10]);
			assertEquals(8, ph.m.SPhrNo[1], "chain 2 sound");
		}
	}

	@Test
	void pauseStopsThePieceUntilResumed() throws Exception {
		Phone ph = start(solo(Phone.newPad(), 0, 0), 0);
		assertEquals("停止", ph.m.getSoftLabel(Frame.SOFT_KEY_2));
		ph.press(Phone.SOFT2);
		assertTrue(ph.m.game_pause);
		assertEquals("再開", ph.m.getSoftLabel(Frame.SOFT_KEY_2));
		int y = ph.m.play_stat[0][3];
		ph.hold(Phone.DOWN, 10);
		assertEquals(y, ph.m.play_stat[0][3]);
		ph.press(Phone.SOFT2);
		assertFalse(ph.m.game_pause);
		assertEquals("停止", ph.m.getSoftLabel(Frame.SOFT_KEY_2));
		ph.step(2);
		assertTrue(ph.m.play_stat[0][3] > y);
	}

	@Test
	void bigChainVibratesWhenEnabled() throws Exception {
		Phone ph = start(solo(Phone.newPad(), 0, 0), 0);
		int[] sts = ph.m.play_stat[0];
		// three steps: 1s across, then 2s down, then 3s across
		fill(ph, 22, 4, 5, 2, 3, 3);
		fill(ph, 21, 5, 4, 2);
		fill(ph, 20, 1, 1);
		// The types are set by hand instead of through drop, because DOWN must stay held until
		// sts[13] reaches 3, the third chain step.
		ph.until(() -> sts[0] == 32, 100);
		sts[32] = 1;
		sts[33] = 2;
		sts[34] = 3;
		ph.m.setKey(Phone.DOWN, true);
		ph.until(() -> sts[13] == 3, 300);
		assertTrue(ph.m.VibCnt > 0);
		assertEquals(1, PhoneSystem.getAttribute(1));
		ph.m.setKey(Phone.DOWN, false);
	}

	@Test
	void losingEntersTheTableAndTheMenuShowsIt() throws Exception {
		for (int game = 0; game < 2; game++) {
			File pad = Phone.newPad();
			Phone ph = start(solo(pad, game, 1), 0);
			int[] sts = ph.m.play_stat[0];
			// A planted score of 9500 and a cleared count of 77 make the table entry easy to find.
			// Pieces are stacked in column 3 until the state becomes 96.
			sts[10] = 9500;
			sts[20] = 77;
			while (sts[0] != 96) {
				drop(ph, 3, 0, 1, 2, 3);
			}
			ph.until(() -> ph.m.mode2 == 4, 300);
			assertEquals(1, ph.m.rank_in);
			ph.press(Phone.SELECT);
			ph.until(() -> ph.m.Mode == 16 && ph.m.mode2 == 2 + 3 * ph.m.GameSelectType, 200);
			Phone again = new Phone(pad);
			int base = game == 0 ? 128 : 256;
			// The score is stored in two bytes, high byte first, at base + 10 and base + 11.
			assertEquals(9500, (again.m.SaveData[base + 10] & 0xff) << 8 | again.m.SaveData[base + 11] & 0xff);
			assertEquals(77, again.m.SaveData[base + 40 + 7]);
			ph.choose(3);
			ph.step(2);
			assertTrue(ph.texts.stream().anyMatch(t -> t.endsWith(",77")), "the high-score screen shows the entry");
		}
	}

	@Test
	void animatedCellsAreChosenByTheCellDrawn() throws Exception {
		Phone ph = start(solo(Phone.newPad(), 0, 0), 0);
		Module m = ph.m;
		// a strip of four 16 px frames, frame k in colour k
		Image strip = Image.createImage(64, 16);
		Graphics g = strip.getGraphics();
		for (int k = 0; k < 4; k++) {
			g.setColor(Graphics.getColorOfRGB(0, 0, 60 * (k + 1)));
			g.fillRect(k * 16, 0, 16, 16);
		}
		m.iGem[6] = strip;
		m.play_map[0][1 + 22 * 16] = 7;
		m.play_map[0][1 + 12] = 1;		// the hidden-row cell the old index read
		m.mode2time = 2;				// frame 1
		m.drawMap1P(0, 0, true);
		m.gx = m.getGraphics();
		m.drawImage(m.nImg[1], 0, 0);
		// Frame 1 has blue 60 × (1 + 1) = 120. The pixel is read inside the drawn cell.
		assertEquals(120, m.getScreenImage().getRGB(4, 12 * 16 + 4) & 0xff, "frame 1 of the strip");
	}
}

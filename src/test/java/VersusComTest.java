/*
 * Plays the versus-COM modes. In them play_stat[1] and play_map[1] are the COM's side. versus
 * waits until the COM's first piece falls. count counts the cells of one type in columns 1 to 6 of
 * one board. block fills the spawn column from the map's top row, so that side cannot place its
 * next piece. The stage that can be continued lives in SaveData[32 + game], and wins and losses
 * are followed through mode2.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;

/** Versus the COM in both games (issue 4). */
class VersusComTest {

	/** "COM対戦" of a game from item 0 (first stage) or 1 (the saved stage), until both play. */
	static Phone versus(File pad, int game, int item) {
		Phone ph = new Phone(pad).toGameMenu(game);
		ph.step(1);
		ph.choose(0);
		ph.step(2);
		ph.choose(item);
		// play_stat[1][0] == 32 means the COM's piece is falling, so both sides are in play.
		ph.until(() -> ph.m.Mode == 32 && ph.m.mode2 == 2 && ph.m.play_stat[1][0] == 32, 300);
		return ph;
	}

	static int count(Phone ph, int p, int type) {
		int n = 0;
		for (int i = 0; i < 23 * 16; i++) {
			if ((i & 15) >= 1 && (i & 15) <= 6 && ph.m.play_map[p][i] == type) {
				n++;
			}
		}
		return n;
	}

	/** Fills the spawn column of player p, who loses at the next piece. */
	static void block(Phone ph, int p) {
		for (int y = ph.m.MapTOPTBL[ph.m.GameMapType]; y < 23; y++) {
			ph.m.play_map[p][3 + y * 16] = 11;
		}
	}

	@Test
	void theComPlacesPiecesOnItsOwnFromTheSameSequence() throws Exception {
		for (int game = 0; game < 2; game++) {
			File pad = Phone.newPad();
			Phone saved = new Phone(pad);
			// Stage 4 is written straight to the pad through writeRS, so that item 1 (continue)
			// starts there.
			saved.m.SaveData[32 + game] = 4;
			saved.m.writeRS(0, saved.m.SaveData);
			Phone ph = versus(pad, game, 1);
			assertEquals(game == 0 ? 2 : 5, ph.m.GameMapType);
			assertEquals(4, ph.m.GameStageNo);
			int[] s0 = ph.m.play_stat[0], s1 = ph.m.play_stat[1];
			// The current and next types match on both sides, because both draw from one sequence.
			assertArrayEquals(new int[] {s0[32], s0[33], s0[40]}, new int[] {s1[32], s1[33], s1[40]});
			// s1[19] is the draw counter compared at 812. The test waits until the COM has taken
			// ten pieces.
			ph.until(() -> s1[19] > 9, 5000);
			// it moved them: cells away from the spawn column, or cleared ones
			int cells = 0;
			for (int i = 0; i < 23 * 16; i++) {
				int x = i & 15;
				cells += x >= 1 && x <= 6 && x != 3 && ph.m.play_map[1][i] != 0 ? 1 : 0;
			}
			assertTrue(cells + s1[20] > 0, "game " + game);
		}
	}

	@Test
	void game0SpecialPieceSendsAttackRowsUp() throws Exception {
		Phone ph = versus(Phone.newPad(), 0, 0);
		int[] s0 = ph.m.play_stat[0];
		// An empty gauge (s0[28] = 0) makes the next piece special. It is refilled to 1000.
		s0[28] = 0;
		int drawn = s0[19];
		GameTest.drop(ph, 3, 0, 1, 2, 3);
		assertTrue(s0[32] >= 8 && s0[32] <= 10 && s0[34] == s0[32], "gauge empty: a special piece");
		assertEquals(drawn, s0[19], "the shared piece sequence is not advanced");
		assertEquals(1000, s0[28]);
		s0[32] = s0[33] = s0[34] = 9;
		GameTest.drop(ph, 1, 0);
		assertEquals(0, s0[1] & 128);
		// play_stat[1][74] counts the attack rows pending on the COM's side. Two rows × 6 columns
		// give the 12 cells of type 11.
		assertEquals(2, ph.m.play_stat[1][74]);
		ph.until(() -> count(ph, 1, 11) == 12, 2000);
		assertEquals(11, ph.m.play_map[1][1 + 22 * 16], "two rows rise on the COM's board");
		assertEquals(11, ph.m.play_map[1][6 + 21 * 16]);
		assertEquals(0, ph.m.play_stat[1][74]);
	}

	@Test
	void game0RedPieceClearsOwnAttackRowsAndSendsThemBack() throws Exception {
		Phone ph = versus(Phone.newPad(), 0, 0);
		// Raises two rows of type 11 on the player's own board, which is 12 cells.
		ph.m.pushRows(0, 2);
		assertEquals(12, count(ph, 0, 11));
		int[] s0 = ph.m.play_stat[0];
		ph.until(() -> s0[0] == 32, 100);
		s0[32] = s0[33] = s0[34] = 8;
		GameTest.drop(ph, 1, 0);
		assertEquals(0, count(ph, 0, 11));
		assertEquals(2, ph.m.play_stat[1][74]);
	}

	@Test
	void theComsLatePlacementsTurnAndSpecialPiecesAimAtTheLowestColumn() throws Exception {
		// game 1, late in the stage (state 3): some placements turn the pair
		Phone ph = versus(Phone.newPad(), 1, 0);
		int[] s1 = ph.m.play_stat[1];
		boolean turned = false;
		for (int i = 0; i < 30 && !turned; i++) {
			// s1[112] is set to 3 on every pass, so that each call runs the late-stage case. A
			// non-zero s1[113] shows a turn.
			s1[112] = 3;
			ph.m.comcom_main();
			turned = s1[113] != 0;
		}
		assertTrue(turned);
		// game 0: a special piece after a placement that left a lower landing in stat[124]
		Phone ph0 = versus(Phone.newPad(), 0, 0);
		int[] c = ph0.m.play_stat[1];
		for (int x = 1; x <= 6; x++) {
			// Fills the bottom row except column 2, the column that should be aimed at.
			ph0.m.play_map[1][x + 22 * 16] = (char) (x == 2 ? 0 : 11);
		}
		boolean aimed = false;
		for (int i = 0; i < 50 && !aimed; i++) {
			c[32] = 8;
			c[112] = 0;
			c[123] = 5;
			c[124] = 400;
			ph0.m.comcom_main();
			ph0.m.comcom_main();
			// The assignment records whether this pass aimed.
			if (aimed = c[113] == 1) {
				assertEquals(2, c[114], "the empty column");
			}
		}
		assertTrue(aimed);
	}

	@Test
	void game1NuisanceFallsOnTheOtherBoard() throws Exception {
		Phone ph = versus(Phone.newPad(), 1, 0);
		// a chain of two: (4 - 3 + 4) * 9 / 10 = 4 nuisance
		GameTest.fill(ph, 22, 1, 2, 2, 2);
		GameTest.fill(ph, 21, 1, 0, 1, 0);
		GameTest.drop(ph, 2, 0, 2, 1);
		assertEquals(2, ph.m.play_stat[0][30]);
		// play_stat[1][66] holds the COM's pending nuisance. It drops to 0 once the nuisance is
		// placed.
		assertEquals(4, ph.m.play_stat[1][66]);
		ph.until(() -> ph.m.play_stat[1][66] == 0, 3000);
		assertEquals(4, count(ph, 1, 6), "placed when the COM's piece has landed");
	}

	@Test
	void aWinAdvancesAndSavesTheStageUntilAllAreCleared() throws Exception {
		for (int game = 0; game < 2; game++) {
			File pad = Phone.newPad();
			Phone ph = versus(pad, game, 0);
			block(ph, 1);
			// Mode2 5 is the win, and mode2 1 is the next round.
			ph.until(() -> ph.m.mode2 == 5, 3000);
			assertEquals(1, ph.m.game_msg);
			ph.until(() -> ph.m.mode2 == 1, 300);
			assertEquals(1, ph.m.GameStageNo);
			assertEquals(1, new Phone(pad).m.SaveData[32 + game], "saved for continue");
			assertEquals(0, ph.m.play_map[1][3 + ph.m.MapTOPTBL[ph.m.GameMapType] * 16], "a new round");

			Phone cont = versus(pad, game, 1);
			assertEquals(1, cont.m.GameStageNo, "continue starts there");
			// Stage 9 is used as the last one. Clearing it leads to mode2 6 and resets the saved
			// stage to 0.
			cont.m.GameStageNo = 9;
			block(cont, 1);
			cont.until(() -> cont.m.mode2 == 6 && cont.m.mode2time > 60, 3000);
			assertEquals(0, cont.m.SaveData[32 + game]);
			assertEquals(0, new Phone(pad).m.SaveData[32 + game]);
			cont.press(Phone.SELECT);
			cont.until(() -> cont.m.Mode == 16, 100);
		}
	}

	@Test
	void aLossOffersToRetryTheStage() throws Exception {
		Phone ph = versus(Phone.newPad(), 1, 0);
		ph.m.GameStageNo = 4;
		block(ph, 0);
		// Mode2 7 asks whether to retry. SELECT on the first item means yes, and DOWN then SELECT
		// means no.
		ph.until(() -> ph.m.mode2 == 7, 3000);
		assertEquals(2, ph.m.game_msg);
		ph.press(Phone.SELECT);			// yes
		ph.until(() -> ph.m.mode2 == 2 && ph.m.play_stat[0][0] == 32, 200);
		assertEquals(4, ph.m.GameStageNo, "the same stage again");
		block(ph, 0);
		ph.until(() -> ph.m.mode2 == 7, 3000);
		ph.press(Phone.DOWN);
		ph.press(Phone.SELECT);			// no
		ph.until(() -> ph.m.Mode == 16 && ph.m.mode2 == 5, 200);
	}
}

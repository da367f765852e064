import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;

/** Bluetooth versus: two instances in one JVM over the stand-in's sockets (issue 5). */
class BluetoothTest {
	static int port = 52800;

	Phone a, b;		// 1P side, 2P side

	void both(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			a.step(1);
			b.step(1);
			Phone.sleep(1);
		}
		assertTrue(done.getAsBoolean(), "not reached in " + max + " frames: 1P " + a.m.Mode + "/" + a.m.mode2 + "/" + a.m.bt_mode
				+ "/" + a.m.btNetSeek + "/" + a.m.play_stat[0][0] + ", 2P " + b.m.Mode + "/" + b.m.mode2 + "/" + b.m.bt_mode + "/" + b.m.btNetSeek + "/" + b.m.play_stat[0][0]);
	}

	/** 2P waits for a registered peer, 1P asks for the game on its menu, 2P answers. */
	void request(int gameOfA, int gameOfB, boolean accept) throws Exception {
		System.setProperty("bt.port", "" + port++);
		b = new Phone(Phone.newPad()).toGameMenu(gameOfB);
		a = new Phone(Phone.newPad()).toGameMenu(gameOfA);
		b.choose(1);
		b.step(2);
		b.choose(1);
		a.choose(1);
		a.step(2);
		a.choose(0);
		both(() -> a.m.bt_mode == 21 && b.m.bt_mode == 1 && b.m.btm.scan_flg, 200);
		Phone.sleep(500);			// 2P listens
		a.press(Phone.SELECT);		// 2P says it waits
		both(() -> b.m.bt_mode == 2, 600);
		assertEquals(gameOfA, b.m.btGameReq, "2P sees which game is asked");
		if (!accept) {
			b.press(Phone.DOWN);
		}
		b.press(Phone.SELECT);
	}

	/** Down held on a side until its piece has landed and the next one falls. */
	void land(Phone ph) {
		int[] sts = ph.m.play_stat[0];
		ph.m.setKey(Phone.DOWN, true);
		both(() -> sts[0] != 32, 300);
		ph.m.setKey(Phone.DOWN, false);
		both(() -> sts[0] == 32, 300);
	}

	@Test
	void acceptedRequestStartsTheSameGameOnBothUntilTheEndIsAgreed() throws Exception {
		request(1, 0, true);
		both(() -> a.m.Mode == 32 && b.m.Mode == 32 && a.m.mode2 == 0 && b.m.mode2 == 0, 600);
		assertEquals(4, b.m.GameMapType, "2P plays the game 1P chose");
		assertEquals(a.m.btRandSeed, b.m.btRandSeed);
		assertArrayEquals(a.m.rand_work, b.m.rand_work, "both draw the same pieces");
		// the level select on both; each learns the other's level
		a.press(Phone.RIGHT);
		a.press(Phone.SELECT);
		b.press(Phone.RIGHT);
		b.press(Phone.RIGHT);
		b.press(Phone.RIGHT);
		b.press(Phone.SELECT);
		both(() -> a.m.mode2 == 2 && b.m.mode2 == 2 && a.m.play_stat[0][0] == 32 && b.m.play_stat[0][0] == 32, 300);
		assertEquals(3, a.m.play_stat[1][100]);
		assertEquals(1, b.m.play_stat[1][100]);

		// a landed piece's rows arrive on the other side, and its falling piece is drawn from packets
		land(a);
		int col = a.m.play_stat[0][2] >> 4;
		int pos = 3 + 22 * 16;
		both(() -> b.m.play_map[1][pos] != 0 && b.m.play_map[1][pos] == a.m.play_map[0][pos] && b.m.play_stat[1][0] == 32, 300);
		assertEquals(col, b.m.play_stat[1][2] >> 4);

		// a pause shows on the other side
		a.press(Phone.SOFT2);
		both(() -> b.m.game_pause2, 100);
		a.press(Phone.SOFT2);
		both(() -> !b.m.game_pause2, 100);

		// nuisance crosses: a chain of two on 1P's board at level 1 sends (4 - 3) + (4 - 3 + 4) = 6
		GameTest.fill(a, 21, 1, 2, 2, 2, 0, 0);
		GameTest.fill(a, 20, 1, 0, 1, 0, 0, 0);
		for (int i = 1; i <= 6; i++) {
			a.m.play_map[0][i + 22 * 16] = 11;
		}
		a.m.play_stat[0][32] = 2;
		a.m.play_stat[0][33] = 1;
		while ((a.m.play_stat[0][2] >> 4) != 2) {
			a.press(a.m.play_stat[0][2] >> 4 > 2 ? Phone.LEFT : Phone.RIGHT);
		}
		land(a);
		assertEquals(2, a.m.play_stat[0][30]);
		both(() -> (b.m.play_stat2[0][1] & 0xff) == 6, 300);
		land(b);
		int nuisance = 0;
		for (int i = 0; i < 23 * 16; i++) {
			nuisance += b.m.play_map[0][i] == 6 ? 1 : 0;
		}
		assertEquals(6, nuisance);

		// 1P can't place a piece: the loss and the win on both screens
		for (int y = a.m.MapTOPTBL[4]; y < 23; y++) {
			a.m.play_map[0][3 + y * 16] = 11;
		}
		both(() -> a.m.mode2 == 8 && b.m.mode2 == 8 && a.m.play_stat2[0][3] != 0 && b.m.play_stat2[0][3] != 0, 600);
		assertEquals(2, a.m.game_msg);
		assertEquals(1, b.m.game_msg);
		// both return to the menu and close the link
		both(() -> a.m.Mode == 16 && b.m.Mode == 16 && a.m.btNetSeek == 0 && b.m.btNetSeek == 0, 600);
		assertNull(b.m.btm.m_con);
	}

	@Test
	void aDeclinedRequestEndsOnBoth() throws Exception {
		request(0, 0, false);
		both(() -> a.m.bt_mode == 5, 400);
		both(() -> b.m.mode2 == 12 && b.m.btNetSeek == 0, 400);
		a.press(Phone.SELECT);
		both(() -> a.m.mode2 == 12 && a.m.btNetSeek == 0, 400);
	}

	@Test
	void aBrokenLinkIsReportedAndLeadsBackToTheMenu() throws Exception {
		request(0, 0, true);
		both(() -> a.m.Mode == 32 && b.m.Mode == 32 && a.m.mode2 == 2 && b.m.mode2 == 2, 600);
		assertEquals(1, b.m.GameMapType);
		a.m.btm.doClose2();			// the other window is closed
		both(() -> b.m.mode2 == 9, 300);
		b.press(Phone.SELECT);
		both(() -> b.m.Mode == 16 && b.m.btNetSeek == 0, 300);
	}
}

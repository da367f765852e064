import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import java.util.Random;

class Module extends Canvas implements Runnable {
	// ゲーム処理
	protected P903ipuyo_col m_pnt;		// パズル処理
	protected Random m_rand;
	protected Font font;
	protected int fontH;
	// ゲームモード
	protected int mode2, mode2req, mode2time;	// mode2 = 2 ゲーム中
	protected Image[] nImg = new Image[64];
	protected int Language	= 0;		// 言語
	protected int GameSelectType	= -1;	// ゲーム選択（-1：未選択 0：エンドレス 1：とことんぷよぷよ）
	protected int GamePlayMode		= 0;	// ゲームモード
	protected byte[] SaveData;					// セーブデータ
	protected int curY[] = new int[32];			// カーソルＹ

	// ヘルプ表示のスクロール位置と表示中の項目
	int title_helpX = 0;
	int title_helpID = -1;
	int title_helpCUR = -1;

	boolean btRecvExit2T = false;
	int		btRecvExitT = 0;

	protected int player_num = 1;	// プレイヤー数
	protected int[][] play_stat = new int[2][128];			// [Player][128]
	protected int game_msg = 0;
	protected int GameStageNo = 0;				// ゲームステージＮｏ
	int game_round = 0;
	int GameMapType = 0;
	char rand_work[] = new char[256];
	boolean GameLvSel = false;					// レベル選択　true：有効
	int[] FaceNoTbl = {1, 3, 5, 8, 6, 2, 4, 7, 0, 9};	// ステージ毎の顔画像番号
	// IPUYO通信用パラメーター
	boolean btWriteDB = false;
	int		btSrvFlg = 0;
	int		btPlayStat = 0;						// ゲーム状態
	int		btRandSeed = 0;						// ランダムシード

	boolean btWriteErr = false;			// Bluetooth通信エラー発生 true：あり(Init_Game時にfalseに戻す)
	boolean p_chk = false;

	void drawHelp(int title_helpID, int title_helpCUR, int y) {
		// ID 0 has no help line.
		if (title_helpID == 0)
			return;

		int h = 24;
		int y2 = y - (h + 2);

		setColor(0x000000);
		fillRect(0, y2, 240, h);
		setColor(0xffffff);
		drawLine(0, y2 - 1, 240, y2 - 1);
		drawLine(0, y2 + h + 1, 240, y2 + h + 1);
		setColor(0x808080);
		drawLine(0, y2 - 0, 240, y2 - 0);
		drawLine(0, y2 + h + 0, 240, y2 + h + 0);

		// Repeating the same help item scrolls its text 2 px left per call. Once fully off the
		// left edge it restarts at x=240. A text 100 px wide runs from 240 down to -101.
		if (title_helpID == this.title_helpID && title_helpCUR == this.title_helpCUR) {
			title_helpX -= 2;
			if (title_helpX < -font.stringWidth(titleMenuHELP[Language][title_helpID][title_helpCUR]))
				title_helpX = 240;
		} else {
			this.title_helpID = title_helpID;
			this.title_helpCUR = title_helpCUR;
			title_helpX = 240;
		}

		setColor(0xffffff);
		drawString(title_helpX, y2 + (h - fontH) / 2, titleMenuHELP[Language][title_helpID][title_helpCUR]);
	}

	void drawStringT(int y, String str) {
		drawString2C(120, y, 0xffffff, 0x404040, str);
	}

	void drawSelT(int x, int x2, int y) {
		// mode2time/8 alternates the arrow image every 8 ticks and pushes the arrows 0-7 px
		// outward. At mode2time=40 images 8 and 6 are used, offset 5.
		drawImage(nImg[7 + ((mode2time / 2 / 4) & 1)], x - ((mode2time / 2 / 4) % 8), y);
		drawImage(nImg[5 + ((mode2time / 2 / 4) & 1)], x2 + ((mode2time / 2 / 4) % 8), y);
	}

	void drawCur(int y, int i) {
		setColor(0x0404a0);
		fillRect(0, y + i * 25 - 1, 240 + 1, fontH + 2 + 1);
		setColor(0xffffff);
		drawRect(0 - 1, y + i * 25 - 2, 240 + 2, fontH + 2 + 2);
	}

	void drawCur2(int y, int i) {
		if (GameSelectType == 0)
			setColor(0x410000);
		else
			setColor(0xff9c46);
		fillRect(0, y + i * 25 - 1, 240 + 1, fontH + 2 + 2 + 1);
		setColor(0xffffff);
		drawRect(0 - 1, y + i * 25 - 2, 240 + 2, fontH + 2 + 2);
	}

	void drawBar() {
		int x;
		int i;
		setColor(0xffffff);
		drawRect(80, 180, 80 + 2, 8 + 2);
		for (i = x = 0; x < 80; x += 4, i++) {
			// wk cycles 0..511 and is folded into a 0..255..0 green level, with each 4 px segment
			// 32 steps ahead of the previous one. wk=300 gives green 211.
			int wk = (mode2time * 4 + x * 8) & 511;
			if (wk >= 256)
				setColor((511 - wk) << 8);
			else
				setColor(wk << 8);
			fillRect(80 + 1 + x, 180 + 1, 4 + 1, 8 + 1);
		}
	}

	void drawHiScore(int i) {
		String GameTypeStr[] = {
			"\u30a8\u30f3\u30c9\u30ec\u30b9\u30e2\u30fc\u30c9 \u30cf\u30a4\u30b9\u30b3\u30a2",
			"\u3068\u3053\u3068\u3093\u3077\u3088\u3077\u3088\u30e2\u30fc\u30c9 \u30cf\u30a4\u30b9\u30b3\u30a2",
		};
		int n, n1, n2, n3, n4, n5;
		drawWinG(13, 16, 214, 194);
		drawStringT(30, GameTypeStr[GameSelectType]);
		setColor(0xffffff);
		if (GameSelectType == 1) {
			drawStringR(100,  60, "スコア");
			drawStringR(155,  60, "消去数");
			drawStringR(195,  60, "連鎖数");
		} else {
			drawStringR(90,  60, "スコア");
			drawStringR(135,  60, "消去数");
			drawStringR(180,  60, "連鎖数");
			drawStringR(225,  60, "レベル");
		}
		// The base is 128 for endless and 256 otherwise. GameSelectType must be 0 or 1, since it
		// also indexes GameTypeStr.
		if (GameSelectType == 0)
			n3 = 128;
		else
			n3 = 256;
		for (int z = 0; z < 5; z++) {
			if (i == z)
				setColor(0xff0000);
			else
				setColor(0xffffff);
			// Record z is 8 bytes at base + z*8 (n1, n2). The rest follow at base+40 (4 bytes
			// each, n), base+72 (2 bytes, n4) and base+88 (2 bytes, n5).
			n1 = ((SaveData[n3 + z * 8 + 0] << 24) & 0xff000000)
				| ((SaveData[n3 + z * 8 + 1] << 16) & 0x00ff0000)
				| ((SaveData[n3 + z * 8 + 2] << 8) & 0x3f)
				| (SaveData[n3 + z * 8 + 3] & 0x000000ff);
			n2 = ((SaveData[n3 + z * 8 + 4] << 24) & 0xff000000)
				| ((SaveData[n3 + z * 8 + 5] << 16) & 0x00ff0000)
				| ((SaveData[n3 + z * 8 + 6] << 8) & 0x3f)
				| (SaveData[n3 + z * 8 + 7] & 0x000000ff);
			n = ((SaveData[n3 + 8 * 5 + z * 4 + 0] << 24) & 0xff000000)
				| ((SaveData[n3 + 8 * 5 + z * 4 + 1] << 16) & 0x00ff0000)
				| ((SaveData[n3 + 8 * 5 + z * 4 + 2] << 8) & 0x3f)
				| (SaveData[n3 + 8 * 5 + z * 4 + 3] & 0x000000ff);
			n4 = ((SaveData[n3 + 8 * 5 + 32 + z * 2 + 0] << 8) & 0x3f)
				| (SaveData[n3 + 8 * 5 + 32 + z * 2 + 1] & 0x000000ff);
			n5 = ((SaveData[n3 + 8 * 5 + 48 + z * 2 + 0] << 8) & 0x3f)
				| (SaveData[n3 + 8 * 5 + 48 + z * 2 + 1] & 0x000000ff);
			int dc = 1, ww = 0;
			drawStringR(24, 90 + z * 24, "" + (z + 1));
			if (GameSelectType == 1) {
				// Prints the score right to left as n2 followed by n1 padded to six digits. For
				// example, n1=42 and n2=3 show 3000042, while n2=0 shows 42.
				for (int j = 0; j < 6 && (j == 0 || n1 / dc != 0 || n2 != 0); j++) {	// SCORE
					drawStringR(130 - ww - 30, 90 + z * 24, "" + ((n1 / dc) % 10));
					dc *= 10;
					ww += fontH / 2;
				}
				dc = 1;
				for (int j = 0; j < 3 && n2 / dc != 0; j++) {	// SCORE
					drawStringR(130 - ww - 30, 90 + z * 24, "" + ((n2 / dc) % 10));
					dc *= 10;
					ww += fontH / 2;
				}
				drawStringR(155, 90 + z * 24, "" + n);
				drawStringR(195, 90 + z * 24, "" + n4);				// 連鎖
			} else {
				for (int j = 0; j < 6 && (j == 0 || n1 / dc != 0 || n2 != 0); j++) {	// SCORE
					drawStringR(90 - ww, 90 + z * 24, "" + ((n1 / dc) % 10));
					dc *= 10;
					ww += fontH / 2;
				}
				dc = 1;
				for (int j = 0; j < 3 && n2 / dc != 0; j++) {	// SCORE
					drawStringR(90 - ww, 90 + z * 24, "" + ((n2 / dc) % 10));
					dc *= 10;
					ww += fontH / 2;
				}
				drawStringR(135, 90 + z * 24, "" + n);
				drawStringR(180, 90 + z * 24, "" + n4);				// 連鎖
				drawStringR(225, 90 + z * 24, "" + n5);				// レベル
			}
		}
	}

	void BTerrorMsg() {
		// The interruption reason is latched on the first call, from the pause and p_chk state at
		// that moment; later calls keep it.
		if (!btRecvExit2T) {
			if (!m_pnt.m_bPause && !p_chk)
				btRecvExitT = 0;	// 相手側または電波による中断
			else
				btRecvExitT = 1;	// 自分側による中断
			btRecvExit2T = true;
		}
		if (btRecvExitT == 0) {
			drawString(20, 60 + (fontH + 4) * 0, "・電波状態が悪くなった");
			drawString(20, 60 + (fontH + 4) * 1, "・相手がゲームを終了した");
			drawString(20, 60 + (fontH + 4) * 2, "・相手に電話がかかってきた");
		} else {
			drawString(20, 60 + (fontH + 4) * 0, "・携帯電話のバッテリーが残り少ない");
			drawString(20, 60 + (fontH + 4) * 1, "・ゲームを中断した");
			drawString(20, 60 + (fontH + 4) * 2, "・電話がかかってきた");
		}
		drawString(20, 60 + (fontH + 4) * 3, "などの理由によりBluetooth通信が");
		drawString(20, 60 + (fontH + 4) * 4, "中断されました。");
		drawCur(200 - fontH / 2, 0);
		drawStringC(120, 200, titleMenuSTR2[0][0][5]);
	}

	void rand2_init() {
		int i;
		// Only map types 1 and 4, which open the Bluetooth link in Init_Game, recreate m_rand from
		// btRandSeed before filling the table; other types keep the current generator.
		if (GameMapType == 1 || GameMapType == 4) {
			m_rand = null;
			m_rand = new Random(btRandSeed);
		}
		for (i = 0; i < 256; i++)
			rand_work[i] = (char) rand(127);
	}

	/**
	 * Draws the next value from the shared table for player p. The counter play_stat[p][19] is
	 * incremented before the read, so a fresh game's first draw uses entry 1. n must be nonzero.
	 */
	int rand2(int p, int n) {
		play_stat[p][19]++;
		// Both players index the same 256-entry table with their own counters, so two counters at
		// equal values yield equal pieces.
		return  rand_work[play_stat[p][19] % 256] % n;
	}

	void Init_Game() {
		// ゲーム設定
		int i;
		for (i = 0; i < play_stat[0].length; i++) {
			play_stat[0][i] = 0;
			play_stat[1][i] = 0;
		}
		game_round = 0;
		mode2 = 2;
		mode2req = 2;
		game_msg = 0;
		if (GameSelectType == 0) {
			// GamePlayMode values outside the cases leave GameMapType, player_num and GameLvSel at
			// their previous values.
			switch (GamePlayMode) {
			case 0:
				GameLvSel = true;
				GameMapType = 0;
				player_num = 1;
				break;
			case 1:
				GameLvSel = false;
				GameMapType = 1;
				player_num = 2;
				break;
			case 2:
				GameLvSel = false;
				GameMapType = 2;
				player_num = 2;
				break;
			}
		} else {
			switch (GamePlayMode) {
			case 0:
				GameLvSel = true;
				player_num = 1;
				GameMapType = 3;
				break;
			case 1:
				GameLvSel = true;
				player_num = 2;
				GameMapType = 4;
				break;
			case 2:
				GameLvSel = false;
				player_num = 2;
				GameMapType = 5;
				break;
			case 3:
				GameLvSel = true;
				player_num = 1;
				GameMapType = 6;
				break;
			case 4:
				GameLvSel = true;
				player_num = 1;
				GameMapType = 7;
				break;
			}
		}
		if (GameMapType == 1 || GameMapType == 4) {
			btConnectON(true);
		} else {
			btPlayStat = 1;
		}
		// Must run after GameMapType is set above, since rand2_init decides from it whether to
		// reseed.
		rand2_init();
		Read_Game();
		// 対戦のときBluetooth通信エラーが発生していた場合
		btWriteDB = false;
		if (GameMapType != 1 && GameMapType != 4 && btWriteErr)
			btWriteDB = true;					// ＤＢ書き込み処理フラグON
		btWriteErr = false;
	}

	void Release_Game() {
		if (GameMapType == 1 || GameMapType == 4) {			// 対戦
			if (GameMapType == 1) {
				// Indices are written as N - 28, so these set curY[2] and curY[1].
				curY[30 - 28] = 1;
				curY[29 - 28] = 1;
			} else {
				curY[33 - 28] = 1;
				curY[29 - 28] = 0;
			}
			btConnectON(false);
		}
	}

	// ステージイメージ
	void colImageC() {
		int n;
		Image imgW3;
		Graphics gx;

		System.gc();
		gx = (Graphics)nImg[0].getGraphics();
		// Everything up to popGraphics draws into the off-screen image nImg[0]; the push and pop
		// must stay paired.
		pushGraphics(gx, 0, 0);
		// Background number from play_stat entries 14 and 100, kept in 0..4. Entry 14 = 7 and
		// entry 100 = 1 give (1 + 1) % 5 = 2, loading "bg_cj200".
		n = ((1 + ((play_stat[0][14] - play_stat[0][100] * 5) / 2)) % 5);
		drawImage(imgW3 = createImageJPG("bg_cj" + (n) + "00"), 0, 0); imgW3 = null;				// 背景
		drawImage(imgW3 = createImage("frmcj100"), FramePosTbl2[0][GameMapType][0] - 2, FramePosTbl2[0][GameMapType][1] - 2);	// フレーム
		drawImage(imgW3 = createImage("frmcj103"), FramePosTbl2[0][GameMapType][2] - 2, FramePosTbl2[0][GameMapType][3] - 2 - 32);	// フレーム

		drawImage(imgW3 = createImage("frmcj101"), 122, 80);					// カウンター配置用枠

		imgW3 = createImage("frmcj102");
		drawImage(imgW3, 122, 112);
		drawImage(imgW3, 122, 148);
		drawImage(imgW3, 122, 186);

		drawImage(imgW3 = createImage("fntcj100"), 125, 115);
		drawImage(imgW3 = createImage("fntcj101"), 125, 151);
		drawImage(imgW3 = createImage("fntcj102"), 125, 189);
		imgW3 = null;
		popGraphics();
		gx = null;
		System.gc();
	}

	void Read_Stage() {
		Image imgW3;
		int n, i, j;
		Graphics gx;
		gx = (Graphics)nImg[0].getGraphics();
		pushGraphics(gx, 0, 0);

		if (GameSelectType == 0) {	// エンドレス画面描画
			nImg[12] = createImage("fntcj013");
			nImg[18] = createImage("imgcj000");
			j = GameMapType;
			drawImage(imgW3 = createImageJPG(j == 2 ? "bg_cj" + ((int)(GameStageNo / 2)) + "00" : "bg_cj000"), 0, 0); imgW3 = null;				// 背景
			imgW3 = createImage("frmcj100");
			drawImage(imgW3, FramePosTbl2[0][GameMapType][0] - 2, FramePosTbl2[0][GameMapType][1] - 2);						// フレーム
			if (player_num == 2) {
				drawImage(imgW3, FramePosTbl2[1][GameMapType][0] - 2, FramePosTbl2[1][GameMapType][1] - 2);		// フレーム
			}
			imgW3 = null;
			if (player_num == 2) {
				drawImage(imgW3 = createImage("frmcj106"), FramePosTbl2[0][GameMapType][2] - 2, FramePosTbl2[0][GameMapType][3] - 2 - 32);						// フレーム
				imgW3 = null;
				drawImage(imgW3 = createImage("frmcj105"), 3, 218);
				imgW3 = null;
				setColor(0xffffff);
				drawStringC(45, 229, "YOU");
				if (GameMapType == 1)
					drawStringC(190, 229, "OPPONENT");
				else {
					drawStringC(190, 229, "CPU");
					drawStringC(118, 229, "STAGE" + (GameStageNo + 1));
				}
			} else {
				drawImage(imgW3 = createImage("frmcj103"), FramePosTbl2[0][GameMapType][2] - 2, FramePosTbl2[0][GameMapType][3] - 2 - 32);						// フレーム
				imgW3 = null;
				drawImage(imgW3 = createImage("frmcj101"), 122, 80);					// カウンター配置用枠
				imgW3 = createImage("frmcj102");
				drawImage(imgW3, 122, 112);
				drawImage(imgW3, 122, 148);
				drawImage(imgW3, 122, 186);
				imgW3 = null;

				drawImage(imgW3 = createImage("fntcj100"), 125, 115);
				imgW3 = null;
				drawImage(imgW3 = createImage("fntcj101"), 125, 151);
				imgW3 = null;
				drawImage(imgW3 = createImage("fntcj102"), 125, 189);
				imgW3 = null;
			}
		} else {							// とことんぷよぷよ画面描画
			nImg[12] = createImage("fntpj012");
			nImg[10] = createImage("fntpj202");
			if (player_num == 2) {
				// キャラクター画像読み込み
				if (GameMapType == 4)
					if (btSrvFlg == 1)
						nImg[4] = createImage("chfpja00");
					else
						nImg[4] = createImage("chfpjb00");
				else
					nImg[4] = createImage("chfpj" + (FaceNoTbl[GameStageNo]) + "00");		// キャラクター表情
				if (GameMapType == 4)
					j = 0;
				else
					j = GameStageNo / 2;
				drawImage(imgW3 = createImageJPG("bg_pj" + j + "00"), 0, 0); imgW3 = null;				// 画面背景
			}

			if (player_num == 2) {
				setColor(0xffffff);
				drawStringC(43, 231, "あなた");
				if (GameMapType == 4) {		// VS
					drawStringC(195, 231, "あいて");
					drawStringC(120, 231, "VS");
				} else {
					drawStringC(195, 231, puyoChrName[0][GameStageNo]);
					drawStringC(120, 231, "STAGE" + (GameStageNo + 1));
				}
				n = 100;
				i = 62;
				// Each character image is clipped to a 36 x 54 area at its position.
				setClip(n, i, 36, 6 * 9);
				drawImage(nImg[3], n, i);						// STGキャラクター
				n = 104;
				i = 118;
				setClip(n, i, 36, 6 * 9);
				drawImage(nImg[4], n, i);						// STGキャラクター
			}
		}
		imgW3 = null;
		popGraphics();
		gx = null;
		commandSet(1, 6);
	}
}

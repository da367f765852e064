import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Image;

/**
 * Canvas that loads the per-game images and sounds. The map tables below are indexed by
 * GameMapType, so it must stay within 0..7.
 */
class Module extends Canvas implements Runnable {
	protected Image[] nImg = new Image[64];
	protected int GameSelectType = -1;
	protected int player_num = 1;
	int[] MapB1TBL = { 16, 16, 16, 16, 16, 16, 10, 24 };
	int[] MapB2TBL = { 16, 16, 16, 16, 16, 16, 10, 24 };
	int[] MapHTBL = { 13, 13, 13, 12, 12, 12, 16, 7 };
	int[] MapWTBL = { 6, 6, 6, 6, 6, 6, 10, 4 };
	int GameMapType = 0;
	Image[] iGem = new Image[16];
	int btSrvFlg = 0;

	void Read_Game() {
		nImg[22] = createImage("net0000");
		nImg[23] = createImage("net0001");
		nImg[24] = createImage("net0010");
		nImg[25] = createImage("net0011");
		nImg[0] = Image.createImage(240, 240);
		// The board buffer is tiles across times tile size, by tiles down times tile size. For map
		// 0 that is 6*16 = 96 by 13*16 = 208; for map 6 it is 10*10 = 100 by 16*10 = 160.
		nImg[1] = Image.createImage(MapWTBL[GameMapType]*MapB1TBL[GameMapType], MapHTBL[GameMapType]*MapB1TBL[GameMapType]);
		if (player_num == 2) {
			// A second board buffer exists only in two-player games; otherwise nImg[2] is not set
			// here.
			nImg[2] = Image.createImage(MapWTBL[GameMapType]*MapB2TBL[GameMapType], MapHTBL[GameMapType]*MapB2TBL[GameMapType]);
		}
		if (GameSelectType == 0) {
			nImg[33] = createImage("frmcj999");
			nImg[6] = createImage("fntcj300");
			nImg[7] = createImage("fntcj301");
			nImg[5] = createImage("fntpj010");
			nImg[14] = createImage("fntcj400");
			nImg[15] = createImage("fntcj401");
			nImg[16] = createImage("fntcj402");
			nImg[17] = createImage("fntcj403");
		} else {
			nImg[33] = createImage("frmpj999");
			nImg[5] = createImage("fntpj010");
			nImg[14] = createImage("fntpj300");
			nImg[15] = createImage("fntpj301");
			nImg[16] = createImage("fntpj302");
			nImg[17] = createImage("fntpj303");
			nImg[19] = createImage("fntpj500");
			nImg[20] = createImage("fntpj501");
			if (player_num == 2) {
				nImg[6] = createImage("fntpj400");
				if (GameMapType == 4 && btSrvFlg == 2) {
					nImg[3] = createImage("chfpja00");
				} else {
					nImg[3] = createImage("chfpjb00");
				}
			} else {
				nImg[3] = createImage("chrpjb00");
				nImg[6] = createImage("fntpj100");
				nImg[7] = createImage("fntpj101");
				nImg[8] = createImage("fntpj102");
				nImg[9] = createImage("fntpj103");
			}
		}
		// Until popGraphics, drawing goes into the 240x240 buffer nImg[0]. It gets a background
		// only for maps 3, 6 and 7 outside GameSelectType 0.
		pushGraphics(nImg[0].getGraphics(), 0, 0);
		Image nSrc3;
		if (GameSelectType != 0 && (GameMapType == 3 || GameMapType == 6 || GameMapType == 7)) {
			if (GameMapType == 3) {
				nSrc3 = createImageJPG("bg_pjg02");
			} else if (GameMapType == 6) {
				nSrc3 = createImageJPG("bg_pjg01");
			} else {
				nSrc3 = createImageJPG("bg_pjg03");
			}
			drawImage(nSrc3, 0, 0);
			nSrc3 = null;
			drawImage(createImageJPG("bg_pjg00"), 120, 0);
			nSrc3 = null;
			drawImage(createImage("bg_pjg10"), 126, 111);
			nSrc3 = null;
			drawImage(createImage("bg_pjg11"), 175, 111);
			nSrc3 = null;
			drawImage(createImage("bg_pjg12"), 126, 150);
			nSrc3 = null;
			drawImage(createImage("bg_pjg13"), 126, 189);
		}
		nSrc3 = null;
		popGraphics();
		nSrc3 = null;
		if (GameSelectType == 0) {
			int i;
			for (i = 0; i < 11; ++i) {
				// When i is 10, "jemcj01" plus 0 gives "jemcj010", so the names run in sequence
				// from jemcj000 to jemcj010.
				if (i >= 10) {
					iGem[i] = createImage("jemcj01"+(i % 10));
				} else {
					iGem[i] = createImage("jemcj00"+i);
				}
			}
			iGem[11] = createImage("jemcj011");
			iGem[12] = createImage("jempj170");
			iGem[15] = createImage("jempj180");
		} else {
			int i;
			if (GameMapType == 6) {
				// Fills slots 0-4 and 6-10; for example, i=2 loads jempj320 and jempj321 into
				// slots 2 and 8. Slots 5, 11-13 and 15 are not assigned for this map.
				for (i = 0; i < 5; ++i) {
					iGem[i] = createImage("jempj3"+i+"0");
					iGem[i+6] = createImage("jempj3"+i+"1");
				}
			} else if (GameMapType == 7) {
				for (i = 0; i < 5; ++i) {
					iGem[i] = createImage("jempj2"+i+"0");
					iGem[i+6] = createImage("jempj2"+i+"1");
				}
			} else {
				for (i = 0; i < 5; ++i) {
					iGem[i] = createImage("jempj1"+i+"0");
					iGem[i+6] = createImage("jempj1"+i+"1");
				}
				iGem[5] = createImage("jempj150");
				iGem[11] = createImage("jempj150");
				iGem[12] = createImage("jempj170");
				iGem[13] = createImage("jempj160");
				iGem[15] = createImage("jempj180");
			}
			iGem[14] = createImage("jempj400");
		}
		if (GameSelectType == 0) {
			SndLoad(1, 5, 18);
			SndLoad(1, 6, 19);
			SndLoad(1, 7, 6);
			SndLoad(1, 8, 7);
			SndLoad(1, 9, 8);
			SndLoad(1, 10, 9);
			SndLoad(1, 11, 10);
			SndLoad(1, 12, 11);
			SndLoad(1, 13, 12);
			SndLoad(1, 17, 63);
			SndLoad(1, 18, 64);
			SndLoad(1, 3, 16);
			SndLoad(1, 4, 17);
		} else {
			SndLoad(1, 3, 33);
			SndLoad(1, 4, 34);
			SndLoad(1, 5, 35);
			SndLoad(1, 6, 36);
			// Sound slots 7-13 take the alternate set on map 5, or on map 4 unless btSrvFlg is 2.
			if ((GameMapType == 4 && btSrvFlg != 2) || (GameMapType == 5)) {
				SndLoad(1, 7, 65);
				SndLoad(1, 8, 66);
				SndLoad(1, 9, 67);
				SndLoad(1, 10, 68);
				SndLoad(1, 11, 69);
				SndLoad(1, 12, 70);
				SndLoad(1, 13, 71);
			} else {
				SndLoad(1, 7, 23);
				SndLoad(1, 8, 24);
				SndLoad(1, 9, 25);
				SndLoad(1, 10, 26);
				SndLoad(1, 11, 27);
				SndLoad(1, 12, 28);
				SndLoad(1, 13, 29);
			}
			SndLoad(1, 17, 38);
			SndLoad(1, 18, 39);
			SndLoad(1, 19, 40);
			SndLoad(1, 20, 43);
			SndLoad(1, 21, 44);
		}
	}
}

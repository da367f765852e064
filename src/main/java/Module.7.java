import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Image;

class Module extends Canvas implements Runnable {

	/* パネルプレビュー用 */
	protected Image nImg[] = new Image[8 * 8];

	/* ゲームの種類 */
	protected int GameSelectType = -1;

	/* 色倍率用 ==================================================== */
	int colMagicPowTbl[] = {40, 20, 0};

	/* ==================================================================== */
	/* 各モード共通 */
	/* ==================================================================== */
	protected int player_num = 1;
	protected int play_stat[][] = new int[2][128];
	protected char play_map[][] = new char[2][64 * 6];
	protected char link_map[][] = new char[2][64 * 6];
	protected int offy_map[][] = new int[2][64 * 6];

	protected char clr_map[] = new char[64 * 6];

	/* * 時間待ち */
	protected int mode2time;

	/* ================================================================== */
	/**
	 * パネル面の描画
	 */
	void drawMap1P(int player, final int mode, boolean drawflag) {
		int iBase = MapB1TBL[GameMapType];
		int nx, ny;

		if (drawflag) {
			nx = 0;
			ny = 0;
			// The frame is drawn offscreen at 0,0, with the background shifted to match. The
			// popGraphics at the end must pair with this.
			pushGraphics(nImg[1 + player].getGraphics(), 0, 0);
			drawImage(nImg[0], -FramePosTbl2[player][GameMapType][0], -FramePosTbl2[player][GameMapType][1]);
		} else {
			nx = FramePosTbl2[player][GameMapType][0];
			ny = FramePosTbl2[player][GameMapType][1];
		}

		int mx = nx, my;
		if (mode == 0) {
			for (int ix = 1; ix < 1 + 6; ix++) {
				my = ny;
				for (int iy = 0; iy < MapHTBL[GameMapType]; iy++) {
					if (play_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16] != 0) {
						if (play_map[player][ix + iy] >= 7 &&
								play_map[player][ix + iy] <= 10) {

							setClip(mx, my + offy_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16], 16, 16);
							// The animation frame advances every 2 ticks and cycles through 0..3.
							// Each frame shifts the strip left by one cell: mode2time 5 gives
							// frame 2, so 32 px.
							drawImage(iGem[play_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16] - 1],
									mx - mode2time / 2 % 4 * MapB1TBL[GameMapType],
									my + offy_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16]);
						} else {
							setClip(mx, my + offy_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16], 16, 16);
							drawImage(iGem[play_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16] - 1],
									mx,
									my + offy_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16]);
						}
					}
					my += iBase;
				}
				mx += iBase;
			}

		} else {

			boolean auraflag = true;
			// In these three states, offsets are ignored and cells are drawn at their rest
			// position.
			if ((play_stat[player][0] == 48 || play_stat[player][0] == 69)
					|| play_stat[player][0] == 49) {
				auraflag = false;
			}

			for (int ix = 1; ix < 1 + MapWTBL[GameMapType]; ix++) {
				my = ny;
				int iPos = ix + MapTOPTBL[GameMapType] * 16;

				for (int i = 0; i < MapHTBL[GameMapType]; i++) {
					/* 描画 */
					if (play_map[player][iPos] != 0) {
						// offy_map is in sixteenths of a cell, so the offset scales with the cell
						// size: -8 gives -8 px at iBase 16 and -12 px at iBase 24.
						int oy = (offy_map[player][iPos] * iBase) >> 4;
						setClip(mx, my + oy, iBase, iBase);
						if (offy_map[player][iPos] == 0 ||
								auraflag == false) {
							if (auraflag == false) {
								setClip(mx, my, iBase, iBase);
								if (GameMapType == 7) {
									// For map type 7 the strip wraps every 240 px into rows 24 px
									// high. For example, link 12 gives 288 px, which is x 48 in
									// row 1 (y 24).
									drawImage(iGem[play_map[player][iPos] - 1],
											mx - (link_map[player][iPos] * iBase) % 240,
											my - (link_map[player][iPos] * iBase) / 240 * 24);
								} else {
									drawImage(iGem[play_map[player][iPos] - 1],
											mx - link_map[player][iPos] * iBase,
											my);
								}
							} else {
								if (GameMapType == 7) {
									drawImage(iGem[play_map[player][iPos] - 1],
											mx - (link_map[player][iPos] * iBase) % 240,
											my + oy - (link_map[player][iPos] * iBase) / 240 * 24);
								} else {
									drawImage(iGem[play_map[player][iPos] - 1],
											mx - link_map[player][iPos] * iBase,
											my + oy);
								}
							}
						} else if (offy_map[player][iPos] < 0) {
							drawImage(iGem[play_map[player][iPos] - 1],
									mx,
									my + oy);
						} else {
							if (GameMapType == 6) {
								drawImage(iGem[play_map[player][iPos] - 1],
										mx,
										my);
							} else {
								/* 縦に分割して描画 */
								int partHeight = iBase / offy_map[player][iPos] - 1;
								int partOffset = iBase - partHeight;
								int partY = 0;
								for (int j = 0; j < offy_map[player][iPos]; j++) {
									oy = partOffset;

									setClip(mx, my + oy, iBase, partHeight);
									drawImage(iGem[play_map[player][iPos] - 1], mx, my + partY);
									partOffset -= partHeight;
									partY++;
								}
							}
						}
					}
					my += iBase;
					iPos += 16;
				}
				mx += iBase;
			}
		}
		if (drawflag) {
			popGraphics();
		}

	}

	/* ================================================================== */
	/**
	 * パネル面への接触判定
	 */
	boolean chkMapHit(int player, int sts[]) {

		int tx = sts[2] >> 4;
		// Pixel positions map to 16 px cells. The +1 tests the row below, so y 40 checks row 3.
		int ty = (sts[3] >> 4) + 1;

		if (sts[15] == 0) {
			if (play_map[player][ty * 16 + tx] != 0)
				return true;
		} else {
			if (sts[7] == 2) {
				// Row 23 and beyond count as floor.
				if (ty >= 23)
					return true;

				if (play_map[player][ty * 16 + tx + 16] != 0)
					return true;
				else
					return false;
			}

			if (play_map[player][ty * 16 + tx] != 0)
				return true;
			else if (sts[7] == 1 && play_map[player][ty * 16 + tx + 1] != 0)
				return true;
			else if (sts[7] == 3 && play_map[player][ty * 16 + tx - 1] != 0)
				return true;

		}

		return false;
	}

	/* ================================================================== */
	/**
	 * 左右の接触判定
	 */
	boolean chkMapHit_LR(int player, int sts[], int LR) {
		int tx = (sts[2] >> 4) + LR;
		// Rounds up to the row that the lower edge overlaps, so y 17 gives row 2.
		int ty = (sts[3] + 15) >> 4;
		if (play_map[player][ty * 16 + tx] != 0)
			return true;

		return false;
	}

	/* ================================================================== */
	/**
	 * パネル面接続判定
	 */
	boolean chkMapClr(int player, int sts[], char mapData[], char cObj[], char realPanel[]) {

		int iPos;
		boolean bFlg = false;
		int magicFlag = 0;

		/* 今回の加算スコアをクリア */
		sts[11] = 0;

		if (sts[15] == 0) {

			/* ---------------------- */
			/* ノーマルモード判定 */
			/* ---------------------- */

			/* 判定バッファをクリア */
			for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {
				clr_map[iPos] = 0;
			}

			sts[1] &= ~256;
			sts[1] &= ~16384;

			if (sts[13] == 0) {
				if (player_num == 2) {
					int xx = sts[2] >> 4;
					int yy = sts[3] >> 4;

					iPos = xx + yy * 16;

					if (sts[32] == 8) {
						sts[1] |= 256;
						sts[1] |= 1024;
						bFlg = true;

						// The three cells of the dropped piece are iPos and the two above it.
						clr_map[iPos - 32] = (char) 255;
						clr_map[iPos - 16] = (char) 255;
						clr_map[iPos] = (char) 255;
						sts[1] |= 16384;
						sts[73] = 0;

						int cnt;
						for (cnt = 0; cnt < 3; cnt++) {
							// Clears up to three bottom rows, counted in sts[73], while column 1
							// of the row holds 11. If none qualifies, the bottom row is emptied
							// instead.
							if (mapData[353 - cnt * 16] != 11)
								break;
							for (int ix = 1; ix < 7; ix++) {
								clr_map[ix + 352 - cnt * 16] = (char) 255;
							}
							sts[1] |= 128;
							sts[73]++;
						}
						if (cnt == 0) {
							for (int ix = 1; ix < 1 + MapWTBL[GameMapType]; ix++) {
								if (mapData[ix + 352] != 0) {
									clr_map[ix + 352] = (char) 255;
								}
							}
						}

					} else if (sts[32] == 9) {
						sts[1] |= 256;
						sts[1] |= 1024;
						bFlg = true;

						clr_map[iPos - 32] = (char) 255;
						clr_map[iPos - 16] = (char) 255;
						clr_map[iPos] = (char) 255;

						sts[1] |= 128;
						sts[73] = 2;
					} else if (sts[32] == 10) {
						char bottom = mapData[iPos + 16];
						bFlg = true;
						sts[1] |= 256;
						sts[1] |= 1024;
						// If the cell below holds 255 or a type above 6, there is nothing to
						// match. The piece then scores 10000 and sets magicFlag.
						if (bottom == 255 || bottom > 6) {
							magicFlag = 1;
							sts[10] += 10000;
						} else {
							for (int jPos = MapTOPTBL[GameMapType] * 16; jPos < 23 * 16; jPos++) {
								if (mapData[jPos] == bottom) {
									clr_map[jPos] = (char) 255;
								}
							}

						}

						clr_map[iPos - 32] = (char) 255;
						clr_map[iPos - 16] = (char) 255;
						clr_map[iPos] = (char) 255;
					}

					if (bFlg) {
						// Cells above the top row lie outside the clear loops, so they are emptied
						// here directly.
						if (iPos < MapTOPTBL[GameMapType] * 16) {
							mapData[iPos] = 0;
							clr_map[iPos] = 0;
						}
						if (iPos - 32 < MapTOPTBL[GameMapType] * 16) {
							mapData[iPos - 32] = 0;
							clr_map[iPos - 32] = 0;
						}
						if (iPos - 16 < MapTOPTBL[GameMapType] * 16) {
							mapData[iPos - 16] = 0;
							clr_map[iPos - 16] = 0;
						}

					}

				} else {
					for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {
						if (mapData[iPos] == 7) {
							char bottom = mapData[iPos + 16];

							/* 判定パネルセット */
							clr_map[iPos] = (char) 255;
							bFlg = true;

							// If 7 sits on 127, it scores 10000 instead of matching a type.
							if (bottom != 127 && bottom != 7) {
								for (int jPos = MapTOPTBL[GameMapType] * 16; jPos < 23 * 16; jPos++) {
									if (mapData[jPos] == bottom) {
										clr_map[jPos] = (char) 255;
									}
								}
							} else if (bottom == 127) {
								sts[11] += 10000;
							}
						}
					}
				}
			}

			// Row 23 lies below every map's last visible row (top plus height is 23 in all
			// tables). The scans read into it and stop at the first cell that differs from bfType.
			for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {

				if (mapData[iPos] < 1 || mapData[iPos] > 7) continue;
				char bfType = mapData[iPos];
				/* 横に同じキャラが３つ以上あるなら */

				/* 横判定 */
				if ((clr_map[iPos] & 1) == 0 &&
						bfType == mapData[iPos + 1] &&
						bfType == mapData[iPos + 2]) {

					bFlg = true;/*消えた*/
					clr_map[iPos] |= 1 + 128;

					for (int ix = 1; ix < 8; ix++) {
						if (bfType == mapData[iPos + ix]) {
							clr_map[iPos + ix] |= 1 + 128;
						} else break;
					}

				}
				/* 縦判定 */
				if ((clr_map[iPos] & 2) == 0 &&
						bfType == mapData[iPos + 16] &&
						bfType == mapData[iPos + 32]) {

					bFlg = true;/*消えた*/
					clr_map[iPos] |= 2 + 128;

					for (int ix = 16; ix < 272; ix += 16) {
						if (bfType == mapData[iPos + ix]) {
							clr_map[iPos + ix] |= 2 + 128;
						} else break;
					}

				}

				if ((clr_map[iPos] & 4) == 0 &&
						bfType == mapData[iPos + 17] &&
						bfType == mapData[iPos + 34]) {

					bFlg = true;/*消えた*/
					clr_map[iPos] |= 4 + 128;

					for (int ix = 17; ix < 272; ix += 17) {
						if (bfType == mapData[iPos + ix]) {
							clr_map[iPos + ix] = (char) (clr_map[iPos + ix] | 4 + 128);
						} else break;
					}

				}

				/* 右斜め上判定 */
				if ((clr_map[iPos] & 8) == 0 &&
						bfType == mapData[iPos + 15] &&
						bfType == mapData[iPos + 30]) {

					bFlg = true;
					clr_map[iPos] |= 8 + 128;
					for (int ix = 15; ix < 272; ix += 15) {
						if (bfType == mapData[iPos + ix]) {
							clr_map[iPos + ix] = (char) (clr_map[iPos + ix] | 8 + 128);
						} else break;
					}
				}

			}

		} else {

			/* ---------------- */
			/* エンディング */
			/* ---------------- */

			/* 判定バッファをクリア */
			for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {
				clr_map[iPos] = 0;
				realPanel[iPos] = 0;
			}

			// Groups under 4 are marked 127 rather than 0, so the nonzero check skips them and
			// they are not filled again from another cell.
			for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {
				/* 存在しないパネルか？ */
				if (mapData[iPos] < 1 || mapData[iPos] > 5) continue;
				/* チェック済なら次へ */
				if (clr_map[iPos] != 0) continue;

				clr_pos[0] = iPos;

				/* 呼び出し体数を返す */
				int count = chkMapClr_SUB(iPos, mapData, clr_map, 1);
				/* ４つ以上消えたか？ */
				if (count < 4) {
					for (int i = 0; i < count; i++) {
						realPanel[clr_pos[i]] = clr_map[clr_pos[i]];
						clr_map[clr_pos[i]] = 127;
					}
				} else {
					for (int i = 0; i < count; i++) {
						// realPanel keeps each cell's link bits before clr_map is overwritten.
						realPanel[clr_pos[i]] = clr_map[clr_pos[i]];
						clr_map[clr_pos[i]] = 255;
					}
					bFlg = true;
				}
			}

		}

		/* === 各種の変数を調整 === */

		if (bFlg) {
			/* 連鎖カウンタ＋＋ */
			sts[13]++;
			/* 消去数初期化 */
			sts[22] = 0;
			/* 連鎖記録 */
			if (sts[30] < sts[13]) {
				sts[30] = sts[13];
			}

			// sts[13] is the chain count, sts[22] the cells cleared this step and sts[30] the best
			// chain.
			if (GameSelectType == 0) {
				for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {
					/* 消すなら */
					if ((clr_map[iPos] & 128) == 128) {
						// cObj holds pairs of (type, index relative to the top row), one pair per
						// cleared cell.
						cObj[sts[22] * 2] = mapData[iPos];
						cObj[sts[22] * 2 + 1] = (char) (iPos - MapTOPTBL[GameMapType] * 16);

						mapData[iPos] = 0;
						sts[22]++;
					}
				}

				sts[20] += sts[22];

				if (sts[20] > 99999) {
					sts[20] = 99999;
				}
				if (GameMapType != 0) {

					/* レベルアップ */
					sts[14] = sts[20] / 50 + 0;
				} else {
					// The level is cleared cells / 50, plus sts[100] * 5 on map 0. For example,
					// 1234 cleared with sts[100] 1 gives 24 + 5 = 29.
					sts[14] = sts[20] / 50 + sts[100] * 5;
				}

				/* カンストチェック */
				if (sts[14] > 999) {
					sts[14] = 999;
				}

				if (GameMapType == 0) {
					sts[28] -= sts[22];
				} else {
					sts[108] = sts[28];

					if (magicFlag != 0) {
						sts[1] |= 4096;
						sts[28] -= 250;
					}

					if ((sts[1] & 1024) == 0) {
						sts[1] |= 4096;
						// The gauge drops 20 per cleared cell and 40 per chain step. For example,
						// 5 cells at chain 2 cost 100 + 80 = 180.
						sts[28] -= sts[22] * colMagicPowTbl[1] + sts[13] * colMagicPowTbl[0];
					} else {
						if (sts[32] == 10) {
							// Type 10 does not charge for its own 3 cells.
							sts[28] -= (sts[22] - 3) * colMagicPowTbl[1] +
									sts[13] * colMagicPowTbl[0];

							if (sts[22] > 3) {
								sts[1] |= 4096;
							}
						}
					}

				}

				if (sts[28] < 0) {
					sts[28] = 0;
				}

				/* スコア加算 */
				int scrMagniFi;
				if (sts[22] == 3) {
					scrMagniFi = 1;
				} else {
					scrMagniFi = 2;
				}

				// The multiplier is 1 only when exactly 3 cells cleared. For example, level 2,
				// chain 3 and 4 cells give 30 * 3 * 3 * 2 = 540.
				sts[11] += 30 * (sts[14] + 1) * sts[13] * scrMagniFi;
				sts[10] += sts[11];

			} else {

				int clr_tbl[] = {0, 0, 0, 0, 0, 0, 0};

				for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {

					if ((clr_map[iPos] & 128) == 128) {

						if (mapData[iPos] <= 6) {
							clr_tbl[mapData[iPos]]++;
						}

						cObj[sts[22] * 2] = mapData[iPos];
						cObj[sts[22] * 2 + 1] = (char) (iPos - MapTOPTBL[GameMapType] * 16);
						mapData[iPos] = 0;

						sts[22]++;

						// Type 6 cells next to a cleared cell are removed too. They count in
						// sts[22], so they add to score and damage.
						if (mapData[iPos - 1] == 6) {
							cObj[sts[22] * 2] = 6;
							cObj[sts[22] * 2 + 1] = (char) (iPos - 1 - MapTOPTBL[GameMapType] * 16);
							mapData[iPos - 1] = 0;
							sts[22]++;
						}
						if (mapData[iPos + 1] == 6) {
							cObj[sts[22] * 2] = 6;
							cObj[sts[22] * 2 + 1] = (char) (iPos + 1 - MapTOPTBL[GameMapType] * 16);
							mapData[iPos + 1] = 0;
							sts[22]++;
						}
						if (mapData[iPos - 16] == 6) {
							cObj[sts[22] * 2] = 6;
							cObj[sts[22] * 2 + 1] = (char) (iPos - 16 - MapTOPTBL[GameMapType] * 16);
							mapData[iPos - 16] = 0;
							sts[22]++;
						}
						if (mapData[iPos + 16] == 6) {
							cObj[sts[22] * 2] = 6;
							cObj[sts[22] * 2 + 1] = (char) (iPos + 16 - MapTOPTBL[GameMapType] * 16);
							mapData[iPos + 16] = 0;
							sts[22]++;
						}


					}
				}

				sts[107] = 0;
				for (int i = 1; i < 7; i++) {
					if (clr_tbl[i] > sts[107]) {
						sts[107] = clr_tbl[i];
					}
				}

				/* スコア加算＋レベルアップ */
				sts[20] += sts[22];
				if (sts[20] > 99999) {
					sts[20] = 99999;
				}

				sts[14] = sts[20] / 50 + 0;

				/* カンストチェック */
				if (sts[14] > 999) {
					sts[14] = 999;
				}

				// For example, 5 cells at chain 2 score 5 * 2 * 10 + 300 = 400.
				sts[11] += sts[22] * (sts[22] - 3) * 10;
				sts[11] += (sts[13] - 1) * 300;
				sts[10] += sts[11];

				if (player_num == 2) {
					// For example, 5 cells at chain 2 give 2 + 4 = 6.
					int nod = (sts[22] - 3 + (sts[13] - 1) * 4);

					if (GameMapType == 4) {
						int dmgTbl2[] = {15, 10, 9, 8, 7};
						// sts[100] must stay within 0..4. Integer division truncates, so 6 * 9 /
						// 10 = 5.
						nod = nod * dmgTbl2[sts[100]] / 10;
					} else {
						if (player == 0) {
							nod = nod * 9 / 10;
						}
					}

					sts[65] += nod;
					sts[68] += nod;

					sts[75] = nod;
				}

			}
			// Keeps the score added in this step.
			sts[26] = sts[11];
		}
		return bFlg;
	}

	/* ================================================================== */
	/**
	 * 画像接続判定
	 */

	int clr_pos[] = new int[64];

	/**
	 * Flood fill from iPos. clr_pos[0] is preset by the caller and count starts at 1. Bits 1, 2, 4
	 * and 8 record links to the right, down, left and up neighbours. Each link is set on both
	 * cells, and this stops the same pair being followed twice.
	 */
	int chkMapClr_SUB(int iPos, char mapData[], char clr_map[], int count) {
		char bfType = mapData[iPos];
		/* 右チェック */
		if ((mapData[iPos + 1] == bfType) && ((clr_map[iPos + 1] & 4) == 0)) {
			clr_pos[count++] = iPos + 1;
			clr_map[iPos] |= 1;

			clr_map[iPos + 1] |= 4;
			/* 同じ形式なら再帰 */
			count = chkMapClr_SUB(iPos + 1, mapData, clr_map, count);
		}

		/* 下チェック */
		if ((mapData[iPos + 16] == bfType) && ((clr_map[iPos + 16] & 8) == 0)) {
			clr_pos[count++] = iPos + 16;
			clr_map[iPos + 16] |= 8;
			clr_map[iPos] |= 2;
			count = chkMapClr_SUB(iPos + 16, mapData, clr_map, count);
		}

		/* 左チェック */
		if ((mapData[iPos - 1] == bfType) && ((clr_map[iPos - 1] & 1) == 0)) {
			clr_pos[count++] = iPos - 1;
			clr_map[iPos] |= 4;
			clr_map[iPos - 1] |= 1;
			count = chkMapClr_SUB(iPos - 1, mapData, clr_map, count);
		}

		/* 上チェック */
		if ((mapData[iPos - 16] == bfType) && ((clr_map[iPos - 16] & 2) == 0) &&
				(iPos - 16 >= MapTOPTBL[GameMapType] * 16)) {
			clr_pos[count++] = iPos - 16;
			clr_map[iPos - 16] |= 2;
			clr_map[iPos] |= 8;

			count = chkMapClr_SUB(iPos - 16, mapData, clr_map, count);
		}

		return (count);
	}

	/* ------------------------------------- */
	/* ★★ メイン系 ★★ */
	/* ------------------------------------- */

	int MapB1TBL[] = {16, 16, 16, 16, 16, 16, 10, 24};
	int MapWTBL[] = {6, 6, 6, 6, 6, 6, 10, 4};
	int MapHTBL[] = {13, 13, 13, 12, 12, 12, 16, 7};
	/**
	 * Indexed by GameMapType 0..7. Top plus height is always 23.
	 */
	int MapTOPTBL[] = {10, 10, 10, 11, 11, 11, 7, 16};

	int GameMapType = 0;

	/* ========================== */
	/* ● 各種宝石アニメーション */

	Image iGem[] = new Image[16];

}

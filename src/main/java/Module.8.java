import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Image;

class Module extends Canvas implements Runnable {
	protected Image[] nImg = new Image[64] ;

	// ゲーム設定
	protected int GameSelectType = -1;

    // セーブデータ
    protected byte SaveData[];
    
	// キーステータス関連(now_key=ホールド,push_key=トリガ)
	long keyTbl[] = {1L,2L,4L,8L,
					16L,32L,64L,128L,
					256L,512L,65536L,2048L,
					1024L,4096L,8192L,16384L,
					32768L,131072L,262144L} ;
	protected long now_key[] = new long[2] ;
	protected long push_key[] = new long[2] ;

	// プレイヤー状態
	protected int play_stat[][] = new int[2][128] ;
	protected char play_map[][] = new char[2][384] ;
	protected char clr_map[] = new char[384] ;

	// ステージ関連
	protected int GameStageNo = 0;					// 現在のステージ
	protected int game_time = 0;

	// 位置情報
	int MapTOPTBL[] = {  		// 画面の一番上のマップＹ位置
					10,10,10,
					11,11,11,
					7,16} ;
	int MapWTBL[] = {			// マップの横の数
					6,6,6,
					6,6,6,
					10,
					4} ;

	// マップ状態
	int GameMapType = 0;
	// 消去位置リスト
	int[] clr_pos2 = new int[8*8];

	/****************************************************************
	*			ハイスコア登録
	****************************************************************/
	// 戻り値：登録した順位(登録なしは-1)
	int setHiScore(int mode) {
		int i,j,k ;
		int rank ;
		int base ;
		int ofs ;
		int v10,v25 ;

		rank = -1 ;
		// Each table holds five 8-byte rows (stat[10], stat[25]) at base, stat[20] at base+40,
		// stat[30] at base+72 and stat[14] at base+88, all big-endian.
		ofs = 40 ;
		switch(mode) {
		case	0:
			base = 128 ;
			break ;
		case	2:
			base = 256 ;
			break ;
		default:
			return rank ;
		}
		// 登録位置を探す
		for(i=0;i<5;i++) {
			// The & masks undo Java's sign extension of bytes. Without them, a stored byte 0x80
			// shifted left 16 would give 0xFF800000 instead of 0x00800000.
			v10 = SaveData[base+i*8]<<24 & 0xff000000 | SaveData[base+i*8+1]<<16 & 0xff0000
					| SaveData[base+i*8+2]<<8 & 0xff00 | SaveData[base+i*8+3] & 0xff ;
			v25 = SaveData[base+i*8+4]<<24 & 0xff000000 | SaveData[base+i*8+5]<<16 & 0xff0000
					| SaveData[base+i*8+6]<<8 & 0xff00 | SaveData[base+i*8+7] & 0xff ;
			// Higher stat[25] ranks first and stat[10] breaks ties; an entry equal on both goes
			// below the existing one.
			if(v25<play_stat[0][25] || (v25==play_stat[0][25] && v10<play_stat[0][10])) {
				break ;
			}
		}
		if(i!=5) {
			// 下の順位へずらす
			for(j=4;i<=j;j--) {
				for(k=0;k<8;k++) {
					SaveData[base+j*8+k] = SaveData[base+(j-1)*8+k] ;
				}
				SaveData[base+ofs+j*4] = SaveData[base+ofs+(j-1)*4] ;
				SaveData[base+ofs+j*4+1] = SaveData[base+ofs+(j-1)*4+1] ;
				SaveData[base+ofs+j*4+2] = SaveData[base+ofs+(j-1)*4+2] ;
				SaveData[base+ofs+j*4+3] = SaveData[base+ofs+(j-1)*4+3] ;
				SaveData[base+ofs+32+j*2] = SaveData[base+ofs+32+(j-1)*2] ;
				SaveData[base+ofs+32+j*2+1] = SaveData[base+ofs+32+(j-1)*2+1] ;
				SaveData[base+ofs+48+j*2] = SaveData[base+ofs+48+(j-1)*2] ;
				SaveData[base+ofs+48+j*2+1] = SaveData[base+ofs+48+(j-1)*2+1] ;
			}
			// 新しい記録を書き込む
			SaveData[base+i*8+0] = (byte)(play_stat[0][10]>>24 & 0xff) ;
			SaveData[base+i*8+1] = (byte)(play_stat[0][10]>>16 & 0xff) ;
			SaveData[base+i*8+2] = (byte)(play_stat[0][10]>>8 & 0xff) ;
			SaveData[base+i*8+3] = (byte)(play_stat[0][10] & 0xff) ;
			SaveData[base+i*8+4] = (byte)(play_stat[0][25]>>24 & 0xff) ;
			SaveData[base+i*8+5] = (byte)(play_stat[0][25]>>16 & 0xff) ;
			SaveData[base+i*8+6] = (byte)(play_stat[0][25]>>8 & 0xff) ;
			SaveData[base+i*8+7] = (byte)(play_stat[0][25] & 0xff) ;
			SaveData[base+ofs+i*4+0] = (byte)(play_stat[0][20]>>24 & 0xff) ;
			SaveData[base+ofs+i*4+1] = (byte)(play_stat[0][20]>>16 & 0xff) ;
			SaveData[base+ofs+i*4+2] = (byte)(play_stat[0][20]>>8 & 0xff) ;
			SaveData[base+ofs+i*4+3] = (byte)(play_stat[0][20] & 0xff) ;
			SaveData[base+ofs+32+i*2+0] = (byte)(play_stat[0][30]>>8 & 0xff) ;
			SaveData[base+ofs+32+i*2+1] = (byte)(play_stat[0][30] & 0xff) ;
			SaveData[base+ofs+48+i*2+0] = (byte)(play_stat[0][14]>>8 & 0xff) ;
			SaveData[base+ofs+48+i*2+1] = (byte)(play_stat[0][14] & 0xff) ;
			writeRS(0,SaveData) ;
			rank = i ;
		}
		return rank ;
	}
		
	/****************************************************************
	*			ＷｉｎＧ
	****************************************************************/
	void drawWinG(int wx,int wy,int ww,int wh) {
		int i,j ;
		int offset;
		// 横の枠
		offset = (wh / 8) * 8;		// ８の倍数に切り捨て
		
		for(i=0;i<ww;i+=8) {
			// Drawing nImg[33] shifted by -8 or -16 under an 8x8 clip selects its middle or far
			// 8-pixel cell, so the image holds corner and edge tiles in a 3x3 grid.
			setClip(wx+i,wy-8,8,8) ;
			this.drawImage(nImg[33],wx+i-8,wy-8) ;
			setClip(wx+i,wy+offset,8,8) ;
			this.drawImage(nImg[33],wx+i-8,wy+offset-16) ;
		}
		// タテの枠
		for(j=0;j<offset;j+=8) {
			setClip(wx-8,wy+j,8,8) ;
			this.drawImage(nImg[33],wx-8,wy+j-8) ;
			setClip(wx+ww,wy+j,8,8) ;
			this.drawImage(nImg[33],wx+ww-16,wy+j-8) ;
		}
		// 四隅
		setClip(wx-8,wy-8,8,8) ;
		this.drawImage(nImg[33],wx-8,wy-8) ;
		setClip(wx+ww,wy-8,8,8) ;
		this.drawImage(nImg[33],wx+ww-16,wy-8) ;
		setClip(wx-8,wy+offset,8,8) ;
		this.drawImage(nImg[33],wx-8,wy+offset-16) ;
		setClip(wx+ww,wy+offset,8,8) ;
		this.drawImage(nImg[33],wx+ww-16,wy+offset-16) ;
		
		// 中を塗る
		setClip(0,0,240,240) ;
		if(GameSelectType==0) {
			setColor(0x410000) ;
		}
		else {
			setColor(0xff9c46) ;
		}
		this.fillRect(wx,wy,ww,offset) ;
	}

	/****************************************************************
	*			ｺﾝﾋﾟｭｰﾀー２人用
	****************************************************************/
	void comcom_main() {
		int i ;
		i=1 ;
		// Player 1's keys are cleared on every call; com_func00 sets them only when it acts.
		now_key[i] = 0 ;
		push_key[i] = 0 ;
		if(GameSelectType==0) {
			com_func00(play_map[i],clr_map,play_stat[i]) ;
		}
		else {
			com_func10(play_map[i],clr_map,play_stat[i]) ;
		}
	}

	// 各列の一番上の空き位置と、一番高いブロックの位置を調べる
	void com_sub01(char[] map,int[] stat) {
		int i,j ;
		
		// stat[121] keeps the smallest occupied offset (384 when none) and stat[122] its column.
		stat[121] = 384 ;
		stat[122] = 0 ;
		for(j=1;j<1+MapWTBL[GameMapType];j++) {
			i = 16*MapTOPTBL[GameMapType] ;
			while(i<368) {
				if(map[j+i]!=0) {
					if(stat[121]>i) {
						stat[121] = i ;
						stat[122] = j ;
					}
					break ;
				}
				i += 16 ;
			}
			// stat[80+j] is the offset of the empty cell just above the column's top block. An
			// empty column stops at 368, giving 352; a full top row gives a value above the play
			// area, which com_sub00 skips.
			stat[80+j] = (char)(i-16) ;
		}
	}

	// 思考ルーチン
	void com_sub00(char[] map,char[] three,int[] stat) {
		int i,j,k ;
		int[] bitptn = { 1,2,4 } ;
		int total,total2 ;
		int tmp ;
		int cnt ;
		int n,m,add ;
		int cval ;
		
		stat[123] = 0 ;			// 消去数の最大値
		stat[124] = 0 ;			// 並び数の最大値
		total2 = 0 ;
		stat[113] = 0 ;
		stat[114] = 0 ;
		// 座標採掘
		for(j=1;j<1+MapWTBL[GameMapType];j++) {
			if(stat[80+j]<16*MapTOPTBL[GameMapType]) {
				continue ;
			}
			// ＸＹＺ回転
			for(k=0;k<3;k++) {
				total = 0 ;
				total2 = 0 ;
				// The three cells are filled once per rotation k and reset to 0 after the column,
				// which assumes they were empty.
				map[j+stat[80+j]] = (char)stat[32+(k+0)%3] ;
				map[j+stat[80+j]-16] = (char)stat[32+(k+1)%3] ;
				map[j+stat[80+j]-32] = (char)stat[32+(k+2)%3] ;
				// ＸＹＺ動かし
				for(i=0;i<3;i++) {
					cnt = 0 ;
					tmp = 0 ;
					cval = map[j+stat[80+j]-(16*i)] ;
					// 右側の数を数える
					add = 1 ;
					tmp = j+stat[80+j]-(16*i) ;
					for(n=1;n<16;n++) {
						if(cval!=(int)map[j+stat[80+j]-(16*i)+n]) {
							break ;
						}
						add++ ;
					}
					// 左側の数を数える
					n = 1 ;
					for(n=1;n<16;n++) {
						if(cval!=(int)map[j+stat[80+j]-(16*i)-n]) {
							break ;
						}
						add++ ;
						tmp = j+stat[80+j]-(16*i)-n ;
					}
					// total2 counts every matching neighbour; total counts only runs of three or
					// more.
					total2 += add-1 ;
					if(add>=3) {
						total += add-1 ;
						cnt = 1 ;
						for(m=0;m<add;m++) {
							// three[] gathers one bit per rotation and is never cleared here.
							three[tmp+m] |= bitptn[k] ;
						}
					}
					// 下側の数を数える
					add = 1 ;
					tmp = j+stat[80+j]-(16*i) ;
					for(n=16;n<256+16;n+=16) {
						if(cval!=(int)map[j+stat[80+j]-(16*i)+n]) {
							break ;
						}
						add++ ;
					}
					// 上側の数を数える
					for(n=16;n<256+16;n+=16) {
						if(j+stat[80+j]-(16*i)-n<16*MapTOPTBL[GameMapType]) {
							break ;
						}
						if(cval!=(int)map[j+stat[80+j]-(16*i)-n]) {
							break ;
						}
						add++ ;
						tmp = j+stat[80+j]-(16*i)-n ;
					}
					total2 += add-1 ;
					if(add>=3) {
						total += add-1 ;
						cnt = 1 ;
						for(m=0;m<add;m++) {
							three[tmp+(m*16)] |= bitptn[k] ;
						}
					}
					// 右下側の数を数える
					add = 1 ;
					tmp = j+stat[80+j]-(16*i) ;
					for(n=17;n<256+16;n+=17) {
						if(cval!=map[j+stat[80+j]-(16*i)+n]) {
							break ;
						}
						add++ ;
					}
					// 左上側の数を数える
					for(n=17;n<256+16;n+=17) {
						if(j+stat[80+j]-(16*i)-n<16*MapTOPTBL[GameMapType]) {
							break ;
						}
						if(cval!=map[j+stat[80+j]-(16*i)-n]) {
							break ;
						}
						add++ ;
						tmp = j+stat[80+j]-(16*i)-n ;
					}
					total2 += add-1 ;
					if(add>=3) {
						total += add-1 ;
						cnt = 1 ;
						for(m=0;m<add;m++) {
							three[tmp+(m*17)] |= bitptn[k] ;
						}
					}
					// 左下側の数を数える
					add = 1 ;
					tmp = j+stat[80+j]-(16*i) ;
					for(n=15;n<256+15;n+=15) {
						if(cval!=map[j+stat[80+j]-(16*i)+n]) {
							break ;
						}
						add++ ;
					}
					// 右上側の数を数える
					for(n=15;n<256+15;n+=15) {
						if(j+stat[80+j]-(16*i)-n<16*MapTOPTBL[GameMapType]) {
							break ;
						}
						if(cval!=map[j+stat[80+j]-(16*i)-n]) {
							break ;
						}
						add++ ;
						tmp = j+stat[80+j]-(16*i)-n ;
					}
					total2 += add-1 ;
					if(add>=3) {
						total += add-1 ;
						cnt = 1 ;
						for(m=0;m<add;m++) {
							three[tmp+(m*15)] |= bitptn[k] ;
						}
					}
					// Each cell that completes any run earns one extra point.
					if(cnt!=0) {
						total++ ;
					}
				}
				if(total2>=stat[124]) {
					// On a tie, the column whose landing cell is lower wins.
					if (total2>stat[124] || stat[80+stat[116]]<stat[80+j] ) {
						stat[124] = total2 ;
						stat[115] = k ;
						stat[116] = j ;
					}
				}
				if(total>=stat[123]) {
					if (total>stat[123] || stat[80+stat[114]]<stat[80+j] ) {
						stat[123] = total ;
						stat[113] = k ;
						stat[114] = j ;
					}
				}
			}
			// 座標復帰
			map[j+stat[80+j]] = 0 ;
			map[j+stat[80+j]-16] = 0 ;
			map[j+stat[80+j]-32] = 0 ;
		}
	}
	void com_func00(char[] map,char[] three,int[] stat) {
		int i,j,dush ;
		
		i = 1 ;
		switch(stat[112]) {
		case	0:
			com_sub01(map,stat) ;
			stat[117] = ComLevelTbl[GameStageNo][0]+MapTOPTBL[GameMapType] ;		// 落下開始Ｙ位置
			stat[118] = ComLevelTbl[GameStageNo][1] ;		// 思考スピード
			stat[119] = ComLevelTbl[GameStageNo][7] ;		// 思考スタート

			// Pieces with stat[32] of 7 or more skip the search and go to state 3.
			if(stat[32]>=7) {
				stat[112] = 3 ;
				break ;
			}
			// 置き位置を調べる
			com_sub00(map,three,stat) ;
			// 思考経過時間調べ
			if(ComLevelTbl[GameStageNo][3]<game_time/3600) {
				stat[112] = 2 ;
			}
			else {
				// 積極性調べ
				if(ComLevelTbl2[GameStageNo][4]>((stat[121]/16)-MapTOPTBL[GameMapType])) {
				}
				// 条件合致調べ
				if(stat[123]!=0 || stat[124]!=0) {	// 合致が存在
					switch(ComLevelTbl[GameStageNo][2]) {
					case	0:
					case	1:
						if(stat[123]==0) {
							stat[113] = stat[115] ;		// 回転回数
							stat[114] = stat[116] ;		// 位置
						}
						if(rand(10)>=ComLevelTbl[GameStageNo][6]) {
							stat[112] = 1 ;
						}
						else {
							stat[112] = 2 ;
						}
						break ;
					default:
						if(rand(10)>=ComLevelTbl[GameStageNo][6]) {
							stat[112] = 1 ;
							stat[113] = stat[115] ;		// 回転回数
							stat[114] = stat[116] ;		// 位置
						}
						else {
							stat[112] = 2 ;
						}
						break ;
					}
				}
				else {
					stat[112] = 2 ;
				}
			}
			break ;
		case	1:		// ＣＯＭキー操作
			if(stat[119]>0) {
				stat[119] -= 2 ;				// スタート・スポット時間減算カウンタ
			}
			else if(stat[118]>0) {
				stat[118] -= 2 ;				// スポット滞留時間カウンタ
			}
			else {
				// The cursor column is stat[2]>>4. A key is issued only after both countdowns
				// reach zero, then the wait restarts from column 1 of ComLevelTbl.
				if((stat[2]>>4)!=stat[114]) {		// Ｘ座標調べ
					stat[118] = ComLevelTbl[GameStageNo][1] ;	// スポット滞留時間カウンタ
					if((stat[2]>>4)> stat[114]) {	// カーソル・コントロールＸ位置
						push_key[i] = keyTbl[14] ;
					}
					else {
						push_key[i] = keyTbl[15] ;
					}
				}
				else if(stat[113]!=0) {				// 回転回数
					stat[118] = ComLevelTbl[GameStageNo][1] ;	// スポット滞留時間カウンタ
					stat[113]-- ;
					push_key[i] = keyTbl[10] ;
				}
				else if(stat[117]<=(stat[3]>>4)) {	// Ｙ座標調べ
					push_key[i] = keyTbl[16] ;
				}
				// Setting now_key as well makes the generated key count as both trigger and hold.
				now_key[i] = push_key[i] ;
			}
			break ;
		case	2:		// 直接配置
			for(j=1;j<1+MapWTBL[GameMapType];j++) {
				// This picks the column with the lowest landing cell; >= lets the rightmost such
				// column win.
				if (stat[80+j]>=stat[124]) {
					stat[123] = j ;
					stat[124] = stat[80+j] ;
				}
			}
			stat[112] = 1 ;
			stat[113] = rand(10) ;		// 回転回数
			stat[114] = stat[123] ;		// 位置
			break ;
		case	3:
			dush = 0 ;
			// dush switches to columns 11 to 13 when the highest block is fewer rows below the top
			// row than column 4 of ComLevelTbl2.
			if(ComLevelTbl2[GameStageNo][4]>((stat[121]/16)-MapTOPTBL[GameMapType])) {
				dush = 3 ;
			}
			// 比較のたびに乱数を引き直す
			i = 0 ;
			j = 0 ;
			// A fresh rand(100) is drawn per step against a growing sum, so with weights 30,30,30
			// each step succeeds with chance 30%, then 60%, then 90%.
			while((i<3) && (rand(100)>=(ComLevelTbl[GameStageNo][8+i+dush]+j))) {
				j += ComLevelTbl[GameStageNo][8+i+dush] ;
				i++ ;
			}
			if(i==3) {
				i = rand(3) ;
			}
			switch(i) {
			case	0:
				stat[113] = 1 ;			// 回転回数
				stat[114] = stat[2]>>4 ;	// 位置
				for(j=1;j<1+MapWTBL[GameMapType];j++) {
					if (stat[80+j]>=stat[124]) {
						stat[123] = j ;
						stat[124] = stat[80+j] ;
					}
				}
				stat[114] = stat[123] ;
				break ;
			case	1:
				stat[113] = 0 ;			// 回転回数
				stat[114] = stat[2]>>4 ;	// 位置
				break ;
			case	2:
				stat[113] = 2 ;			// 回転回数
				stat[114] = stat[2]>>4 ;	// 位置
				break ;
			}
			stat[112] = 1 ;
			break ;
		}
	}

	/**
	 * Flood-fills cells equal to map[pos], appending their offsets to clr_pos2 from count and
	 * returning the new count; the start cell is not appended. map2 bits mark links already taken
	 * (0x01 right, 0x02 down, 0x04 left, 0x08 up) and must be cleared by the caller.
	 */
	int chkMapClr_SUB3(int pos,char[] map,char[] map2,int count) {
		int value ;
		
		value = map[pos] ;
		if((int)map[pos+1]==value) {
			if((map2[pos+1]&0x04)==0) {
				clr_pos2[count++] = pos+1 ;
				map2[pos+0] |= 0x01 ;
				map2[pos+1] |= 0x04 ;
				count = chkMapClr_SUB3(pos+1,map,map2,count) ;
			}
		}
		// Upward links stop at the top row of the map.
		if((int)map[pos-16]==value && pos-16>=16*MapTOPTBL[GameMapType]) {
			if((map2[pos-16]&0x02)==0) {
				clr_pos2[count++] = pos-16 ;
				map2[pos+16] |= 0x02 ;
				map2[pos+0] |= 0x08 ;
				count = chkMapClr_SUB3(pos-16,map,map2,count) ;
			}
		}
		if((int)map[pos+16]==value) {
			if((map2[pos+16]&0x08)==0) {
				clr_pos2[count++] = pos+16 ;
				map2[pos+16] |= 0x08 ;
				map2[pos+0] |= 0x02 ;
				count = chkMapClr_SUB3(pos+16,map,map2,count) ;
			}
		}
		if((int)map[pos-1]==value) {
			if((map2[pos-1]&0x01)==0) {
				clr_pos2[count++] = pos-1 ;
				map2[pos+0] |= 0x04 ;
				map2[pos-1] |= 0x01 ;
				count = chkMapClr_SUB3(pos-1,map,map2,count) ;
			}
		}
		return count ;
	}
}

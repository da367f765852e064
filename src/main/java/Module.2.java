import com.nttdocomo.device.Bluetooth;
import com.nttdocomo.device.RemoteDevice;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.PhoneSystem;
import java.util.Random;

class Module extends Canvas implements Runnable {
	protected P903ipuyo_col m_pnt;
	protected Thread m_thread;
	protected Random m_rand;

	private Display display = null;

	// フォント情報
	protected Font font;
	protected int fontH;
	protected int fontB;

	// メイン処理
	protected int Mode;
	protected int ModeReq;
	protected int frame = 0;

	protected byte[] SaveData;

	// キーコード
	final static int LK = 0;
	final static int RK = 1;
	final static int UK = 2;
	final static int DK = 3;
	final static int R1K = 4;
	final static int R3K = 5;
	final static int L1K = 6;
	final static int L3K = 7;
	final static int CL_0 = 8;
	final static int CL_24 = 9;
	final static int SK2 = 10;
	final static int AK = 11;
	final static int CK = 12;
	final static int KA1K = 13;
	final static int KA2K = 14;
	final static int KA3K = 15;
	final static int KA4K = 16;
	final static int SCK = 17;
	final static int STK = 18;
	/**
	 * One bit per key constant, indexed by the constants above; the bits are not in ascending
	 * order, e.g. SK2 is 0x10000 while CK is 0x400.
	 */
	long keyTbl[] = {1L, 2L, 4L, 8L, 16L, 32L, 64L, 128L, 256L, 512L, 65536L, 2048L, 1024L, 4096L, 8192L, 16384L,
					32768L, 131072L, 262144L};

	// キー情報
	protected long old_key[] = new long[2], now_key[] = new long[2], push_key[] = new long[2];
	protected long old_key_sys, now_key_sys, push_key_sys;
	long org_key = 0;
	// コマンド
	String SoftCmdName[][] = {{"♪○","♪×","戻る","終了","停止","再開"," ","♪大","♪小","♪×"," "}};

	protected Graphics g2, gx;

	protected int nWidth, nHeight, nFlushY, nFlushX;
	protected Graphics gbk;
	protected int wbk, hbk;

	int VibCnt = 0;
	boolean SeqWait = false;
	int SeqMode = 0;
	int LoadMax = 0;
	int LoadCnt = 0;

	int[][] menuTbl_map = {{0, 1, 0}, {0, 3, 0}, {1, 5, 1}, {2, 5, 1}, {2, 1, 1}, {1, 5, 2}, {5, 2, 2}, {5, 1, 2},
			{1, 2, 0}, {9, 0, 0}, {10, 0, 0}, {8, 1, 0}, {1, 2, -1}, {12, 1, -1}, {12, 1, -1}, {-1, 0, -1}, {2, 0, 1},
			{5, 0, 2}, {2, 0, 1}, {5, 0, 2}, {1, 1, -1}, {0, 1, -1}, {8, 1, 0}, {1, 1, -1}, {8, 1, -1}};
	String lenlen = "ああああああああああああああああああ";
	protected int btWait = 0;
	protected boolean bt_server1st = false;
	protected int bt_mode = 0;
	protected int[] curY = new int[32];
	protected int subCur = 0;
	protected int exitCur = 0;

	// タイトル
	protected int title_bgno = -1;
	protected int title_bgcnt = 0;
	protected int title_bgcnt2 = 0;
	protected int title_helppage = 0;
	protected int title_helppage2 = 0;
	protected int titleSE = 0;
	int[] PuyoTbl = {8, 8, 12, 10, 5};

	int btLockTime = 0;
	int title_helpX = 0;
	int title_helpID = -1;
	int title_helpCUR = -1;
	boolean btRecvExit2T = false;
	int btRecvExitT = 0;

	// ゲーム
	protected int player_num = 1;
	protected int[][] play_stat = new int[2][128];
	protected char[][] play_map = new char[2][384];
	protected char[][] link_map = new char[2][384];
	protected int[][] offy_map = new int[2][384];
	protected char[] clr_map = new char[384];
	protected char[][] clr_map2 = new char[2][320];

	protected int rank_in = -1;
	protected int KabanStat[] = new int[8];

	protected int game_msg = 0;
	protected int message_cnt = 0;
	protected boolean game_pause = false;
	protected boolean game_pause2 = false;

	protected int GameStageNo = 0;
	protected int game_time = 0;

	int[] puyoLevelTbl = {3, 4, 5, 5, 5};
	int[] puyoLevelTbl2 = {3, 4, 4, 4, 5};
	int[] colLevelTbl = {4, 5, 6, 6, 6};
	int game_round = 0;
	int[][] play_stat2 = new int[2][16];
	int hanabi_x = 60;
	int hanabi_y = 90;
	int hanabi_no = 0;
	int simg_anm = 0;
	int simg_x = 180;
	int simg_y = 26;
	int[] MapB1TBL = {16, 16, 16, 16, 16, 16, 10, 24};
	int[] MapB2TBL = {16, 16, 16, 16, 16, 16, 10, 24};
	int[] MapHTBL = {13, 13, 13, 12, 12, 12, 16, 7};
	int[] MapTOPTBL = {10, 10, 10, 11, 11, 11, 7, 16};
	int[] MapWTBL = {6, 6, 6, 6, 6, 6, 10, 4};
	int GameMapType = 0;
	int[][][] FramePosTbl2 = {{{8, 16, 126, 52}, {4, 6, 106, 40, 106, 76}, {4, 6, 106, 40, 106, 76}, {10, 24, 126, 38},
			{4, 18, 104, 32}, {4, 18, 104, 32}, {8, 40, 126, 38}, {10, 35, 126, 38}},
			{{0}, {140, 6, 118, 96, 129, 22}, {140, 6, 118, 96, 129, 22}, {0}, {140, 18, 120, 194}, {140, 18, 120, 194},
			{0}, {0}}};
	int[][] FaceTbl = {{28, 6}, {19, 4}, {26, 6}, {23, 11}, {19, 7}, {26, 13}, {23, 10}, {23, 7}, {14, 21}, {23, 6},
			{39, 2}, {21, 9}};
	Image[] iGem = new Image[16];
	char[] rand_work = new char[256];

	boolean GameLvSel = false;
	boolean btSelChk = false;
	boolean btTimeOut = false;
	boolean btTimeOut2 = false;
	int[][] SpeedTbl = {{1, 1, 1, 1, 1, 1, 3, 5, 7, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11, 12, 12, 13, 13, 14, 14,
			15, 15, 15}};
	int[] FaceNoTbl = {1, 3, 5, 8, 6, 2, 4, 7, 0, 9};

	int setLevel = 0;
	boolean btWriteDB = false;
	int[] clr_pos = new int[64];
	int[][] ComLevelTbl = {{13, 30, 1, 2, 3, 1, 10, 30, 34, 33, 33, 75, 5, 20},
			{11, 25, 1, 2, 3, 1, 9, 0, 40, 20, 40, 75, 5, 20}, {9, 20, 1, 2, 3, 1, 8, 0, 15, 70, 15, 65, 5, 30},
			{7, 15, 1, 2, 3, 1, 7, 0, 20, 30, 50, 50, 20, 30}, {5, 10, 1, 2, 4, 1, 6, 0, 50, 25, 25, 45, 10, 45},
			{3, 7, 1, 3, 4, 1, 5, 20, 15, 70, 15, 35, 5, 60}, {2, 4, 0, 3, 4, 1, 4, 0, 30, 60, 10, 45, 10, 45},
			{2, 3, 0, 4, 4, 1, 3, 0, 34, 33, 33, 34, 33, 33}, {1, 2, 0, 4, 3, 1, 2, 0, 40, 40, 20, 25, 5, 70},
			{1, 1, 0, 4, 3, 1, 1, 1, 5, 90, 5, 5, 5, 90}};
	int[][] ComLevelTbl2 = {{13, 30, 9, 2, 0, 1, 10, 40}, {8, 10, 8, 2, 1, 1, 0, 0}, {5, 10, 7, 2, 2, 1, 8, 0},
			{-1, -1, 6, 2, 7, 1, 0, 0}, {3, 8, 5, 2, 6, 1, 6, 0}, {2, 6, 4, 3, 6, 1, 5, 10}, {1, 4, 3, 3, 6, 1, 4, 0},
			{0, 2, 2, 4, 7, 1, 3, 0}, {-1, 0, 1, 4, 7, 1, 2, 0}, {-1, -1, 0, 4, 8, 0, 0, 0}};
	int[] clr_pos2 = new int[64];
	char[] com_map = new char[384];
	char[] com_clr = new char[384];

	// マルチプレイ
	/*** Bluetooth ***/
	int btStat = 0;
	int btNetType = 0;
	int btRecvTop = 0;
	int btRecvTop2 = 0;
	int btRecvCnt = 0;
	byte[][] btRecvBuf = new byte[16][16];
	boolean btConnectFlg = false;
	int btMode2 = 0;
	int btRecvExit = 0;
	boolean btRecvExit2 = false;
	int btNetSeek = 0;
	int btNetTYPE = 0;
	int btNetDevCnt = 0;
	int btRecvCmd = 0;
	int btID = 0;
	int btDevCnt = 0;
	int btSubCmd = 0;
	int btCur = 0;
	int btSrvFlg = 0;
	int btGameReq = 0;
	int btConnectCur = 0;
	int btSendCnt = 0;
	int btSendTop = 0;
	int btRecv2Cnt = 0;
	int btRecv2Size = 0;
	String btDeviceAddress = null;
	int btPlayStat = 0;
	Bluetooth p_bt = null;
	btMgr btm = null;
	private RemoteDevice m_dev;
	String[] GameName = {"VS HUMAN", "ふたりでぷよぷよ"};
	byte[] dat_dat_dat = new byte[16];
	int btRecvMapLine = 0;
	int btSendMapLine = 0;
	int[] btGetMap = new int[16];
	int btErrTime = 0;
	boolean btSeekStop = false;
	int btRandSeed = 0;
	int btNetSeekE = 0;
	boolean btMode1ST = true;
	boolean btWriteErr = false;
	boolean btWriteErr2 = false;
	int btCur2 = 0;
	int btFrame = 0;
	String btName;

	boolean p_chk = false;

	long oldmem = 0, nowmem = 0;

	/**
	 * Draws within a 240x240 area centred on the screen; a 480x320 screen gives nFlushX 120 and
	 * nFlushY 40, and a screen smaller than 240 gives negative offsets.
	 */
	public Module(Display disp, P903ipuyo_col m_pnt) {

		this.m_pnt = m_pnt;

		nWidth = getWidth();
		nHeight = getHeight();

		nFlushX = (nWidth - 240) / 2;
		nFlushY = (nHeight - 240) / 2;

		font = Font.getDefaultFont();
		fontH = font.getHeight();
		fontB = font.getAscent();

		m_rand = new Random();

		Mode = -1;
		ModeReq = 0;

		g2 = getGraphics();
		gx = getGraphics();

		initRS();
		SaveData = new byte[512];

		// SaveData must be loaded or formatted before SndSetVol reads SaveData[16] below.
		if (!readRS(0,SaveData)) {
			dataFormat();
			writeRS(0,SaveData);
		}

		SndInit();
		btInit();
		btConnectSet(0);

		// サウンドボリューム
		SndSetVol(SaveData[16]);
	}

	public void start() {
		if (m_thread == null) {
			PhoneSystem.setAttribute(8, 1);

			Display.setCurrent(this);

			m_thread = new Thread(this);
			m_thread.start();
		}
	}

	public void processEvent(int type,int param) {
	}

	void getKeyData1P() {
		long now = getKeypadState();

		// 上位のキービットを詰め直す
		org_key = now&0x7ff;
		if((now&0x10000)!=0)	org_key|=0x2000;


		if((now&0x20000)!=0)		org_key|=0x1000;
		if((now&0x40000)!=0)		org_key|=0x4000;
		if((now&0x80000)!=0)		org_key|=0x8000;

		if((now&0x100000)!=0)		org_key|=0x10000;
		if((now&0x200000)!=0)		org_key|=0x20000;
		if((now&0x400000)!=0)		org_key|=0x40000;

		// Aliases run after repacking, so a held UK also reports KA1K, CL_0 reports KA4K, R1K
		// reports KA2K, L1K reports KA3K and R3K reports SK2.
		if ((org_key&keyTbl[UK]) != 0)		org_key |= keyTbl[KA1K];
		if ((org_key&keyTbl[CL_0]) != 0)	org_key |= keyTbl[KA4K];
		if ((org_key&keyTbl[R1K]) != 0)		org_key |= keyTbl[KA2K];
		if ((org_key&keyTbl[L1K]) != 0)		org_key |= keyTbl[KA3K];
		if ((org_key&keyTbl[R3K]) != 0)		org_key |= keyTbl[SK2];

		old_key[0] = now_key[0];
		now_key[0] = org_key;
		// Bits set this frame but not last frame, e.g. old 0101 and now 0110 give push 0010.
		push_key[0] = ~old_key[0] & now_key[0];


		// Only player 0 is filled here, and it becomes the slot chkKeyData and chkKeyPush read.
		setKeyData(0);
	}

	void setKeyData(int player) {
		old_key_sys  = old_key[player];
		now_key_sys  = now_key[player];
		push_key_sys = push_key[player];
	}

	boolean chkKeyData(int key) {
		// All keys read as released while any pause flag or p_chk is set.
		if (m_pnt.m_bPause || p_chk || m_pnt.m_bPauseT > 0)		return false;
		return (((now_key_sys&keyTbl[key]) == keyTbl[key]));
	}

	boolean chkKeyPush(int key) {
		if (m_pnt.m_bPause || p_chk|| m_pnt.m_bPauseT > 0)		return false;
		return (((push_key_sys&keyTbl[key]) == keyTbl[key]));
	}



	/**
	 * Big-endian; mode 1, 2 or 4 writes that many bytes and any other mode writes nothing; 10000
	 * with mode 4 stores 00 00 27 10.
	 */
	public void setSaveData(int start, int value, int mode) {
		switch(mode) {
		case 1:
			SaveData[start] = (byte)value;
			break;

		case 2:
			SaveData[start+0] = (byte)((value>>8) & 0xff);
			SaveData[start+1] = (byte)(value & 0xff);
			break;

		case 4:
			SaveData[start+0] = (byte)((value>>24) & 0xff);
			SaveData[start+1] = (byte)((value>>16) & 0xff);
			SaveData[start+2] = (byte)((value>>8) & 0xff);
			SaveData[start+3] = (byte)(value & 0xff);
			break;

		}
	}

	/**
	 * Five entries per table, with 4-byte values at stride 8 from 128 (i=4 puts 6000 at 160) and
	 * 256, 4-byte values at 168 and 296, and 2-byte values at 200, 216, 328 and 344.
	 */
	protected void dataFormat() {
		for (int i=0; i<512; i++)   SaveData[i]=(byte) 0;

		for (int i=0; i<5; i++) {
			setSaveData(128+i*8, 10000 - 1000*i, 4);
			setSaveData(168+i*4, 500 - 50*i, 4);
			setSaveData(200+i*2, 5 - i, 2);
			setSaveData(216+i*2, 10 - i, 2);

			setSaveData(256+i*8, 10000 - 1000*i, 4);
			setSaveData(296+i*4, 100 - 10*i, 4);
			setSaveData(328+i*2, 5 - i, 2);
			setSaveData(344+i*2, 10 - i, 2);
		}

		// SaveData[16] is zero here, since the whole buffer was cleared above.
		SndSetVol(SaveData[16]);

		writeRS(0, SaveData);
	}

	protected void Initialize() {
	}

	public void run() {
		long time1 = 0, time2 = 0;

		Initialize();

		while (true) {
			time1 = System.currentTimeMillis();
			// Caps the loop at one frame per 32 ms; with time2 1000 and time1 1010 it sleeps 22
			// and sets time2 to 1032.
			if((time1-time2 < 32)&&(time1-time2 > 0)) {
				try {
					m_thread.sleep(32-(time1-time2));
					time2 = time1 + (32-(time1-time2));
				} catch (InterruptedException e){
				}
			} else {
				// A frame at or over 32 ms, or a clock that did not advance, still yields for 1
				// ms.
				try {
					m_thread.sleep(1);
					time2 = time1 + 1;
				} catch (InterruptedException e){
				}
			}
			paint2();
			chkVib();
			frame++;
		}
	}

	public void commandAction() {
	}

	public void commandPop() {
	}

	public void commandPush() {
	}

	public void commandSet(int soft, int num) {

		if (soft == 0) {
			// Soft key 1 label 0 is replaced by index 7, 8 or 9, chosen from the volume in
			// SaveData[16]: up to 1, up to 3, or higher.
			if (num == 0) {
				if (SaveData[16] <= 1) {
					num = 7;
				} else if (SaveData[16] <= 3) {
					num = 8;
				} else {
					num = 9;
				}
			}
			setSoftLabel(SOFT_KEY_1, SoftCmdName[0][num]);
		} else {
			setSoftLabel(SOFT_KEY_2, SoftCmdName[0][num]);
		}
	}

	protected void setModeReq(int mode) {
		ModeReq = mode;
	}

	public void paint(Graphics g) {
		// Only keeps the context; drawing is done by paint2 from run.
		gx = g;
		g2 = g;
	}

	/**
	 * Saves a single level, so a second push before popGraphics overwrites the saved context and
	 * offsets.
	 */
	void pushGraphics(Graphics g, int x, int y) {
		gbk = gx;
		wbk = nFlushX;
		hbk = nFlushY;

		gx  = g;
		nFlushX = x;
		nFlushY = y;

		gx.setFont(font);
	}

	void popGraphics() {
		gx  = gbk;
		nFlushX = wbk;
		nFlushY = hbk;
	}

	public void setColor(int color) {
		// color is 0xRRGGBB, e.g. 0xFF8000 gives 255, 128, 0.
		gx.setColor(gx.getColorOfRGB((color>>16)&0xff,(color>>8)&0xff,(color)&0xff));

	}

	public void fillRect(int x, int y, int w, int h) {
		gx.fillRect(nFlushX+x,nFlushY+y,w,h);

	}

	public void drawRect(int x, int y, int w, int h) {
		gx.drawRect(nFlushX+x,nFlushY+y,w,h);

	}

	public void setClip(int x, int y, int w, int h) {
		gx.setClip(nFlushX+x, nFlushY+y, w, h);
	}

	public void drawImageC(Image sc, int x, int y) {
		drawImage(sc, x-sc.getWidth()/2, y-sc.getHeight()/2);
	}

	public void drawImage(Image sc, int x, int y) {
		gx.drawImage(sc,nFlushX+x,nFlushY+y);
	}

	public void drawString(int x, int y, final String text)  { // 普通のテキスト表示
		// y is the top of the text; the ascent is added because drawString takes a baseline.
		gx.drawString( text,   x+nFlushX,   y+nFlushY+fontB);
	}

	public void drawStringC(int x, int y, final String text)  { // 普通のテキスト表示
		// Centres the text on x,y both ways.
		gx.drawString(text, x+nFlushX-font.stringWidth(text)/2, y+nFlushY-fontH/2+fontB);
	}

	public void drawString2(int x, int y, int front, int back, String text) {
		x+=nFlushX;
		y+=nFlushY;
		int i,j;
		setColor(back);
		// Draws the back colour at the eight cells of a 3x3 grid (dx -1..1, dy 0..2) except the
		// centre (0,1); the front text is then drawn at dy 0, the top middle of that grid.
		for(i=-1;i<=1;i++) for(j=0;j<=2;j++) if(i!=0 || j!=1) gx.drawString(text,x+i,y+j+fontB);
		setColor(front);
		gx.drawString(text,x,y+fontB);
	}
	public void drawString2C(int x, int y, int front, int back, String text) {
		drawString2(x-font.stringWidth(text)/2, y-fontH/2, front, back, text);
	}
	public void drawString2R(int x, int y, int front, int back, String text) {
		drawString2(x-font.stringWidth(text), y, front, back, text);
	}
	public void drawStringR(int x, int y, String text) { // 普通のテキスト表示
			drawString(x-font.stringWidth(text), y, text);
	}
	public void drawStringR2(int x, int y, int front, int back, String text) {
		drawString2(x-font.stringWidth(text), y, front, back, text);
	}
	public void drawLine(int x1,int y1, int x2, int y2) {
		gx.drawLine(nFlushX+x1,nFlushY+y1,nFlushX+x2,nFlushY+y2);
	}
	public void fiiRectRect(int x,int y, int w, int h, int col) {

	}
	public void drawArc(int x, int y, int w, int h, int ang0, int ang_s) {
		gx.drawArc(nFlushX+x,nFlushY+y,w,h,ang0,ang_s);
	}

	public void fillArc(int x, int y, int w, int h, int ang0, int ang_s) {
		gx.fillArc(nFlushX+x,nFlushY+y,w,h,ang0,ang_s);
	}

	public int Sin(int deg1) {
		int i ;
		// Table steps are 3 degrees, so 360 degrees needs 120 entries; a negative angle gives a
		// negative index.
		i = (deg1 % 360) / 3;

		return m_sintbl[i];
	}

	public int Cos(int deg1) {
		int i ;
		// Shifts by 90 degrees, so Cos(0) reads index 30.
		i = ((deg1+90) % 360) / 3;

		return m_sintbl[i];
	}

	/**
	 * SaveData[18] set to non-zero disables vibration; cnt is in frames, counted down by chkVib
	 * once per loop.
	 */
	public void setVib(int cnt) {
		if(SaveData[18] == 0){
			VibCnt = cnt;
			PhoneSystem.setAttribute(1,1);
		}
	}
	public void chkVib() {
		if ( SaveData[18] == 0){
			try {
				VibCnt--;
				if (VibCnt <= 0) PhoneSystem.setAttribute(1,0);
			} catch(Exception e) {
			}
		}
	}

	//乱数発生
	public int rand(int n) {
		// Result lies in 0..n-1; n of 0 throws ArithmeticException, and a missing generator
		// returns 0.
		return m_rand!=null ? Math.abs(m_rand.nextInt()%n) : 0;
	}
	public Image createImage(String filename)  {
		Image png = null;
		MediaImage mediaImg;
		try {
			// The ".gif" extension is appended here; any failure returns null, so callers must
			// check.
			mediaImg = MediaManager.getImage("resource:///" + filename + ".gif");
			mediaImg.use();
			png = mediaImg.getImage();
		} catch(Exception e) {
			png = null;
		}
		return png;
	}
	public Image createImageJPG(String filename)  {
		Image png = null;
		MediaImage mediaImg;
		try {
			mediaImg = MediaManager.getImage("resource:///" + filename + ".jpg");
			mediaImg.use();
			png = mediaImg.getImage();
		} catch(Exception e) {
			png = null;
		}
		return png;
	}
	void readInit() {
		SeqWait = false;
		SeqMode = 0;
		LoadCnt = 0;
		LoadMax = 0;
	}

	public void readFile(int no) {
		SeqWait = true;
		// Bit 0x10000 marks a requested load, with the file number in the low bits.
		SeqMode = 0x10000 | no;
		LoadCnt = 0;
		Thread t1 = new Thread() {

			// Clears the wait at once; readExec reports true until then.
			public void run(){
				SeqWait = false;
			}
		};
		t1.start();
	}
	public boolean readExec(Graphics g) {
		return SeqWait;
	}
}

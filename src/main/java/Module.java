/*
 * Runs the whole handset app as one Canvas on its own thread. run paces frames of about 32 ms, and
 * each frame paint2 reads the keys, handles pause, steps the Bluetooth link and dispatches on Mode
 * to the logo, the title menus (Exec_Title) or a match (Exec_Game). Two falling-block games share
 * the code, chosen by GameSelectType: game 0 clears gems in lines of three, game 1 clears
 * connected groups of four. Each player's state is a slot-indexed int array plus a 16-column cell
 * map. The CPU or the Bluetooth receiver fills player 1's key arrays, and settings and records
 * live in SaveData, stored in the scratchpad.
 */
import com.nttdocomo.device.Bluetooth;
import com.nttdocomo.device.RemoteDevice;
import com.nttdocomo.io.ConnectionException;
import com.nttdocomo.ui.Audio3D;
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaSound;
import com.nttdocomo.ui.PhoneSystem;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.io.Connector;

/**
 * All drawing goes through the wrappers further down, which add nFlushX and nFlushY, so menu and
 * game code work in a fixed 240 by 240 space whatever the real screen size. Most state is
 * package-level fields shared by the title, match and Bluetooth paths, so a change to one field's
 * meaning has to be checked in all three.
 */
class Module extends Canvas implements Runnable {

    /**
     * Restarts background music when a phrase ends. BGMPlay3 attaches this listener only when its
     * loop count is 0, and SndStop on track 0 clears BGMflag before stopping, so music that was
     * stopped on purpose is not started again here.
     */
    class MyListener implements MediaListener {
        public void mediaAction(MediaPresenter presenter, int type, int param) {
            // Event type 3 is the only event handled; the replay happens only while BGMflag is
            // still set.
            if (type == 3) {
                if (BGMflag) {
                    // MLD終了待ち
                    setPhrase(0,SPhrNo[0]);
                    soundPlay(0,0);
                }
            }
        }
    }
    /**
     * Parent object. Its m_bPause and m_bPauseT fields block key input in chkKeyData and
     * chkKeyPush, writeRS_sub uses m_bPause as its retry flag, and mode 256 ends the app through
     * its Exit method.
     */
    protected P903ipuyo_col m_pnt;
    /**
     * Frame thread; start creates it only while it is null, so repeated start calls never run two
     * frame loops.
     */
    protected Thread m_thread;
    /**
     * Shared generator behind rand. For Bluetooth match types rand2_init replaces it with one
     * seeded from btRandSeed, so both handsets build the same rand_work table and get the same
     * piece sequence.
     */
    protected Random m_rand;


	boolean paintMode = false;
    private Display display = null;
    /**
     * fontH and fontB are the height and ascent of the default font. The text wrappers add fontB
     * so that a y argument means the top of the text rather than its baseline, and the centred
     * ones subtract fontH/2.
     */
    protected Font font;
    protected Font font2;
    protected int fontH;
	protected int fontB;
    /**
     * Top-level mode now running: 1 logo, 16 title menus, 32 match; 0 moves straight on to 1, and
     * 256 saves and exits. ModeReq is the requested mode, and paint2 switches only when the two
     * differ, releasing the old mode and starting a loader for the new one. ModeTime grows by 2
     * per frame while a mode runs.
     */
    protected int Mode;
    protected int ModeReq;
    protected int ModeTime;

    /**
     * Sub-state inside the title or the match. A new mode2req takes effect at the next Exec_Title
     * or Exec_Game call, which copies it, zeroes mode2time and sets mode2init for that one frame
     * only. mode2time then grows by 2 per frame, so a test such as mode2time >= 60 means 30
     * frames.
     */
    protected int mode2;
    protected int mode2req;
    protected int mode2time;
    protected boolean mode2init;

    protected int frame = 0;
	protected int GameMode;

	/**
	 * Image slots whose meaning depends on the mode, since the title and the match load their own
	 * pictures into them. In a match slot 0 is a 240 by 240 offscreen background, slots 1 and 2
	 * are the per-player field buffers, and slot 33 is the frame tile sheet that drawWinG cuts
	 * into tiles.
	 */
	protected Image []nImg = new Image[64];

	
	/**
	 * First index of every text table; each table has a single entry in that dimension, so 0 is
	 * the only valid value.
	 */
	protected int Language = 0;
	

	/**
	 * -1 until a game is picked, then 0 for the three-gem game or 1 for the pairs game. Init_Title
	 * uses it to reopen the matching game menu after a match, and many tables and SaveData offsets
	 * are indexed by it, such as SaveData[32 + GameSelectType] for the saved stage.
	 */
	protected int GameSelectType = -1;
	/**
	 * Play style picked in the menus; Init_Game combines it with GameSelectType to choose
	 * GameMapType, the player count and whether the match starts with level selection.
	 */
	protected int GamePlayMode = 0;

	/**
	 * Persistent settings and records, 512 bytes. Offsets used here: 16 volume step 0-4, 18
	 * vibration (0 means on), 32 and 33 the saved CPU stage per game, 34 and 35 the BGM choice per
	 * game, and 128 and 256 the high-score blocks of game 0 and game 1 in the layout dataFormat
	 * builds.
	 */
	protected byte[] SaveData;

	int bkGameStageNo;

	int bkGamePlayMode;
	int bkGameSelectType;


    //	キー制御用
    long [] keyTbl = new long[]{
        1L, 2L, 4L, 8L, 16L,
        32L, 64L, 128L, 256L, 512L,
        65536L, 2048L, 1024L,
        4096L, 8192L, 16384L, 32768L, 131072L, 262144L
    };
    /**
     * Key bits per player: index 0 is this handset and index 1 the opponent, filled by comcom_main
     * or btRecv. push_key keeps bits that are set now but were clear last frame, ~old & now; with
     * old 0x1000 and now 0x1001 it is 0x0001.
     */
    protected long [] old_key = new long[2];
    protected long [] now_key = new long[2];
    protected long [] push_key = new long[2];
    /**
     * Copy of one player's arrays chosen by setKeyData. chkKeyData and chkKeyPush read only these,
     * which is why Exec_Game calls setKeyData before each Exec_Player and then restores player 0
     * for the menu and soft key checks.
     */
    protected long old_key_sys;
    protected long now_key_sys;
    protected long push_key_sys;
     //	キーアサイン
    static final int UP = 17;
    static final int LEFT = 16;
    static final int RIGHT = 18;
    static final int DOWN = 19;
    static final int FIRE =20;
	static final int KEY_CLR = 32;
	static final int KEY_CLR2 = 24;
    static final int KEY_NUM0 = 0;
    static final int KEY_NUM1 = 1;
    static final int KEY_NUM2 = 2;
    static final int KEY_NUM3 = 3;
    static final int KEY_NUM4 = 4;
    static final int KEY_NUM5 = 5;
    static final int KEY_NUM6 = 6;
    static final int KEY_NUM7 = 7;
    static final int KEY_NUM8 = 8;
    static final int KEY_NUM9 = 9;
    static final int KEY_POUND = 11;
    static final int KEY_STAR = 10;
    /**
     * Remapped key bits that getKeyData1P builds before storing them as now_key[0].
     */
    long org_key = 0;

	/**
	 * Soft key labels indexed by the num argument of commandSet. Entries 7, 8 and 9 are the three
	 * volume labels that commandSet picks for soft key 1 when it is asked for num 0.
	 */
	String[][] SoftCmdName = {{"♪○","♪×","戻る","終了","停止","再開"," ","♪大","♪小","♪×"," "}};
	
    int [] cmdid_bk = new int[2];	// ソフトキーの id値
	
    /**
     * gx is the target of every draw wrapper; pushGraphics swaps in an offscreen image's graphics
     * and popGraphics brings the previous one back. g2 holds the screen graphics, refreshed by
     * paint and read by paint2.
     */
    protected Graphics g2;
    protected Graphics gx;

	protected int nWidth;
	protected int nHeight;
	/**
	 * Offsets that centre the 240 by 240 play area on the screen: for a 240 by 268 screen nFlushX
	 * is 0 and nFlushY is 14. pushGraphics replaces them for offscreen drawing.
	 */
	protected int nFlushY;
	protected int nFlushX;
	
	/**
	 * Single save slot for pushGraphics; a second push before popGraphics would overwrite it, so
	 * pushes must not nest.
	 */
	protected Graphics gbk;
	protected int wbk;
	protected int hbk;
	
	/**
	 * Sine scaled by 100, one entry per 3 degrees from 0 to 357, 120 entries in all. Sin(45) reads
	 * index 15, which holds 70, and Sin(90) reads index 30, which holds 100.
	 */
	protected static final int[] m_sintbl = 
	{
		0, 5, 10, 15, 20, 25, 30, 35, 40, 45,
		49, 54, 58, 62, 66, 70, 74, 77, 80, 83,
		86, 89, 91, 93, 95, 96, 97, 98, 99, 99,
		100, 99, 99, 98, 97, 96, 95, 93, 91, 89,
		86, 83, 80, 77, 74, 70, 66, 62, 58, 54,
		50, 45, 40, 35, 30, 25, 20, 15, 10, 5,
		0, -5,-10,-15,-20,-25,-30,-35,-40,-45,
		-49,-54,-58,-62,-66,-70,-74,-77,-80,-83,
		-86,-89,-91,-93,-95,-96,-97,-98,-99,-99,
		-100,-99,-99,-98,-97,-96,-95,-93,-91,-89,
		-86,-83,-80,-77,-74,-70,-66,-62,-58,-54,
		-50,-45,-40,-35,-30,-25,-20,-15,-10,-5
	};

	/**
	 * Frames of vibration left; chkVib, called once per frame from run, counts it down and
	 * switches the effect off at zero.
	 */
	int VibCnt = 0;
	/**
	 * SeqWait is true while the loader started by readFile is working, and paint2 runs no mode
	 * logic or drawing until it is cleared. readFile sets SeqMode to 0x10000 plus the file number.
	 */
	boolean SeqWait = false;
	int SeqMode = 0;

	int LoadMax = 0;
	int LoadCnt = 0;
  
    /**
     * Scratchpad directory held in memory: up to 32 records, each with a start address and a size,
     * -1 when unused. RSfileCnt counts used records and RStopAddress is the next free address; the
     * 272-byte header takes addresses 0 to 271, so the first record starts at 272.
     */
    int [] RSfileTop = new int[32];
    int [] RSfileSize = new int[32];
    int RSfileCnt = 0;
    int RStopAddress = 0;

	/**
	 * Scratchpad URL prefix; readRS_sub and writeRS_sub append the byte address as the pos value.
	 */
	String SPstring = "scratchpad:///0;pos=";
	String [] RSfileTBL = new String[]{
		"SV"
	};

	//===================================================
	// 音データの登録
    //===================================================
	boolean Snd3DF = true;
	/**
	 * BGMSubject is set to 1 whenever BGMPlay3 starts music. BGMflag tells MyListener to restart
	 * track 0, and bgmLoadF is true while SndLoad runs so that BGMPlay3 returns without playing
	 * during a load.
	 */
	int BGMSubject = 0;
	boolean BGMflag = false;
	boolean bgmLoadF = false;

	// 0:BGM
	int MaxSndObj = 4;
	/**
	 * Loaded sounds by slot. The slot meaning is set by the SndLoad calls of the current mode: in
	 * a match slot 0 is the music, 3 and 4 menu sounds, 5 and 6 piece turn and landing, 7 to 13
	 * chain sounds, and 17 and 18 the lose and win jingles.
	 */
	protected MediaSound [] Phr = new MediaSound[32];
	/**
	 * Four audio tracks and their 3D controllers, filled by SndInit. By the calls in this class
	 * track 0 plays music, 1 chain sounds and jingles, 2 piece sounds and 3 menu sounds, so sounds
	 * on different tracks can overlap but two on one track cannot.
	 */
	protected AudioPresenter []STrack;
    private Audio3D []a3dST;
    
	/**
	 * Phr slot bound to each track, -1 when none; SndPlay uses it to decide whether to stop first
	 * and SndStop_ALL to skip idle tracks.
	 */
	int [] SPhrNo = new int[4];
	 
	/**
	 * Pairs of a flag and a resource name, read as entries Gno*2 and Gno*2+1. SndLoad reads only
	 * the name, so Gno 16, for example, loads the name at entry 33.
	 */
	String [] SndFTBL = new String[]{
		"0",	"title.mld",
		"0",	"",
		"0",	"",
		"0",	"c_m01.mld",

		"0",	"",
		"0",	"",
		
		"0",	"c_count01.mld",

		"0",	"c_count02.mld",
		"0",	"c_count03.mld",
		"0",	"c_count04.mld",
		"0",	"c_count05.mld",
		"0",	"c_count06.mld",
		"0",	"c_count07.mld",
		"0",	"c_count08.mld",
		"0",	"c_count09.mld",
		"0",	"c_count10.mld",
		"1",	"c_se03.mld",
		"1",	"c_se04.mld",
		"1",	"c_se06.mld",
		"1",	"c_se05.mld",

		"0",	"p_m01.mld",
		"0",	"",
		"0",	"",
		"1",	"p_count01.mld",
		"1",	"p_count02.mld",
		"1",	"p_count03.mld",
		"1",	"p_count04.mld",
		"1",	"p_count05.mld",
		"1",	"p_count06.mld",
		"1",	"p_count07.mld",
		"0",	"p_count08.mld",
		"0",	"p_count09.mld",
		"0",	"p_count10.mld",				
		"1",	"p_se10.mld",
		"1",	"p_se11.mld",
		"1",	"p_se03.mld",
		"1",	"p_se09.mld",
		
		"1",	"p_se01.mld",
		"1",	"p_se02.mld",
		"1",	"p_se04.mld",
		"1",	"p_se05.mld",
		"0",	"p_se06.mld",
		"0",	"",

		"1",	"p_se07.mld",
		"0",	"p_se08.mld",

		"0",	"c_m02.mld",
		"0",	"",
		"0",	"c_m03.mld",
		"0",	"",
		"0",	"",


		"0",	"c_m04.mld",
		"0",	"",
		"0",	"",

		"0",	"p_m02.mld",
		"0",	"",
		"0",	"",
		"0",	"p_m03.mld",
		"0",	"",
		"0",	"",


		"1",	"c_se07.mld",

		"1",	"p_v11.mld",
		"0",	"menu_se01.mld",
		"0",	"menu_se02.mld",
		
		"1",	"c_se01.mld",
		"1",	"c_se02.mld",
		
 		"1",	"p_v00.mld",		
 		"1",	"p_v01.mld",		
 		"1",	"p_v02.mld",		

 		"1",	"p_v03.mld",		
 		"1",	"p_v04.mld",		
 		"1",	"p_v05.mld",		
 		"1",	"p_v06.mld",		

		"1",	"p_v10.mld",
		
		"1",	"p_se12.mld"
	};

	int BGMloopCnt = 0;
	/**
	 * The one listener instance that BGMPlay3 attaches to a track for looping music.
	 */
	MyListener ml = new MyListener();	

    /**
     * Gauge cost in two-player game 0, read by chkMapClr: index 0 is taken per chain step and
     * index 1 per cleared gem.
     */
    int [] colMagicPowTbl = new int[]{
		40,20,0
    };

   	/**
   	 * CPU opponent name per stage, indexed by GameStageNo 0 to 9; drawn on the READY screen and
   	 * under the field.
   	 */
   	String [][] puyoChrName = new String[][]{{
		"スケルトン-T",
		"ハーピー",
		"アーちゃん",
		
		"すけとうだら",
		"チコ",
		"ドラコ",

		"ルルー",
		"ウィッチ",
		"アルル",
		"サタン"
	}};

	/**
	 * Shared dialog text. Row 0 holds the yes, no and button labels, row 3 the five difficulty
	 * names followed by the two prefixes drawLvSel prints, and rows 6 and 7 per-game titles
	 * indexed by GameSelectType.
	 */
	String [][][] titleMenuSTR2 = new String[][][]{
		{
			{  "はい","いいえ","終了","再開","ヘルプ","戻る"}, 
			{ "アプリを終了します。", "よろしいですか？    "},
			{ "全てのゲームデータを", "初期化しました。    "},
			{ "激甘","甘口","中辛","辛口","激辛","ぷよ色数 ","連鎖補正"},
		    { "全てのゲームデータを", "初期化しますか？    "},
			{ "復元できませんが", "よろしいですか？"},
			{"ＢＧＭ変更","ＢＧＭへんこう"},
			{"VS HUMAN","ふたりでぷよぷよ"}
		}
	};
	
	/**
	 * Bluetooth screen messages, read by row and line in the title Bluetooth menus 12, 13 and 14.
	 */
	String [][][] BTMenuSTR2 = new String[][][]{
		{
			{ "1P側から", "の対戦リクエストがありました。", "リクエストを受けますか？"},
			{ "切断されました。", "Bluetooth通信中(無料)","接続エラー"},
			
			{ "近くにいる相手を探して", "います。              "},
			
			{ "2P側が見つかりました。", "2P側を選んでください。"},
			{ "対戦のリクエストをしています。", "しばらくお待ち下さい。        "},
			{ "Bluetooth通信(無料)を行います。", "1P側か2P側を選択して ", "下さい。             ", "登録済の相手と対戦(1P側)", "登録済の相手と対戦(2P側)", "未登録の相手と対戦(1P側)", "未登録の相手と対戦(2P側)"},
			{ "対戦相手が見つかり", "ませんでした。    "},
			{ "2P側がリクエストを", "断りました。      "},
			{ "2P側がリクエストを  ", "受けましたので、    ", "ゲームを開始します。"},
			{ "1P側のリクエストを", "待っています。    "},
			{ "1P側からリクエストを    ", "受けましたので、ゲームを", "開始します。            "},
		}
	};	


    /**
     * Menu labels indexed by mode2. The help menus 18 and 19 take their row count from the length
     * of their entry to wrap the cursor, so a label added there is a new help topic and needs a
     * matching topic in titleGameHELP.
     */
    String [][][] titleMenuSTR = new String [][][]
  	{
   		{
    		{ ""	},								

    		{ ""	,""	,"オプション"},

  			{  "COM対戦","通信対戦","1Pモード","ハイスコア"		, "ゲーム説明"	        ,"オマケ設定"    },

  			{ ""	    				},
         	{ "最初から","続きから", "VERY HARD"	},
     		{ ""   	,""  ,""		, "ハイスコア"		, "ゲーム説明"   ,"オマケ設定"    },
     		{ "普通" ,"ちびぷよ","でかぷよ"},
     		{ "最初から","続きから","激辛モード"},

  			{  "サウンド",  "ﾊﾞｲﾌﾞﾚｰｼｮﾝ", "初期化","言語設定"	},
  
  			{ ""	},	
  			{ ""	},	
  			{ ""	},
     		{"サーバー","クライアント"	},								
     	
			{ ""	},								
     		{ ""	},								
     		{ ""	},
     		{ ""	},
     		{ ""	},
     		{ "基本ルール", "魔法石について" , "VS HUMANモード" },
  			{ "基本ルール", "対戦ルール" , "ふたりでぷよぷよモード" },

  			{ ""	},					
  			{ ""	},					
  			{ ""	},					
  			
			{ "Bluetooth対戦とは?", "通信料", "接続範囲", "ｹﾞｰﾑ停止/終了時の注意" }
   		},
   	};


    /**
     * Ticker text drawn by drawHelp, indexed by mode2 and then by the cursor row of that menu.
     */
    String [][][] titleMenuHELP = new String [][][]
	{
   		{
			{""	},
			{"ぷよぷよ?んが遊べます。"	,"コラムスが遊べます。","アプリの設定を行えます。" , "アプリを終了します。" },
			
  			{"全10ステージのCPU対戦モードです。", "Bluetooth通信で対戦できるモードです。", "ひたすら遊んでスコアアタックするモードです。","エンドレスモードのハイスコアを見ることができます。","ＢＧＭが変更できます。","コラムスの遊び方を見ることができます。"	},

    		{
				""
			},

  			{"最初からゲームをはじめます。", "続きからゲームをはじめます。", "STAGE5からゲームをはじめます。"   },

			{"全10ステージのCPU対戦モードです。", "Bluetooth通信で対戦できるモードです。", "とことん遊んでスコアアタックをするモードです。", "とことんぷよぷよのハイスコアを見ることができます。" ,   "ＢＧＭが変更できます。","ぷよぷよ?んの遊び方を見ることができます。"},

			{  "大きいぷよで遊ぶ。","普通のぷよで遊ぶ。" ,"小さいぷよで遊ぶ。" },
     		{ "最初からゲームをはじめます。", "続きからゲームをはじめます。","STAGE5からゲームをはじめます。"},

			{ "音量を調節します。","バイブレーションの設定をします。", "全てのゲームデータを初期化します。" },
			
			{ "サウンド"   },
  			{  "ﾊﾞｲﾌﾞﾚｰｼｮﾝ" 	},
            { "初期化します。", "初期化しません。"},
			{ "Bluetooth機器登録済みの相手と対戦します。自分が1P側になります。" ,  "Bluetooth機器登録済みの相手と対戦します。自分が2P側になります。" ,  "Bluetooth機器登録されていない相手と対戦します。自分が1P側になります。" ,  "Bluetooth機器登録されていない相手と対戦します。自分が2P側になります。"} ,							

			{""	},
     		{""	},
     		{""	},

  			{"ゲーム中のＢＧＭを変更します。"	},
  			{"ゲーム中のＢＧＭを変更します。"	},

  			{""	},
  			{""	},
   		},
   	};

	/**
	 * Help pages indexed by language, game, topic, page and line. The help screen counts pages
	 * from each topic's length and lines from each page's length, so pages and lines can be added
	 * without code changes.
	 */
	String [][][][][] titleGameHELP = new String [][][][][] {
		{
			// game 0 (宝石)
			{
				// topic 0
				{
					{ "■1Pモード", "3個の宝石が縦に並んだ", "ブロックが上から落ちてきます。", "同じ種類の宝石を横・縦・", "ななめに3個以上並べると", "消すことができます。" },
					{ "■操作方法", "方向キー左右：移動", "決定キー：宝石の順番を入れ替え", "方向キー下：速く落とす", "ソフトキー2：停止／再開", "（メニュー画面では戻る）", "ソフトキー1：音量の調節" },
					{ "■連鎖", "宝石が消えると、その上の", "宝石が下に落ちます。", "落ちた宝石がまた3個以上", "並ぶと、続けて消えます。", "これを連鎖といいます。" },
					{ "■得点", "1回消すごとに", "30×(レベル+1)×連鎖数", "の点数が入ります。", "3個より多く同時に消すと、", "点数は2倍になります。" },
					{ "■レベル", "宝石を50個消すごとに", "レベルが上がります。", "宝石の落ちる速さが速くなり、", "背景も変わります。" },
					{ "■スタートレベル", "最初に0～4のスタート", "レベルを選びます。1つ上げる", "ごとに5レベル上から始まり、", "宝石の種類も4種類から", "5種類、6種類と増えます。" },
					{ "■ゲームオーバー", "新しい宝石が上から入れなく", "なるとゲームオーバーです。", "上位5位までのスコア・", "消した宝石の数・最大連鎖・", "レベルがハイスコアとして", "記録され、表示されます。" },
					{ "■対戦モード", "CPU対戦(全10ステージ)と", "VS HUMAN(Bluetooth通信)で", "相手と対戦します。", "宝石を消してゲージを減らし、", "魔法石で相手を攻撃します。", "(くわしくは「魔法石について」)" },
					{ "■勝ち負け", "攻撃ブロックは、", "攻撃された側のフィールドの", "下からせり上がります。", "新しい宝石が上から入れなく", "なった方の負けです。" },
					{ "■CPU対戦", "勝つと次のステージへ進み、", "その記録が保存されます。", "「続きから」でそこから遊べます。", "全10ステージに勝つとクリア。", "負けたときは、同じステージに", "再挑戦することができます。" }
				},
				// topic 1
				{
					{ "■対戦モードのゲージ", "対戦モードでは、おたがいに", "ゲージがあります。宝石を消すと", "1個につき20、連鎖1回につき", "40ゲージが減ります。ゲージが", "なくなると次は魔法石です。" },
					{ "魔法石は赤・青・黄の3種類の", "うち、どれかがランダムで", "出ます。うまく使って相手を", "追いつめましょう。" },
					{ "【黄色い魔法石】", "同じ種類の宝石を全部消す", "", "着地した所の真下にある宝石と", "同じ種類の宝石を、自分の", "フィールドからすべて消します。" },
					{ "【青い魔法石】", "相手に攻撃ブロックを送る", "", "この魔法石は自分で消えて、", "相手に攻撃ブロックを", "2段送ります。" },
					{ "【赤い魔法石】", "攻撃ブロックを送り返す", "", "自分の攻撃ブロックを下から", "最大3段消して、相手に送り", "返します。ブロックがないときは", "一番下の段を消します。" },
					{ "■1Pモードの魔法石", "宝石を100個消すごとに、", "落ちてくる宝石の中に", "魔法石がまじります。" },
					{ "魔法石が着地すると、真下に", "ある宝石と同じ種類の宝石が", "画面からすべて消えます。", "床に着地したときは", "10000点がもらえます。" }
				},
				// topic 2
				{
					{ "■Bluetooth通信(無料)", "2台の携帯電話をBluetoothで", "つないで対戦します。", "通話料はかかりません。", "リクエストを送る側が1P側、", "待つ側が2P側になります。" },
					{ "■メニュー", "・登録済の相手と対戦", "　登録済の機器と対戦します。", "・未登録の相手と対戦", "　近くの機器を探して対戦します。", "どちらにも1P側と2P側の", "項目があります。" },
					{ "■対戦のはじめ方", "1.まず2P側が項目を選びます。", "「1P側のリクエストを待って", "います。」と表示されます。", "2.次に1P側が項目を選んで", "2P側の機器を見つけます。" },
					{ "2P側が待ち受け中になったら、", "1P側が決定キーを押します。", "2P側には1P側が選んだゲーム", "が表示されるので、「はい」か", "「いいえ」で答えます。", "「はい」なら、両方とも同じ", "宝石で対戦が始まります。" },
					{ "■一時停止", "どちらかが停止すると、相手の", "画面にも停止と表示されます。", "■勝ち負け", "片方の負けが、もう片方の", "勝ちになり、両方の画面で", "同じ結果になります。" },
					{ "■通信の中断", "対戦中に電話がかかってきた、", "電池が少なくなった、アプリを", "終了した、通信が切れた、", "というときは対戦が中断され、", "両方ともメニューに戻ります。" },
					{ "■ご注意", "通信できる距離は約10mです。", "間に壁などがない場所で、", "なるべく近くで遊んでください。" }
				}
			},
			// game 1 (ぷよ)
			{
				// topic 0
				{
					{ "■とことんモード", "ひたすら遊んでスコアを", "競うモードです。最初に", "難易度を選びます。", "激甘…3色　甘口…4色", "中辛・辛口・激辛…5色" },
					{ "■ぷよの消し方", "ぷよが2個1組で落ちてきます。", "同じ色のぷよを上下左右に", "4個以上つなげると消えます。", "着地したとき下にすき間がある", "ぷよは、1個ずつ下まで落ちます。" },
					{ "■操作方法", "方向キー左右：移動", "決定キー：回転", "方向キー下：速く落とす", "ソフトキー2：停止／再開", "（メニュー画面では戻る）", "ソフトキー1：音量の調節" },
					{ "■回転", "決定キーを押すと、2個目の", "ぷよが1個目のまわりを回ります。", "壁やほかのぷよと重なる所へは", "回転できません。" },
					{ "■連鎖", "ぷよが消えると、上にある", "ぷよが落ちてきます。そこで", "また4個以上つながると", "続けて消えます。", "これを連鎖といいます。" },
					{ "■得点", "1回消すごとに", "消した数×(消した数－3)×10", "＋(連鎖数－1)×300", "の点数が入ります。" },
					{ "■レベル", "ぷよを50個消すごとに", "レベルが上がり、ぷよの落ちる", "速さが速くなります。" },
					{ "■フィールドの大きさ", "フィールドは3種類です。", "でかぷよ…大きいぷよ(4×7)", "普通　　…6×12", "ちびぷよ…小さいぷよ(10×16)" },
					{ "■ゲームオーバー", "新しいぷよが上から入れなく", "なるとゲームオーバーです。", "上位5位までのスコア・", "消した数・最大連鎖数が", "ハイスコアとして記録されます。" }
				},
				// topic 1
				{
					{ "■対戦ルール", "コンピュータや友だちと", "対戦します。", "", "ぷよを消したり連鎖したりすると、", "相手におじゃまぷよを送れます。" },
					{ "■おじゃまぷよの数", "1回消すごとに、次の数だけ", "おじゃまぷよを送ります。", "(消した数－3)＋(連鎖数－1)×4", "送ったおじゃまぷよは、相手の", "次のぷよが着地したあとに、", "相手のフィールドに落ちます。" },
					{ "■おじゃまぷよの消し方", "おじゃまぷよはつながりません。", "", "", "", "となりのぷよが消えると、", "いっしょに消えます。" },
					{ "■勝ち負け", "新しいぷよが上から入れなく", "なった方の負けです。" },
					{ "■CPU対戦", "全10ステージのコンピュータ", "との対戦です。勝つと次の", "ステージに進み、記録が", "保存されます。負けたときは", "再挑戦できます。" },
					{ "■Bluetooth対戦", "ふたりとも難易度を選びます。", "難易度ごとに連鎖補正があり、", "難しい難易度ほど、送る", "おじゃまぷよが少なくなります。" },
					{ "■連鎖補正", "激甘…1.5　甘口…1.0", "中辛…0.9　辛口…0.8", "激辛…0.7", "数字が小さいほど、送る", "おじゃまぷよが少なくなります。" }
				},
				// topic 2
				{
					{ "■Bluetooth通信(無料)", "2台の携帯電話をBluetoothで", "つないで対戦します。", "通話料はかかりません。", "リクエストを送る側が1P側、", "待つ側が2P側になります。" },
					{ "■メニュー", "・登録済の相手と対戦", "　登録済の機器と対戦します。", "・未登録の相手と対戦", "　近くの機器を探して対戦します。", "どちらにも1P側と2P側の", "項目があります。" },
					{ "■対戦のはじめ方", "1.まず2P側が項目を選びます。", "「1P側のリクエストを待って", "います。」と表示されます。", "2.次に1P側が項目を選んで", "2P側の機器を見つけます。" },
					{ "2P側が待ち受け中になったら、", "1P側が決定キーを押します。", "2P側には1P側が選んだゲーム", "が表示されるので、「はい」か", "「いいえ」で答えます。", "「はい」なら、両方とも同じ", "ぷよで対戦が始まります。" },
					{ "■一時停止", "どちらかが停止すると、相手の", "画面にも停止と表示されます。", "■勝ち負け", "片方の負けが、もう片方の", "勝ちになり、両方の画面で", "同じ結果になります。" },
					{ "■通信の中断", "対戦中に電話がかかってきた、", "電池が少なくなった、アプリを", "終了した、通信が切れた、", "というときは対戦が中断され、", "両方ともメニューに戻ります。" },
					{ "■難易度と連鎖補正", "ふたりとも難易度を選びます。", "難しい難易度ほど、送る", "おじゃまぷよが少なくなります。", "(「対戦ルール」の連鎖補正)" },
					{ "■ご注意", "通信できる距離は約10mです。", "間に壁などがない場所で、", "なるべく近くで遊んでください。" }
				}
			}
		}
	};
   	

	// キーコード
	final static int LK = 0;
	/**
	 * Indices into keyTbl, not key bits: chkKeyData(KA1K) tests keyTbl[13], which is 4096. In the
	 * code that reads them KA1K to KA4K act as up, left, right and down, SK2 as select, STK as
	 * back and SCK as the volume key.
	 */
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
	 * Per title mode2: index 0 is the mode2 that back leads to, index 1 the last cursor row (the
	 * cursor wraps between 0 and it), index 2 the background to load on entry or -1 to keep the
	 * current one. For mode2 1, {0, 3, 0} means back to the press screen, four rows and background
	 * 0.
	 */
	int[][] menuTbl_map = {{0, 1, 0}, {0, 3, 0}, {1, 5, 1}, {2, 5, 1}, {2, 1, 1}, {1, 5, 2}, {5, 2, 2}, {5, 1, 2},
			{1, 2, 0}, {9, 0, 0}, {10, 0, 0}, {8, 1, 0}, {1, 2, -1}, {12, 1, -1}, {12, 1, -1}, {-1, 0, -1}, {2, 0, 1},
			{5, 0, 2}, {2, 0, 1}, {5, 0, 2}, {1, 1, -1}, {0, 1, -1}, {8, 1, 0}, {1, 1, -1}, {8, 1, -1}};
	/**
	 * Only the measured width of this string is used, never its characters.
	 */
	String helpLineWidthText = "ああああああああああああああああああ";
	protected int btWait = 0;
	protected boolean bt_server1st = false;
	/**
	 * Step of the title Bluetooth screens 13 and 14, apart from the link state btNetSeek: 9 and 10
	 * start a registered or an unregistered connection, 80 counts down to the match and 255 shows
	 * the error text.
	 */
	protected int bt_mode = 0;
	/**
	 * Menu cursor per title mode2, so each menu keeps its row when revisited. Several paths reset
	 * every entry except index 1, the top menu, so the top menu keeps its row.
	 */
	protected int[] curY = new int[32];
	protected int subCur = 0;
	protected int exitCur = 0;

	// タイトル
	protected int title_bgno = -1;
	/**
	 * title_bgcnt times the logo slide-in and the picture reveal on the top menu; title_bgcnt2
	 * times the tile wipe that opens the top menu.
	 */
	protected int title_bgcnt = 0;
	protected int title_bgcnt2 = 0;
	protected int title_helppage = 0;
	protected int title_helppage2 = 0;
	protected int titleSE = 0;
	/**
	 * Frame count of each of the five piece colours in the title sprite sheets, used to loop their
	 * animation.
	 */
	int[] PuyoTbl = {8, 8, 12, 10, 5};

	/**
	 * Half-frames during which the 2P waiting screen ignores back and keeps its soft key label;
	 * set to 300, 150 frames, when waiting starts.
	 */
	int btLockTime = 0;
	int title_helpX = 0;
	/**
	 * Mode and cursor row of the text now scrolling in drawHelp, plus its x; any change restarts
	 * the scroll at the right edge.
	 */
	int title_helpID = -1;
	int title_helpCUR = -1;
	/**
	 * btRecvExit2T latches the error cause that BTerrorMsg chose into btRecvExitT, so the text
	 * does not change while shown; btInit and btConnect clear the latch.
	 */
	boolean btRecvExit2T = false;
	int btRecvExitT = 0;

	// ゲーム
	protected int player_num = 1;
	/**
	 * Player state, 128 slots per player. Slots used here include 0 state, 1 flags, 2 and 3 x and
	 * y in 1/16 cell, 4 timer, 7 rotation, 10 score below one million, 13 chain, 14 level, 15
	 * game, 19 random counter, 20 cells cleared, 22 cells this clear, 25 millions, 28 gauge, 30
	 * best chain, 32 to 34 current piece, 40 to 42 next piece, 65 attack to send, 66 and 74 attack
	 * received, 80 onwards CPU column data, 100 chosen level, 112 onwards CPU plan.
	 */
	protected int[][] play_stat = new int[2][128];
	/**
	 * Field cells, 16 per row and 24 rows, at index x + y*16. Columns 0 and width+1 and row 23
	 * hold 127 as walls; 0 is empty, 1 to 7 pieces, 6 garbage in game 1, 8 to 10 special gems and
	 * 11 attack rows in game 0. Rows above MapTOPTBL are hidden.
	 */
	protected char[][] play_map = new char[2][384];
	/**
	 * Link bits per cell from the last group search in game 1 (1 right, 2 down, 4 left, 8 up);
	 * drawMap1P uses them to pick the joined sprite frame.
	 */
	protected char[][] link_map = new char[2][384];
	/**
	 * Vertical draw offset per cell in 1/16 cell, negative while a cell falls after dropMap and
	 * brought back to 0 in state 64. The title screen reuses rows 0 and 1 as sprite positions and
	 * speeds, which is why Init_Round clears it.
	 */
	protected int[][] offy_map = new int[2][384];
	/**
	 * Per-cell marks of the current clear search: direction bits stop runs being rescanned and bit
	 * 128 means the cell is removed.
	 */
	protected char[] clr_map = new char[384];
	/**
	 * Cells being removed, as pairs of type and position counted from the top visible row, so
	 * drawPlayer can blink them after the field cells are emptied.
	 */
	protected char[][] clr_map2 = new char[2][320];

	/**
	 * Rank setHiScore returned, painted red by drawHiScore; -1 for none.
	 */
	protected int rank_in = -1;
	protected int KabanStat[] = new int[8];

	/**
	 * Result of a two-player round from this player's view: 1 win, 2 loss.
	 */
	protected int game_msg = 0;
	protected int message_cnt = 0;
	/**
	 * game_pause is the local pause; game_pause2 is set when the Bluetooth opponent sends packet
	 * type 6 and cleared by its next type 3.
	 */
	protected boolean game_pause = false;
	protected boolean game_pause2 = false;

	/**
	 * Stage 0 to 9 in CPU matches; it indexes the CPU tables, the opponent name and face and the
	 * stage background.
	 */
	protected int GameStageNo = 0;
	/**
	 * Time in half-frames since the round began; the CPU code turns it into minutes by dividing by
	 * 3600.
	 */
	protected int game_time = 0;

	/**
	 * Colours per level: puyoLevelTbl for game 1 solo, puyoLevelTbl2 for game 1 Bluetooth and CPU
	 * matches, colLevelTbl for game 0; colNum chooses between them.
	 */
	int[] puyoLevelTbl = {3, 4, 5, 5, 5};
	int[] puyoLevelTbl2 = {3, 4, 4, 4, 5};
	int[] colLevelTbl = {4, 5, 6, 6, 6};
	// Bluetooth 対戦 (map 4) のレベル別連鎖補正 (×1/10)
	int dmgTbl2[] = {15, 10, 9, 8, 7};
	/**
	 * Rounds started since Init_Game. While it is 0 the first round is not set up, and Exec_Game
	 * then either shows level selection or starts at once.
	 */
	int game_round = 0;
	/**
	 * Bluetooth match counters: [0][0] attack sent in total, [0][1] the total the opponent reports
	 * sending, [0][2] attack already applied, all kept modulo 256; [0][3] set once the result is
	 * confirmed; [1][0] calls left that send field rows.
	 */
	int[][] play_stat2 = new int[2][16];
	int hanabi_x = 60;
	int hanabi_y = 90;
	int hanabi_no = 0;
	int simg_anm = 0;
	int simg_x = 180;
	int simg_y = 26;
	/**
	 * Field geometry per GameMapType: cell size, visible rows, first visible row and width. Every
	 * type ends on row 22, just above the wall row; type 7, for example, shows rows 16 to 22 of
	 * four 24-pixel cells.
	 */
	int[] MapB1TBL = {16, 16, 16, 16, 16, 16, 10, 24};
	int[] MapB2TBL = {16, 16, 16, 16, 16, 16, 10, 24};
	int[] MapHTBL = {13, 13, 13, 12, 12, 12, 16, 7};
	int[] MapTOPTBL = {10, 10, 10, 11, 11, 11, 7, 16};
	int[] MapWTBL = {6, 6, 6, 6, 6, 6, 10, 4};
	/**
	 * 0 game 0 solo, 1 game 0 Bluetooth, 2 game 0 against the CPU, 3 game 1 solo, 4 game 1
	 * Bluetooth, 5 game 1 against the CPU, 6 game 1 solo with small cells, 7 game 1 solo with
	 * large cells.
	 */
	int GameMapType = 0;
	/**
	 * Screen positions per player and GameMapType: field x and y, NEXT x and y, and for the game 0
	 * gauge its x and y. The {0} entries are player 1 in single-player types, which are only read
	 * when player_num is 2.
	 */
	int[][][] FramePosTbl2 = {{{8, 16, 126, 52}, {4, 6, 106, 40, 106, 76}, {4, 6, 106, 40, 106, 76}, {10, 24, 126, 38},
			{4, 18, 104, 32}, {4, 18, 104, 32}, {8, 40, 126, 38}, {10, 35, 126, 38}},
			{{0}, {140, 6, 118, 96, 129, 22}, {140, 6, 118, 96, 129, 22}, {0}, {140, 18, 120, 194}, {140, 18, 120, 194},
			{0}, {0}}};
	int[][] FaceTbl = {{28, 6}, {19, 4}, {26, 6}, {23, 11}, {19, 7}, {26, 13}, {23, 10}, {23, 7}, {14, 21}, {23, 6},
			{39, 2}, {21, 9}};
	/**
	 * Cell sprite sheets, indexed by cell value minus 1; Read_Title and Read_Game load different
	 * sheets into the same slots.
	 */
	Image[] iGem = new Image[16];
	/**
	 * Random values 0 to 126, filled by rand2_init and read in sequence by rand2 for each player.
	 */
	char[] rand_work = new char[256];

	/**
	 * True when the match starts with the level selection screen.
	 */
	boolean GameLvSel = false;
	boolean btSelChk = false;
	boolean btTimeOut = false;
	boolean btTimeOut2 = false;
	/**
	 * Fall speed in 1/16 cell per frame: game 1 reads entries 0 to 9 by level and game 0 entries
	 * 10 to 30.
	 */
	int[][] SpeedTbl = {{1, 1, 1, 1, 1, 1, 3, 5, 7, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11, 12, 12, 13, 13, 14, 14,
			15, 15, 15}};
	/**
	 * Face picture number for each CPU stage.
	 */
	int[] FaceNoTbl = {1, 3, 5, 8, 6, 2, 4, 7, 0, 9};

	int setLevel = 0;
	boolean btWriteDB = false;
	int[] clr_pos = new int[64];
	/**
	 * Game 0 CPU settings per stage: [0] row offset where it starts pressing down, [1] wait
	 * between key presses, [2] strategy, [3] minutes before it places at random, [6] chance out of
	 * 10 of placing at random, [7] delay before the first key, [8] to [13] percent weights for
	 * special gems, [8] to [10] normally and [11] to [13] with a high stack.
	 */
	int[][] ComLevelTbl = {{13, 30, 1, 2, 3, 1, 10, 30, 34, 33, 33, 75, 5, 20},
			{11, 25, 1, 2, 3, 1, 9, 0, 40, 20, 40, 75, 5, 20}, {9, 20, 1, 2, 3, 1, 8, 0, 15, 70, 15, 65, 5, 30},
			{7, 15, 1, 2, 3, 1, 7, 0, 20, 30, 50, 50, 20, 30}, {5, 10, 1, 2, 4, 1, 6, 0, 50, 25, 25, 45, 10, 45},
			{3, 7, 1, 3, 4, 1, 5, 20, 15, 70, 15, 35, 5, 60}, {2, 4, 0, 3, 4, 1, 4, 0, 30, 60, 10, 45, 10, 45},
			{2, 3, 0, 4, 4, 1, 3, 0, 34, 33, 33, 34, 33, 33}, {1, 2, 0, 4, 3, 1, 2, 0, 40, 40, 20, 25, 5, 70},
			{1, 1, 0, 4, 3, 1, 1, 1, 5, 90, 5, 5, 5, 90}};
	/**
	 * Game 1 CPU settings per stage: [0] row offset for pressing down, [1] wait between keys, [2]
	 * strategy case in com_func10 (9 places at random), [3] minutes before random placing, [4]
	 * stack height that switches the search, [7] delay before the first key.
	 */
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
	/**
	 * btRecvTop is the packet count handled last frame and btRecvTop2 the slot btRecv reads;
	 * btRecvCnt is the count of packets stored in btRecvBuf. btExec copies btRecvCnt into both at
	 * the end of every frame.
	 */
	int btRecvTop = 0;
	int btRecvTop2 = 0;
	int btRecvCnt = 0;
	/**
	 * Sixteen 16-byte receive slots. btRecv marks a slot it has used by writing -1 to bytes 0 and
	 * 15, so later checks on byte 0 do not see the same packet again.
	 */
	byte[][] btRecvBuf = new byte[16][16];
	/**
	 * True during a match: btExec then sends and receives game packets. While false it steps the
	 * connection state machine in btConnect instead.
	 */
	boolean btConnectFlg = false;
	int btMode2 = 0;
	int btRecvExit = 0;
	boolean btRecvExit2 = false;
	/**
	 * Connection state stepped by btConnect: 0 idle, 1 to 12 the 1P side connecting, 9 the request
	 * sync, 30 and 31 after the 2P side answered, 32 to 43 the 2P side, 81 and 82 waiting for the
	 * start signal, 160 to 163 closing, 255 failure. btConnectChk turns it into a result.
	 */
	int btNetSeek = 0;
	/**
	 * Packet type sent on even frames of a match: 1 and 2 level selection, 3 state, 6 state while
	 * paused, 10 lost, 11 won, 12 field rows, 21 error; 0 sends nothing and disables the receive
	 * timeout.
	 */
	int btNetTYPE = 0;
	int btNetDevCnt = 0;
	/**
	 * Type byte of the packet read this frame, 0 when none arrived.
	 */
	int btRecvCmd = 0;
	int btID = 0;
	int btDevCnt = 0;
	/**
	 * Byte 6 of the last level or result packet: the opponent's level during selection.
	 */
	int btSubCmd = 0;
	/**
	 * Yes or no choice on the 2P request screen: 0 yes, 1 no; sent as btCur + 1.
	 */
	int btCur = 0;
	/**
	 * 1 on the side that searched and sent the request (1P), 2 on the side that waited (2P); it
	 * picks faces and sounds in Read_Stage and Read_Game and breaks simultaneous losses.
	 */
	int btSrvFlg = 0;
	/**
	 * Game the 1P side asked for, read from byte 2 of its request packet and adopted when the
	 * match starts.
	 */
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
	/**
	 * Outgoing packet, zeroed and rebuilt by btSend before every send.
	 */
	byte[] btSendBuf = new byte[16];
	/**
	 * btRecvMapLine is the first row the opponent still lacks, 15 when it has them all;
	 * btSendMapLine is the next row pair to send.
	 */
	int btRecvMapLine = 0;
	int btSendMapLine = 0;
	/**
	 * Flags for each opponent field row received since its last landing; Exec_Game clears them
	 * when the opponent lands.
	 */
	int[] btGetMap = new int[16];
	/**
	 * Half-frames without a packet; above 240 (300 during the connection sync) the link is marked
	 * broken.
	 */
	int btErrTime = 0;
	boolean btSeekStop = false;
	/**
	 * Seed shared by both sides for rand2_init: the 1P side draws it, sends it in its request, and
	 * the 2P side copies it.
	 */
	int btRandSeed = 0;
	int btNetSeekE = 0;
	boolean btMode1ST = true;
	boolean btWriteErr = false;
	boolean btWriteErr2 = false;
	int btCur2 = 0;
	/**
	 * Counts btExec calls; game packets and handshake packets go out only on even values.
	 */
	int btFrame = 0;
	String btName;
	// btMgr の受信データと btStat の状態ビット
	byte[] btReadData = null;
	int btReadCount = 0;
	int btSendCount = 0;
	static final int BT_STAT_ABNORMAL = 0x20;	// 異常切断
	static final int BT_STAT_WRITEING = 0x40;	// 送信時の異常
	static final int BT_STAT_READING = 0x40;	// 受信時の異常
	static final int BT_STAT_READED = 0x80;		// 受信あり

	/**
	 * Set on the frame after m_pnt.m_bPause is seen (see paint2); while set, key checks return
	 * false and the Bluetooth link treats it as a local interruption.
	 */
	boolean p_chk = false;

	long oldmem = 0, nowmem = 0;

	/**
	 * Sets up screen offsets, font metrics and graphics, then loads or creates the save data
	 * before sound and Bluetooth start, because SndSetVol at the end needs both SaveData and the
	 * tracks that SndInit obtains.
	 */
	public Module(Display disp, P903ipuyo_col m_pnt) {

		this.m_pnt = m_pnt;

		nWidth = getWidth();
		nHeight = getHeight();

		// Centres the 240-pixel area; on a 240-wide screen the offset is 0, and a smaller screen
		// gives a negative offset.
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

		// The directory is read before readRS, because readRS looks up record 0 in it.
		initRS();
		SaveData = new byte[512];

		// With no record 0, or a failed read, defaults are built and written so the record exists
		// from then on.
		if (!readRS(0,SaveData)) {
			dataFormat();
			writeRS(0,SaveData);
		}

		SndInit();
		btInit();
		// btInit leaves btNetSeek at 32; this sets it to 0, the idle state that the Bluetooth menu
		// requires before a new connection.
		btConnectSet(0);

		// サウンドボリューム
		SndSetVol(SaveData[16]);
	}

	/**
	 * Shows this canvas and starts the frame thread, only once.
	 */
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

	/**
	 * Builds now_key[0] from the keypad state. Bits 0 to 10 keep their place and bits 16 to 22 are
	 * packed into fixed lower bits, so each keyTbl entry is one bit; then some keys also set a
	 * second keyTbl bit, so one physical key can satisfy two logical ones.
	 */
	void getKeyData1P() {
		long now = getKeypadState();

		// 上位のキービットを詰め直す
		org_key = now&0x7ff;
		// Bit 16 moves to 0x2000 and bits 17, 18 and 19 move to 0x1000, 0x4000 and 0x8000, which
		// are keyTbl[14], keyTbl[13], keyTbl[15] and keyTbl[16].
		if((now&0x10000)!=0)	org_key|=0x2000;


		if((now&0x20000)!=0)		org_key|=0x1000;
		if((now&0x40000)!=0)		org_key|=0x4000;
		if((now&0x80000)!=0)		org_key|=0x8000;

		// Bits 20 to 22 become 0x10000, 0x20000 and 0x40000, which are keyTbl[10], keyTbl[17] and
		// keyTbl[18]: SK2, SCK and STK.
		if((now&0x100000)!=0)		org_key|=0x10000;
		if((now&0x200000)!=0)		org_key|=0x20000;
		if((now&0x400000)!=0)		org_key|=0x40000;

		// A bit at keyTbl[UK] also sets keyTbl[KA1K]; likewise CL_0 adds KA4K, R1K adds KA2K, L1K
		// adds KA3K and R3K adds SK2, so code that checks only the second key accepts either.
		if ((org_key&keyTbl[UK]) != 0)		org_key |= keyTbl[KA1K];
		if ((org_key&keyTbl[CL_0]) != 0)	org_key |= keyTbl[KA4K];
		if ((org_key&keyTbl[R1K]) != 0)		org_key |= keyTbl[KA2K];
		if ((org_key&keyTbl[L1K]) != 0)		org_key |= keyTbl[KA3K];
		if ((org_key&keyTbl[R3K]) != 0)		org_key |= keyTbl[SK2];

		// push is computed from last frame's bits before they are replaced, so a held key is
		// reported as pushed only on its first frame.
		old_key[0] = now_key[0];
		now_key[0] = org_key;
		push_key[0] = ~old_key[0] & now_key[0];


		// Selects player 0 for chkKeyData and chkKeyPush.
		setKeyData(0);
	}

	void setKeyData(int player) {
		old_key_sys  = old_key[player];
		now_key_sys  = now_key[player];
		push_key_sys = push_key[player];
	}

	/**
	 * True only when every bit of keyTbl[key] is held. Any pause state returns false, so paused
	 * frames see no input even if keys are down.
	 */
	boolean chkKeyData(int key) {
		if (m_pnt.m_bPause || p_chk || m_pnt.m_bPauseT > 0)		return false;
		return (now_key_sys&keyTbl[key]) == keyTbl[key];
	}

	/**
	 * Same as chkKeyData, but for keys first pressed this frame.
	 */
	boolean chkKeyPush(int key) {
		if (m_pnt.m_bPause || p_chk|| m_pnt.m_bPauseT > 0)		return false;
		return (push_key_sys&keyTbl[key]) == keyTbl[key];
	}



	/**
	 * Stores value big-endian in 1, 2 or 4 bytes starting at start; any other mode writes nothing.
	 * With mode 2, value 0x1234 stores 0x12 then 0x34.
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
	 * Resets SaveData to defaults: all zeros, then five descending high-score entries per game in
	 * the layout drawHiScore reads, then volume step 0 is applied and the data saved.
	 */
	protected void dataFormat() {
		for (int i=0; i<512; i++)   SaveData[i]=0;

		for (int i=0; i<5; i++) {
			// Game 0 block at 128: scores 10000 down to 6000 in the low four bytes of each 8-byte
			// entry (the millions stay 0), cleared count at 168, chain at 200, level at 216. Game
			// 1 repeats this at 256 with counts 100 down to 60.
			setSaveData(128+i*8, 10000 - 1000*i, 4);
			setSaveData(168+i*4, 500 - 50*i, 4);
			setSaveData(200+i*2, 5 - i, 2);
			setSaveData(216+i*2, 10 - i, 2);

			setSaveData(256+i*8, 10000 - 1000*i, 4);
			setSaveData(296+i*4, 100 - 10*i, 4);
			setSaveData(328+i*2, 5 - i, 2);
			setSaveData(344+i*2, 10 - i, 2);
		}

		SndSetVol(SaveData[16]);

		writeRS(0, SaveData);
	}

	protected void Initialize() {
	}

	/**
	 * Frame loop. time2 marks when the previous frame was meant to start: if 1 to 31 ms have
	 * passed it sleeps the rest, so 20 ms passed gives a 12 ms sleep; if 32 ms or more have
	 * passed, or the clock stepped back, it sleeps 1 ms and runs the next frame at once.
	 */
	public void run() {
		long time1 = 0, time2 = 0;

		Initialize();

		while (true) {
			time1 = System.currentTimeMillis();
			if((time1-time2 < 32)&&(time1-time2 > 0)) {
				try {
					m_thread.sleep(32-(time1-time2));
					time2 = time1 + (32-(time1-time2));
				} catch (InterruptedException e){
				}
			} else {
				try {
					m_thread.sleep(1);
					time2 = time1 + 1;
				} catch (InterruptedException e){
				}
			}
			// paint2 does all logic and drawing; chkVib then counts the vibration down, and frame
			// counts the passes.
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

	/**
	 * Sets a soft key label from SoftCmdName. For soft key 1 with num 0 the label follows the
	 * volume step: steps 0 and 1 use entry 7, 2 and 3 entry 8, 4 entry 9.
	 */
	public void commandSet(int soft, int num) {

		if (soft == SOFT_KEY_1) {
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

	/**
	 * Only records the graphics; all drawing happens in paint2 on the frame thread.
	 */
	public void paint(Graphics g) {
		gx = g;
		g2 = g;
	}

	/**
	 * Redirects every draw wrapper to g with its own origin, for drawing into an offscreen image;
	 * popGraphics must follow before the screen is drawn.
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

	/**
	 * Takes 0xRRGGBB: 0x404040 becomes red, green and blue 64.
	 */
	public void setColor(int color) {
		gx.setColor(gx.getColorOfRGB((color>>16)&0xff,(color>>8)&0xff,color&0xff));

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

	/**
	 * Draws sc centred on x, y by offsetting half its width and height.
	 */
	public void drawImageC(Image sc, int x, int y) {
		drawImage(sc, x-sc.getWidth()/2, y-sc.getHeight()/2);
	}

	public void drawImage(Image sc, int x, int y) {
		gx.drawImage(sc,nFlushX+x,nFlushY+y);
	}

	/**
	 * y is the top of the text; fontB moves it down to the baseline.
	 */
	public void drawString(int x, int y, final String text)  { // 普通のテキスト表示
		gx.drawString( text,   x+nFlushX,   y+nFlushY+fontB);
	}

	/**
	 * Centres the text on x, y both horizontally and vertically.
	 */
	public void drawStringC(int x, int y, final String text)  { // 普通のテキスト表示
		gx.drawString(text, x+nFlushX-font.stringWidth(text)/2, y+nFlushY-fontH/2+fontB);
	}

	/**
	 * Outlined text with its top-left at x, y. The screen offset is added here once because the
	 * inner calls use gx directly rather than the wrappers.
	 */
	public void drawString2(int x, int y, int front, int back, String text) {
		x+=nFlushX;
		y+=nFlushY;
		int i,j;
		setColor(back);
		// Draws the back colour at the eight cells around the text (dx, dy -1..1), then the front
		// text at the centre.
		for(i=-1;i<=1;i++) for(j=-1;j<=1;j++) if(i!=0 || j!=0) gx.drawString(text,x+i,y+j+fontB);
		setColor(front);
		gx.drawString(text,x,y+fontB);
	}
	/**
	 * Centres outlined text on x, y.
	 */
	public void drawString2C(int x, int y, int front, int back, String text) {
		drawString2(x-font.stringWidth(text)/2, y-fontH/2, front, back, text);
	}
	/**
	 * Outlined text that ends at x; drawStringR2 below does the same.
	 */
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

	/**
	 * Reads m_sintbl at (deg1 % 360) / 3, so angles round down to multiples of 3: Sin(45) gives 70
	 * and Sin(91) the same as Sin(90), 100.
	 */
	public int Sin(int deg1) {
		int i ;
		i = (deg1 % 360) / 3;

		return m_sintbl[i];
	}

	/**
	 * Cosine through the same table shifted by 90 degrees: Cos(0) reads index 30, 100.
	 */
	public int Cos(int deg1) {
		int i ;
		i = ((deg1+90) % 360) / 3;

		return m_sintbl[i];
	}

	/**
	 * Acts only when SaveData[18] is 0, vibration on: stores the frame count and sets handset
	 * attribute 1 to 1; chkVib sets it back to 0 once the count reaches 0.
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
		// Returns 0 to n-1: the sign is dropped after the remainder, so nextInt() of -7 with n 5
		// gives 2. n must be positive.
		return m_rand!=null ? Math.abs(m_rand.nextInt()%n) : 0;
	}
	public Image createImage(String filename)  {
		Image img = null;
		MediaImage mediaImg;
		try {
			mediaImg = MediaManager.getImage("resource:///" + filename + ".gif");
			mediaImg.use();
			img = mediaImg.getImage();
		} catch(Exception e) {
			img = null;
		}
		return img;
	}
	/**
	 * Same as createImage for .jpg resources.
	 */
	public Image createImageJPG(String filename)  {
		Image img = null;
		MediaImage mediaImg;
		try {
			mediaImg = MediaManager.getImage("resource:///" + filename + ".jpg");
			mediaImg.use();
			img = mediaImg.getImage();
		} catch(Exception e) {
			img = null;
		}
		return img;
	}
	void readInit() {
		SeqWait = false;
		SeqMode = 0;
		LoadCnt = 0;
		LoadMax = 0;
	}

	/**
	 * Starts loading for mode file no: SeqWait makes paint2 skip mode logic until the load is
	 * done, and LoadCnt restarts at 0.
	 */
	public void readFile(int no) {
		SeqWait = true;
		SeqMode = 0x10000 | no;
		LoadCnt = 0;
		// ModuleThread runs the mode's setup and clears the wait; readExec reports true until then.
		Thread t1 = new ModuleThread(this);
		t1.start();
	}
	/**
	 * True while a load is running.
	 */
	public boolean readExec(Graphics g) {
		return SeqWait;
	}

    /***************************************************************************
   	 RMS関連
  	 **************************************************************************/
    void initRS(){
        // Reads the 272-byte directory at address 0: 'VER' at bytes 0 to 2, record count at 4,
        // next free address at 8, then 32 pairs of start and size from byte 16. A failed read
        // leaves the defaults; a header without the signature is replaced by one written from the
        // defaults.
        byte[] buf = new byte[272];
        
        RSfileCnt = 0;
        RStopAddress = 272;
        for (int i=0;i<32;i++) {
            RSfileTop[i] = -1;
            RSfileSize[i] = -1;
        }
        if (readRS_sub(0,buf) == false) {
        }else if ((buf[0]!='V')||(buf[1]!='E')||(buf[2]!='R')) {
            SaveInfoRS_sub();
        }else {
            // Each byte is shifted and masked to its own place, so a negative byte does not spread
            // its sign into the higher bytes.
            RSfileCnt = ((buf[4]<<24)&0xFF000000) |
                        ((buf[5]<<16)&0x00FF0000) |
                        ((buf[6]<< 8)&0x0000FF00) |
                        ((buf[7]<< 0)&0x000000FF);
            RStopAddress = ((buf[8]<<24)&0xFF000000) |
                        ((buf[9]<<16)&0x00FF0000) |
                        ((buf[10]<< 8)&0x0000FF00) |
                        ((buf[11]<< 0)&0x000000FF);
            int adr = 16;
            for (int i=0;i<32;i++) {
                RSfileTop[i]  = ((buf[adr]  <<24)&0xFF000000) |
                               ((buf[adr+1]<<16)&0x00FF0000) |
                               ((buf[adr+2]<< 8)&0x0000FF00) |
                               ((buf[adr+3]<< 0)&0x000000FF);
                adr += 4;
                RSfileSize[i] = ((buf[adr  ]<<24)&0xFF000000) |
                               ((buf[adr+1]<<16)&0x00FF0000) |
                               ((buf[adr+2]<< 8)&0x0000FF00) |
                               ((buf[adr+3]<< 0)&0x000000FF);
                adr += 4;
            }
        }
        buf = null;
    }
    /**
     * Allocates record no at the next free address on its first write only. Later writes reuse the
     * address and size fixed then, and the header is saved each time a record is added.
     */
    protected void SaveInfoRS(int no,int len) {
        if (RSfileTop[no] == -1) {
            RSfileTop[no] = RStopAddress;
            RSfileSize[no] = len;
            RSfileCnt++;
            RStopAddress += len;
            SaveInfoRS_sub();
        } 
    }
    /**
     * Writes the counts and all 32 records big-endian into a zeroed 272-byte header and stores it
     * at address 0.
     */
    protected void SaveInfoRS_sub() {
        byte[] buf = new byte[272];
        
        for (int i=0;i<272;i++) {
            buf[i] = 0;
        }
        buf[0] = 'V';
        buf[1] = 'E';
        buf[2] = 'R';
        buf[4] = (byte)((RSfileCnt>>24)&0x000000ff);
        buf[5] = (byte)((RSfileCnt>>16)&0x000000ff);
        buf[6] = (byte)((RSfileCnt>> 8)&0x000000ff);
        buf[7] = (byte)((RSfileCnt>> 0)&0x000000ff);
        buf[8] = (byte)((RStopAddress>>24)&0x000000ff);
        buf[9] = (byte)((RStopAddress>>16)&0x000000ff);
        buf[10] = (byte)((RStopAddress>> 8)&0x000000ff);
        buf[11] = (byte)((RStopAddress>> 0)&0x000000ff);
        int adr = 16;
        for (int i=0;i<32;i++) {
            buf[adr]  = (byte)((RSfileTop[i]>>24)&0x000000ff);
            buf[adr+1]= (byte)((RSfileTop[i]>>16)&0x000000ff);
            buf[adr+2]= (byte)((RSfileTop[i]>> 8)&0x000000ff);
            buf[adr+3]= (byte)((RSfileTop[i]>> 0)&0x000000ff);
            adr += 4;
            buf[adr]  = (byte)((RSfileSize[i]>>24)&0x000000ff);
            buf[adr+1]= (byte)((RSfileSize[i]>>16)&0x000000ff);
            buf[adr+2]= (byte)((RSfileSize[i]>> 8)&0x000000ff);
            buf[adr+3]= (byte)((RSfileSize[i]>> 0)&0x000000ff);
            adr += 4;
        }
        writeRS_sub(0,buf);
        buf = null;
    }
    
    /**
     * False for a record never written, or when the read fails.
     */
    boolean readRS(int no,byte[] buf){
        if (RSfileTop[no] == -1) {
        }else{
            return readRS_sub(RSfileTop[no],buf);
        }
        return false;
    }
    
    /**
     * Writes buf to record no, at the next free address the first time. The first 512-byte save
     * goes to 272 and moves the free address to 784.
     */
    boolean writeRS(int no,byte[] buf){
        boolean ret = false;
        int adr = 0;
        if (RSfileTop[no] == -1) {
            adr = RStopAddress;
        }else{
            adr = RSfileTop[no];
        }
        if (writeRS_sub(adr,buf)){
            SaveInfoRS(no,buf.length);
            ret = true;
        }
        return ret;
    }
    
    /**
     * Reads buf.length bytes at the given scratchpad address into buf; true when the stream opened
     * and read without an exception.
     */
    boolean readRS_sub(int adr,byte[] buf){
        boolean ret = false;
        InputStream is = null;
        try{
            is = Connector.openInputStream(SPstring + adr + ",length=" + buf.length);
            is.read(buf);
            is.close(); is = null;
            ret = true;
        }catch(Exception ex){
        }finally{
            try{
                if (is!=null){
                    is.close(); is = null;
                }
            }catch(Exception ex){
            }
        }
        return ret;
    }
    /**
     * Writes buf at adr and repeats until the write and the close both succeed: each attempt
     * clears m_pnt.m_bPause and any failure sets it again, which also holds the game paused until
     * then.
     */
    boolean writeRS_sub(int adr,byte[] buf){
        boolean ret = false;
        OutputStream os = null;
        do{
            m_pnt.m_bPause = false;
            try{
                // スクラッチパッド0の指定位置にセーブ
                os = Connector.openOutputStream(SPstring + adr);
                os.write(buf);
                ret = true;
            }catch(ConnectionException ce){
                // 例外：スクラッチパッドに接続できない
                m_pnt.m_bPause = true;   // ゲームは一時停止
            }catch(Exception ex){
                m_pnt.m_bPause = true;   // ゲームは一時停止
            }finally{
                try{
                    if (os!=null){
                        os.close();
                        os = null;
                    }
                }catch(Exception ex){
                    m_pnt.m_bPause = true;   // ゲームは一時停止
                    os = null;
                }
            }
        }while(m_pnt.m_bPause==true);
        return ret;
    }
    
    /***************************************************************************
   	 リソースデータリード関連
  	 **************************************************************************/
    int getPackFileOffset(int rno, int fno) {
        return 0;
    }
    
    /***************************************************************************
   	 サウンド管理
  	 **************************************************************************/

    // サウンド初期化(オーディオプレゼンターと3Dオブジェクトの取得)
    void SndInit() {
        // Gets the four tracks. MaxSndObj doubles as the loop counter, so if a track cannot be
        // obtained the count stays at the number obtained and the later loops over MaxSndObj touch
        // only those.
        STrack = new AudioPresenter[4];
        if(Snd3DF) a3dST = new Audio3D[4];
        
        try{
	        for(MaxSndObj=0;MaxSndObj<4;MaxSndObj++)
	        {
	            STrack[MaxSndObj]=AudioPresenter.getAudioPresenter(MaxSndObj);
	            SPhrNo[MaxSndObj] = -1;
                if(Snd3DF) a3dST[MaxSndObj] = STrack[MaxSndObj].getAudio3D();
	        }
        }catch(Exception ex)
        {
        }
    }

	// サウンドロード
	void SndLoad(int LoopCnt, int no, int Gno) {
	    
		// Replaces Phr[no] with the sound named by SndFTBL entry Gno, disposing of the old one
		// first. bgmLoadF is set during the load so BGMPlay3 does not start a track meanwhile; the
		// loop body runs once, and a failed load leaves Phr[no] null.
		bgmLoadF = true;
	
		for (int i = 0; i < 1; i++) {
			System.gc();
			try {
				if (Phr[no] != null) {
					Phr[no].dispose();
					Phr[no] = null;
				}
		
				// タグ番号からソース番号へ変換
				Phr[no] = MediaManager.getSound("resource:///"
						+ SndFTBL[Gno * 2 + 1]);
				Phr[no].use();
				bgmLoadF = false;
			} catch (Exception ex) {
			}
	
			if (bgmLoadF == false)
				break;
		}
		bgmLoadF = false;

	}

	// サウンドボリューム設定
	void SndSetVol(int no) {
		// Maps volume step to a level: 0 gives 70, 1 gives 52, 2 gives 40, 3 gives 17, and 4 or
		// any other value 0. The level is applied to every track SndInit obtained.
		int snd_vol = 0;
	
		switch (no) {
		case 0:
			snd_vol = 70;
			break;
		case 1:
			snd_vol = 52;
			break;
		case 2:
			snd_vol = 40;
			break;
		case 3:
			snd_vol = 17;
			break;
		}
	
		try {
			for (int i = 0; i < MaxSndObj; i++) {
				// 属性4: ボリューム
				STrack[i].setAttribute(4,
						snd_vol);
			}
		} catch (Exception ex) {
		}
	
	}

	// サウンド再生
	void SndPlay(int n, int no) {
		// Plays Phr slot no on track n from the start. Whether or not the track already held that
		// phrase it is stopped and rebound, so a repeated sound restarts instead of overlapping;
		// the volume is reapplied on each play.
		if (n >= MaxSndObj)
			return;
	
		// さっさと止めないと音がかさなって耳辛いし遅いし動いちゃいかんでしょ
		if(SPhrNo[n]<0){
			setPhrase(n,no);
		}else{
			if (SPhrNo[n] == no) {
				SndStop(n); //音が一致したときも止める
				setPhrase(n,no);
			} else {
				//音が一致しないときは止める
				SndStop(n);
				setPhrase(n,no);
			}
		}
	
		SndSetVol(SaveData[16]);
		soundPlay(n, 1);
	
	}

	/**
	 * Starts music from Phr slot no on track n; x and y are not read. LoopCnt 0 attaches the
	 * restart listener and any other value removes it. Nothing happens while SndLoad is running.
	 */
	void BGMPlay3(int n, int no, int x, int y, int LoopCnt) {
		//ロード中はスキップ
		if(bgmLoadF) return;
		
		try {
	        // さっさと止めないと音がかさなって耳辛いし遅いし動いちゃいかんでしょ
	        if(SPhrNo[n]<0){
	        	setPhrase(n,no);
			}else{
				if (SPhrNo[n] == no) {
					SndStop(n); //音が一致したときも止める
					setPhrase(n,no);
				} else {
					//音が一致しないときは止める
					SndStop(n);
					setPhrase(n,no);
				}
			}
	
			BGMflag  = true;
			BGMloopCnt = LoopCnt;
			if (LoopCnt == 0) {
				STrack[n].setMediaListener(ml);
				BGMflag  = true;
			} else {
				STrack[n].setMediaListener(null);
			}
			soundPlay(n, LoopCnt);
			BGMSubject = 1;
		} catch (Exception ex) {
		}
	}

	/**
	 * サウンドの停止
	 * @param n トラック番号
	 */
	void SndStop(int n) {
		// Stopping track 0 clears BGMflag first so MyListener does not restart the music; a track
		// number past those obtained is ignored after the flag is cleared.
		if (n == 0)
			BGMflag = false;
	
		try {
			Thread.sleep(1);
			if (n >= MaxSndObj)
				return;
			STrack[n].stop();
		    if(Snd3DF) a3dST[n].disable();
		} catch (Exception ex) {
		}
	}
	/**
	 * サウンドの停止
	 * @param n トラック番号
	 */
	void SndStop2(int n) {
		if (n == 0)
			BGMflag = false;

		try {
			Thread.sleep(1);
			
			if (n >= MaxSndObj)
				return;
			STrack[n].stop();
			if(Snd3DF) a3dST[n].disable();
		} catch (Exception ex) {
		}
	}	
	/**
	 * 全トラックのサウンドの停止
	 */
	void SndStop_ALL() {
		// Stops only tracks that have a phrase bound.
		int i;
		for (i = 0; i < MaxSndObj; i++) {
			if (SPhrNo[i] >= 0)
				SndStop(i);
		}
	}
	
	/**
	 * Binds Phr slot num to track n and, if the sound has a 3d.resources property, enables the 3D
	 * controller with that number; without it the 3D step fails quietly. SPhrNo changes only when
	 * setSound succeeds.
	 */
	void setPhrase(int n,int num){
		try {
			STrack[n].setSound(Phr[num]);
		    //オーディオ3D
		    if(Snd3DF){
		        try{
		        	String st = Phr[num].getProperty("3d.resources");
		        	int stnum = Integer.parseInt(st);
			        a3dST[n].enable( 1, stnum);
		        }catch(Exception ex2){
		        }
		    }
			SPhrNo[n] = num;
		} catch (Exception ex) {
		}
	}
	
	/**
	 * loopcnt is not passed on; repeating music comes from MyListener.
	 */
	void soundPlay(int n, int loopcnt){
		try {
			STrack[n].play();
		} catch (Exception ex) {
		}

	}

    /***************************************************************************
   	 ゲーム選択画面
  	 **************************************************************************/

	// タイトル画面処理初期化
    void Init_Title()
    {
    	// mode2 -1 makes the first Exec_Title call treat the menu as new. With no game chosen it
    	// opens the press screen and clears every cursor; otherwise it reopens the chosen game's
    	// menu, 2 for game 0 and 5 for game 1.
    	mode2   = -1;
    	
    	if(GameSelectType==-1){
    		mode2req=0;
    		
    	    for(int i=0; i<curY.length; i++) curY[i] = 0;
    	}else if(GameSelectType==0){
    		mode2req=2;
    	}else{
    		mode2req=5;
    	}
    	
    	mode2init = false;
    
		title_bgno   = -1;
    	// The field size menu, mode2 6, starts on row 1.
    	curY[6]=1;
    	
        Read_Title();
    }

	
	// タイトル画面処理解放
    void Release_Title()
    {
    }
	
    
    // タイトル画面リソースのリード
    void Read_Title() {

        // 画像
        nImg[5] = createImage("mempj020");
        nImg[6] = createImage("mempj021");
        nImg[7] = createImage("mempj022");
        nImg[8] = createImage("mempj023");
        
        // iGem 0 to 5 get the gem frames and 6 to 10 the piece frames that the title backgrounds
        // animate.
        for(int i=0;i<6;i++) iGem[i]   = createImage("jemcj00"+i);
        for(int i=0;i<5;i++) iGem[i+6] = createImage("jempj2"+i+"1");
        iGem[12] = createImage("jempj200");
        iGem[13] = createImage("jemcj011");
        
        // サウンド
        SndLoad(1,7,62);
        SndLoad(1,8,61);
        
        // Menu sounds come in pairs chosen by titleSE: slots 3 and 4 for background 1, 5 and 6 for
        // background 2, 7 and 8 for background 0; the first of each pair plays on select and the
        // second on cursor moves.
        SndLoad(1,3,16);
        SndLoad(1,4,17);
        SndLoad(1,5,33);
        SndLoad(1,6,34);
    }    

	/**
	 * One title frame: apply a pending menu change, loading a new background if needed, handle
	 * input for the current menu, then draw the background and the menu. Input mostly only sets
	 * mode2req, so the new menu appears on the next frame.
	 */
	void Exec_Title() {

		if(mode2 != mode2req) {
			// Reloads only when the new menu's background differs and is not -1. It then reseeds
			// the sprite rows in offy_map: entries 0 to 35 start below the screen with speeds 1 to
			// 8, entries 40 to 43 above it.
			if((title_bgno != menuTbl_map[mode2req][2]) && (menuTbl_map[mode2req][2]!=-1)) {
				title_bgno = menuTbl_map[mode2req][2];
				title_bgcnt = 0;
				for(int i=0; i<36; i++) {
					offy_map[0][i] = 240+rand(60);
					offy_map[1][i] = 1+rand(8);
				}
				for(int i=40; i<44; i++) {
					offy_map[0][i] =      -rand(60);
					offy_map[1][i] = 1+rand(16);
				}

				// Background 0 is the press screen and top menu: every cursor except the top
				// menu's is cleared, GameSelectType becomes 2 and the title music starts looping.
				switch(title_bgno) {
				case 0:
					for(int i=0;i<curY.length;i++){
					    if(1==i)continue;
					    curY[i]=0;
					}
					curY[6] = 1;
					GameSelectType = 2;

					titleSE = 7;
					SndLoad(0,0,0);
					BGMPlay3(0,0,1,-1,0);

				    nImg[0] = createImage("tit_bg01");
				    nImg[2] = createImage("tit_bg11");
				    nImg[10] = createImage("tit_logo");
				    nImg[11] = createImage("tit_mn01");
				    nImg[12] = createImage("tit_mn02");
				    nImg[13] = createImage("tit_mn03");
				    nImg[34] = createImage("tit_sega");
				    nImg[15] = createImage("tit_key");
				    nImg[16] = createImage("tit_pic1");
				    nImg[17] = createImage("tit_pic2");
				    nImg[18] = createImage("tit_pic3");
				    nImg[19] = createImage("tit_pic4");
				    nImg[26] = createImage("tit_mn04");
				    nImg[24] = createImage("tit_curl");
				    nImg[25] = createImage("tit_curr");

					break;
				// Background 1 belongs to game 0's menus and background 2 to game 1's; each loads
				// its own music, pictures and menu sound pair.
				case 1:

					titleSE = 3;
					SndLoad(0,0,45);
					BGMPlay3(0,0,1,-1,0);

				    nImg[33] = createImage("frmcj999");
		
				    nImg[0] = createImage("memcj000");
				    nImg[1] = createImage("memcj001");
				    nImg[10] = createImage("memcj102");
				    nImg[11] = createImage("memcj101");
				    nImg[12] = createImage("memcj100");
				    nImg[13] = createImage("memcj104");
				    nImg[14] = createImage("memcj103");
				    nImg[15] = createImage("memcj105");
				    nImg[27] = createImage("frmcj104");
				    nImg[28] = createImage("jemcj006");
				    nImg[29] = createImage("jemcj009");
				    nImg[30] = createImage("jemcj008");
					nImg[31] = createImage("jemcj007");

				    break;
				case 2:
				    nImg[33] = createImage("frmpj999");

					titleSE = 5;
					SndLoad(0,0,20);
					BGMPlay3(0,0,1,2,0);
		
				    nImg[1] = createImage("mempj001");
				    nImg[2] = createImage("mempj002");
				    nImg[10] = createImage("mempj010");
				    nImg[11] = createImage("mempj011");
				    nImg[12] = createImage("mempj012");
				    nImg[13] = createImage("mempj013");
				    nImg[14] = createImage("mempj014");
				    nImg[15] = createImage("mempj015");
				    nImg[16] = createImage("mempj030");
				    nImg[17] = createImage("mempj031");
				    nImg[18] = createImage("mempj032");
				    nImg[19] = createImage("chrpjb00");
				    nImg[27] = createImage("jempj150");
				    nImg[28] = createImage("fntpj501");

					break;
				}
			}
			// The change takes effect here, so mode2init is true for exactly one frame per menu
			// entry.
			mode2 = mode2req;
			mode2time = 0;
			mode2init = true;
		}
		else {
			mode2init = false;

			mode2time+=2;
			title_bgcnt+=2;
			title_bgcnt2+=2;

			//  SOFTKEY
			Soft1Key();
		}

		switch(mode2) {
		// Press screen: select opens the top menu and restarts the tile wipe from title_bgcnt2 0;
		// back asks to exit through mode2 21.
		case 0:
			if(mode2init) {
				commandSet(SOFT_KEY_2,3);
			}
			if(chkKeyPush(SK2)) {
				SndPlay(3,titleSE);
				mode2req = 1;
			    title_bgcnt2 = 0;
			    curY[1]=0;
			} else
				if(chkKeyPush(STK)) {
					mode2req = 21;
					exitCur  = 1;
					commandSet(SOFT_KEY_2,2);
			} break;

		case 1:
			if(mode2init) {
				commandSet(SOFT_KEY_2,2);
			}
			if(chkKeyPush(SK2)) {
				// Until the tile wipe ends, drawing holds title_bgcnt at 0, so a key then only
				// skips the wipe: title_bgcnt2 jumps high enough that the next draw treats it as
				// finished.
				if(title_bgcnt>2) {
					SndPlay(3,titleSE);

					// Row 0 opens game 1's menu, row 1 game 0's, row 2 the options and row 3 the
					// exit prompt.
					switch(curY[mode2]) {
					case 0:
						GameSelectType = 1;
						mode2req = 5;
						break;
					case 1:
						GameSelectType = 0;
						mode2req = 2;
						break;
					case 2:
						mode2req = 8;
						break;
					case 3:
						mode2req = 20;
						exitCur = 1;
						break;
					}
				} else {
					title_bgcnt = 0;
				    title_bgcnt2 = 9999999;
				}
			} else
			if(chkKeyPush(KA2K)) {
				if(title_bgcnt>2) {
					SndPlay(3,titleSE+1);

					// The cursor wraps between 0 and the last row from menuTbl_map, and zeroing
					// title_bgcnt restarts the picture reveal for the new row.
					if(curY[mode2]>0)    { curY[mode2]--;}
					else                 { curY[mode2] = menuTbl_map[mode2][1];}
					title_bgcnt = 0;
				} else {
					title_bgcnt = 0;
				    title_bgcnt2 = 9999999;
				}
			} else
			if(chkKeyPush(KA3K)) {
				if(title_bgcnt>2) {
					SndPlay(3,titleSE+1);

					if(curY[mode2]<menuTbl_map[mode2][1]) 	curY[mode2]++;
					else									curY[mode2] = 0;
					title_bgcnt = 0;
				} else {
					title_bgcnt = 0;
				    title_bgcnt2 = 9999999;
				}
			} else
			if(chkKeyPush(STK)) {
					SndPlay(3,titleSE+1);

				if(mode2==12) {
					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;
				} else {
					mode2req = menuTbl_map[mode2][0];
				}
			}
			break;

		// Game menus share this handling: 2 and 5 are the two games' main menus, 4 and 7 the CPU
		// stage start, and 6 the field size choice.
		case 2: case 4: case 5: case 6: case 7:
			if(mode2init) {
				commandSet(SOFT_KEY_2,2);
			}
			if(chkKeyPush(SK2)) {
				SndPlay(3,titleSE);
				switch(mode2) {
				case 2:
					switch(curY[mode2]) {
					case 0:
						GamePlayMode = 2;
						GameStageNo  = 0;
						// Starts from the saved stage when there is one, capped at the last stage,
						// 9.
						if(SaveData[32] != 0) {

							GameStageNo = SaveData[32];
							if(GameStageNo > 9) {
								GameStageNo = 9;
							}


						}
						mode2req = 4;
						break;
					// Row 1 is the Bluetooth menu, row 2 starts solo play at once, and rows 3 to 5
					// show high scores, the BGM choice and help.
					case 1:
						mode2req = 12;
						GamePlayMode = 1;
						break;
					case 2:
						GamePlayMode = 0;
						setModeReq(32);
						break;
					case 3:
						mode2req = 15;
						break;
					case 4:
						mode2req = 16;
						break;
					case 5:
						mode2req = 18;
						title_helppage = 0;
						break;
					}
					break;
				// Row 0 restarts at stage 1, row 1 keeps the stage set on entering, row 2 starts
				// at stage 5.
				case 4: case 7:
					switch(curY[mode2]) {
					case 0:
						GameStageNo = 0;
						setModeReq(32);
						break;
					case 1:
						setModeReq(32);
						break;
					case 2:
						GameStageNo = 4;
						setModeReq(32);
						break;
					}
					break;
				case 5:
					switch(curY[mode2]) {
					case 0:
						GamePlayMode = 2;
						GameStageNo  = 0;
						if(SaveData[33] != 0) {

							GameStageNo = SaveData[33];
							if(GameStageNo > 9) {
								GameStageNo = 9;
							}
						}
						mode2req = 7;
						break;
					case 1:
						mode2req = 12;
						GamePlayMode = 1;
						break;
					case 2:
						mode2req = 6;
						break;
					case 3:
						mode2req = 15;
						break;
					case 4:
						mode2req = 17;
						break;
					case 5:
						mode2req = 19;
						title_helppage = 0;
						break;
					}
					break;
				// Row 0 plays with large cells (map 7), row 1 normal (map 3), row 2 small (map 6).
				case 6:
					switch(curY[mode2]) {
					case 0:
						GamePlayMode = 4;
						setModeReq(32);
						break;
					case 1:
						GamePlayMode = 0;
						setModeReq(32);
						break;
					case 2:
						GamePlayMode = 3;
						setModeReq(32);
						break;
					}
					break;
				}


			} else
			if(chkKeyPush(KA2K)) {
				SndPlay(3,titleSE+1);

				if(curY[mode2]>0)    { curY[mode2]--;}
				else                 { curY[mode2] = menuTbl_map[mode2][1];}

				if(mode2==1) {title_bgcnt = 0;
				    title_bgcnt2 = 9999999;}

				switch(mode2) {
				case 4: case 7:
					// Without a saved stage the cursor is held on row 0, the only start choice
					// then.
					if(SaveData[32+GameSelectType]==0) curY[mode2]=0;
				}
			} else
			if(chkKeyPush(KA3K)) {
				SndPlay(3,titleSE+1);

				if(curY[mode2]<menuTbl_map[mode2][1]) 	curY[mode2]++;
				else									curY[mode2] = 0;

				if(mode2==1) {title_bgcnt = 0;
				    title_bgcnt2 = 9999999;}

				switch (mode2) {
				case 4: case 7:
					if(SaveData[32+GameSelectType]==0) curY[mode2]=0;
				}
			} else
			if(chkKeyPush(STK)) {
						SndPlay(3,titleSE+1);

				if(mode2==12) {
					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;
				} else {
					mode2req = menuTbl_map[mode2][0];
				}
			} break;

		// Options: row 0 volume, row 1 vibration, row 2 data reset. Left and right change values;
		// select on rows 0 and 1, or back, saves and returns with every cursor except the top
		// menu's reset.
		case 8:
			if(mode2init) {
			}
			if(chkKeyPush(SK2)) {
				SndPlay(3,titleSE);
				switch(curY[mode2]) {
				case 0:
				case 1:
					mode2req = menuTbl_map[mode2][0];
				    writeRS(0, SaveData);

					for(int i=0;i<curY.length;i++){
					    if(1==i)continue;
	                    curY[i]=0;
					}
					curY[6] =2;
				 	break;
				case 2:
					mode2req = 11;
				 	break;
				}
			} else
			if(chkKeyPush(KA1K)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]>0)    {
					curY[mode2]--;
		        }
				else {
				    curY[mode2] = menuTbl_map[mode2][1];
				}
			} else
			if(chkKeyPush(KA4K)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]<menuTbl_map[mode2][1]) {
					curY[mode2]++;
		        }
				else {
				    curY[mode2] = 0;
				}

			} else
			if(chkKeyPush(KA3K)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]==0) {
					// The volume step cycles 0 to 4 in either direction, and the soft key label
					// and track level follow at once.
					if(SaveData[16]>0) SaveData[16]--;
					else			  SaveData[16] = 4;
					commandSet(SOFT_KEY_1,0);

					SndSetVol(SaveData[16]);
				} else
				if(curY[mode2]==1) {
					// Vibration toggles between 0 (on) and 1 (off).
					if(SaveData[18]==0) SaveData[18]=1;
					else                SaveData[18]=0;
				}
			} else
			if(chkKeyPush(KA2K)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]==0) {
					if(SaveData[16]<4) SaveData[16]++;
					else			  SaveData[16] = 0;
					commandSet(SOFT_KEY_1,0);

					SndSetVol(SaveData[16]);
				} else
				if(curY[mode2]==1) {
					if(SaveData[18]==0) SaveData[18]=1;
					else                SaveData[18]=0;
				}
			} else
			if(chkKeyPush(STK)) {
				SndPlay(3,titleSE+1);
			    writeRS(0, SaveData);
				mode2req = menuTbl_map[mode2][0];

				for(int i=0;i<curY.length;i++){
				    if(1==i)continue;
                    curY[i]=0;
				}
				curY[6] =2;
			}
			break;
		// Reset needs two confirmations: 11 asks, 22 warns again, and only yes on 22 formats the
		// data. The cursor starts on no each time.
		case 11: case 22:
			if(mode2init) {
				curY[mode2] = 1;
			}
			if(chkKeyPush(SK2)) {
				SndPlay(3,titleSE);
				if(mode2==11) {
					if(curY[mode2]==0) {
						mode2req = 22;
					} else {
						mode2req = menuTbl_map[mode2][0];
					}
				} else {
					if(curY[mode2]==0) {
					    dataFormat();
						commandSet(SOFT_KEY_1,0);
						mode2req = 24;
					} else {
						mode2req = menuTbl_map[mode2][0];
					}
				}
			} else
			if(chkKeyPush(KA1K) || chkKeyPush(KA4K)) {
					   		SndPlay(3,titleSE+1);
				if(curY[mode2]==0)  curY[mode2] = 1;
				else                curY[mode2] = 0;
			} else
			if(chkKeyPush(STK)) {
					   		SndPlay(3,titleSE+1);
				mode2req = menuTbl_map[mode2][0];
			}

			break;

		// Bluetooth menu. A row is accepted only while the link is idle (btNetSeek 0); otherwise
		// the screen shows a message instead. Rows 0 and 2 are the 1P side and 1 and 3 the 2P
		// side; rows 0 and 1 use registered devices (bt_mode 9), 2 and 3 search (bt_mode 10).
		case 12:
			if(mode2init) {
				btPlayStat=0;subCur=0;
			}
			if(chkKeyPush(SK2)) {
				SndPlay(3,titleSE);
				if(btNetSeek==0) {
					switch(curY[mode2]) {
					case 0: mode2req = 13; if(bt_server1st) bt_mode=0; else bt_mode = 9; break;
					case 1: mode2req = 14; if(bt_server1st) bt_mode=0; else bt_mode = 9; break;
					case 2: mode2req = 13; if(bt_server1st) bt_mode=0; else bt_mode = 10;break;
					case 3: mode2req = 14; if(bt_server1st) bt_mode=0; else bt_mode = 10;break;
					}
				}
			} else
			if(chkKeyPush(KA1K)) {
					SndPlay(3,titleSE+1);
				if(curY[mode2]>0)    curY[mode2]--;
				else                 curY[mode2] = 3;
			} else
			if(chkKeyPush(KA4K)) {
					SndPlay(3,titleSE+1);
				if(curY[mode2]<3) 	curY[mode2]++;
				else				curY[mode2] = 0;
			} else
			if(chkKeyPush(STK)) {
					SndPlay(3,titleSE+1);
				if(mode2==12) {
					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;
				} else {
					mode2req = menuTbl_map[mode2][0];
				}
			} break;

		// 1P side, stepped by bt_mode: start the device choice, wait for it, ask the user to
		// confirm the 2P side is waiting, register, sync and count down to the match.
		case 13: // 1P
			if(mode2init) {}
			    switch(bt_mode) {
			    // 9 starts btNetSeek 1, choosing from registered devices; 10 starts 11, which
			    // searches.
			    case 9:         bt_mode = 20; btConnectSet(1 ); break;
			    case 10:        bt_mode = 20; btConnectSet(11); break;
				// The device step ends either at 3, a device chosen, or back at 0 once a failure
				// has closed the link, which is shown as not found (4).
				case 20:
					    		if     (btNetSeek==0) bt_mode = 4;
							    else if(btNetSeek==3) bt_mode = 21;
							    break;
			    // Waits for the user's go-ahead; select starts registration through btNetSeek 4.
			    case 21: 	    if(btNetSeek==0) {
			    			    bt_mode = 4;
			    }
			    			    if(chkKeyPush(SK2)) {
									btConnectSet(4);
									bt_mode = 3;
				}
							    break;

				// Registration result: connected starts the request sync (btNetSeek 9) and locks
				// the soft key label.
				case 3:
					         int connResult = btConnectChk();
		                     if(connResult==1)          {btConnectSet(9); bt_mode= 6; mode2time=0; commandSet(SOFT_KEY_2,6);}
		                     else if(connResult==2 || connResult==255) {bt_mode=255; mode2time=0; subCur=0;}
							     break;
				// Sync result: accepted waits out the countdown (80), refused shows its message
				// (5), a broken link shows the error (255).
				case 6:
					         connResult = btConnectChk();
					         if((btStat&BT_STAT_ABNORMAL)!=0) connResult = 255;
		                     if(connResult==1)          {btWait=0; bt_mode=80;}
		                     else if(connResult==2)     {bt_mode=5; commandSet(SOFT_KEY_2,2);}
		                     else if(connResult==255)   {bt_mode=255; mode2time=0; subCur=0;}
							     break;
				// Final screens: select closes the link and returns to the Bluetooth menu.
				case 255:
				case 4: case 5:
				commandSet(SOFT_KEY_2,2);

						if(chkKeyPush(SK2)) {
							SndPlay(3,titleSE);
							btConnectSet(160);//TERMINATE
							mode2req = 12;
							commandSet(SOFT_KEY_2,2);
						}

						break;
				// btWait grows by 2 per frame, so the match starts 30 frames after acceptance
				// unless the link fails first.
				case 80:

					   btWait+=2;

		               if  (btConnectChk()==255) {bt_mode=255; mode2time=0; subCur=0;}
		               else     if(btWait>=60)   {
		            	   setModeReq(32);
		               }

					   break;
				}

			// Back closes the link and leaves, except during the connect, sync and countdown
			// steps.
			if(chkKeyPush(STK) && !(bt_mode==3 ||bt_mode==6 ||bt_mode==80)) {
				SndPlay(3,titleSE+1);
				btConnectSet(160);//TERMINATE
				mode2req = menuTbl_map[mode2][0];
			}

			break;

		// 2P side: choose or scan for a device, wait for the 1P request, answer yes or no, then
		// wait for the start signal.
		case 14: // 2P

			switch(bt_mode) {
			case 4: case 255:
		        		   if(chkKeyPush(SK2)) {
					 		SndPlay(3,titleSE);
					 		mode2req = 12;
							btConnectSet(160);//TERMINATE
					 	}
				           break;
			// After yes, waits for a type 21 packet, which the 1P side sends once it sees the
			// acceptance.
			case 8:
		               if  (btConnectChk()==255) {bt_mode=255; mode2time=0; subCur=0;}
		               else {  if(btRecvBuf[btRecvTop2][0] == 21) {
		            	           btWait = 0; bt_mode = 80;
		                        }
					 		}
			                    break;
			// 9 waits on a registered device (btNetSeek 33), 10 scans (42); back is locked for 150
			// frames.
			case 9:                  btPlayStat  = 1;       bt_mode = 1;     mode2time=0;  btConnectSet(33);
			                         btLockTime=300; commandSet(SOFT_KEY_2,6);
			                         break;
			case 10:                 btPlayStat  = 1;       bt_mode = 1;     mode2time=0;    btLockTime=300;
			                         btConnectSet(42);
			                         commandSet(SOFT_KEY_2,6);
								     break;
			// After 30 frames the requested game is adopted so both sides play the same one;
			// return skips the rest of this frame, including drawing.
			case 80:


		                   btWait+=2;

		               	   if  (btConnectChk()==255) {bt_mode=255; mode2time=0; subCur=0;}
		               	   else if(btWait>=60)       {
		               		    GameSelectType = btGameReq;
		               		    setModeReq(32);
		               		    return;
		               	   } break;
			// Waiting for the request: a type 20 packet gives result 1 and opens the yes or no
			// screen; a failure shows not found.
			case 1:
					if(btLockTime>0) btLockTime-=2;
					else             commandSet(SOFT_KEY_2,2);

		               	   int connResult = btConnectChk();
	                       if (connResult==1)           {commandSet(SOFT_KEY_2,2); bt_mode=2; mode2time=0; btCur = 0;   } else

	                       if (connResult==255)         {commandSet(SOFT_KEY_2,2); bt_mode=4; mode2time=0; subCur = 0;  }
					break;
			// Select sends the answer through btNetSeek 35; yes waits for the start signal (8), no
			// waits 15 frames (29) before closing.
			case 2:
						   connResult = btConnectChk();
						   if((btStat&BT_STAT_ABNORMAL)!=0) connResult = 255;
	               	       if (connResult==255)         { bt_mode=255; mode2time=0; subCur = 0;} else

	                       if(chkKeyPush(SK2)) {
				    			SndPlay(3,titleSE);

								btConnectSet(35);
								if(btCur==0) {bt_mode = 8;
							    commandSet(SOFT_KEY_2,6);
								} else {bt_mode = 29; btWait = 0;}
				            } else
				    			if(chkKeyPush(KA1K)) {SndPlay(3,titleSE+1); 
							    // Two rows, so either key toggles between 0 and 1.
							    btCur = (btCur+1)&1;
						           } else
                                        if(chkKeyPush(KA4K)) {SndPlay(3,titleSE+1); btCur = (btCur+1)&1;}
	               	   		 break;
			case 29:
				        	// 断り (35) が届くまで待ってから切る
				        	btWait += 2;
				        	if (btWait < 30) break;
				        	btConnectSet(160);
				        	mode2req = menuTbl_map[mode2][0];
				        	break;

			}

	                       // Back is ignored while waiting for the start or the countdown, and
	                       // during the lock time.
	                       if((bt_mode!=8 && bt_mode!=80) && !(bt_mode==1 && btLockTime>0)) {
				             	if(chkKeyPush(STK)) {
				        	commandSet(SOFT_KEY_2,2);
									SndPlay(3,titleSE+1);
									btConnectSet(160);
									mode2req = menuTbl_map[mode2][0];
				        }
	                       }

			break;

		case 15:
			   if(mode2init) {}
			   if(chkKeyPush(STK)) {
							SndPlay(3,titleSE+1);
							if(GameSelectType == 0) mode2req = 2;
							else                    mode2req = 5;
			   } break;

		// BGM choice: left or right flips SaveData[34 + game] between 0 and 1, and leaving by
		// select or back saves it.
		case 16: case 17:
			   if(mode2init) {}

		           if(chkKeyPush(SK2)) {
			   		SndPlay(3,titleSE);

					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;

					writeRS(0, SaveData);

				} else
				   if(chkKeyPush(KA2K) || chkKeyPush(KA3K)) {
							SndPlay(3,titleSE+1);

					SaveData[34+GameSelectType]=(byte) ((SaveData[34+GameSelectType]+1)&1);
			   } else
				  if(chkKeyPush(STK)) {
							SndPlay(3,titleSE+1);

					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;

					writeRS(0, SaveData);
			   } break;

		// Help: title_helppage 0 is the topic list, and n shows topic n-1 at page title_helppage2.
		// Select on the last page returns to the list; left and right stop at the ends.
		case 18:case 19:
			   if(mode2init) {}

			   switch(title_helppage) {
			       case 0:
				   			if(chkKeyPush(SK2)) {
							SndPlay(3,titleSE);

							title_helppage = curY[mode2]+1;
							title_helppage2 = 0;
					} else
						if(chkKeyPush(KA1K)) {SndPlay(3,titleSE+1);
							if(curY[mode2]>0)    curY[mode2]--;
							else                 curY[mode2] = titleMenuSTR[0][mode2].length-1;
		        		} else
	    					if(chkKeyPush(KA4K)) {SndPlay(3,titleSE+1);
							if(curY[mode2]<titleMenuSTR[0][mode2].length-1)
												curY[mode2]++;
							else                curY[mode2] = 0;
		        		} else
						if(chkKeyPush(STK)) {
							SndPlay(3,titleSE+1);

							if(GameSelectType == 0) mode2req = 2;
							else                    mode2req = 5;
					}   break;
			    default:
				  		if(chkKeyPush(SK2)) {
							SndPlay(3, titleSE);

							if(title_helppage2<titleGameHELP[0][GameSelectType][title_helppage-1].length-1) {
								title_helppage2++;
							} else {
								title_helppage = 0;
							}
						} else
						if(chkKeyPush(KA2K)) {
							SndPlay(3, titleSE+1);
							if(title_helppage2>0) title_helppage2--;
						} else
						if(chkKeyPush(KA3K)) {
							SndPlay(3, titleSE+1);
							if(title_helppage2<titleGameHELP[0][GameSelectType][title_helppage-1].length-1)
										   title_helppage2++;
						} else
						if(chkKeyPush(STK)) {
							SndPlay(3, titleSE+1);
							title_helppage = 0;
					}
					break;
			    }
			break;

		// Exit prompt: yes requests mode 256, which saves and quits; no or back return. Mode 21
		// came from the press screen, so its soft key label goes back to 3.
		case 20: case 21:
			   if(mode2init) {exitCur = 1;}
			   if(chkKeyPush(SK2)) {
				if(exitCur==0) { setModeReq(256);
				} else { mode2req = menuTbl_map[mode2][0]; }
		        } else
			   if(chkKeyPush(KA1K)) {
							exitCur = (exitCur+1)&1;
		        } else
			   if(chkKeyPush(KA4K)) {
							exitCur = (exitCur+1)&1;
		        } else
			   if(chkKeyPush(STK)) {
				mode2req = menuTbl_map[mode2][0];
				if(mode2 == 21) commandSet(SOFT_KEY_2,3);
				else            commandSet(SOFT_KEY_2,2);
			   } break;

		case 24:
			   if( chkKeyPush(SK2) || chkKeyPush(STK)) {
					        mode2req = menuTbl_map[mode2][0];
			   } break;

		}

		setClip(0,0,240,240);
		switch(title_bgno) {
		// Background 0 is a single picture.
		case 0:
			drawImage(nImg[0],0,0);
			break;
		// Falling gems: each of 24 columns shows a 16-pixel frame picked by shifting the sheet
		// left ((mode2time/2)&3)*16, plus three trail tiles above it, and wraps 300 pixels up with
		// a new speed once past the bottom.
		case 1:
			setColor(0);
			fillRect(0,0,240,240);
			for(int i=0; i<24; i++) {
				setClip(i*10,offy_map[0][i],16,16);
				drawImage(iGem[i%6],i*10-((mode2time/2)&3)*16,offy_map[0][i]);

				int px = i*10+2;
				int py = offy_map[0][i]-32;
				setClip(px,py,13,12);
				drawImage(iGem[13],px-32,py-(((mode2time+i*8)/2/4)%6)*12);
				py     = offy_map[0][i]-20;
				setClip(px,py,13,12);
				drawImage(iGem[13],px-32,py-(((mode2time+i)/2/2)%6)*12);
				py     = offy_map[0][i]-8;
				setClip(px,py,13,12);
				drawImage(iGem[13],px-32,py-(((mode2time+i*4)/2)%6)*12);

				offy_map[0][i] += offy_map[1][i];
				if(offy_map[0][i] > 240) {
					offy_map[0][i] -= 300;
					offy_map[1][i] = 1+rand(16);
				}
			}
			setClip(0,0,240,240);
			drawImage(nImg[0],0,0);
			drawImage(nImg[1],31,30);
			drawImageC(nImg[34],120,228);



			break;
		// Rising pieces from a 240-wide sheet of 24-pixel frames: frame f starts at 216 + f*24 and
		// wraps to the next 24-pixel row past x 240, so f 0 is x 216 of row 0 and f 1 is x 0 of
		// row 1.
		case 2:
			{

			setColor(0);
			fillRect(0,0,240,240);
			{

			for(int i=0; i<36; i++) {
				setClip((i*32)%240+8-(i/10*8),240-offy_map[0][i],24,24);
				drawImage(iGem[i%5+6],(i*32)%240+8-(i/10*8)-((216+(mode2time/2/4)%PuyoTbl[i%5]*24)%240),
									240-offy_map[0][i]-((216+(mode2time/2/4)%PuyoTbl[i%5]*24)/240)*24);

				offy_map[0][i] -= offy_map[1][i];

				if(offy_map[0][i] < -24) {
					offy_map[0][i] += 300;
					offy_map[1][i] = 1+rand(16);
				}
			}
			// One walker crosses right to left at 2 pixels per frame and restarts after 440 with a
			// vertical offset of -60 to 59.
			offy_map[0][36]+=2;

			int px = 240-offy_map[0][36];

			if(offy_map[0][36] > 440) {
				offy_map[1][36] = rand(120)-60;
				offy_map[0][36] = 0;
			}

			int py = offy_map[1][36]+110;

			setClip(px,py,32,32);
			drawImage(nImg[19],px-((mode2time/2/4)%2)*32,py-64);

			px += 240/6;
			py += 8;

			for(int i=0; i<5; i++) {
				setClip(px,py,24,24);
				drawImage(iGem[i%5+6],px-((216+(mode2time/2/4)%PuyoTbl[i%5]*24)%240),
									  py-  (216+(mode2time/2/4)%PuyoTbl[i%5]*24)/240*24);
				px += 32;
			}
			}

			setClip(0,0,240,240);

			// Logos slide down: the first reaches y 24 when title_bgcnt reaches 120, the second
			// reaches 52 at the same time; later they stay put.
			int px = -240+title_bgcnt*2;
			if(px > 0) px = 0;
			drawImage(nImg[1],75,24+px);
			px = -120+title_bgcnt;
			if(px > 0) px = 0;
			drawImage(nImg[2],8,52+px);
			drawImageC(nImg[34],120,228);
			}
			break;
		}
		setClip(0,0,240,240);

		// MENU
		switch(mode2) {
   		// The press screen and top menu share the drifting gems and pieces.
   		case 0: case 1:
			{
			for(int i=0; i<24; i++) {
				setClip(i*10,offy_map[0][i],16,16);
				drawImage(iGem[i%6],i*10-((mode2time/2)&3)*16,offy_map[0][i]);

				offy_map[0][i] -= offy_map[1][i];

				if(offy_map[0][i] < -24) {
					offy_map[0][i] += 300;
					offy_map[1][i] = 1+rand(16);
				}
			}
			{

			for(int i=0; i<12; i++) {
				setClip(i*48+8,offy_map[0][24+i],24,24);
				drawImage(iGem[i%5+6],i*48+8-((216+(mode2time/2/4)%PuyoTbl[i%5]*24)%240),
									  offy_map[0][24+i]-((216+(mode2time/2/4)%PuyoTbl[i%5]*24)/240)*24);

				offy_map[0][24+i] -= offy_map[1][24+i];

				if(offy_map[0][24+i] < -24) {
					offy_map[0][24+i] += 300;
					offy_map[1][24+i] = 1+rand(16);
				}
			}
			}

			setClip(0,0,240,240);
			drawImageC(nImg[10],120,93);
			drawImageC(nImg[34],120,222);
			if(mode2 == 0) {
				if(((mode2time/2)&8)==0) drawImageC(nImg[15],120,187);
				title_bgcnt = 0;
			} else {
					// Tile wipe: p starts at title_bgcnt2*10 - 160, each new row adds 160 and each
					// tile takes 60, and each tile falls from -240+p to its place. After all 36
					// tiles p is title_bgcnt2*10 - 1360, above 240 once title_bgcnt2 passes 160
					// (80 frames); only then is the menu drawn.
					int p = title_bgcnt2*10-160;

					for(int i=0; i<36; i++) {
						if((i%6)==0) p+=160;
						int px = (i%6)*40;
						int py = -240+p;
						if((200-(i/6*40))<py)  py=200-(i/6*40);
						setClip(px,py,40,40);
						if(((i+(i/6))&1)==0)   drawImage(nImg[2],px,py);
						else                   drawImage(nImg[2],px-40,py);

						p -= 60;
						if(p<0) break;
					}
					// The menu picture opens from its centre: the clip half-sizes grow to 80 by 60
					// as title_bgcnt reaches 10, about five frames.
					if(p>240) {
						int px = (title_bgcnt*80)/10;
						int py = (title_bgcnt*60)/10;
						if(px>80) px = 80;
						if(py>60) py = 60;

						setClip(0,0,240,240);


        				// Row 3 has its own label image because rows 0 to 2 use slots 11 to 13.
        				if(curY[mode2]==3) drawImageC(nImg[26],120,175);
					    else drawImageC(nImg[11+curY[mode2]],120,175);

					    drawImageC(nImg[24],52-(((mode2time/2)/4)%10),175);
					    drawImageC(nImg[25],188+(((mode2time/2)/4)%10),175);

					    drawHelp(mode2,curY[mode2],214);

					  	setColor(0);
					    fillRect(40,40,160,120);
					    setClip(120-px,100-py,2*px,2*py);
					    drawImage(nImg[16+curY[mode2]],40,40);

						setClip(0,0,240,240);
					} else {
						title_bgcnt = 0;
					}
			}
			}
			break;

		case 2:
					drawImageC(nImg[10+curY[mode2]],120,117);
			        drawSelT(52,180,109);

					drawHelp(mode2,curY[mode2],214);
			break;
		case 4: case 7:
				drawCur(147-fontH/2,0);

		    	// The continue row shows the stage it will resume at.
		    	if(curY[mode2]==1) drawStringC(120,147,titleMenuSTR[0][mode2][curY[mode2]]+" STAGE"+(GameStageNo+1));else
	    		drawStringC(120,147,titleMenuSTR[0][mode2][curY[mode2]]);

                if(SaveData[32+GameSelectType] != 0) {
                drawSelT(32,200,140);}

						drawHelp(mode2,curY[mode2],214);
			break;
		case 5:
		    	drawImageC(nImg[10+curY[mode2]],120,147);
			        drawSelT(52,180,140);

					drawHelp(mode2,curY[mode2],214);
			break;
		case 6:
			    {
				int no = mode2time/2;
				if(no>20) no = 20;
		    	drawImageC(nImg[16+curY[mode2]],120,147);
   				drawImageC(nImg[12],120,147-no);
			        drawSelT(52,180,140);

					drawHelp(mode2,curY[mode2],214);
			}
			break;
		// Options: every other line is drawn black over the tiles to dim them.
		case 8:
			for(int i=0; i<36; i++) {
				int px = (i%6)*40;
				int py = 200-(i/6*40);
				setClip(px,py,40,40);
				if(((i+(i/6))&1)==0)   drawImage(nImg[2],px,py);
				else                   drawImage(nImg[2],px-40,py);
			}

			setClip(0,0,240,240);

			drawImageC(nImg[13],120,175);
			drawImage(nImg[18],40,40);

			setColor(0);
			for(int i=0; i<240; i+=2) {
				drawLine(0,i,240,i);
	        }

			drawString2C(120,20,0xffffff,0x404040,titleMenuSTR[0][1][2]);
	    	drawCur(60,curY[mode2]);

			setColor(0xffffff);
			for(int i=0;i<3;i++) {
				drawString2(30,60+i*25,0xffffff,0x404040,titleMenuSTR[0][mode2][i]);
			}

			// Labels are indexed by the stored values, so volume step 0 shows 4 and step 4 shows
			// off.
			String[] ONOFF1 = {"4","3","2","1","off"};
			String[] ONOFF2 = {"on","off"};

			drawStringR2(220,60,0xffffff,0x404040,ONOFF1[SaveData[16]]);
			drawStringR2(220,85,0xffffff,0x404040,ONOFF2[SaveData[18]]);

			drawSelT(176,224,60+(fontH-16)/2);
			drawSelT(176,224,85+(fontH-16)/2);

			drawHelp(mode2,curY[mode2],214);
			break;
		case 11: case 22:
	   		setColor(0);
	   		for(int i=0; i<240; i+=2) {
				drawLine(0,i,240,i);
		}

		if(mode2==11){
		drawStringT(60,titleMenuSTR2[0][4][0]);
		drawStringT(84,titleMenuSTR2[0][4][1]);
		} else {
		drawStringT(60,titleMenuSTR2[0][5][0]);
		drawStringT(84,titleMenuSTR2[0][5][1]);
		}

		drawCur(143-fontH/2,curY[mode2]);
		setColor(0xffffff);
		drawStringC(120,143,titleMenuSTR2[0][0][0]);
		drawStringC(120,168,titleMenuSTR2[0][0][1]);
		break;

		case 12:
			drawHelp(mode2,curY[mode2],234);
			drawWinG(12,12,216,184);
			setClip(8,5,224,240);
			if(GameSelectType==1) drawStringT(15,titleMenuSTR2[0][7][1]);
			else drawStringT(15,titleMenuSTR2[0][7][0]);

	    	drawCur(140-fontH/2-25,curY[mode2]);

			setColor(0xffffff);
			// While the last link has not finished closing, a warning replaces the intro text.
			if(btNetSeek!=0) {
			drawStringC(120,40,"前回の相手プレイヤーの通信が");
			drawStringC(120,64,"正常に切断されていないため  ");
			drawStringC(120,88,"新規接続が出来ません。      ");
			} else {
			drawStringC(120,40,BTMenuSTR2[0][5][0]);
			drawStringC(120,64,BTMenuSTR2[0][5][1]);
			drawStringC(120,88,BTMenuSTR2[0][5][2]);
			}

			drawStringC(120,115,BTMenuSTR2[0][5][3]);
			drawStringC(120,140,BTMenuSTR2[0][5][4]);
			drawStringC(120,165,BTMenuSTR2[0][5][5]);
			drawStringC(120,190,BTMenuSTR2[0][5][6]);

			break;
		case 13:
			drawWinG(12,12,216,214);
			setClip(8,5,224,240);
			if(GameSelectType==1) drawStringT(15,titleMenuSTR2[0][7][1]);
			else drawStringT(15,titleMenuSTR2[0][7][0]);

			setColor(0xffffff);
			switch(bt_mode) {
		    case 1: case 2: case 3: case 6:drawStringC(120,60,BTMenuSTR2[0][4][0])
						   ;drawStringC(120,85,BTMenuSTR2[0][4][1])
					       ;drawStringC(120,110,BTMenuSTR2[0][1][1]);
						   drawBar();
						   break;
		    case 4 :       drawStringC(120,60,BTMenuSTR2[0][6][0])
		                   ;drawStringC(120,85,BTMenuSTR2[0][6][1]);
		                   break;
		    case 5 :       drawStringC(120,60,BTMenuSTR2[0][7][0])
		                   ;drawStringC(120,85,BTMenuSTR2[0][7][1]);
		                   break;
		    case 80:       drawStringC(120,60,BTMenuSTR2[0][8][0])
		                   ;drawStringC(120,85,BTMenuSTR2[0][8][1])
		                   ;drawStringC(120,110,BTMenuSTR2[0][8][2]);
		                   break;
		    case 21:       drawStringC(120,60,"2P側が\uff621P側のリクエストを待って");
		                   drawStringC(120,85,"います\uff61\uff63という画面になってから ");
		                   drawStringC(120,110,"決定キーを押してください。     "); drawCur(200-fontH/2,0);
 		                   drawStringC(120,200,"準備完了");
                           break;
		    case 255: BTerrorMsg();break;
			}
			break;
		case 14:
			drawWinG(12,12,216,214);
			setClip(8,5,224,240);
			drawStringT(15,GameName[GameSelectType]);

			setColor(0xffffff);

			switch(bt_mode) {
		    case   8: drawString(20,60+0*(fontH+4),"1P側のリクエストを待っています。");
		                                break;
		    case   4:                   drawStringC(120,60,BTMenuSTR2[0][6][0])
		                                ;drawStringC(120,85,BTMenuSTR2[0][6][1])
		                                ;break;
			case   1: 			       drawStringC(120,60,BTMenuSTR2[0][9][0])
			                            ;drawStringC(120,85,BTMenuSTR2[0][9][1])
									    ;drawStringC(120,110,BTMenuSTR2[0][1][1])
			                            ;drawBar()
			                            ;break;
		    case   2:                   drawStringC(120,60,"1P側から"+GameName[btGameReq])
			                            ;drawStringC(120,85,BTMenuSTR2[0][0][1])
									    ;drawStringC(120,110,BTMenuSTR2[0][0][2])
									    ;drawCur(140-fontH/2,btCur)
		                          	    ;setColor(0xffffff)
									    ;drawStringC(120,140,titleMenuSTR2[0][0][0])
		                          	    ;drawStringC(120,165,titleMenuSTR2[0][0][1])
		                          	    ;break;
		    case  80:                   drawStringC(120,60,BTMenuSTR2[0][10][0])
		                                ;drawStringC(120,85,BTMenuSTR2[0][10][1])
		                                ;drawStringC(120,110,BTMenuSTR2[0][10][2])
			                      		;break;
		    case 255: BTerrorMsg();break;
			}
			break;

		// HISCORE
		case 15:
			drawHiScore(-1);
			break;

		case 16: case 17:
		    {
		   		setColor(0);
		   		for(int i=0; i<240; i+=2) {
					drawLine(0,i,240,i);
				}

				if(GameSelectType == 0) {
					drawStringT(20,titleMenuSTR2[0][6][0]);
				} else {
					drawStringT(20,titleMenuSTR2[0][6][1]);
				}

				drawCur2(100-fontH/2,curY[mode2]);
				setColor(0xffffff);
				String[] ss = {"BGM1","BGM2"};
				drawStringC(120,100,ss[SaveData[34+GameSelectType]]);

		        drawSelT(32,200,92);
			drawHelp(mode2,curY[mode2],214);
		       }

			break;
		case 18: case 19:
			drawWinG(10,12,220,216);
			setClip(8,5,224,230);
			// Either the topic list or one help page with its page counter, arrows and per-page
			// pictures.
			switch(title_helppage) {
			case 0:
				drawStringT(20,titleMenuSTR2[0][0][4]);
				drawCur(60-fontH/2,curY[mode2]);
				setColor(0xffffff);
				for(int i=0; i<titleMenuSTR[0][mode2].length; i++) {
					drawStringC(120,60+i*25,titleMenuSTR[0][mode2][i]);
				}
				break;
			default:
  			   drawStringT(20,titleMenuSTR[0][mode2][curY[mode2]]);
		 	   drawStringR(220,230-fontH,""+(title_helppage2+1)+"/"+titleGameHELP[0][GameSelectType][title_helppage-1].length);
			   for(int i=0; i<titleGameHELP[0][GameSelectType][title_helppage-1][title_helppage2].length; i++) {
		 			// Heading lines of certain pages are tinted; the colour is reset to white
		 			// after each line.
		 			if(title_helppage == 3 && (i==0 && title_helppage2!=3 || i==3 && title_helppage2==4)) {
		 				if(GameSelectType==0) setColor(0x8080ff);
		 				else setColor(0x00ff00);
		 			}
		 			if(title_helppage == 2 && i==0 && (title_helppage2 == 0 || title_helppage2 == 5) && GameSelectType==0) {
	 					setColor(0x8080ff);
		 			}

					// Every line starts at the same x, half the width of helpLineWidthText left of
					// centre, so the help text stays left-aligned.
					drawString(120 - font.stringWidth(helpLineWidthText)/2,40+i*22,titleGameHELP[0][GameSelectType][title_helppage-1][title_helppage2][i]);
  		 			setColor(0xffffff);
			   	}


	  		   // Arrows show only where a previous or next page exists, and blink every four
	  		   // frames.
	  		   if(title_helppage2!=0) drawImage(nImg[7+(((mode2time/2)/4)&1)],20-(mode2time/2)%10,16);
	  		   if(title_helppage2+1 != titleGameHELP[0][GameSelectType][title_helppage-1].length)
					drawImage(nImg[5+(((mode2time/2)/4)&1)],210+(mode2time/2)%10,16);
					// Game 0's special gem topic illustrates its pages; on page 0 a red bar grows
					// up to 35 pixels and restarts.
					if(GameSelectType == 0) {
						switch(title_helppage) {
		 				case 2:switch(title_helppage2) {
						       case 0: drawImage(nImg[27],112,180);
						       		int i = mode2time%36;
						       		setColor(0x8f0000);
						       		fillRect(114,218-i,1,i);
						       		fillRect(118,218-i,1,i);
						       		setColor(0xcf0000);
	 					       		fillRect(115,218-i,1,i);
						       		fillRect(117,218-i,1,i);
						       		setColor(0xff0000);
						       		fillRect(116,218-i,1,i);
	 					         	break;
						       case 1:setClip(112,160,16,16);drawImage(nImg[29],112-((mode2time/2)&3)*16,160);
	 					       		  setClip(112,180,16,16);drawImage(nImg[30],112-((mode2time/2)&3)*16,180);
						     	      setClip(112,200,16,16);drawImage(nImg[31],112-((mode2time/2)&3)*16,200);break;
 	 					       case 2:setClip(112,80,16,16);drawImage(nImg[29],112-((mode2time/2)&3)*16,80);break;
	 					       case 3:setClip(112,80,16,16);drawImage(nImg[30],112-((mode2time/2)&3)*16,80);break;
	 					       case 4:setClip(112,80,16,16);drawImage(nImg[31],112-((mode2time/2)&3)*16,80);break;	  		   
	 					       case 6:setClip(112,180,16,16);drawImage(nImg[28],112-((mode2time/2)&3)*16,180);break;
						       }
						       break;
						}
					} else {
						switch(title_helppage) {
	 					case 2:switch(title_helppage2) {
	 					       case 0:setClip(112,100,16,16);drawImage(nImg[27],112,100);break;
	 					       case 2:drawImageC(nImg[28],120,110);
	 					       }
				           break;
					       }
					}
			}
			break;
		case 20: case 21:
			drawCur(120-fontH/2,exitCur);
			setColor(0xffffff);
			drawStringC(120,60,titleMenuSTR2[0][1][0]);
			drawStringC(120,84,titleMenuSTR2[0][1][1]);

			drawStringC(120,120,titleMenuSTR2[0][0][0]);
			drawStringC(120,145,titleMenuSTR2[0][0][1]);

			break;
		case 24:
	   		setColor(0);
	   		for(int i=0; i<240; i+=2) {
				drawLine(0,i,240,i);
		}

	   		drawStringT(60,titleMenuSTR2[0][2][0]);
			drawStringT(84,titleMenuSTR2[0][2][1]);
			break;
		}
	}

	/**
	 * Ticker bar above y. The text scrolls 2 pixels per frame from x 240 until fully past the left
	 * edge, then starts again; a change of menu or row restarts it. Mode 0 has no bar.
	 */
	void drawHelp(int title_helpID, int title_helpCUR, int y) {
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

	/**
	 * Two arrows either side of a value that blink every four frames and drift outward up to 7
	 * pixels.
	 */
	void drawSelT(int x, int x2, int y) {
		drawImage(nImg[7 + ((mode2time / 2 / 4) & 1)], x - ((mode2time / 2 / 4) % 8), y);
		drawImage(nImg[5 + ((mode2time / 2 / 4) & 1)], x2 + ((mode2time / 2 / 4) % 8), y);
	}

	/**
	 * Highlight bar for row i of a list spaced 25 pixels, starting at y.
	 */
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

	/**
	 * Busy bar: 20 blocks of 4 pixels whose green level follows a triangle wave of period 512; at
	 * x 0 and mode2time 40, wk is 160, green 0xA0.
	 */
	void drawBar() {
		int x;
		setColor(0xffffff);
		drawRect(80, 180, 80 + 2, 8 + 2);
		for (x = 0; x < 80; x += 4) {
			int wk = (mode2time * 4 + x * 8) & 511;
			if (wk >= 256)
				setColor((511 - wk) << 8);
			else
				setColor(wk << 8);
			fillRect(80 + 1 + x, 180 + 1, 4 + 1, 8 + 1);
		}
	}

	/**
	 * Five records of the chosen game; the row at highlightRank is painted red, -1 for none.
	 */
	void drawHiScore(int highlightRank) {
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
		if (GameSelectType == 0)
			n3 = 128;
		else
			n3 = 256;
		for (int z = 0; z < 5; z++) {
			if (highlightRank == z)
				setColor(0xff0000);
			else
				setColor(0xffffff);
			// Record z is 8 bytes at base + z*8 (n1, n2). The rest follow at base+40 (4 bytes
			// each, n), base+72 (2 bytes, n4) and base+88 (2 bytes, n5), big-endian with each byte
			// masked to its place, as setHiScore writes them.
			n1 = ((SaveData[n3 + z * 8 + 0] << 24) & 0xff000000)
				| ((SaveData[n3 + z * 8 + 1] << 16) & 0x00ff0000)
				| ((SaveData[n3 + z * 8 + 2] << 8) & 0xff00)
				| (SaveData[n3 + z * 8 + 3] & 0x000000ff);
			n2 = ((SaveData[n3 + z * 8 + 4] << 24) & 0xff000000)
				| ((SaveData[n3 + z * 8 + 5] << 16) & 0x00ff0000)
				| ((SaveData[n3 + z * 8 + 6] << 8) & 0xff00)
				| (SaveData[n3 + z * 8 + 7] & 0x000000ff);
			n = ((SaveData[n3 + 8 * 5 + z * 4 + 0] << 24) & 0xff000000)
				| ((SaveData[n3 + 8 * 5 + z * 4 + 1] << 16) & 0x00ff0000)
				| ((SaveData[n3 + 8 * 5 + z * 4 + 2] << 8) & 0xff00)
				| (SaveData[n3 + 8 * 5 + z * 4 + 3] & 0x000000ff);
			n4 = ((SaveData[n3 + 8 * 5 + 32 + z * 2 + 0] << 8) & 0xff00)
				| (SaveData[n3 + 8 * 5 + 32 + z * 2 + 1] & 0x000000ff);
			n5 = ((SaveData[n3 + 8 * 5 + 48 + z * 2 + 0] << 8) & 0xff00)
				| (SaveData[n3 + 8 * 5 + 48 + z * 2 + 1] & 0x000000ff);
			int dc = 1, ww = 0;
			drawStringR(24, 90 + z * 24, "" + (z + 1));
			if (GameSelectType == 1) {
				// The score prints digit by digit leftward: up to six digits of n1, all six with
				// leading zeros when there are millions, then the millions from n2. n1 45 with n2
				// 1 prints 1000045; n1 2345 alone prints 2345.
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

	/**
	 * Error text. The cause is picked once per error: with no local pause it blames the other side
	 * or the radio, with one it blames this handset.
	 */
	void BTerrorMsg() {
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

	/**
	 * Bluetooth match types reseed the shared generator with btRandSeed first; rand_work then
	 * holds 256 values of 0 to 126.
	 */
	void rand2_init() {
		int i;
		if (GameMapType == 1 || GameMapType == 4) {
			m_rand = null;
			m_rand = new Random(btRandSeed);
		}
		for (i = 0; i < 256; i++)
			rand_work[i] = (char) rand(127);
	}

	/**
	 * Per-player sequence: the counter in slot 19 is raised first, so the first call reads
	 * rand_work[1], and both players get the same values in the same order.
	 */
	int rand2(int p, int n) {
		play_stat[p][19]++;
		return  rand_work[play_stat[p][19] % 256] % n;
	}

	/**
	 * Match setup: clears both player states, maps game and play style to GameMapType, player
	 * count and level selection, opens the link for Bluetooth types, builds the random table and
	 * loads assets. mode2 2 with game_round 0 lets Exec_Game choose between level selection and an
	 * immediate start.
	 */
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
		// Follows the GameMapType choice, which decides whether the generator is reseeded.
		rand2_init();
		Read_Game();
		// 対戦のときBluetooth通信エラーが発生していた場合
		btWriteDB = false;
		if (GameMapType != 1 && GameMapType != 4 && btWriteErr)
			btWriteDB = true;					// ＤＢ書き込み処理フラグON
		btWriteErr = false;
	}

	/**
	 * After a Bluetooth match the cursors are set so the menus reopen on the Bluetooth row of the
	 * game just played, then the link is closed.
	 */
	void Release_Game() {
		if (GameMapType == 1 || GameMapType == 4) {			// 対戦
			if (GameMapType == 1) {
				curY[30 - 28] = 1;
				curY[29 - 28] = 1;
			} else {
				curY[33 - 28] = 1;
				curY[29 - 28] = 0;
			}
			btConnectON(false);
		}
	}

	// ゲーム処理 (Mode 32)。mode2: 0 レベル選択, 1 開始待ち, 2 ゲーム中, 3 ゲームオーバー,
	// 4 ハイスコア, 5 対戦の勝敗, 6 全ステージクリア, 7 再挑戦の確認, 8 通信対戦の勝敗, 9 通信エラー
	void Exec_Game() {
		// A broken link in a Bluetooth match forces the error state, unless a result has already
		// been confirmed.
		boolean bt = GameMapType == 1 || GameMapType == 4;
		if (bt && (btStat & BT_STAT_ABNORMAL) != 0 && mode2 != 9 && !(mode2 == 8 && play_stat2[0][3] != 0)) {
			// 通信が切れた (勝敗が決まった後を除く)
			mode2req = 9;
		}
		if (mode2 != mode2req) {
			mode2 = mode2req;
			mode2time = 0;
			mode2init = true;
		} else {
			mode2init = false;
			mode2time += 2;
			Soft1Key();
		}

		switch (mode2) {
		case 0:		// レベル選択 (sts[100])
			if (mode2init) {
				commandSet(SOFT_KEY_2, bt ? 6 : 2);
				if (bt) {
					btSendSet(1);
				}
			}
			// After confirming, btNetTYPE is 2 and input is skipped; the round starts when a
			// packet of type 2 or above arrives, with the opponent's level from its byte 6.
			if (bt && btNetTYPE == 2) {
				// 通信対戦: 決めたレベルを送り (2)、相手が決めるのを待つ
				if (btRecvChk() == 1) {
					play_stat[1][100] = btSubCmd;
					Init_Round();
					mode2req = 1;
				}
				break;
			}
			// subCur mirrors the level so packets 1 and 2 carry it.
			subCur = play_stat[0][100];
			if (chkKeyPush(SK2)) {
				SndPlay(3, 3);
				if (bt) {
					btSendSet(2);
					break;
				}
				Init_Round();
				mode2req = 1;
			} else if (chkKeyPush(KA1K) || chkKeyPush(KA2K)) {
				SndPlay(3, 4);
				// Adding 4 modulo 5 steps back one with wrap: level 0 goes to 4.
				play_stat[0][100] = (play_stat[0][100] + 4) % 5;
			} else if (chkKeyPush(KA3K) || chkKeyPush(KA4K)) {
				SndPlay(3, 4);
				play_stat[0][100] = (play_stat[0][100] + 1) % 5;
			} else if (chkKeyPush(STK) && !bt) {
				SndPlay(3, 4);
				setModeReq(16);
			}
			break;
		case 1:		// 開始待ち
			// 30 frames of READY and GO before play.
			if (mode2time >= 60) {
				mode2req = 2;
				commandSet(SOFT_KEY_2, 4);
			}
			break;
		case 2:		// ゲーム中
			if (game_round == 0) {
				// 最初の1回: レベル選択か、すぐ開始
				if (GameLvSel) {
					mode2req = 0;
				} else {
					Init_Round();
					mode2req = 1;
				}
				break;
			}
			// Back toggles pause; the soft key label shows resume or pause.
			if (chkKeyPush(STK)) {
				game_pause = !game_pause;
				commandSet(SOFT_KEY_2, game_pause ? 5 : 4);
			}
			if (bt) {
				// 盤面の行 (12) は送り始めから相手が全部受け取るまでと、受け取っていない行があるとき
				// (そのあと数回は 12 で「全部受け取った」を返す: play_stat2[1][0])。ほかは状態 (3, 停止中は 6)
				int i = 0;
				// i counts the leading opponent rows received.
				while (i < MapHTBL[GameMapType] && btGetMap[i] != 0) {
					i++;
				}
				// Rows are sent for 8 more calls whenever this side has not sent them all, the
				// opponent reports a missing row, or one of its rows is missing here.
				if (btSendMapLine < MapHTBL[GameMapType] || btRecvMapLine != 15 || i < MapHTBL[GameMapType]) {
					play_stat2[1][0] = 8;
				}
				if (play_stat2[1][0] > 0) {
					play_stat2[1][0]--;
					btSendSet(12);
				} else {
					btSendSet(game_pause ? 6 : 3);
					// 3 と 6 の受信は btRecv が時間切れを見ないので、ここで見る
					btErrTime += 2;
					if (btErrTime > 240) {
						btStat |= 256 + 32;
					}
				}
				play_stat[0][24] = play_stat[0][10];
				// Packs the current piece 4 bits per cell for sending: cells 3, 5 and 1 give
				// 0x153.
				play_stat[0][89] = play_stat[0][32] | play_stat[0][33] << 4 | play_stat[0][34] << 8;
			}
			if (game_pause || game_pause2) {
				break;
			}
			game_time += 2;
			for (int p = 0; p < player_num; p++) {
				if (p == 1 && bt) {
					// 相手の盤面とピースは受信したもの (play_map[1], play_stat[1][101..105], [90])
					int[] s1 = play_stat[1];
					if (s1[0] == 32 && s1[104] > 32) {
						// 相手が着地した: 新しい行を待つ
						for (int i = 0; i < 16; i++) {
							btGetMap[i] = 0;
						}
					}
					// The opponent is drawn from received values; its slots 32 to 34 are unpacked
					// from slot 90.
					s1[0] = s1[104];
					s1[2] = s1[102];
					s1[3] = s1[103];
					s1[7] = s1[105];
					for (int i = 0; i < 3; i++) {
						s1[32 + i] = (s1[90] >> (i * 4)) & 15;
					}
					continue;
				}
				// COM マップでは 1P 側のキーを落下中のピースについて COM が作る
				if (p == 1 && (GameMapType == 2 || GameMapType == 5) && play_stat[1][0] == 32) {
					comcom_main();
				}
				setKeyData(p);
				Exec_Player(p);
			}
			setKeyData(0);
			// State 96 on either side, or a type 10 packet (lost) from the opponent, ends the
			// round; game_msg is set from player 0's view.
			if (play_stat[0][0] == 96 || play_stat[1][0] == 96 || (bt && btRecvCmd == 10)) {
				commandSet(SOFT_KEY_2, 6);
				if (player_num == 1) {
					mode2req = 3;
				} else {
					game_msg = play_stat[0][0] == 96 ? 2 : 1;	// 1 勝ち, 2 負け
					mode2req = bt ? 8 : 5;
				}
			}
			break;
		case 3:		// ゲームオーバー: ハイスコア登録
			if (mode2init) {
				SndStop(0);
				SndPlay(1, 17);
				// Game 0 solo records in block 0 and every other solo type in block 2; the screen
				// then waits 30 frames and moves on by select or after 90.
				rank_in = setHiScore(GameMapType == 0 ? 0 : 2);
			}
			if (mode2time >= 60 && (chkKeyPush(SK2) || mode2time >= 180)) {
				mode2req = 4;
			}
			break;
		case 4:		// ハイスコア表示
			if (mode2init) {
				commandSet(SOFT_KEY_2, 2);
			}
			if (chkKeyPush(SK2) || chkKeyPush(STK)) {
				SndPlay(3, 3);
				setModeReq(16);
			}
			break;
		case 5:		// 対戦の勝敗
			if (mode2init) {
				SndStop(0);
				SndPlay(1, game_msg == 1 ? 18 : 17);
			}
			if (mode2time >= 60 && (chkKeyPush(SK2) || mode2time >= 180)) {
				// A loss offers a retry; a win on stage 9 clears the saved stage and shows the
				// ending; other wins save and start the next stage.
				if (game_msg == 2) {
					mode2req = 7;
				} else if (GameStageNo >= 9) {
					// 全ステージクリア: 続きからのステージを戻す
					SaveData[32 + GameSelectType] = 0;
					writeRS(0, SaveData);
					mode2req = 6;
				} else {
					GameStageNo++;
					SaveData[32 + GameSelectType] = (byte) GameStageNo;
					writeRS(0, SaveData);
					Init_Round();
					mode2req = 1;
				}
			}
			break;
		case 6:		// 全ステージクリア
			if (mode2init) {
				commandSet(SOFT_KEY_2, 2);
			}
			if (mode2time >= 60 && (chkKeyPush(SK2) || chkKeyPush(STK))) {
				setModeReq(16);
			}
			break;
		case 7:		// 再挑戦の確認 (subCur 0:はい 1:いいえ)
			if (mode2init) {
				subCur = 0;
				commandSet(SOFT_KEY_2, 2);
			}
			if (chkKeyPush(SK2)) {
				SndPlay(3, 3);
				if (subCur == 0) {
					Init_Round();
					mode2req = 1;
				} else {
					setModeReq(16);
				}
			} else if (chkKeyPush(KA1K) || chkKeyPush(KA4K)) {
				SndPlay(3, 4);
				subCur ^= 1;
			} else if (chkKeyPush(STK)) {
				setModeReq(16);
			}
			break;
		case 8:		// 通信対戦の勝敗: 負けは 10, 勝ちは 11 を送り、相手から逆が届けば決まる
			if (mode2init) {
				SndStop(0);
				SndPlay(1, game_msg == 1 ? 18 : 17);
				play_stat2[0][3] = 0;
			}
			if (btRecvCmd == 10 && game_msg == 2 && btSrvFlg == 1) {
				game_msg = 1;	// 同時に負けたときは 1P 側の勝ち
			}
			btSendSet(game_msg == 1 ? 11 : 10);
			// The result is confirmed when the opponent sends the opposite outcome.
			if (btRecvCmd == (game_msg == 1 ? 10 : 11)) {
				play_stat2[0][3] = 1;
			}
			// Needs confirmation and 60 frames; select or 150 frames returns to the title.
			if (play_stat2[0][3] != 0 && mode2time >= 120 && (chkKeyPush(SK2) || mode2time >= 300)) {
				setModeReq(16);
			}
			break;
		case 9:		// 通信エラー
			if (mode2init) {
				SndStop(0);
				commandSet(SOFT_KEY_2, 2);
			}
			// Keeps sending type 21 so the opponent also leaves the match.
			btSendSet(21);
			if (chkKeyPush(SK2) || chkKeyPush(STK)) {
				setModeReq(16);
			}
			break;
		}

		// 描画
		setClip(0, 0, 240, 240);
		setColor(0);
		fillRect(0, 0, 240, 240);
		// nImg[0] holds the prepared background from Read_Game and Read_Stage.
		drawImage(nImg[0], 0, 0);
		if (mode2 == 0 || game_round == 0) {
			drawLvSel();
			return;
		}
		if (mode2 == 4) {
			drawHiScore(rank_in);
			return;
		}
		if (mode2 == 9) {
			drawWinG(12, 12, 216, 214);
			setClip(8, 5, 224, 240);
			setColor(0xffffff);
			BTerrorMsg();
			return;
		}
		for (int p = 0; p < player_num; p++) {
			drawPlayer(p);
		}
		setClip(0, 0, 240, 240);
		int[] sts = play_stat[0];
		if (player_num == 1) {
			// 1P: スコア, レベル, 消去数, 最大連鎖 (枠の位置は Read_Stage と Read_Game)
			int[] y = CountYTBL[GameMapType == 0 ? 0 : 1];
			// Scores over a million join the millions with the low part padded to six digits:
			// millions 2 and 345 give 2 plus 000345, taken from 1000345 without its first digit.
			drawStringR2(232, y[0], 0xffffff, 0x404040, (sts[25] > 0 ? "" + sts[25] + ("" + (1000000 + sts[10])).substring(1) : "" + sts[10]));
			drawStringR2(232, y[1], 0xffffff, 0x404040, "" + sts[14]);
			drawStringR2(232, y[2], 0xffffff, 0x404040, "" + sts[20]);
			drawStringR2(232, y[3], 0xffffff, 0x404040, "" + sts[30]);
		}
		switch (mode2) {
		case 1:
			if (player_num == 2) {
				drawStringT(70, "STAGE " + (GameStageNo + 1));
				if (GameSelectType != 0) {
					drawStringT(94, puyoChrName[0][GameStageNo]);
				}
			}
			drawStringT(120, mode2time < 40 ? "READY" : "GO!");
			break;
		case 2:
			if (game_pause || game_pause2) {
				drawStringT(120, "PAUSE");
			}
			break;
		case 8:
			if (play_stat2[0][3] != 0) {
				drawStringT(120, game_msg == 1 ? "YOU WIN" : "YOU LOSE");
			}
			break;
		case 3:
			drawStringT(120, "GAME OVER");
			break;
		case 5:
			drawStringT(120, game_msg == 1 ? "YOU WIN" : "YOU LOSE");
			break;
		case 6:
			drawStringT(100, "ALL STAGE CLEAR");
			drawStringT(130, "CONGRATULATIONS!");
			break;
		case 7:
			drawStringT(80, "もう一度挑戦しますか？");
			drawCur(130 - fontH / 2, subCur);
			setColor(0xffffff);
			drawStringC(120, 130, titleMenuSTR2[0][0][0]);
			drawStringC(120, 155, titleMenuSTR2[0][0][1]);
			break;
		}
	}

	// 1P のカウンターの y (game 0, game 1)
	int[][] CountYTBL = {{84, 128, 164, 202}, {115, 135, 154, 193}};

	// レベル選択画面
	void drawLvSel() {
		if (mode2 != 0) {
			return;
		}
		int lv = play_stat[0][100];
		setColor(0);
		for (int i = 0; i < 240; i += 2) {
			drawLine(0, i, 240, i);
		}
		if (GameSelectType == 0) {
			drawStringT(60, "START LEVEL");
			drawStringT(100, "LEVEL " + (lv * 5));
		} else {
			drawStringT(60, "LEVEL SELECT");
			drawStringT(100, titleMenuSTR2[0][3][lv]);
			drawStringT(130, titleMenuSTR2[0][3][5] + (GameMapType == 4 ? puyoLevelTbl2[lv] : puyoLevelTbl[lv]));
			if (GameMapType == 4) {
				drawStringT(154, titleMenuSTR2[0][3][6] + " " + dmgTbl2[lv] / 10 + "." + dmgTbl2[lv] % 10);
			}
		}
		drawSelT(32, 200, 92);
	}

	// ラウンド開始: 両プレイヤーの盤面と状態を作り直す
	void Init_Round() {
		int i, p;
		for (p = 0; p < 2; p++) {
			int lv = play_stat[p][100];
			for (i = 0; i < 128; i++) {
				play_stat[p][i] = 0;
			}
			play_stat[p][100] = lv;
			for (i = 0; i < 384; i++) {
				// 0 列目, W+1 列目と 23 行目は壁 (127)
				play_map[p][i] = ((i & 15) == 0 || (i & 15) == MapWTBL[GameMapType] + 1 || i >= 23 * 16) ? (char) 127 : 0;
				link_map[p][i] = 0;
				offy_map[p][i] = 0;
			}
			play_stat[p][15] = GameSelectType;
			play_stat[p][14] = play_stat[p][12] = GameMapType == 0 ? lv * 5 : 0;
			// map 0: 魔法石までの消去数, 2P: ゲージ
			play_stat[p][28] = GameMapType == 0 ? 100 : 1000;
			newNext(p);
		}
		// 通信対戦: 攻撃の累計と盤面の行の送受信
		for (i = 0; i < 16; i++) {
			play_stat2[0][i] = play_stat2[1][i] = 0;
			btGetMap[i] = 0;
		}
		btSendMapLine = 0;
		game_round++;
		game_pause = false;
		game_time = 0;
		game_msg = 0;
		rank_in = -1;
		if (player_num == 2) {
			// ステージごとに背景を描き直す
			pushGraphics(nImg[0].getGraphics(), 0, 0);
			setColor(0);
			fillRect(0, 0, 240, 240);
			popGraphics();
		}
		Read_Stage();
		// BGM: SaveData[34+GameSelectType] で BGM1/BGM2
		SndLoad(0, 0, (GameSelectType == 0 ? 47 : 53) + SaveData[34 + GameSelectType] * 3);
		BGMPlay3(0, 0, 1, -1, 0);
	}

	// 色の数
	int colNum(int p) {
		switch (GameMapType) {
		case 0:
			return colLevelTbl[play_stat[p][100]];
		case 1:
			return colLevelTbl[2];
		case 2:
			return colLevelTbl[GameStageNo / 2];
		case 4:
			return puyoLevelTbl2[play_stat[p][100]];
		case 5:
			return puyoLevelTbl2[GameStageNo / 2];
		}
		return puyoLevelTbl[play_stat[p][100]];
	}

	// NEXT (sts[40..42]) を作る
	void newNext(int p) {
		for (int i = 0; i < (GameSelectType == 0 ? 3 : 2); i++) {
			play_stat[p][40 + i] = rand2(p, colNum(p)) + 1;
		}
	}

	// プレイヤー p の1フレーム。sts[0]: 0 出現, 32 落下, 48 消去判定, 49 消去中,
	// 64 落下アニメ, 69 連鎖終了, 96 負け
	void Exec_Player(int p) {
		int[] sts = play_stat[p];
		int top = MapTOPTBL[GameMapType];
		int i, x;
		switch (sts[0]) {
		case 0:
			x = (MapWTBL[GameMapType] + 1) / 2;
			if (play_map[p][x + top * 16] != 0) {
				// 新しいピースが入れない
				sts[0] = 96;
				break;
			}
			if (GameMapType == 0 && sts[28] == 0) {
				// 魔法石
				sts[32] = sts[33] = sts[34] = 7;
				sts[28] = 100;
			} else if (GameSelectType == 0 && player_num == 2 && sts[28] == 0) {
				// ゲージが空: 特殊ピース 8, 9, 10
				sts[32] = sts[33] = sts[34] = 8 + rand(3);
				sts[28] = 1000;
			} else {
				for (i = 0; i < 3; i++) {
					sts[32 + i] = sts[40 + i];
				}
				newNext(p);
			}
			sts[2] = x << 4;
			sts[3] = (top - 1) << 4;
			sts[7] = 0;
			sts[4] = 0;
			sts[13] = 0;
			sts[1] &= ~(1024 | 4096);
			if (p == 1) {
				play_stat[1][112] = 0;	// COM は新しいピースで考え直す
			} else {
				btSendMapLine = 0;		// 通信対戦: 盤面を送り直す
			}
			sts[0] = 32;
			break;
		case 32:
			// 左右移動 (押し続けるとリピート)
			x = chkKeyData(KA2K) ? -1 : chkKeyData(KA3K) ? 1 : 0;
			if (x == 0) {
				sts[5] = 0;
			} else if ((sts[5]++ == 0 || (sts[5] > 10 && (sts[5] & 1) == 0)) && !chkMoveLR(p, sts, x)) {
				sts[2] += x << 4;
			}
			if (chkKeyPush(SK2)) {
				if (sts[15] == 0) {
					// 3つの宝石の順番を入れ替える
					i = sts[32];
					sts[32] = sts[33];
					sts[33] = sts[34];
					sts[34] = i;
				} else {
					// 子ぷよを右回りに (重なるときは回らない)
					i = (sts[7] + 1) & 3;
					x = (sts[2] >> 4) + RotXTBL[i];
					int y = RotYTBL[i];
					if (play_map[p][x + ((sts[3] >> 4) + y) * 16] == 0 && play_map[p][x + (((sts[3] + 15) >> 4) + y) * 16] == 0) {
						sts[7] = i;
					}
				}
				SndPlay(2, 5);
			}
			// 落下: 速さは 1/16 マス/フレーム。game 0 は SpeedTbl[0][10..30], game 1 は [0..9]
			i = chkKeyData(KA4K) ? 8 : sts[15] == 0 ? SpeedTbl[0][10 + Math.min(sts[14], 20)] : SpeedTbl[0][Math.min(sts[14], 9)];
			if (chkMapHit(p, sts)) {
				sts[3] &= ~15;
				if (++sts[4] >= 16 || chkKeyData(KA4K)) {
					setPiece(p);
				}
			} else {
				sts[4] = 0;
				sts[3] += i;
				if (chkMapHit(p, sts)) {
					sts[3] &= ~15;
				}
			}
			break;
		case 48:
			if (chkMapClr(p, sts, play_map[p], clr_map2[p], link_map[p])) {
				// 100万点以上は sts[25] へ
				sts[25] += sts[10] / 1000000;
				sts[10] %= 1000000;
				SndPlay(1, 6 + Math.min(sts[13], 7));
				if (sts[13] >= 3) {
					setVib(10);
				}
				sts[4] = 0;
				sts[0] = 49;
			} else {
				sts[0] = 69;
			}
			if (GameMapType == 0 && sts[14] != sts[12]) {
				// レベルで背景が変わる
				sts[12] = sts[14];
				colImageC();
			}
			break;
		case 49:
			sts[4] += 2;
			if (sts[4] >= 30) {
				dropMap(p);
				sts[6] = 0;
				sts[0] = 64;
			}
			break;
		case 64:
			// offy_map を 0 まで戻す
			x = 0;
			for (i = 0; i < 23 * 16; i++) {
				if (offy_map[p][i] < 0) {
					offy_map[p][i] = Math.min(offy_map[p][i] + 4, 0);
					x = 1;
				}
			}
			if (x == 0) {
				sts[0] = sts[6] == 0 ? 48 : 0;
			}
			break;
		case 69:
			sts[0] = 0;
			if (player_num == 2) {
				// 攻撃: せり上がり段数 (game 0: sts[74]), おじゃま (game 1: sts[66])
				x = GameSelectType == 0 ? 74 : 66;
				i = sts[65];
				if ((sts[1] & 128) != 0) {
					i += sts[73];
					sts[1] &= ~128;
				}
				sts[65] = 0;
				if (GameMapType == 1 || GameMapType == 4) {
					// 通信対戦: 送った累計 play_stat2[0][0] を送り、受けた累計 [0][1] と置いた累計 [0][2] の差を受ける
					play_stat2[0][0] = (play_stat2[0][0] + i) & 0xff;
					i = ((play_stat2[0][1] & 0xff) - play_stat2[0][2]) & 0xff;
					play_stat2[0][2] = (play_stat2[0][2] + i) & 0xff;
					sts[x] += i;
				} else {
					play_stat[1 - p][x] += i;
				}
				// 受けた攻撃はピースが落ちてから置く
				if (sts[74] > 0) {
					pushRows(p, sts[74]);
					sts[74] = 0;
				}
				if (sts[66] > 0) {
					sts[66] -= setOjama(p, sts[66]);
					dropMap(p);
					sts[6] = 1;
					sts[0] = 64;
				}
			}
			break;
		}
	}

	// game 1 の子ぷよの位置 (sts[7]: 0 上, 1 右, 2 下, 3 左)
	int[] RotXTBL = {0, 1, 0, -1};
	int[] RotYTBL = {-1, 0, 1, 0};

	// 左右の判定 (game 1 は子ぷよも)
	boolean chkMoveLR(int p, int[] sts, int LR) {
		if (chkMapHit_LR(p, sts, LR)) {
			return true;
		}
		if (sts[15] == 0) {
			return false;
		}
		if (RotXTBL[sts[7]] == LR) {
			return chkMapHit_LR(p, sts, LR * 2);
		}
		if (RotYTBL[sts[7]] > 0) {
			sts[3] += 16;
			boolean hit = chkMapHit_LR(p, sts, LR);
			sts[3] -= 16;
			return hit;
		}
		return false;
	}

	// 着地: ピースを盤面に置く
	void setPiece(int p) {
		int[] sts = play_stat[p];
		int pos = (sts[2] >> 4) + (sts[3] >> 4) * 16;
		sts[13] = 0;
		SndPlay(2, 6);
		if (sts[15] == 0) {
			play_map[p][pos] = (char) sts[32];
			play_map[p][pos - 16] = (char) sts[33];
			play_map[p][pos - 32] = (char) sts[34];
			sts[0] = 48;
		} else {
			play_map[p][pos] = (char) sts[32];
			play_map[p][pos + RotXTBL[sts[7]] + RotYTBL[sts[7]] * 16] = (char) sts[33];
			// 下が空いているぷよは1つずつ落ちる
			dropMap(p);
			sts[6] = 0;
			sts[0] = 64;
		}
	}

	// 空きの上のセルを下へ詰める。落下量は offy_map に 1/16 マス単位 (負) で入れる
	void dropMap(int p) {
		for (int x = 1; x <= MapWTBL[GameMapType]; x++) {
			int to = 22;
			for (int y = 22; y >= 0; y--) {
				int i = x + y * 16;
				if (play_map[p][i] == 0) {
					continue;
				}
				if (y != to) {
					play_map[p][x + to * 16] = play_map[p][i];
					play_map[p][i] = 0;
					link_map[p][x + to * 16] = 0;
					offy_map[p][x + to * 16] = (y - to) * 16;
				}
				to--;
			}
		}
	}

	// 攻撃段 (11) を下からせり上げる
	void pushRows(int p, int n) {
		for (; n > 0; n--) {
			for (int i = 16; i < 23 * 16; i++) {
				if ((i & 15) >= 1 && (i & 15) <= MapWTBL[GameMapType]) {
					play_map[p][i - 16] = play_map[p][i];
					if (i >= 22 * 16) {
						play_map[p][i] = 11;
					}
				}
			}
		}
	}

	// おじゃま (6) を見えない上の段に置く。置いた数を返す
	int setOjama(int p, int n) {
		int w = MapWTBL[GameMapType];
		int cnt = 0;
		int r = rand(w);
		for (int x = 1; x <= w; x++) {
			// 1段ずつ全列に、余りは乱数の位置から続く列に
			int k = n / w + ((x - 1 + r) % w < n % w ? 1 : 0);
			for (int y = MapTOPTBL[GameMapType] - 1; y >= 0 && k > 0; y--) {
				if (play_map[p][x + y * 16] == 0) {
					play_map[p][x + y * 16] = 6;
					k--;
					cnt++;
				}
			}
		}
		return cnt;
	}

	// プレイヤー p の盤面, 落下中のピース, 消去中のセル, NEXT, ゲージ
	void drawPlayer(int p) {
		int[] sts = play_stat[p];
		int[] pos = FramePosTbl2[p][GameMapType];
		int b = MapB1TBL[GameMapType];
		int top = MapTOPTBL[GameMapType];
		int w = MapWTBL[GameMapType] * b;
		int h = MapHTBL[GameMapType] * b;
		int i;
		drawMap1P(p, GameSelectType == 0 ? 0 : 1, true);
		setClip(0, 0, 240, 240);
		drawImage(nImg[1 + p], pos[0], pos[1]);
		if (sts[0] == 32) {
			int x = pos[0] + ((sts[2] >> 4) - 1) * b;
			int y = pos[1] + (((sts[3] - top * 16) * b) >> 4);
			if (sts[15] == 0) {
				for (i = 0; i < 3; i++) {
					drawGem(sts[32 + i], x, y - i * b, b, pos[0], pos[1], w, h);
				}
			} else {
				drawGem(sts[32], x, y, b, pos[0], pos[1], w, h);
				drawGem(sts[33], x + RotXTBL[sts[7]] * b, y + RotYTBL[sts[7]] * b, b, pos[0], pos[1], w, h);
			}
		}
		if (sts[0] == 49 && ((sts[4] >> 2) & 1) == 0) {
			// 消えるセルの点滅 (clr_map2: 種類, 上端からの位置)
			for (i = 0; i < sts[22]; i++) {
				int c = clr_map2[p][i * 2 + 1];
				drawGem(clr_map2[p][i * 2], pos[0] + ((c & 15) - 1) * b, pos[1] + (c >> 4) * b, b, pos[0], pos[1], w, h);
			}
		}
		// NEXT
		b = GameSelectType == 0 ? 16 : b;
		for (i = 0; i < (GameSelectType == 0 ? 3 : 2); i++) {
			drawGem(sts[40 + i], pos[2], pos[3] - i * b, b, pos[2], pos[3] - i * b, b, b);
		}
		if (GameSelectType == 0 && player_num == 2 && (p == 0 || GameMapType == 2)) {
			// ゲージ (sts[28] が 0 になると特殊ピース)
			setClip(0, 0, 240, 240);
			i = (1000 - sts[28]) * 36 / 1000;
			setColor(0xff0000);
			fillRect(pos[4], pos[5] + 36 - i, 6, i);
		}
		setClip(0, 0, 240, 240);
	}

	// 1マス描く。盤の外 (cx, cy, cw, ch の外) は切る。7-10 はアニメーション
	void drawGem(int type, int x, int y, int b, int cx, int cy, int cw, int ch) {
		int x1 = Math.max(x, cx);
		int y1 = Math.max(y, cy);
		int x2 = Math.min(x + b, cx + cw);
		int y2 = Math.min(y + b, cy + ch);
		if (type < 1 || x1 >= x2 || y1 >= y2) {
			return;
		}
		setClip(x1, y1, x2 - x1, y2 - y1);
		drawImage(iGem[type - 1], GameSelectType == 0 && type >= 7 && type <= 10 ? x - mode2time / 2 % 4 * b : x, y);
	}

	// ステージイメージ
	void colImageC() {
		int n;
		Image imgW3;
		Graphics gx;

		System.gc();
		gx = nImg[0].getGraphics();
		pushGraphics(gx, 0, 0);
		n = (1 + (play_stat[0][14] - play_stat[0][100] * 5) / 2) % 5;
		drawImage(imgW3 = createImageJPG("bg_cj" + n + "00"), 0, 0); imgW3 = null;				// 背景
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
		gx = nImg[0].getGraphics();
		pushGraphics(gx, 0, 0);

		if (GameSelectType == 0) {	// エンドレス画面描画
			nImg[12] = createImage("fntcj013");
			nImg[18] = createImage("imgcj000");
			j = GameMapType;
			drawImage(imgW3 = createImageJPG(j == 2 ? "bg_cj" + (GameStageNo / 2) + "00" : "bg_cj000"), 0, 0); imgW3 = null;				// 背景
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
					nImg[4] = createImage("chfpj" + FaceNoTbl[GameStageNo] + "00");		// キャラクター表情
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
		commandSet(SOFT_KEY_2, 6);
	}

	void Read_Game() {
		nImg[22] = createImage("net0000");
		nImg[23] = createImage("net0001");
		nImg[24] = createImage("net0010");
		nImg[25] = createImage("net0011");
		nImg[0] = Image.createImage(240, 240);
		nImg[1] = Image.createImage(MapWTBL[GameMapType]*MapB1TBL[GameMapType], MapHTBL[GameMapType]*MapB1TBL[GameMapType]);
		if (player_num == 2) {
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
						if (play_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16] >= 7 &&
								play_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16] <= 10) {

							setClip(mx, my + offy_map[player][ix + (iy + MapTOPTBL[GameMapType]) * 16], 16, 16);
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
						int oy = (offy_map[player][iPos] * iBase) >> 4;
						setClip(mx, my + oy, iBase, iBase);
						if (offy_map[player][iPos] == 0 ||
								auraflag == false) {
							if (auraflag == false) {
								setClip(mx, my, iBase, iBase);
								if (GameMapType == 7) {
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
		int ty = (sts[3] >> 4) + 1;

		if (sts[15] == 0) {
			if (play_map[player][ty * 16 + tx] != 0)
				return true;
		} else {
			if (sts[7] == 2) {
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
		int ty = (sts[3] + 15) >> 4;
		if (play_map[player][ty * 16 + tx] != 0)
			return true;

		return false;
	}

	/* ================================================================== */
	/**
	 * パネル面接続判定
	 */
	boolean chkMapClr(int player, int sts[], char mapData[], char cObj[], char linkMap[]) {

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

						clr_map[iPos - 32] = 255;
						clr_map[iPos - 16] = 255;
						clr_map[iPos] = 255;
						sts[1] |= 16384;
						sts[73] = 0;

						int cnt;
						for (cnt = 0; cnt < 3; cnt++) {
							if (mapData[353 - cnt * 16] != 11)
								break;
							for (int ix = 1; ix < 7; ix++) {
								clr_map[ix + 352 - cnt * 16] = 255;
							}
							sts[1] |= 128;
							sts[73]++;
						}
						if (cnt == 0) {
							for (int ix = 1; ix < 1 + MapWTBL[GameMapType]; ix++) {
								if (mapData[ix + 352] != 0) {
									clr_map[ix + 352] = 255;
								}
							}
						}

					} else if (sts[32] == 9) {
						sts[1] |= 256;
						sts[1] |= 1024;
						bFlg = true;

						clr_map[iPos - 32] = 255;
						clr_map[iPos - 16] = 255;
						clr_map[iPos] = 255;

						sts[1] |= 128;
						sts[73] = 2;
					} else if (sts[32] == 10) {
						char bottom = mapData[iPos + 16];
						bFlg = true;
						sts[1] |= 256;
						sts[1] |= 1024;
						if (bottom == 255 || bottom > 6) {
							magicFlag = 1;
							sts[10] += 10000;
						} else {
							for (int jPos = MapTOPTBL[GameMapType] * 16; jPos < 23 * 16; jPos++) {
								if (mapData[jPos] == bottom) {
									clr_map[jPos] = 255;
								}
							}

						}

						clr_map[iPos - 32] = 255;
						clr_map[iPos - 16] = 255;
						clr_map[iPos] = 255;
					}

					if (bFlg) {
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
							clr_map[iPos] = 255;
							bFlg = true;

							if (bottom != 127 && bottom != 7) {
								for (int jPos = MapTOPTBL[GameMapType] * 16; jPos < 23 * 16; jPos++) {
									if (mapData[jPos] == bottom) {
										clr_map[jPos] = 255;
									}
								}
							} else if (bottom == 127) {
								sts[11] += 10000;
							}
						}
					}
				}
			}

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
							clr_map[iPos + ix] |= 4 + 128;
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
							clr_map[iPos + ix] |= 8 + 128;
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
				linkMap[iPos] = 0;
			}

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
						linkMap[clr_pos[i]] = clr_map[clr_pos[i]];
						clr_map[clr_pos[i]] = 127;
					}
				} else {
					for (int i = 0; i < count; i++) {
						// linkMap keeps each cell's link bits before clr_map is overwritten.
						linkMap[clr_pos[i]] = clr_map[clr_pos[i]];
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

			if (GameSelectType == 0) {
				for (iPos = MapTOPTBL[GameMapType] * 16; iPos < 23 * 16; iPos++) {
					/* 消すなら */
					if ((clr_map[iPos] & 128) == 128) {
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
					sts[14] = sts[20] / 50;
				} else {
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
						sts[28] -= sts[22] * colMagicPowTbl[1] + sts[13] * colMagicPowTbl[0];
					} else {
						if (sts[32] == 10) {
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

				sts[14] = sts[20] / 50;

				/* カンストチェック */
				if (sts[14] > 999) {
					sts[14] = 999;
				}

				sts[11] += sts[22] * (sts[22] - 3) * 10;
				sts[11] += (sts[13] - 1) * 300;
				sts[10] += sts[11];

				if (player_num == 2) {
					int nod = sts[22] - 3 + (sts[13] - 1) * 4;

					if (GameMapType == 4) {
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
			sts[26] = sts[11];
		}
		return bFlg;
	}

	/* ================================================================== */
	/**
	 * 画像接続判定
	 *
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

		return count;
	}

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
			v10 = SaveData[base+i*8]<<24 & 0xff000000 | SaveData[base+i*8+1]<<16 & 0xff0000
					| SaveData[base+i*8+2]<<8 & 0xff00 | SaveData[base+i*8+3] & 0xff ;
			v25 = SaveData[base+i*8+4]<<24 & 0xff000000 | SaveData[base+i*8+5]<<16 & 0xff0000
					| SaveData[base+i*8+6]<<8 & 0xff00 | SaveData[base+i*8+7] & 0xff ;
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
						if(cval!=map[j+stat[80+j]-(16*i)+n]) {
							break ;
						}
						add++ ;
					}
					// 左側の数を数える
					n = 1 ;
					for(n=1;n<16;n++) {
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
							three[tmp+m] |= bitptn[k] ;
						}
					}
					// 下側の数を数える
					add = 1 ;
					tmp = j+stat[80+j]-(16*i) ;
					for(n=16;n<256+16;n+=16) {
						if(cval!=map[j+stat[80+j]-(16*i)+n]) {
							break ;
						}
						add++ ;
					}
					// 上側の数を数える
					for(n=16;n<256+16;n+=16) {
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
					if(cnt!=0) {
						total++ ;
					}
				}
				if(total2>=stat[124]) {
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

			if(stat[32]>=7) {
				stat[124] = 0 ;		// 前回の置き位置を残さない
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
				if((stat[2]>>4)!=stat[114]) {		// Ｘ座標調べ
					stat[118] = ComLevelTbl[GameStageNo][1] ;	// スポット滞留時間カウンタ
					if((stat[2]>>4)> stat[114]) {	// カーソル・コントロールＸ位置
						push_key[i] = keyTbl[KA2K] ;
					}
					else {
						push_key[i] = keyTbl[KA3K] ;
					}
				}
				else if(stat[113]!=0) {				// 回転回数
					stat[118] = ComLevelTbl[GameStageNo][1] ;	// スポット滞留時間カウンタ
					stat[113]-- ;
					push_key[i] = keyTbl[SK2] ;
				}
				else if(stat[117]<=(stat[3]>>4)) {	// Ｙ座標調べ
					push_key[i] = keyTbl[KA4K] ;
				}
				now_key[i] = push_key[i] ;
			}
			break ;
		case	2:		// 直接配置
			for(j=1;j<1+MapWTBL[GameMapType];j++) {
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
			if(ComLevelTbl2[GameStageNo][4]>((stat[121]/16)-MapTOPTBL[GameMapType])) {
				dush = 3 ;
			}
			// 比較のたびに乱数を引き直す
			i = 0 ;
			j = 0 ;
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

	int chkMapClr_SUB3(int pos,char[] map,char[] map2,int count) {
		int value ;
		
		value = map[pos] ;
		if(map[pos+1]==value) {
			if((map2[pos+1]&0x04)==0) {
				clr_pos2[count++] = pos+1 ;
				map2[pos+0] |= 0x01 ;
				map2[pos+1] |= 0x04 ;
				count = chkMapClr_SUB3(pos+1,map,map2,count) ;
			}
		}
		if(map[pos-16]==value && pos-16>=16*MapTOPTBL[GameMapType]) {
			if((map2[pos-16]&0x02)==0) {
				clr_pos2[count++] = pos-16 ;
				map2[pos-16] |= 0x02 ;
				map2[pos+0] |= 0x08 ;
				count = chkMapClr_SUB3(pos-16,map,map2,count) ;
			}
		}
		if(map[pos+16]==value) {
			if((map2[pos+16]&0x08)==0) {
				clr_pos2[count++] = pos+16 ;
				map2[pos+16] |= 0x08 ;
				map2[pos+0] |= 0x02 ;
				count = chkMapClr_SUB3(pos+16,map,map2,count) ;
			}
		}
		if(map[pos-1]==value) {
			if((map2[pos-1]&0x01)==0) {
				clr_pos2[count++] = pos-1 ;
				map2[pos+0] |= 0x04 ;
				map2[pos-1] |= 0x01 ;
				count = chkMapClr_SUB3(pos-1,map,map2,count) ;
			}
		}
		return count ;
	}

    //--------------------------------------------------
    ///	探索ルーチン
    //--------------------------------------------------
    void com_sub15(char[] gmap, char[] chkMap, int[] btmp, int mode) {

        int i, j, rot, cch, ach, total;
        int i_s, i_e, i_d;
        int wallCnt, clrCnt, otherCnt;
        int bestOther;

        btmp[123] = 0;//今回のクリア数
        btmp[124] = 0;//次回のクリア数
        btmp[125] = 0;
        btmp[93] = 0;

        for (j=MapTOPTBL[GameMapType]*16; j<368; j++) {
            chkMap[ j ] = 0;
        }

        btmp[113] = 0;
        bestOther = 0;

        if ((mode &32) != 0) {
            i_s = MapWTBL[GameMapType];
            i_e = 0;
            i_d = -1;
        }
        else{
            i_s = 1;
            i_e = MapWTBL[GameMapType]+1;
            i_d = 1;
        }
        btmp[114] = i_s;
        i = i_s;

        boolean ok = true;

        while(i != i_e){

            //flgの指定で探索対象外の X をパス
            if (((mode &  1) != 0) && (i <= 4)) ok = false;
            if (((mode & 512) != 0) && (i <= 5)) ok = false;
            if (((mode & 128) != 0) && (i >= 5)) ok = false;
            if (((mode &  16) != 0) && (i >= 3)) ok = false;
            if (((mode & 256) != 0) && (i >= 2)) ok = false;

            if (((mode & 64) != 0) && ( (i <= 2) || (i >= 5) )) ok = false;
            if (((mode & 128) != 0) && ( (i <= 1) || (i >= 6) )) ok = false;

            // 最上段まで積まれている列はパス
            if ( btmp[80+i] <= (16*MapTOPTBL[GameMapType]) ) ok = false;

            if (ok) {
                for (rot=0; rot<4; rot++) {//各成分方向チェック
                    ok = true;

                    //flgの指定で対象外の方向をパス
                    if (((mode & 2) != 0) && (rot != 0)) ok = false;
                    if ((rot == 1) && (i >= MapWTBL[GameMapType])) ok = false;
                    if ((rot == 3) && (i <= 1)) ok = false;

                    if (ok) {
                        // 仮に置いてみる
                        switch(rot){
                            case 0:
                                gmap[ i+btmp[80+i]-16 ] = (char)btmp[33];
                                gmap[ i+btmp[80+i] ] = (char)btmp[32];
                                clr_pos[ 0 ] = i+btmp[80+i]-16;
                                break;
                            case 1:
                                gmap[ i+1+btmp[80+i+1] ] = (char)btmp[33];
                                gmap[ i+btmp[80+i] ] = (char)btmp[32];
                                clr_pos[ 0 ] = i+1+btmp[80+i+1];
                                break;
                            case 2:
                                gmap[ i+btmp[80+i]-16 ] = (char)btmp[32];
                                gmap[ i+btmp[80+i] ] = (char)btmp[33];
                                clr_pos[ 0 ] = i+btmp[80+i]-16;
                                break;
                            case 3:
                                gmap[ i-1+btmp[80+i-1] ] = (char)btmp[33];
                                gmap[ i+btmp[80+i] ] = (char)btmp[32];
                                clr_pos[ 0 ] = i-1+btmp[80+i-1];
                                break;
                        }

                        //置いた後で消える可能性のあるメダマロボをチェック
                        cch = chkMapClr_SUB( clr_pos[ 0 ], gmap, chkMap, 1 );
                        clr_pos[ cch ] = i+btmp[80+i];
                        ach = chkMapClr_SUB( i+btmp[80+i], gmap, chkMap, cch+1 ) - cch;

                        for (j=0; j<(cch+ach); j++) {
                            chkMap[ clr_pos[j] ] = 0;
                        }
                        total = cch + ach;

                        if ((cch < 4) && (ach < 4)) {
                            //今回は消えないので次回につながる位置を記憶
                            if (total >= btmp[124]) {
                                if (total > btmp[124]) {
                                    btmp[124] = total; //次回のクリア数
                                    btmp[116] = i; //クリアするX
                                    btmp[115] = rot; //クリアする方向
                                }
                                else if ( (btmp[33] != btmp[32]) && ((btmp[115]&1) == 0) && ((rot&1) == 1) ) {
                                    btmp[124] = total; //次回のクリア数
                                    btmp[116] = i; //クリアするX
                                    btmp[115] = rot; //クリアする方向
                                }
                                else if ( (btmp[33] == btmp[32]) && ((btmp[115]&1) == 1) && ((rot&1) == 0) ) {
                                    btmp[124] = total; //次回のクリア数
                                    btmp[116] = i; //クリアするX
                                    btmp[115] = rot; //クリアする方向
                                }
                                else if ( btmp[80+btmp[116]] <= btmp[80+i] ) {
                                    btmp[124] = total; //次回のクリア数
                                    btmp[116] = i; //クリアするX
                                    btmp[115] = rot; //クリアする方向
                                }
                            }
                        }
                        else{
                            wallCnt = 0; // 消える位置の隣にある 6 の数
                            clrCnt = 0; // 消える数
                            otherCnt = 0; // 消えない方のかたまりの数

                            if (cch >= 4) {
                                clrCnt += cch;
                                for (j=0; j<cch; j++) {
                                    if (gmap[clr_pos[j]-1] == 6) wallCnt += 1;
                                    if (gmap[clr_pos[j]+1] == 6) wallCnt += 1;
                                    if (gmap[clr_pos[j] + 16] == 6) wallCnt += 1;
                                    if (gmap[clr_pos[j] - 16] == 6) wallCnt += 1;
                                }
                            }
                            else{
                                otherCnt += cch;
                            }

                            if (ach >= 4) {
                                clrCnt += ach;
                                for (j=cch; j<(cch + ach); j++) {
                                    if (gmap[clr_pos[j]-1] == 6) wallCnt += 1;
                                    if (gmap[clr_pos[j]+1] == 6) wallCnt += 1;
                                    if (gmap[clr_pos[j] + 16] == 6) wallCnt += 1;
                                    if (gmap[clr_pos[j] - 16] == 6) wallCnt += 1;
                                }
                            }
                            else{
                                otherCnt += ach;
                            }

                            if ( btmp[125] < wallCnt ) {
                                btmp[125] = wallCnt;
                                btmp[126] = i;
                                btmp[127] = rot;
                            }
                            if ( (clrCnt <= btmp[123]) && ( btmp[80+btmp[114]]/16 >  btmp[80+i]/16 ) ){
                                //クリア数が同じでも、消えない方のかたまりが大きければ選択
                                if ((clrCnt == btmp[123]) && (otherCnt > bestOther)) {
                                    bestOther = otherCnt;
                                    btmp[123] = clrCnt; //今回のクリア数
                                    btmp[114] = i; //クリアするX
                                    btmp[113] = rot; //クリアする方向
                                }
                            }else{
                                btmp[123] = clrCnt; //今回のクリア数
                                btmp[114] = i; //クリアするX
                                btmp[113] = rot; //クリアする方向
                                bestOther = otherCnt;
                            }
                        }

                        //もとに戻す
                        switch(rot){
                            case 0:
                            case 2:
                                gmap[ i+btmp[80+i]-16 ] = 0;
                                break;
                            case 1:
                                gmap[ i+1+btmp[80+i+1] ] = 0;
                                break;
                            case 3:
                                gmap[ i-1+btmp[80+i-1] ] = 0;
                                break;
                        }
                        gmap[ i+btmp[80+i] ] = 0;
                    }
                }
            }

            i+=i_d;
            ok = true;
        }

    }
    //--------------------------------------------------
    ///	探索ルーチン
    //--------------------------------------------------
    void com_sub12(char[] gmap, char[] chkMap, int[] btmp, int mode) {

        int i, j, rot;
        int i_s, i_e, i_d;

        if ((mode &32) != 0) {
            i_s = MapWTBL[GameMapType];
            i_e = 0;
            i_d = -1;
        }
        else{
            i_s = 1;
            i_e = MapWTBL[GameMapType]+1;
            i_d = 1;
        }
        btmp[123] = 0;//今回のクリア数
        btmp[113] = 0;
        btmp[114] = i_s;
        i = i_s;
        int cnt;
        int dir;
        boolean ok = true;

        while(i != i_e){

            //flgの指定で探索対象外の X をパス
            if (((mode &  1) != 0) && (i <= 4)) ok = false;
            if (((mode & 128) != 0) && (i >= 5)) ok = false;
            if (((mode &  16) != 0) && (i >= 3)) ok = false;

            if (((mode & 64) != 0) && ( (i <= 2) || (i >= 5) )) ok = false;
            if (((mode & 128) != 0) && ( (i <= 1) || (i >= 6) )) ok = false;

            // 最上段まで積まれている列はパス
            if ( btmp[80+i] <= (16*MapTOPTBL[GameMapType]) ) ok = false;

            if (ok) {
                for (rot=0; rot<4; rot++) {//各成分方向チェック
                    ok = true;
                    dir = rot+3&3;
                    //flgの指定で対象外の方向をパス
                    if ((dir == 1) && (i >= MapWTBL[GameMapType])) ok = false;
                    if ((dir == 3) && (i <= 1)) ok = false;

                    if (ok) {
                        cnt = 0;

                        // 下に同じ色が続く数
                        for (j=1; j<4; j++) {
                            if ( gmap[i+btmp[80+i]+16*j] == (char)btmp[32] ) {
                                cnt += 1;
                            }else{
                                break;
                            }
                        }
                        switch(dir){
                            case 0:
                            case 2:
                                if (btmp[32] == btmp[33]) {
                                    cnt += 1;
                                }
                                break;
                            case 1:
                                for (j=1; j<4; j++) {
                                    if ( gmap[i+1+btmp[80+(i+1)]+16*j] == (char)btmp[33] ) {
                                        cnt += 1;
                                    }else{
                                        break;
                                    }
                                }
                                break;
                            case 3:
                                for (j=1; j<4; j++) {
                                    if ( gmap[i-1+btmp[80+(i-1)]+16*j] == (char)btmp[33] ) {
                                        cnt += 1;
                                    }else{
                                        break;
                                    }
                                }
                                break;
                        }

                        if ((cnt >= btmp[123]) &&
                        ((btmp[80+btmp[114]]/16 < btmp[80+i]/16) || cnt > btmp[123])){
                            btmp[123] = cnt; //今回のクリア数
                            btmp[114] = i; //クリアするX
                            btmp[113] = dir; //クリアする方向
                        }
                    }
                }
            }

            i+=i_d;
            ok = true;
        }

    }

    //*******************************
    //	COM Think
    //*******************************
    void com_func10(char[] gMap, char[] chkMap, int[] lv) {
        int i, j, cnt;
        int pX;
        pX = 0;
        switch (lv[ 112 ]) {
            //-- アクション判断 --
            case 0:
                com_sub01(gMap, lv);

                //初期化
                lv[ 117 ] = ComLevelTbl2[ GameStageNo ][ 0]+MapTOPTBL[GameMapType];
                lv[ 118 ] = ComLevelTbl2[ GameStageNo ][ 1];
                lv[ 119 ] = ComLevelTbl2[ GameStageNo ][ 7];
                lv[ 123 ] = 0;
                lv[ 124 ] = 0;
                lv[ 114 ] = 0;
                if (ComLevelTbl2[ GameStageNo ][ 2] == 9) {
                    lv[ 112 ] = 2;
                } else if (ComLevelTbl2[ GameStageNo ][ 3] < game_time / 3600) {
                    lv[ 112 ] = 3;
                } else {
                    switch (ComLevelTbl2[ GameStageNo ][ 2]) {
                    case 0:
                        cnt = 0;
                        for (j=1; j<7; j++) {
                            if (lv[80+j] <= (16*(MapTOPTBL[GameMapType]+8))) {
                                cnt++;
                            }
                        }
                        if ( ComLevelTbl2[GameStageNo][4] > (lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            cnt =10;
                        }
                        if (cnt >= 2) {
                            com_sub15(gMap, chkMap, lv, 0);
                        } else {
                            com_sub15(gMap, chkMap, lv, 1);
                            pX = 1;

                        }break;
                    case 1:
                        cnt =0;
                        for (j=1; j<7; j++) {
                            if (lv[80+j] <= (16*(MapTOPTBL[GameMapType]+4))) {
                                cnt++;
                            }
                        }
                        if ( ComLevelTbl2[GameStageNo][4] > (lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            cnt =10;
                        }
                        if (cnt >= 2) {
                            com_sub15(gMap, chkMap, lv, 32); // 32で右の列から探索する
                        } else {
                            com_sub15(gMap, chkMap, lv, 1);
                            if (lv[123] >= 5) {
                                lv[112] = 1;
                                pX = 1;
                            } else {
                                com_sub12(gMap, chkMap, lv, 0);
                                pX = 8;
                            }
                        }break;
                    case 2:
                        cnt =0;

                        if ( ComLevelTbl2[GameStageNo][4] > (lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            cnt =10;
                        }
                        if (cnt >= 2) {
                            com_sub15(gMap, chkMap, lv, 32);
                        } else {
                            com_sub15(gMap, chkMap, lv, 128);
                            pX = 1;
                        }break;
                    case 3:
                        cnt =0;

                        if ( ComLevelTbl2[GameStageNo][4] > (lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            cnt =10;
                        }
                        if (cnt >= 2) {
                            com_sub15(gMap, chkMap, lv, 32);
                        } else {
                            com_sub15(gMap, chkMap, lv, 32);
                            pX = 1;
                        }break;
                    case 4:
                        if ( ComLevelTbl2[GameStageNo][4] > (lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            com_sub15(gMap, chkMap, lv, 0);
                            pX = 1;
                        }
                        else{
                            com_sub15(gMap, chkMap, lv, 128);
                            if (lv[123] >= 5) {
                                lv[112] = 1;
                                pX = 1;
                            } else {
                                com_sub12(gMap, chkMap, lv, 0);
                                pX = 8;
                            }
                        }
                        break;
                    case 5:
                        if ((lv[32] == 2) || (lv[33] == 2)) {
                            com_sub15(gMap, chkMap, lv, 16);
                        } else{
                            com_sub15(gMap, chkMap, lv, 1);
                        }break;
                    case 6:
                        if ( ComLevelTbl2[GameStageNo][4] > (lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            com_sub15(gMap, chkMap, lv, 0);
                            pX = 0;
                        }
                        else{
                            com_sub15(gMap, chkMap, lv, 0);
                            pX = 9;
                        }break;
                    case 7:
                        if ((lv[32] == 1) || (lv[33] == 1)) {
                            com_sub15(gMap, chkMap, lv, 16);
                        } else{
                            com_sub15(gMap, chkMap, lv, 1);
                        }break;
                    case 8:
                        if (((lv[ 81 ]/16) > (MapTOPTBL[GameMapType]-1))
                                && ( (lv[ 82 ]/16) > (MapTOPTBL[GameMapType]-3)) ) {
                            com_sub15(gMap, chkMap, lv, 256);
                            pX = 1;
                        } else if ((lv[ 86 ]/16) > (MapTOPTBL[GameMapType]-1)
                                && ( (lv[ 85 ]/16) > (MapTOPTBL[GameMapType]-3)))
                        {
                            com_sub15(gMap, chkMap, lv, 544);
                            pX = 1;
                        } else{
                            com_sub15(gMap, chkMap, lv, 0);
                            pX = 0;
                        }break;

                    default:
                        break;
                    }

                    if (pX == 2) {
                        if ( lv[ 123 ] > 0 ) {//今回chain可能
                            lv[ 112 ] = 1;
                        }
                        else if ( lv[ 124 ] > 0 ) {
                            lv[114] = lv[ 116 ];
                            lv[113] = lv[ 115 ];
                            lv[112] = 1;
                        } else{
                            lv[ 112 ] = 9;
                        }
                    } else if (pX == 0) {
                        if ( lv[ 125 ] > 0 ) {
                            lv[114] = lv[ 126 ];
                            lv[113] = lv[ 127 ];
                            lv[112] = 1;
                        } else if ( lv[ 123 ] > 0 ) {//今回chain可能
                            lv[ 112 ] = 1;
                        }
                        else if ( lv[ 124 ] > 0 ) {
                            lv[114] = lv[ 116 ];
                            lv[113] = lv[ 115 ];
                            lv[112] = 1;
                        } else{
                            lv[ 112 ] = 2;
                        }
                    } else if (pX == 1) {
                        if ( lv[ 125 ] > 0 ) {
                            lv[114] = lv[ 126 ];
                            lv[113] = lv[ 127 ];
                            lv[112] = 1;
                        } else if ( lv[ 123 ] >= 5 ) {//今回chain可能
                            lv[ 112 ] = 1;
                        }else if (lv[ 124 ] >= 1) {
                            lv[114] = lv[ 116 ];
                            lv[113] = lv[ 115 ];
                            lv[112] = 1;
                        } else if ( lv[ 123 ] > 0 ) {//今回chain可能
                            lv[ 112 ] = 1;
                        }
                        else if ( lv[ 124 ] > 0 ) {
                            lv[114] = lv[ 116 ];
                            lv[113] = lv[ 115 ];
                            lv[112] = 1;
                        } else{
                            lv[ 112 ] = 2;
                        }
                    } else if (pX == 8) {
                        lv[ 112 ] = 1;
                    } else{
                        if ( lv[ 123 ] >= 5 ) {
                            lv[ 112 ] = 1;
                        } else{
                            lv[ 112 ] = pX;
                        }
                    }
                }
                break;
            case 1: //コントロール呼び出し
                if ( lv[ 119 ] > 0 ) {
                    lv[119] -= 2 ;
                }
                else if ( lv[ 118 ] > 0 ) {
                    lv[ 118 ] -= 2 ; //コントロールウエイトを減らす
                } else{
                    if ( lv[ 113 ] != 0 ) {
                        lv[ 118 ] = ComLevelTbl2[ GameStageNo ][ 1] ;
                        lv[ 113 ] -= 1;
                        push_key[1] = keyTbl[SK2]; // <-- 回転ボタン
                    } else if ( lv[ 2 ]>>4 != lv[ 114 ] ) {
                        lv[ 118 ] = ComLevelTbl2[ GameStageNo ][ 1] ;
                        if ( lv[ 2 ]>>4 > lv[ 114 ] ) {
                            push_key[1] = keyTbl[KA2K]; // <
                        } else{
                            push_key[1] = keyTbl[KA3K]; // >
                        }
                    }
                    else if (lv[ 117 ] <= ( lv[ 3 ]>>4 ) ) {
                        push_key[1] = keyTbl[KA4K]; // v
                    }
                    now_key[1] = push_key[1];
                }
                break;
            case 2:
            case 3:
                if (rand(5)>=2) {
                    lv[114] = 6;
                    for (i=MapWTBL[GameMapType]; i>=1; i--) {
                        if (lv[80+i] > lv[ 124 ]) {
                            lv[114] = i;
                            lv[124] = lv[80+i];
                        }
                    }
                } else{
                    lv[114] = 1;
                    for (i=1; i<MapWTBL[GameMapType]+1; i++) {
                        if (lv[80+i] > lv[ 124 ]) {
                            lv[114] = i;
                            lv[124] = lv[80+i];
                        }
                    }
                }
                if (lv[112] == 3) {
                    lv[ 113 ] = rand(10);
                } else{
                    lv[ 113 ] = 0;
                }
                lv[ 112 ] = 1;
                break;
            case 9:
                lv[114] = 6;
                for (i=MapWTBL[GameMapType]; i>=1; i--) {
                    if (lv[80+i] > lv[ 124 ]) {
                        lv[114] = i;
                        lv[124] = lv[80+i];
                    }
                }
                lv[ 112 ] = 1;
                lv[ 113 ] = 0;
                break;

            default:
                break;
            }

    }
    //*****
    //	通信関係初期化
    //*****
    void btStop() {
        btStat = 0;//未接続時
        btConnectFlg = false;

    }
    void btInit() {
        btStat = 0;//未接続時
        btNetType = 0;
        btConnectFlg=false;
        btNetSeek = 32;//端末選択画面初期化

        btm = new btMgr(this);
        try {
            p_bt = Bluetooth.getInstance();
        } catch (Exception e) {
            //BT無し
        }

        btMode2 = 0;
        btStat=0;
        btSrvFlg = 2;
        btPlayStat = 2;
        btRecvExit2T = false;
        for (int i=0; i<16; i++) {
            btRecvBuf[i][0]=0;
        }
    }
    //*****
    // 端末検索ON/OFF
    //*****
    void btConnectSet(int val) {
        if ((val != 160) || (btNetSeek != 0)) {//btNetSeekが0のときは160を設定しない

            btNetSeek = val;
        }
    }
    //*****
    //	通信ON/OFF
    //*****
    void btConnectON(boolean flg) {
        if (btConnectFlg != flg) { //flgとbtConnectFlg が別の場合
            if (flg) {
                btRecvExit = 0;
                btRecvExit2 = false;
            }
            btErrTime = 0;
            btConnectFlg=flg;
            btNetTYPE=21;
            btStat = 0;

            if (!flg) {
                btStat |= BT_STAT_ABNORMAL;
                if (btNetSeek == 0 || (btNetSeek >= 32 && btNetSeek <= 34)) {
                    ;
                } else{
                    btNetSeek = 160;
                }
            }
        }
    }
    //------------------------
    ///	BT SEND WRITE/SEND
    //-------------------------
    void btSendSet(int mod) {
        btNetTYPE = mod;
    }
    void btSend2(byte[] str) {
        if ((btFrame&0x1)==0) {
            try{
                btm.doSend(str);
            }catch(Exception ex) {
            }
        }
    }

    void btSend() {
        if (btNetTYPE == 0) {
            return;
        }

        for (int j = 0; j < 16; j++) {
            btSendBuf[j] = 0;
        }

        btSendBuf[0] = (byte) btNetTYPE;
        btSendBuf[1] = (byte) ((now_key[0] >> 10) & 0xff);

        switch (btNetTYPE) {
        case 1:
            btSendBuf[6] = (byte) subCur;
            break;
        case 2:
            btSendBuf[6] = (byte) subCur;
            break;
        case 3:
        case 6:
            btSendBuf[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            btSendBuf[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            btSendBuf[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            btSendBuf[5] = (byte) (play_stat[0][24] & 255);

            btSendBuf[6] = (byte) (((play_stat[0][2] >> 4) & 7) | ((((play_stat[0][3] >> 4) & 31)) << 3));

            btSendBuf[7] = (byte) play_stat[0][0];

            btSendBuf[8] = (byte) ((play_stat[0][7] & 3) | ((play_stat[1][91] & 1) | ((play_stat[0][91] & 1) << 1)) << 2);

            btSendBuf[9] = (byte) (play_stat[0][1] & 0xff);

            btSendBuf[10] = (byte) play_stat2[0][0];

            btSendBuf[11] = (byte) ((play_stat[0][89] >> 24) & 255);
            btSendBuf[12] = (byte) ((play_stat[0][89] >> 16) & 255);
            btSendBuf[13] = (byte) ((play_stat[0][89] >> 8) & 255);
            btSendBuf[14] = (byte) (play_stat[0][89] & 255);

            btSendBuf[15] = btSendBuf[0];
            break;
        case 4:
            btSendBuf[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            btSendBuf[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            btSendBuf[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            btSendBuf[5] = (byte) (play_stat[0][24] & 255);
            break;
        case 10:
            btSendBuf[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            btSendBuf[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            btSendBuf[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            btSendBuf[5] = (byte) (play_stat[0][24] & 255);
            btSendBuf[6] = 0;
            break;
        case 11:
            btSendBuf[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            btSendBuf[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            btSendBuf[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            btSendBuf[5] = (byte) (play_stat[0][24] & 255);
            btSendBuf[6] = 1;
            break;
        case 12:
            // 下位4bit: 送信する行, 上位4bit: まだ受け取っていない最初の行 (全部そろっていれば 15)
            {
                int i;
                int a, b;
                int line;
                for (i = 0; i < MapHTBL[GameMapType]; i++) {
                    if (btGetMap[i] == 0) {
                        break;
                    }
                }
                if (i == MapHTBL[GameMapType]) {
                    i = 15;
                }

                if (btSendMapLine < MapHTBL[GameMapType]) {
                    line = btSendMapLine;
                    btSendMapLine += 2;
                } else {
                    line = btRecvMapLine;
                }

                btSendBuf[2] = (byte) ((line | ((i << 4) & 240)) & 0xff);

                if (line != 15) {
                    a = (MapTOPTBL[GameMapType] + line) * 16;
                    if (a < 384) {
                        btSendBuf[3] = (byte) play_map[0][a + 1];
                        btSendBuf[4] = (byte) play_map[0][a + 2];
                        btSendBuf[5] = (byte) play_map[0][a + 3];
                        btSendBuf[6] = (byte) play_map[0][a + 4];
                        btSendBuf[7] = (byte) play_map[0][a + 5];
                        btSendBuf[8] = (byte) play_map[0][a + 6];
                    }

                    b = (MapTOPTBL[GameMapType] + line + 1) * 16;
                    if (b < 384) {
                        btSendBuf[9] = (byte) play_map[0][b + 1];
                        btSendBuf[10] = (byte) play_map[0][b + 2];
                        btSendBuf[11] = (byte) play_map[0][b + 3];
                        btSendBuf[12] = (byte) play_map[0][b + 4];
                        btSendBuf[13] = (byte) play_map[0][b + 5];
                        btSendBuf[14] = (byte) play_map[0][b + 6];
                    }

                    btSendBuf[15] = (byte) play_stat[0][64];
                }
            }
            break;
        case 13:
            btSendBuf[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            btSendBuf[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            btSendBuf[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            btSendBuf[5] = (byte) (play_stat[0][24] & 255);

            btSendBuf[6] = (byte) (((play_stat[0][2] >> 4) & 7) | ((((play_stat[0][3] >> 4) & 31)) << 3));

            btSendBuf[7] = (byte) play_stat[0][0];

            btSendBuf[8] = (byte) ((play_stat[0][7] & 3) | ((play_stat[1][91] & 1) | ((play_stat[0][91] & 1) << 1)) << 2);

            btSendBuf[9] = (byte) (play_stat[0][1] & 0xff);

            btSendBuf[10] = (byte) play_stat2[0][0];

            btSendBuf[11] = (byte) ((play_stat[0][89] >> 24) & 255);
            btSendBuf[12] = (byte) ((play_stat[0][89] >> 16) & 255);
            btSendBuf[13] = (byte) ((play_stat[0][89] >> 8) & 255);
            btSendBuf[14] = (byte) (play_stat[0][89] & 255);

            btSendBuf[15] = btSendBuf[0];
            break;
        case 21:
            btSendBuf[2] = 0;
            btSendBuf[3] = 0;
            break;
        default:
            break;
        }

        try {
            btm.doSend(btSendBuf);
        } catch (Exception e) {
        }

    } // btSend()

    void btCleanMessage() {
    }

    void btRecv() {
        if (btNetTYPE != 0 && btRecvTop != btRecvCnt) {
            int a = btRecvTop2;
            int b;
            btRecvCmd = btRecvBuf[a][0];

            {
                old_key[1] = now_key[1];
                now_key[1] = (btRecvBuf[a][1] & 0xff) << 10;
                push_key[1] = (~old_key[1]) & now_key[1];
            }

            if (btRecvCmd == 12) {
                b = btRecvBuf[a][2] & 15;
                btRecvMapLine = (btRecvBuf[a][2] & 0xf0) >> 4;
                if (b != 15) {

                    if (GameSelectType != 0) {
                        play_stat[1][64] = btRecvBuf[a][15];
                    }

                    int c = (MapTOPTBL[GameMapType] + b) * 16;
                    if (c < 384) {
                        play_map[1][c + 1] = (char) btRecvBuf[a][3];
                        play_map[1][c + 2] = (char) btRecvBuf[a][4];
                        play_map[1][c + 3] = (char) btRecvBuf[a][5];
                        play_map[1][c + 4] = (char) btRecvBuf[a][6];
                        play_map[1][c + 5] = (char) btRecvBuf[a][7];
                        play_map[1][c + 6] = (char) btRecvBuf[a][8];
                    }

                    b++;
                    c = (MapTOPTBL[GameMapType] + b) * 16;
                    if (c < 384) {
                        play_map[1][c + 1] = (char) btRecvBuf[a][9];
                        play_map[1][c + 2] = (char) btRecvBuf[a][10];
                        play_map[1][c + 3] = (char) btRecvBuf[a][11];
                        play_map[1][c + 4] = (char) btRecvBuf[a][12];
                        play_map[1][c + 5] = (char) btRecvBuf[a][13];
                        play_map[1][c + 6] = (char) btRecvBuf[a][14];
                    }

                    btGetMap[b - 1] = 1;
                    btGetMap[b] = 1;
                }
                return;
            }

            switch (btNetTYPE) {
            case 1:
                if (btRecvCmd == 1 || btRecvCmd == 2) {
                    btSubCmd = btRecvBuf[a][6];
                }
                break;
            case 2:
                if (btRecvCmd == 1 || btRecvCmd == 2) {
                    btSubCmd = btRecvBuf[a][6];
                }
                break;
            case 3:
            case 6:
                if (btRecvCmd == 3 && btRecvBuf[a][0] == btRecvBuf[a][15]) {
                    game_pause2 = false;

                    {
                        int c = 0;
                        int d = 0;
                        int e = 0;
                        int f = 0;

                        c = btRecvBuf[a][2];
                        c = c << 24;
                        c &= 0xff000000;

                        d = btRecvBuf[a][3];
                        d = d << 16;
                        d &= 0xff0000;

                        e = btRecvBuf[a][4];
                        e = e << 8;
                        e &= 0xff00;

                        f = btRecvBuf[a][5];
                        f &= 0xff;

                        play_stat[1][101] = c | d | e | f;
                    }

                    play_stat[1][102] = (btRecvBuf[a][6] & 7) << 4;

                    play_stat[1][103] = (btRecvBuf[a][6] >> 3 & 31) << 4;

                    play_stat[1][104] = btRecvBuf[a][7];

                    play_stat[1][105] = btRecvBuf[a][8] & 3;

                    play_stat[1][88] = btRecvBuf[a][9];

                    play_stat2[0][1] = btRecvBuf[a][10];

                    {
                        int c = 0;
                        int d = 0;
                        int e = 0;
                        int f = 0;

                        c = btRecvBuf[a][11];
                        c = c << 24;
                        c &= 0xff000000;

                        d = btRecvBuf[a][12];
                        d = d << 16;
                        d &= 0xff0000;

                        e = btRecvBuf[a][13];
                        e = e << 8;
                        e &= 0xff00;

                        f = btRecvBuf[a][14];
                        f &= 0xff;

                        play_stat[1][90] = c | d | e | f;
                    }

                    play_stat[0][92] = btRecvBuf[a][8] >> 2 & 1;
                    play_stat[1][92] = btRecvBuf[a][8] >> 3 & 1;

                    if (play_stat[1][0] == 32) {
                        if (play_stat[1][104] > 32) {
                            play_stat[1][101] = play_stat[1][90];
                        }
                    } else if (play_stat[1][0] == 69) {
                        play_stat[1][101] = play_stat[1][90] + 1;
                    } else {
                        if (play_stat[1][101] < play_stat[1][90] + 1) {
                            play_stat[1][101] = play_stat[1][90] + 1;
                        }
                    }
                }

                if (btRecvCmd == 6) {
                    game_pause2 = true;
                }
                break;
            case 5:
            case 10:
            case 11:
                btSubCmd = btRecvBuf[a][6];
                break;
            default:
                break;
            }

            // 次の受信時エリアとして受付可能
            btRecvBuf[a][0] = -1;
            btRecvBuf[a][15] = -1;
            btErrTime = 0;
        } else {
            // 無通信でエラー
            if (btNetTYPE != 3 && btNetTYPE != 6) {
                if (btNetTYPE != 0) {
                    btErrTime += 2;
                    if (btErrTime > 240) {
                        btStat = btStat | 256 + 32;
                    }
                }
            }

            btRecvCmd = 0;
            old_key[1] = now_key[1];
            now_key[1] = 0;
            push_key[1] = (~old_key[1]) & now_key[1];
        }

    } // btRecv()

    void btConnect() {

        if ((btStat & 0x10) != 0 && btNetSeek == 9) {

            if (btRecvTop == btRecvCnt) {
                // 無通信でエラー
                btErrTime += 2;
                if (btErrTime > 300) {

                    btStat = btStat | 256 + 32;
                    btStat = btStat & (~0x10);

                    btErrTime = 0;
                }
            } else {
                btErrTime = 0;
            }

            if (m_pnt.m_bPause || p_chk) {
                btStat |= BT_STAT_ABNORMAL;
            }
        } else {
            btErrTime = 0;
        }

        switch (btNetSeek) {
        case 1:
        case 11:
            try {
                btSrvFlg = 1;
                btStat = 0;

                if (btNetSeek == 11) {
                    btNetSeek = 12;
                } else {
                    btNetSeek = 2;
                }

                btRandSeed = rand(127);

                btSeekStop = false;

                btRecvExit2T = false;

                // 受信FIFOを空にする
                {
                    for (int j = 0; j < 16; j++) {
                        btRecvBuf[j][0] = 0;
                    }
                }

                // 相手を探す

                if (btNetSeek == 12) {
                    m_dev = p_bt.searchAndSelectDevice();
                } else {
                    m_dev = p_bt.selectDevice();
                }

                if (m_dev == null) {
                    btNetSeek = 255;
                } else {
                    btNetSeek = 3;
                }

            } catch (Exception e) {
                btNetSeek = 255;
            }
            break;
        case 2:
            try {

                if (btm.m_dev == null) {
                    btNetSeek = 255;
                    break;
                }

                int k = btm.registerDevice(btm.m_dev, true);

                switch (k) {
                case 1:
                    btNetSeek = 5;
                    break;
                case 0:
                    break;
                case -1:
                    btNetSeek = 255;
                    break;
                }
            } catch (Exception e) {
                btNetSeek = 255;
            }
            break;
        case 4:
            btNetSeek = 2;
            btm.registerDevice2(m_dev, true);
            break;
        case 9:// 親機子機同期
            do {
                {
                    byte[] packet = { 20, 0, (byte) GameSelectType, (byte) btRandSeed, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, };

                    if ((btStat & BT_STAT_ABNORMAL) != 0) {
                        btNetSeek = 255;
                        break;
                    }

                    if (btRecvBuf[btRecvTop2][0] == 20) {
                        if (btRecvBuf[btRecvTop2][2] == 1) {
                            btNetSeek = 30;
                            packet[0] = 21;
                        } else if (btRecvBuf[btRecvTop2][2] == 2) {
                            btNetSeek = 31;
                        }

                        if (btRecvBuf[btRecvTop2][4] == 0) {
                            btNetSeek = 31;
                        }
                    }

                    // To=子機
                    btSend2(packet);

                }
            } while (false);
            break;
        case 30:
            {
                byte[] packet = { 21, 0, (byte) GameSelectType, (byte) btRandSeed, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(packet);
            }
            break;
        case 31:
            {
                byte[] packet = { 20, 0, (byte) GameSelectType, (byte) btRandSeed, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(packet);

                btNetSeek = 160;

            }
            break;

        case 32:
            try {
                btMode2 = 0;
                btStat = 0;
                btSrvFlg = 2;

                btPlayStat = 2;

                btRecvExit2T = false;

                {
                    for (int j = 0; j < 16; j++) {
                        btRecvBuf[j][0] = 0;
                    }
                }

            } catch (Exception e) {
                btNetSeek = 255;
            }
            break;
        case 33:
            try {
                btMode2 = 0;
                btStat = 0;
                btSrvFlg = 2;

                btPlayStat = 2;

                btRecvExit2T = false;

                {
                    for (int j = 0; j < 16; j++) {
                        btRecvBuf[j][0] = 0;
                    }
                }

                // 相手を選ぶ

                m_dev = p_bt.selectDevice();

                if (m_dev != null) {
                    btNetSeek = 43;
                    btRecvExit2T = false;

                    btm.registerDevice2(m_dev, false);
                } else {
                    btNetSeek = 255;
                }

            } catch (Exception e) {
                btNetSeek = 255;
            }
            break;
        case 34:
            {
                if ((btStat & BT_STAT_ABNORMAL) != 0) {
                    btNetSeek = 255;
                    break;
                }

                byte[] packet = { 19, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(packet);

                if (btRecvBuf[btRecvTop2][0] == 20) {
                    btGameReq = btRecvBuf[btRecvTop2][2];

                    btRandSeed = btRecvBuf[btRecvTop2][3];

                    if (btRecvBuf[btRecvTop2][4] == 1) {
                        btNetSeek = 255;
                        break;
                    }
                }
            }
            break;
        case 35:
        case 36:
            {
                if ((btStat & BT_STAT_ABNORMAL) != 0) {
                    btNetSeek = 255;
                    break;
                }

                byte[] packet = { 20, 0, (byte) (btCur + 1), 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(packet);

                if (btCur == 0) {
                    btNetSeek = 81;

                    break;
                }
                if ((btStat & BT_STAT_ABNORMAL) != 0) {
                    btNetSeek = 255;
                    break;
                }
            }
            break;
        case 42:
            try {
                btMode2 = 0;
                btStat = 0;
                btSrvFlg = 2;

                btPlayStat = 2;

                btRecvExit2T = false;

                {
                    for (int j = 0; j < 16; j++) {
                        btRecvBuf[j][0] = 0;
                    }
                }

                // 相手を探す

                m_dev = p_bt.scan();

                if (m_dev != null) {
                    btRecvExit2T = false;
                    btNetSeek = 43;

                    btm.registerDevice2(m_dev, false);
                } else {
                    btNetSeek = 255;
                }
            } catch (Exception e) {
                btNetSeek = 255;
            }
            break;
        case 43:
            if (btm.m_dev != null) {
                int k = btm.registerDevice(btm.m_dev, true);
                switch (k) {
                case 1:
                    btNetSeek = 34;
                    break;
                case 0:
                    break;
                case -1:
                    btNetSeek = 255;
                    break;
                }
            } else {
                btNetSeek = 255;
            }
            break;

        case 80:
            btNetSeek = 32;
            break;
        case 81:
            {
                if ((btStat & BT_STAT_ABNORMAL) != 0) {
                    btNetSeek = 255;
                    break;
                }
                byte[] packet = { 20, 0, (byte) (btCur + 1), 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(packet);

                if (btRecvBuf[btRecvTop2][0] == 21) {
                    btNetSeek = 82;
                }
            }
            break;
        case 82:
            {
                if ((btStat & BT_STAT_ABNORMAL) != 0) {
                    btNetSeek = 255;
                    break;
                }
            }
            break;

        case 96:
            byte[] packet = { 20, 0, (byte) GameSelectType, (byte) btRandSeed, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, };
            btSend2(packet);

            break;

        case 160:// 接続終了 1
            try {
                btm.doClose2();
            } catch (Exception e) {
                btNetSeekE = 1;
            }
            btNetSeek = 161;
            break;
        case 161:// 接続終了 2
            try {
                if (btm.doClose5()) {
                    btNetSeek = 162;
                }
            } catch (Exception e) {
                btNetSeekE = 1;
            }
            break;
        case 162:// 接続終了 3
            try {
                btm.doClose3();
                btm.doClose4();
            } catch (Exception e) {
                btNetSeekE = 1;
            }
            btNetSeek = 163;
            break;
        case 163:// 接続終了4
            btNetSeek = 0;
            break;
        case 255:// 中断 -> 接続終了
            btNetSeek = 160;
            break;
        }
    } // btConnect()

    int btDeviceListNum() {
        return 0;
    }

    int btRecvChk() {

        int i = 0;

        // 受信待ち
        if (btNetTYPE == 2) {

            if (btRecvCmd >= 2 && btRecvCmd <= 18) {

                i = 1;
            }
        } else {

            if (btNetTYPE == 3) {
                if (btRecvCmd == 3) {
                    i = 1;

                }

                if (btRecvCmd == 6) {
                    i = 1;

                }
            } else {
                i = 1;
            }
        }

        return i;

    } // btRecvChk()

    int btConnectChk() {
        if (btNetSeek == 5) {
            return 1;
        }
        if (btNetSeek == 8) {
            return 1;
        }
        if (btNetSeek == 30) {
            return 1;
        }
        if (btNetSeek == 31) {
            return 2;
        }
        if (btNetSeek == 96) {
            return 2;
        }

        if (btNetSeek == 34) {

            if (btRecvBuf[btRecvTop2][0] == 20) {
                return 1;
            }
        } else {
            if (btNetSeek == 66) {
                return 1;
            }
            if (btNetSeek == 82) {
                return 1;
            }
            if (btNetSeek == 255) { // 失敗
                return 255;
            }
        }

        return 0;

    } // btConnectChk()

	// ******************
	// Bluetooth用
	// ******************	
	public String btGetFriendlyName() throws Exception        {return null;}
	public Hashtable btGetDeviceList()                        {return null;}
	public Hashtable btGetServiceList()                       {return null;}

	boolean btExec() {
		btFrame++;
		
		if (btConnectFlg) {
			try {
				if( (btFrame&1) == 0 ) btSend();
				btRecv(); 
				
			} catch (Exception e) {
				btStat |= BT_STAT_ABNORMAL;
			}
		} else {
			btConnect();
		}

		btRecvTop = btRecvCnt;
		btRecvTop2 = btRecvTop;
		
		return false;
	}
	
	// --------------------------------------------------------
	// --- Module ---
	// ------------------------------------------------------------------------------
	
	// ***********************************************************************************************************
	// リソース読み込み＆更新処理
	// ***********************************************************************************************************
	

	
	// ------------------------------------------------------------------------------
	public void paint2() {
    Graphics g2 = this.g2; 
		
		getKeyData1P();

		// **********************************
		// ポーズ処理
		// **********************************
		if ( m_pnt.m_bPause ) {
			if ( p_chk ) {
				m_pnt.m_bPause = false;
			}
			p_chk = true;
		} else {
			p_chk = false;
		}
		
		// **********************************
		// パッドクリア
		// **********************************
		if ( m_pnt.m_bPause || p_chk || m_pnt.m_bPauseT > 0 ) {
			if ( m_pnt.m_bPauseT > 0 ) {
				m_pnt.m_bPauseT--;
			}
			push_key_sys = 0;
			now_key_sys = 0;
		}

		commandAction();

		gx.lock();
		try {
			if (!readExec(g2)) {						// テーブル読み込み

				gx = g2;
				g2.setFont(font);
				if( btNetSeek <= 0xa4 && btNetSeek >= 0xa0 ) {	//16進表示
					setColor(0x000000);
					fillRect(0, 0, 240, 240);
					setColor(0xffffff);
					drawStringC(240/2, 240/2, "Bluetooth切断中");
					gx.unlock(true);
					gx.lock();
				}
				
				// ***********************************
				// Ｂｌｕｅｔｏｏｔｈ処理
				// ***********************************
				if (!btExec()) {
					
					if( btNetSeek <= 0xa4 && btNetSeek >= 0xa0 ) {    //16進表示
						setColor(0x000000);
						fillRect(0, 0, 240, 240);
						setColor(0xffffff);
						drawStringC(240/2, 240/2, "Bluetooth切断中");
						gx.unlock(true);
						return;
					}

					if (Mode == ModeReq) {
						ModeTime += 2;
						setClip(0, 0, 240, 240);
						
						switch (Mode) {
						case 0:	// BG

							setModeReq(1);
							break;
						case 1:	// 初期ロゴ
							if (ModeTime >= 120)				setModeReq(16);
							setColor(0xffffff);
							fillRect(  0,   0, 240, 240);
							drawImageC(nImg[0], 240/2, 240/2);
							break;
						case 16: Exec_Title(); break;

						// ------------------------------------------
						//   ゲーム部分
						// ------------------------------------------
		    			case 32: Exec_Game(); break;

						}
					} else {
						System.gc();
						commandSet(SOFT_KEY_1, 6);
						commandSet(SOFT_KEY_2, 6);
						switch (Mode) {
						case 1:	nImg[0] = null;		break;
						case 16:SndStop_ALL();	Release_Title(); break;
						case 32:SndStop_ALL();	Release_Game(); break;
						}
						Mode = ModeReq;
						switch (Mode) {
						case   0:	readFile( 0);		break;	// BG
						case   1:	readFile( 0);		break;	// ロゴ
						case  16:	readFile( 0);		break;	// タイトル
						case  32:	readFile( 0);		break;

						case 256:
							writeRS(0, SaveData);
							m_pnt.Exit();
							return;
						}
					}
				}
			}
			
		} catch (Exception e) {
				btStat |= BT_STAT_ABNORMAL;
		}

		gx.unlock(true);

		paintMode = false;
	}

	// ----------------------------------------------
	//    ソフトキー処理
	// ----------------------------------------------
	void Soft1Key() {
		if (chkKeyPush(SCK)) {
			if      (SaveData[16] >= 4)  SaveData[16] = 0;
			else if (SaveData[16] <= 1)  SaveData[16] = 2;
			else                         SaveData[16] = 4;
			commandSet(SOFT_KEY_1, 0);
			SndSetVol(SaveData[16]);
			writeRS(0, SaveData);
		}
	}
}

import com.nttdocomo.ui.Audio3D;
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaSound;
import java.util.Random;

/**
 * Canvas and Runnable in one object. The key masks, sound tracks, scratchpad offsets and menu
 * strings here are shared state for the whole game.
 */
class Module extends Canvas implements Runnable {

    /**
     * Only event type 3 is handled, and only while BGMflag is true. It then sets phrase SPhrNo[0]
     * on track 0 and plays it again, so clearing BGMflag is what lets the music end.
     */
    class MyListener implements MediaListener {
        public void mediaAction(MediaPresenter presenter, int type, int param) {
            if (type == 3) {
                if (BGMflag) {
                    // MLD終了待ち
                    setPhrase(0,SPhrNo[0]);
                    soundPlay(0,0);
                }
            }
        }
    }
    protected P903ipuyo_col m_pnt;
    protected Thread m_thread;
    protected Random m_rand;


	boolean paintMode = false;
    private Display display = null;
    protected Font font;
    protected Font font2;
    protected int fontH;
	protected int fontB;
    protected int Mode;
    protected int ModeReq;
    protected int ModeTime;

    protected int mode2;
    protected int mode2req;
    protected int mode2time;
    protected boolean mode2init;

    protected int frame = 0;
	protected int GameMode;

	protected Image []nImg = new Image[64];

	
	/**
	 * Every text table below has a single outer block, so 0 is the only language index they can
	 * serve.
	 */
	protected int Language = 0;
	

	protected int GameSelectType = -1;
	protected int GamePlayMode = 0;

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
     * Old, now and push key state take two long words each. keyTbl entries are single bits, but
     * index 10 is 65536 and indices 11 and 12 are 2048 and 1024, so a key's bit is not simply 1 <<
     * index.
     */
    protected long [] old_key = new long[2];
    protected long [] now_key = new long[2];
    protected long [] push_key = new long[2];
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
    long org_key = 0;

	String[][] SoftCmdName = {{"♪○","♪×","戻る","終了","停止","再開"," ","♪大","♪小","♪×"," "}};
	
    int [] cmdid_bk = new int[2];	// ソフトキーの id値
	
    protected Graphics g2;
    protected Graphics gx;

	protected int nWidth;
	protected int nHeight;
	protected int nFlushY;
	protected int nFlushX;
	
	protected Graphics gbk;
	protected int wbk;
	protected int hbk;
	
	/**
	 * One full sine cycle in 120 steps of 3 degrees, scaled by 100. Index 10 is 30 degrees and
	 * holds 49, index 30 holds 100, index 60 holds 0 and index 90 holds -100. Indices outside
	 * 0..119 throw, so wrap them modulo 120.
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

	int VibCnt = 0;
	boolean SeqWait = false;
	int SeqMode = 0;

	int LoadMax = 0;
	int LoadCnt = 0;
  
    int [] RSfileTop = new int[32];
    int [] RSfileSize = new int[32];
    int RSfileCnt = 0;
    int RStopAddress = 0;

	/**
	 * Scratchpad URL prefix. A byte offset is appended after pos=, so the text must keep ending in
	 * "pos=".
	 */
	String SPstring = "scratchpad:///0;pos=";
	String [] RSfileTBL = new String[]{
		"SV"
	};

	//===================================================
	// 音データの登録
    //===================================================
	boolean Snd3DF = true;
	int BGMSubject = 0;
	boolean BGMflag = false;
	boolean bgmLoadF = false;

	// 0:BGM
	int MaxSndObj = 4;
	protected MediaSound [] Phr = new MediaSound[32];
	protected AudioPresenter []STrack;
    private Audio3D []a3dST;
    
	/**
	 * One phrase number per track, four to match MaxSndObj. Slot 0 is the one MyListener replays.
	 */
	int [] SPhrNo = new int[4];
	 
	/**
	 * Flat pairs: element 2n is a "0" or "1" flag and element 2n+1 is the .mld file for sound n,
	 * so sound 3 is c_m01.mld at index 7. Empty names keep their slot so later sound numbers do
	 * not shift; add or remove only whole pairs.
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
	MyListener ml = new MyListener();	

    int [] colMagicPowTbl = new int[]{
		40,20,0
    };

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
   	
}

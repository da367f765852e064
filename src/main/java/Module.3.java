import com.nttdocomo.io.ConnectionException;
import com.nttdocomo.ui.Audio3D;
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaSound;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/*******************************************************************************
 Module 大域変数定義／実装クラス
 ******************************************************************************/
class Module extends Canvas implements Runnable {

    /***************************************************************************
   	 ゲーム共通領域
  	 **************************************************************************/
    
    // ゲーム・共通
    protected Thread m_thread;           // ゲーム・スレッド
    protected int mode2,mode2req;           // ゲーム・モード
    protected boolean mode2init;

    
    /***************************************************************************
   	 イメージ領域
  	 **************************************************************************/
    
    protected Image[] nImg = new Image[64];
    
    
    /***************************************************************************
 	 ゲームモード選択
	 **************************************************************************/
    protected int GameSelectType = -1;

    
	/***************************************************************************
  	 スクラッチパッド領域(自作)
 	 **************************************************************************/
    // Save関係
    protected byte[] SaveData;

    // RMS管理
    int[] RSfileTop = new int[32];
    int[] RSfileSize = new int[32];
    int RSfileCnt = 0;
    int RStopAddress = 0;
    String SPstring = "scratchpad:///0;pos=";

    
    /***************************************************************************
   	 音関連領域(自作)
  	 **************************************************************************/

	// サウンド3D機能
	boolean Snd3DF = true;
	
	int BGMSubject = 0;

	// BGM用フラグ(サウンド終了を判定する)
	boolean BGMflag = false;

	// BGMロードフラグ(trueなら音をロードしない)
	boolean bgmLoadF = false;

	
	// オーディオプレゼンター数
	int MaxSndObj = 4;
    
	// MediaSoundオブジェクト(総数32個)
	protected MediaSound[] Phr = new MediaSound[32];

	// オーディオプレゼンター
	protected AudioPresenter[] STrack;

	// オーディオ3Dオブジェクト
	private Audio3D[] a3dST;

	// 鳴っている音番号を格納
	int[] SPhrNo = new int[4];
    
	// BGMのループCnt
	int BGMloopCnt = 0;

    // BGM,SEリスナー
    MyListener ml = new MyListener();

    
	/***************************************************************************
	 ゲーム共通領域
	 **************************************************************************/

    // ゲームディスプレイ
    protected P903ipuyo_col m_pnt;                //ゲーム・ディスプレイ

    
	/***************************************************************************
	 タイトル画面用領域
	 **************************************************************************/
    protected int[] curY = new int[32];
    protected int  title_bgno = -1;
    Image[] iGem = new Image[16];
    

    /***************************************************************************
   	 RMS関連
  	 **************************************************************************/
    void initRS(){
        // Header layout: "VER" at 0–2, file count at 4–7, next free address at 8–11, then 32
        // entries of top and size, 8 bytes each, from 16; 16 + 32 × 8 = 272.
        byte[] buf = new byte[272];
        
        RSfileCnt = 0;
        // Data starts right after the 272-byte header; these defaults stay in memory only, unless
        // the header is rewritten below.
        RStopAddress = 272;
        for (int i=0;i<32;i++) {
            RSfileTop[i] = -1;
            RSfileSize[i] = -1;
        }
        // A failed read keeps the defaults and writes nothing; a readable header without "VER" is
        // replaced by a fresh one.
        if (readRS_sub(0,buf) == false) {
        }else if ((buf[0]!='V')||(buf[1]!='E')||(buf[2]!='R')) {
            SaveInfoRS_sub();
        }else {
            // Each mask drops the sign extension of a byte; for example, bytes 00 00 01 10 give
            // 272, and FF FF FF FF gives -1, the marker for an unused slot.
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
    protected void SaveInfoRS(int no,int len) {
        // Only the first write of a slot allocates space; later writes reuse the recorded top and
        // size, and the header is rewritten only on allocation.
        if (RSfileTop[no] == -1) {
            RSfileTop[no] = RStopAddress;
            RSfileSize[no] = len;
            RSfileCnt++;
            RStopAddress += len;
            SaveInfoRS_sub();
        } 
    }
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
    
    boolean readRS(int no,byte[] buf){
        if (RSfileTop[no] == -1) {
        }else{
            return readRS_sub(RSfileTop[no],buf);
        }
        return false;
    }
    
    boolean writeRS(int no,byte[] buf){
        boolean ret = false;
        int adr = 0;
        if (RSfileTop[no] == -1) {
            adr = RStopAddress;
        }else{
            adr = RSfileTop[no];
        }
        // A new slot's data goes to the current top before the header records it.
        if (writeRS_sub(adr,buf)){
            SaveInfoRS(no,buf.length);
            ret = true;
        }
        return ret;
    }
    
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
     * Retries until one pass opens, writes and closes without an exception, so it never returns
     * false; m_bPause is cleared at the start of each pass and stays true while a failure keeps
     * the game paused.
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
        STrack = new AudioPresenter[4];
        if(Snd3DF) a3dST = new Audio3D[4];
        
        try{
	        // MaxSndObj doubles as the loop counter, so if the presenter at index k cannot be
	        // obtained it stays k, and every later loop over tracks stops there.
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
	    
		// While true, BGMPlay3 returns at once without playing.
		bgmLoadF = true;
	
		for (int i = 0; i < 1; i++) {
			System.gc();
			try {
				// The slot's previous sound is disposed before it is replaced.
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
		int snd_vol = 0;
	
		// Setting 0–3 gives 70, 52, 40, 17; any other value leaves volume 0.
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
	
		// SaveData[16] holds the volume setting, so SaveData must be loaded before any sound
		// plays.
		SndSetVol(SaveData[16]);
		soundPlay(n, 1);
	
	}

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
			// Only loop count 0 attaches ml; any other count removes a listener left from an
			// earlier call.
			if (LoopCnt == 0) {
				STrack[n].setMediaListener(ml);
				BGMflag  = true;
			} else {
				STrack[n].setMediaListener((MediaListener) null);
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
		// BGMflag is cleared for track 0 even when the track index is out of range.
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
		int i;
		for (i = 0; i < MaxSndObj; i++) {
			// A stop never resets SPhrNo to -1, so every track that has once had a phrase is
			// stopped again.
			if (SPhrNo[i] >= 0)
				SndStop(i);
		}
	}
	
	void setPhrase(int n,int num){
		try {
			STrack[n].setSound(Phr[num]);
		    //オーディオ3D
		    if(Snd3DF){
		        try{
		        	// The 3D source count comes from the sound's "3d.resources" property; if it is
		        	// missing or not a number, only 3D is skipped and the phrase is still
		        	// recorded.
		        	String st = Phr[num].getProperty("3d.resources");
		        	int stnum = Integer.parseInt(st);
			        a3dST[n].enable( 1, stnum);
		        }catch(Exception ex2){
		        }
		    }
			// Not reached when setSound fails, so SPhrNo keeps the previous phrase.
			SPhrNo[n] = num;
		} catch (Exception ex) {
		}
	}
	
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
    	mode2   = -1;
    	
    	// -1 opens at request 0 and clears the cursors; 0 goes to 2; any other value goes to 5.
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
    	// Set after the clear so it survives a fresh start.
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
        
        for(int i=0;i<6;i++) iGem[i]   = createImage("jemcj00"+i);
        // Example: i = 2 loads "jempj221" into iGem[8]; slots 6–10 come from this loop.
        for(int i=0;i<5;i++) iGem[i+6] = createImage("jempj2"+i+"1");
        iGem[12] = createImage("jempj200");
        iGem[13] = createImage("jemcj011");
        
        // サウンド
        SndLoad(1,7,62);
        SndLoad(1,8,61);
        
        SndLoad(1,3,16);
        SndLoad(1,4,17);
        SndLoad(1,5,33);
        SndLoad(1,6,34);
    }    
}

import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaPresenter;
import java.util.Hashtable;

// ========================================================================================
class Module extends Canvas implements Runnable {
	protected P903ipuyo_col 	m_pnt;
	
	protected long 		now_key_sys, push_key_sys;
	boolean				paintMode = false;

	protected Font				font;
	protected int				Mode, ModeReq, ModeTime;
	protected Image				nImg[] = new Image[64];

	protected byte[]	SaveData;

	protected Graphics 	g2, gx;

	// ******************
	// BGM用
	// ******************	
	boolean BGMflag = false;
	int[] SPhrNo = new int[4];

	// ******************
	// Bluetooth用
	// ******************	
	public String btGetFriendlyName() throws Exception        {return null;}
	public Hashtable btGetDeviceList()                        {return null;}
	public Hashtable btGetServiceList()                       {return null;}
	
	int btStat = 0, btRecvTop = 0, btRecvTop2 = 0, btRecvCnt = 0;
	boolean btConnectFlg = false;
	int btNetSeek = 0, btFrame = 0;

	// ポーズ解除判定用
	boolean p_chk = false;

	/**
	 * Always returns false, so paint2 runs the mode logic every frame.
	 */
	boolean btExec() {
		btFrame++;
		
		if (btConnectFlg) {
			try {
				// Sends on even frames only but receives every frame; any failure sets bit 0x20 of
				// btStat.
				if( (btFrame&1) == 0 ) btSend();
				btRecv(); 
				
			} catch (Exception e) {
				btStat |= 0x20;
			}
		} else {
			btConnect();
		}

		// Marks everything received so far as consumed.
		btRecvTop = btRecvCnt;
		btRecvTop2 = btRecvTop;
		
		return false;
	}
	
	// --------------------------------------------------------
	// ʼnʼn--- Module ---ʼnʼnʼn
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
			// Pause is held for one frame only: the second consecutive frame that sees it set
			// clears it.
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
					// Unlocking pushes the disconnect message to the screen now; relocking keeps
					// the final unlock paired.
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
						// Unlock here because this return skips the unlock at the end.
						gx.unlock(true);
						return;
					}

					if (Mode == ModeReq) {
						// At 2 per frame the logo stays up for 60 frames when counting starts from
						// 0.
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
						// The old mode releases its images and sound before Mode changes, then the
						// new mode loads.
						System.gc();
						commandSet(0, 6);
						commandSet(1, 6);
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

						// Mode 256 saves the settings before exiting.
						case 256:
							writeRS(0, SaveData);
							m_pnt.Exit();
							return;
						}
					}
				}
			}
			
		} catch (Exception e) {
				btStat |= 0x20;
		}

		gx.unlock(true);

		paintMode = false;
	}

	// ----------------------------------------------
	//    ソフトキー処理
	// ----------------------------------------------
	void Soft1Key() {
		if (chkKeyPush(17)) {
			// Cycles volume 4 or more to 0, 0–1 to 2, 2–3 to 4, and saves at once.
			if      (SaveData[16] >= 4)  SaveData[16] = 0;
			else if (SaveData[16] <= 1)  SaveData[16] = 2;
			else                         SaveData[16] = 4;
			commandSet(0, 0);
			SndSetVol(SaveData[16]);
			writeRS(0, SaveData);
		}
	}

	// --------------------------------------------------------------------------------------------------
	// ＢＧＭＬｏｏｐ用
	class MyListener implements MediaListener {
	
		public void mediaAction(MediaPresenter mp, int type, int value) {
		
			// Restarts phrase 0 on event type 3 while BGMflag is set, looping the BGM.
			if( type == 3 && BGMflag == true ) {
				setPhrase(0, SPhrNo[0]);
				soundPlay(0, 0);
			}
		}
	}
}

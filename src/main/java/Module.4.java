import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Image;

class Module extends Canvas implements Runnable {

	protected Font font;
	protected int  fontH;

	protected int GameSelectType = -1;

	protected int mode2, mode2req, mode2time,exitCur,subCur;
	protected boolean mode2init;

	protected Image[] nImg = new Image[64];

	protected int GamePlayMode = 0;

	protected byte[] SaveData;

	String lenlen="ああああああああああああああああああ";

	protected int     btWait       = 0;
	protected boolean bt_server1st = false;
	protected int     bt_mode      = 0;
	protected int[]   curY         = new int[32];

    protected int title_bgno    = -1;
	protected int title_bgcnt   = 0;
	protected int title_bgcnt2  = 0;
    protected int title_helppage  = 0;
    protected int title_helppage2 = 0;
	protected int titleSE = 0;

	int[] PuyoTbl = { 8,8,12,10,5 };

	int btLockTime=0;

	protected int[][] offy_map = new int[2][384];

	// GAME
	protected int 	GameStageNo         =  0;  // STAGE NO
	
	Image[]   iGem  = new Image[16];

	int      btStat     = 0;
	int      btRecvTop2 = 0;
	byte[][] btRecvBuf  = new byte[16][16];
	int      btNetSeek  = 0;
	int      btCur      = 0;
	int      btGameReq  = 0;
	int      btPlayStat = 0;
	
	String[] GameName = {"VS HUMAN",
						 "ふたりでぷよぷよ"};
	

	void Exec_Title() {

		// A screen change takes effect one call after mode2req is set. On that call mode2init is
		// true and the timers restart from 0 without advancing.
		if(mode2 != mode2req) {
			// Assets are reloaded only when the target screen uses a different background group. A
			// value of -1 in column 2 keeps the current background and its images.
			if((title_bgno != menuTbl_map[mode2req][2]) && (menuTbl_map[mode2req][2]!=-1)) {
				title_bgno = menuTbl_map[mode2req][2];
				title_bgcnt = 0;
				// offy_map[0][i] holds a sprite's vertical position and offy_map[1][i] its speed.
				// Speeds are at least 1, so no sprite ever stands still.
				for(int i=0; i<36; i++) {
					offy_map[0][i] = 240+rand(60);
					offy_map[1][i] = 1+rand(8);
				}
				for(int i=40; i<44; i++) {
					offy_map[0][i] =      -rand(60);
					offy_map[1][i] = 1+rand(16);
				}

				switch(title_bgno) {
				case 0:
					// Clears every menu cursor except the top menu's curY[1], so returning to the
					// title keeps that choice.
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
			mode2 = mode2req;
			mode2time = 0;
			mode2init = true;
		}
		else {
			mode2init = false;

			// All frame counters advance by 2 per call. The drawing code divides mode2time by 2 to
			// get a plain frame count.
			mode2time+=2;
			title_bgcnt+=2;
			title_bgcnt2+=2;

			//  SOFTKEY
			Soft1Key();
		}

		switch(mode2) {
		case 0:
			if(mode2init) {
				commandSet(1,3);
			}
			if(chkKeyPush(10)) {
				SndPlay(3,titleSE);
				mode2req = 1;
			    title_bgcnt2 = 0;
			    curY[1]=0;
			} else
				if(chkKeyPush(18)) {
					mode2req = 21;
					exitCur  = 1;
					commandSet(1,2);
			} break;

		case 1:
			if(mode2init) {
				commandSet(1,2);
			}
			if(chkKeyPush(10)) {
				// A press during the first frames after the counter was reset does not act. It
				// sets title_bgcnt2 huge so the tile grid below lands at once and the menu shows
				// immediately.
				if(title_bgcnt>2) {
					SndPlay(3,titleSE);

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
			if(chkKeyPush(14)) {
				if(title_bgcnt>2) {
					SndPlay(3,titleSE+1);

					// Cursors wrap. Column 1 of menuTbl_map is the last valid item index for that
					// screen.
					if(curY[mode2]>0)    { curY[mode2]--;}
					else                 { curY[mode2] = menuTbl_map[mode2][1];}
					title_bgcnt = 0;
				} else {
					title_bgcnt = 0;
				    title_bgcnt2 = 9999999;
				}
			} else
			if(chkKeyPush(15)) {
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
			if(chkKeyPush(18)) {
					SndPlay(3,titleSE+1);

				if(mode2==12) {
					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;
				} else {
					// Column 0 of menuTbl_map is the screen that the back key returns to.
					mode2req = menuTbl_map[mode2][0];
				}
			}
			break;

		case 2: case 4: case 5: case 6: case 7:
			if(mode2init) {
				commandSet(1,2);
			}
			if(chkKeyPush(10)) {
				SndPlay(3,titleSE);
				switch(mode2) {
				case 2:
					switch(curY[mode2]) {
					case 0:
						GamePlayMode = 2;
						GameStageNo  = 0;
						// The saved stage for each game type sits at SaveData[32+GameSelectType].
						// It is capped at 9 so GameStageNo stays within 0..9, shown as STAGE
						// 1..10.
						if(SaveData[32] != 0) {

							GameStageNo = SaveData[32];
							if(GameStageNo > 9) {
								GameStageNo = 9;
							}


						}
						mode2req = 4;
						break;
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
			if(chkKeyPush(14)) {
				SndPlay(3,titleSE+1);

				if(curY[mode2]>0)    { curY[mode2]--;}
				else                 { curY[mode2] = menuTbl_map[mode2][1];}

				if(mode2==1) {title_bgcnt = 0;
				    title_bgcnt2 = 9999999;}

				switch(mode2) {
				case 4: case 7:
					// With no saved stage the continue screen keeps its cursor on item 0, and the
					// selector arrows are not drawn.
					if(SaveData[32+GameSelectType]==0) curY[mode2]=0;
				}
			} else
			if(chkKeyPush(15)) {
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
			if(chkKeyPush(18)) {
						SndPlay(3,titleSE+1);

				if(mode2==12) {
					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;
				} else {
					mode2req = menuTbl_map[mode2][0];
				}
			} break;

		case 8:
			if(mode2init) {
			}
			if(chkKeyPush(10)) {
				SndPlay(3,titleSE);
				switch(curY[mode2]) {
				case 0:
				case 1:
					mode2req = menuTbl_map[mode2][0];
				    // Settings are written to storage before leaving the options screen, whether
				    // by confirm or by back.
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
			if(chkKeyPush(13)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]>0)    {
					curY[mode2]--;
		        }
				else {
				    curY[mode2] = menuTbl_map[mode2][1];
				}
			} else
			if(chkKeyPush(16)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]<menuTbl_map[mode2][1]) {
					curY[mode2]++;
		        }
				else {
				    curY[mode2] = 0;
				}

			} else
			if(chkKeyPush(15)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]==0) {
					// Volume level SaveData[16] cycles 0..4. It indexes ONOFF1 in the draw code,
					// so a value outside that range would fail there.
					if(SaveData[16]>0) SaveData[16]--;
					else			  SaveData[16] = 4;
					commandSet(0,0);

					SndSetVol(SaveData[16]);
				} else
				if(curY[mode2]==1) {
					// SaveData[18] is a 0/1 toggle and indexes ONOFF2 when drawn.
					if(SaveData[18]==0) SaveData[18]=1;
					else                SaveData[18]=0;
				}
			} else
			if(chkKeyPush(14)) {
				SndPlay(3,titleSE+1);
				if(curY[mode2]==0) {
					if(SaveData[16]<4) SaveData[16]++;
					else			  SaveData[16] = 0;
					commandSet(0,0);

					SndSetVol(SaveData[16]);
				} else
				if(curY[mode2]==1) {
					if(SaveData[18]==0) SaveData[18]=1;
					else                SaveData[18]=0;
				}
			} else
			if(chkKeyPush(18)) {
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
		case 11: case 22:
			if(mode2init) {
				// Confirmation dialogs open on choice 1, which returns. Formatting needs two
				// confirmations: screen 11, then screen 22.
				curY[mode2] = 1;
			}
			if(chkKeyPush(10)) {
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
						commandSet(0,0);
						mode2req = 24;
					} else {
						mode2req = menuTbl_map[mode2][0];
					}
				}
			} else
			if(chkKeyPush(13) || chkKeyPush(16)) {
					   		SndPlay(3,titleSE+1);
				if(curY[mode2]==0)  curY[mode2] = 1;
				else                curY[mode2] = 0;
			} else
			if(chkKeyPush(18)) {
					   		SndPlay(3,titleSE+1);
				mode2req = menuTbl_map[mode2][0];
			}

			break;

		case 12:
			if(mode2init) {
				btPlayStat=0;subCur=0;
			}
			if(chkKeyPush(10)) {
				SndPlay(3,titleSE);
				// New connections are accepted only while btNetSeek is 0. Otherwise screen 12
				// draws a different message instead of the normal one.
				if(btNetSeek==0) {
					switch(curY[mode2]) {
					// Items 0 and 2 open screen 13, labelled 1P, and items 1 and 3 open screen 14,
					// labelled 2P. The even/odd item pairs differ in the initial bt_mode, 9 or 10,
					// which picks the connect argument.
					case 0: mode2req = 13; if(bt_server1st) bt_mode=0; else bt_mode = 9; break;
					case 1: mode2req = 14; if(bt_server1st) bt_mode=0; else bt_mode = 9; break;
					case 2: mode2req = 13; if(bt_server1st) bt_mode=0; else bt_mode = 10;break;
					case 3: mode2req = 14; if(bt_server1st) bt_mode=0; else bt_mode = 10;break;
					}
				}
			} else
			if(chkKeyPush(13)) {
					SndPlay(3,titleSE+1);
				if(curY[mode2]>0)    curY[mode2]--;
				else                 curY[mode2] = 3;
			} else
			if(chkKeyPush(16)) {
					SndPlay(3,titleSE+1);
				if(curY[mode2]<3) 	curY[mode2]++;
				else				curY[mode2] = 0;
			} else
			if(chkKeyPush(18)) {
					SndPlay(3,titleSE+1);
				if(mode2==12) {
					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;
				} else {
					mode2req = menuTbl_map[mode2][0];
				}
			} break;

		case 13: // 1P
			if(mode2init) {}
			    switch(bt_mode) {
			    case 9:         bt_mode = 3; bt_mode = 20; btConnectSet(1 ); break;
			    case 10:        bt_mode = 3; bt_mode = 20; btConnectSet(11); break;
				case 20:
					    		if     (btNetSeek==0) bt_mode = 4;
							    else if(btNetSeek==3) bt_mode = 21;
							    break;
			    case 21: 	    if(btNetSeek==0) {
			    			    bt_mode = 4;
			    }
			    			    if(chkKeyPush(10)) {
									btConnectSet(4);
									bt_mode = 3;
				}
							    break;

				case 3:
					         // bt_mode walks 20, then 21, then 3, then 6, then 80. A result of 2
					         // or 255 from btConnectChk ends in the error state 255, and a 2 in
					         // state 6 ends in 5.
					         int tempC = btConnectChk();
		                     if(tempC==1)          {btConnectSet(9); bt_mode= 6; mode2time=0; commandSet(1,6);}
		                     else if(tempC==2 || tempC==255) {bt_mode=255; mode2time=0; subCur=0;}
							     break;
				case 6:
					         tempC = btConnectChk();
					         // Bit 0x20 of btStat is handled like an error result during this
					         // wait.
					         if((btStat&0x20)!=0) tempC = 255;
		                     if(tempC==1)          {btWait=0; bt_mode=80;}
		                     else if(tempC==2)     {bt_mode=5; commandSet(1,2);}
		                     else if(tempC==255)   {bt_mode=255; mode2time=0; subCur=0;}
							     break;
				case 255:
				case 4: case 5:
				commandSet(1,2);

						if(chkKeyPush(10)) {
							SndPlay(3,titleSE);
							btConnectSet(160);//TERMINATE
							mode2req = 12;
							commandSet(1,2);
						}

						break;
				case 80:

					   // Countdown before the game starts. It waits until btWait reaches 60, which
					   // is 30 frames at 2 per frame.
					   btWait+=2;

		               if  (btConnectChk()==255) {bt_mode=255; mode2time=0; subCur=0;}
		               else     if(btWait>=60)   {
		            	   setModeReq(32);
		               }

					   break;
				}

			// Back is ignored while a handshake or the final countdown is in progress.
			if(chkKeyPush(18) && !(bt_mode==3 ||bt_mode==6 ||bt_mode==80)) {
				SndPlay(3,titleSE+1);
				btConnectSet(160);//TERMINATE
				mode2req = menuTbl_map[mode2][0];
			}

			break;

		case 14: // 2P

			switch(bt_mode) {
			case 4: case 255:
		        		   if(chkKeyPush(10)) {
					 		SndPlay(3,titleSE);
					 		mode2req = 12;
							btConnectSet(160);//TERMINATE
					 	}
				           break;
			case 8:
		               if  (btConnectChk()==255) {bt_mode=255; mode2time=0; subCur=0;}
		               else {  if(btRecvBuf[btRecvTop2][0] == 21) {
		            	           btWait = 0; bt_mode = 80;
		                        }
					 		}
			                    break;
			case 9:                  btPlayStat  = 1;       bt_mode = 1;     mode2time=0;  btConnectSet(33);
			                         // btLockTime 300 blocks the back key for 150 frames while
			                         // waiting for the peer.
			                         btLockTime=300; commandSet(1,6);
			                         break;
			case 10:                 btPlayStat  = 1;       bt_mode = 1;     mode2time=0;    btLockTime=300;
			                         btConnectSet(42);
			                         commandSet(1,6);
								     break;
			case 80:


		                   btWait+=2;

		               	   if  (btConnectChk()==255) {bt_mode=255; mode2time=0; subCur=0;}
		               	   else if(btWait>=60)       {
		               		    // The game type comes from the request received from the other
		               		    // side, not from the local menu choice.
		               		    GameSelectType = btGameReq;
		               		    setModeReq(32);
		               		    // Returns before drawing because the mode change has already been
		               		    // requested.
		               		    return;
		               	   } break;
			case 1:
					if(btLockTime>0) btLockTime-=2;
					else             commandSet(1,2);

		               	   int tempC = btConnectChk();
	                       // A result of 1 moves to the accept/decline prompt with the cursor on
	                       // accept.
	                       if (tempC==1)           {commandSet(1,2); bt_mode=2; mode2time=0; btCur = 0;   } else

	                       if (tempC==255)         {commandSet(1,2); bt_mode=4; mode2time=0; subCur = 0;  }
					break;
			case 2:
						   tempC = btConnectChk();
						   if((btStat&0x20)!=0) tempC = 255;
	               	       if (tempC==255)         { bt_mode=255; mode2time=0; subCur = 0;} else

	                       if(chkKeyPush(10)) {
				    			SndPlay(3,titleSE);

								btConnectSet(35);
								// btCur 0 accepts and waits for the other side. Any other value
								// sends the same 35 and then closes the connection via state 29.
								if(btCur==0) {bt_mode = 8;
							    commandSet(1,6);
								} else bt_mode = 29;
				            } else
				    			if(chkKeyPush(13)) {SndPlay(3,titleSE+1); 
							    btCur = (btCur+1)&1;
						           } else
                                        if(chkKeyPush(16)) {SndPlay(3,titleSE+1); btCur = (btCur+1)&1;}
	               	   		 break;
			case 29:
				        	btConnectSet(160);
				        	mode2req = menuTbl_map[mode2][0];
				        	break;

			}

	                       // Back is disabled while waiting for the peer, during the countdown and
	                       // while the lock timer runs.
	                       if((bt_mode!=8 && bt_mode!=80) && !(bt_mode==1 && btLockTime>0)) {
				             	if(chkKeyPush(18)) {
				        	commandSet(1,2);
									SndPlay(3,titleSE+1);
									btConnectSet(160);
									mode2req = menuTbl_map[mode2][0];
				        }
	                       }

			break;

		case 15:
			   if(mode2init) {}
			   if(chkKeyPush(18)) {
							SndPlay(3,titleSE+1);
							if(GameSelectType == 0) mode2req = 2;
							else                    mode2req = 5;
			   } break;

		case 16: case 17:
			   if(mode2init) {}

		           if(chkKeyPush(10)) {
			   		SndPlay(3,titleSE);

					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;

					writeRS(0, SaveData);

				} else
				   if(chkKeyPush(14) || chkKeyPush(15)) {
							SndPlay(3,titleSE+1);

					// Toggles the BGM choice for the current game type between 0 and 1. The value
					// indexes ss when drawn.
					SaveData[34+GameSelectType]=(byte) ((SaveData[34+GameSelectType]+1)&1);
			   } else
				  if(chkKeyPush(18)) {
							SndPlay(3,titleSE+1);

					if(GameSelectType == 0) mode2req = 2;
					else                    mode2req = 5;

					writeRS(0, SaveData);
			   } break;

		case 18:case 19:
			   if(mode2init) {}

			   // title_helppage 0 shows the topic list. A value n above 0 shows topic n-1 of
			   // titleGameHELP, and title_helppage2 is the page within it.
			   switch(title_helppage) {
			       case 0:
				   			if(chkKeyPush(10)) {
							SndPlay(3,titleSE);

							title_helppage = curY[mode2]+1;
							title_helppage2 = 0;
					} else
						if(chkKeyPush(13)) {SndPlay(3,titleSE+1);
							if(curY[mode2]>0)    curY[mode2]--;
							else                 curY[mode2] = titleMenuSTR[0][mode2].length-1;
		        		} else
	    					if(chkKeyPush(16)) {SndPlay(3,titleSE+1);
							if(curY[mode2]<titleMenuSTR[0][mode2].length-1)
												curY[mode2]++;
							else                curY[mode2] = 0;
		        		} else
						if(chkKeyPush(18)) {
							SndPlay(3,titleSE+1);

							if(GameSelectType == 0) mode2req = 2;
							else                    mode2req = 5;
					}   break;
			    default:
				  		if(chkKeyPush(10)) {
							SndPlay(3, titleSE);

							// Confirming on the last page returns to the topic list.
							if(title_helppage2<titleGameHELP[0][GameSelectType][title_helppage-1].length-1) {
								title_helppage2++;
							} else {
								title_helppage = 0;
							}
						} else
						if(chkKeyPush(14)) {
							SndPlay(3, titleSE+1);
							if(title_helppage2>0) title_helppage2--;
						} else
						if(chkKeyPush(15)) {
							SndPlay(3, titleSE+1);
							if(title_helppage2<titleGameHELP[0][GameSelectType][title_helppage-1].length-1)
										   title_helppage2++;
						} else
						if(chkKeyPush(18)) {
							SndPlay(3, titleSE+1);
							title_helppage = 0;
					}
					break;
			    }
			break;

		case 20: case 21:
			   if(mode2init) {exitCur = 1;}
			   if(chkKeyPush(10)) {
				// exitCur 0 requests mode 256. The cursor opens on 1, so an immediate confirm
				// returns instead.
				if(exitCur==0) { setModeReq(256);
				} else { mode2req = menuTbl_map[mode2][0]; }
		        } else
			   if(chkKeyPush(13)) {
							exitCur = (exitCur+1)&1;
		        } else
			   if(chkKeyPush(16)) {
							exitCur = (exitCur+1)&1;
		        } else
			   if(chkKeyPush(18)) {
				mode2req = menuTbl_map[mode2][0];
				// Restores the command set that the screen being returned to uses.
				if(mode2 == 21) commandSet(1,3);
				else            commandSet(1,2);
			   } break;

		case 24:
			   if( chkKeyPush(10) || chkKeyPush(18)) {
					        mode2req = menuTbl_map[mode2][0];
			   } break;

		}

		// Drawing starts here. Each background keeps its own sprite positions in offy_map, and the
		// menu sprites in mode2 0 and 1 move the same slots, so both layers share one set of
		// positions.
		setClip(0,0,240,240);
		switch(title_bgno) {
		case 0:
			drawImage(nImg[0],0,0);
			break;
		case 1:
			setColor(0);
			fillRect(0,0,240,240);
			for(int i=0; i<24; i++) {
				// Each 16 px frame of the sprite strip is clipped. ((frame)&3)*16 selects one of
				// four frames; for example frame 5 gives 5&3=1, a 16 px shift.
				setClip(i*10,offy_map[0][i],16,16);
				drawImage(iGem[i%6],i*10-((mode2time/2)&3)*16,offy_map[0][i]);

				int px = i*10+2;
				int py = offy_map[0][i]-32;
				setClip(px,py,13,12);
				// Three 13x12 trails above each gem cycle six frames at different speeds: every 4
				// frames, every 2 frames and every frame. The per-sprite offset keeps them out of
				// step.
				drawImage(iGem[13],px-32,py-(((mode2time+i*8)/2/4)%6)*12);
				py     = offy_map[0][i]-20;
				setClip(px,py,13,12);
				drawImage(iGem[13],px-32,py-(((mode2time+i)/2/2)%6)*12);
				py     = offy_map[0][i]-8;
				setClip(px,py,13,12);
				drawImage(iGem[13],px-32,py-(((mode2time+i*4)/2)%6)*12);

				// Falling sprites wrap 300 px up after leaving the bottom and get a new speed.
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
		case 2:
			{

			setColor(0);
			fillRect(0,0,240,240);
			{

			for(int i=0; i<36; i++) {
				// Columns repeat every 240 px and shift left 8 px per group of ten, so the rows do
				// not line up.
				setClip((i*32)%240+8-(i/10*8),240-offy_map[0][i],24,24);
				// The puyo sheet is 240 px wide with 24 px cells, ten per row. The animation
				// starts at cell 9, offset 216, and steps one cell every four frames for
				// PuyoTbl[colour] frames. Example: frame 8 of colour 0 gives (8/4)%8=2, so
				// 216+48=264, which is x 24 on row 1.
				drawImage(iGem[i%5+6],(i*32)%240+8-(i/10*8)-((216+(mode2time/2/4)%PuyoTbl[i%5]*24)%240),
									240-offy_map[0][i]-(((216+(mode2time/2/4)%PuyoTbl[i%5]*24)/240))*24);

				offy_map[0][i] -= offy_map[1][i];

				if(offy_map[0][i] < -24) {
					offy_map[0][i] += 300;
					offy_map[1][i] = 1+rand(16);
				}
			}
			// The walking character enters from the right edge and moves 2 px per frame. After 440
			// px it restarts with a new vertical offset of up to 60 px around y 110.
			offy_map[0][36]+=2;

			int px = 240-(offy_map[0][36]);

			if(offy_map[0][36] > 440) {
				offy_map[1][36] = rand(120)-60;
				offy_map[0][36] = 0;
			}

			int py = offy_map[1][36]+110;

			setClip(px,py,32,32);
			drawImage(nImg[19],px-((mode2time/2/4)%2)*32,py-64);

			// The five puyo trail 40 px behind the character, 32 px apart.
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

			// The logo images slide down into place. Both reach offset 0 at title_bgcnt 120, which
			// is 60 frames.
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
									  offy_map[0][24+i]-(((216+(mode2time/2/4)%PuyoTbl[i%5]*24)/240))*24);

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
				// Bit 8 of the frame count blinks the prompt, on for 8 frames and off for 8.
				if(((mode2time/2)&8)==0) drawImageC(nImg[15],120,187);
				// Keeps the open-animation counter at zero until the menu is entered.
				title_bgcnt = 0;
			} else {
					// Builds a 6x6 grid of 40 px tiles falling into place. p gains 160 per row and
					// loses 60 per tile, and each tile stops at its row y of 200-row*40. After all
					// 36 tiles p equals title_bgcnt2*10-1360, so the menu appears only once
					// title_bgcnt2 passes 160, about 80 frames.
					int p = title_bgcnt2*10-160;

					for(int i=0; i<36; i++) {
						if((i%6)==0) p+=160;
						int px = (i%6)*40;
						int py = -240+p;
						if((200-(i/6*40))<py)  py=(200-(i/6*40));
						setClip(px,py,40,40);
						if(((i+(i/6))&1)==0)   drawImage(nImg[2],px,py);
						else                   drawImage(nImg[2],px-40,py);

						p -= 60;
						if(p<0) break;
					}
					if(p>240) {
						// The preview window opens from its centre at 8 px by 6 px per count. It
						// reaches the full 160x120 area filled below after title_bgcnt 10.
						int px = (title_bgcnt*80)/10;
						int py = (title_bgcnt*60)/10;
						if(px>80) px = 80;
						if(py>60) py = 60;

						setClip(0,0,240,240);


        				// Item 3's label is stored in slot 26, not slot 14.
        				if(curY[mode2]==3) drawImageC(nImg[26],120,175);
					    else drawImageC(nImg[11+curY[mode2]],120,175);

					    drawImageC(nImg[24],52-(((mode2time/2)/4)%10),175);
					    drawImageC(nImg[25],188+(((mode2time/2)/4)%10),175);

					    drawHelp(mode2,curY[mode2],214);

					  	setColor(0);
					    fillRect(40,40,160,120);
					    setClip(120-px,100-py,(2*px),(2*py));
					    drawImage(nImg[16+curY[mode2]],40,40);

						setClip(0,0,240,240);
					} else {
						// Holds the preview-open animation until the tile grid is complete.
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

		    	if(curY[mode2]==1) drawStringC(120+0,147,titleMenuSTR[0][mode2][curY[mode2]]+" STAGE"+(GameStageNo+1));else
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
				int py = 0;
				int no = mode2time/2;
				// The overlay slides up at most 20 px.
				if(no>20) no = 20;
		    	drawImageC(nImg[16+curY[mode2]],120,147);
   				drawImageC(nImg[12],120,147-no);
			        drawSelT(52,180,140);

					drawHelp(mode2,curY[mode2],214);
			}
			break;
		case 8:
			for(int i=0; i<36; i++) {
				int px = (i%6)*40;
				int py = 200-(i/6*40);
				setClip(px,py,40,40);
				if(((i+(i/6))&1)==0)   drawImage(nImg[2],px,py);
				else                   drawImage(nImg[2],px-40,py);
			}
			int px = 1;
			int py = 1;

			setClip(0,0,240,240);

			drawImageC(nImg[13],120,175);
			drawImage(nImg[18],40,40);

			setColor(0);
			// Black lines on every other row darken the background behind the text.
			for(int i=0; i<240; i+=2) {
				drawLine(0,i,240,i);
	        }

			drawString2C(120,20,0xffffff,0x404040,titleMenuSTR[0][1][2]);
	    	drawCur(60,curY[mode2]);

			setColor(0xffffff);
			for(int i=0;i<3;i++) {
				drawString2(30,60+i*25,0xffffff,0x404040,titleMenuSTR[0][mode2][i]);
			}

			String[] ONOFF1 = {"4","3","2","1","off"};
			String[] ONOFF2 = {"on","off"};

			drawStringR2(220,60,0xffffff,0x404040,""+ONOFF1[SaveData[16]]);
			drawStringR2(220,85,0xffffff,0x404040,""+ONOFF2[SaveData[18]]);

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
		    case   8: drawString(20,60+(0)*(fontH+4),"1P側のリクエストを待っています。");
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
		 			// Highlights chosen lines of help topics 2 and 3 by game type. Colour is reset
		 			// to white after each line.
		 			if(title_helppage == 3 && (i==0 && title_helppage2!=3 || i==3 && title_helppage2==4)) {
		 				if(GameSelectType==0) setColor(0x8080ff);
		 				else setColor(0x00ff00);
		 			}
		 			if(title_helppage == 2 && i==0 && (title_helppage2 == 00 || title_helppage2 == 5) && GameSelectType==0) {
	 					setColor(0x8080ff);
		 			}

					// Every line starts at the same x, half the width of lenlen left of centre, so
					// the help text stays left-aligned.
					drawString(120 - font.stringWidth(lenlen)/2,40+i*22,titleGameHELP[0][GameSelectType][title_helppage-1][title_helppage2][i]);
  		 			setColor(0xffffff);
			   	}


	  		   // Page arrows bob 10 px and alternate between two frames every 4 frames. The left
	  		   // arrow is hidden on the first page and the right arrow on the last.
	  		   if(title_helppage2!=0) drawImage(nImg[7+(((mode2time/2)/4)&1)],20-(mode2time/2)%10,16);
	  		   if(title_helppage2+1 != titleGameHELP[0][GameSelectType][title_helppage-1].length)
					drawImage(nImg[5+(((mode2time/2)/4)&1)],210+(mode2time/2)%10,16);
					if(GameSelectType == 0) {
						switch(title_helppage) {
		 				case 2:switch(title_helppage2) {
						       case 0: drawImage(nImg[27],112,180);
						       		// The bar grows 1 px per count, up to 35 px above y 218, then
						       		// starts again.
						       		int i = (mode2time%36);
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

}

import com.nttdocomo.device.Bluetooth;
import com.nttdocomo.ui.Canvas;

class Module extends Canvas implements Runnable {

    long[] keyTbl = {
        1L,
        2L,
        4L,
        8L,
        16L,
        32L,
        64L,
        128L,
        256L,
        512L,
        65536L,
        2048L,
        1024L,
        4096L,
        8192L,
        16384L,
        32768L,
        131072L,
        262144L
    };

    protected long[] now_key = new long[2];
    protected long[] push_key = new long[2];
    boolean btRecvExit2T = false;
    protected int GameStageNo = 0;
    protected int game_time = 0;
    int[] MapTOPTBL = {10, 10, 10, 11, 11, 11, 7, 16};
    int[] MapWTBL = {6, 6, 6, 6, 6, 6, 10, 4};
    int GameMapType = 0;
    int[] clr_pos = new int[64];
    int btStat = 0;
    int btNetType = 0;
    byte[][] btRecvBuf = new byte[16][16];
    boolean btConnectFlg = false;
    int btMode2 = 0;
    int btRecvExit = 0;
    boolean btRecvExit2 = false;
    int btNetSeek = 0;
    int btNetTYPE = 0;
    int btSrvFlg = 0;
    int btPlayStat = 0;
    Bluetooth p_bt = null;
    btMgr btm = null;
    int btErrTime = 0;
    int btFrame = 0;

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
                                    if (gmap[clr_pos[j]-1] == '\u0006') wallCnt += 1;
                                    if (gmap[clr_pos[j]+1] == '\u0006') wallCnt += 1;
                                    if (gmap[clr_pos[j] + 16] == '\u0006') wallCnt += 1;
                                    if (gmap[clr_pos[j] - 16] == '\u0006') wallCnt += 1;
                                }
                            }
                            else{
                                otherCnt += cch;
                            }

                            if (ach >= 4) {
                                clrCnt += ach;
                                for (j=cch; j<(cch + ach); j++) {
                                    if (gmap[clr_pos[j]-1] == '\u0006') wallCnt += 1;
                                    if (gmap[clr_pos[j]+1] == '\u0006') wallCnt += 1;
                                    if (gmap[clr_pos[j] + 16] == '\u0006') wallCnt += 1;
                                    if (gmap[clr_pos[j] - 16] == '\u0006') wallCnt += 1;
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
        int yy;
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
                    yy = rot+3&3;
                    //flgの指定で対象外の方向をパス
                    if ((yy == 1) && (i >= MapWTBL[GameMapType])) ok = false;
                    if ((yy == 3) && (i <= 1)) ok = false;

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
                        switch(yy){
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
                            btmp[113] = yy; //クリアする方向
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
                        if ( ComLevelTbl2[GameStageNo][4] > (int)(lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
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
                        if ( ComLevelTbl2[GameStageNo][4] > (int)(lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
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

                        if ( ComLevelTbl2[GameStageNo][4] > (int)(lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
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

                        if ( ComLevelTbl2[GameStageNo][4] > (int)(lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
                            cnt =10;
                        }
                        if (cnt >= 2) {
                            com_sub15(gMap, chkMap, lv, 32);
                        } else {
                            com_sub15(gMap, chkMap, lv, 32);
                            pX = 1;
                        }break;
                    case 4:
                        if ( ComLevelTbl2[GameStageNo][4] > (int)(lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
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
                        if ( ComLevelTbl2[GameStageNo][4] > (int)(lv[ 83 ]/16)-MapTOPTBL[GameMapType] ) {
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
                        if (((lv[ 81 ]/16) > ((MapTOPTBL[GameMapType]-1)))
                                && ( (lv[ 82 ]/16) > (MapTOPTBL[GameMapType]-3)) ) {
                            com_sub15(gMap, chkMap, lv, 256);
                            pX = 1;
                        } else if ((lv[ 86 ]/16) > ((MapTOPTBL[GameMapType]-1))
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
                        push_key[1] = keyTbl[10]; // <-- 回転ボタン
                    } else if ( lv[ 2 ]>>4 != lv[ 114 ] ) {
                        lv[ 118 ] = ComLevelTbl2[ GameStageNo ][ 1] ;
                        if ( lv[ 2 ]>>4 > lv[ 114 ] ) {
                            push_key[1] = keyTbl[14]; // <
                        } else{
                            push_key[1] = keyTbl[15]; // >
                        }
                    }
                    else if (lv[ 117 ] <= ( lv[ 3 ]>>4 ) ) {
                        push_key[1] = keyTbl[16]; // v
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
                lv[ 112 ] = 1;
                if (lv[112] == 3) {
                    lv[ 113 ] = rand(10);
                } else{
                    lv[ 113 ] = 0;
                }break;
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
            btStat=0b0000;

            if (!flg) {
                btStat |= 0b0100000;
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


}

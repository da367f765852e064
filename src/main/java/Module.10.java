import com.nttdocomo.device.Bluetooth;
import com.nttdocomo.device.RemoteDevice;
import com.nttdocomo.ui.Canvas;

class Module extends Canvas implements Runnable {
    protected P903ipuyo_col m_pnt;
    protected int GameSelectType = -1;

    protected long[] old_key = new long[2];
    protected long[] now_key = new long[2];
    protected long[] push_key = new long[2];

    protected int subCur = 0;

    boolean btRecvExit2T = false;

    protected int[][] play_stat = new int[2][128];

    protected char[][] play_map = new char[2][384];

    protected boolean game_pause2 = false; // 子機ポーズスイッチ取り扱い用フラグ

    int[][] play_stat2 = new int[2][16];

    /**
     * Both tables are indexed by GameMapType: map height in rows, and the first play_map row of
     * the map.
     */
    int[] MapHTBL = { 13, 13, 13, 12, 12, 12, 16, 7 };
    int[] MapTOPTBL = { 10, 10, 10, 11, 11, 11, 7, 16 };
    int GameMapType = 0;

    int btStat = 0;

    // 受信FIFO用
    int btRecvTop = 0;
    int btRecvTop2 = 0;
    int btRecvCnt = 0;

    byte[][] btRecvBuf = new byte[16][16];

    int btMode2 = 0;
    int btNetSeek = 0;
    int btNetTYPE = 0;
    int btRecvCmd = 0;
    int btSubCmd = 0;
    int btCur = 0;

    int btSrvFlg = 0;
    int btGameReq = 0;
    int btPlayStat = 0;

    Bluetooth p_bt = null;
    btMgr btm = null;

    private RemoteDevice m_dev;

    byte[] dat_dat_dat = new byte[16];

    int btRecvMapLine = 0;
    int btSendMapLine = 0;
    int[] btGetMap = new int[16];

    int btErrTime = 0;
    boolean btSeekStop = false;
    int btRandSeed = 0;

    int btNetSeekE = 0;
    boolean p_chk = false;

    void btSend() {
        if (btNetTYPE == 0) {
            return;
        }

        // The buffer is reused on every call, so fields a type does not set go out as 0.
        for (int j = 0; j < 16; j++) {
            dat_dat_dat[j] = 0;
        }

        dat_dat_dat[0] = (byte) btNetTYPE;
        // Byte 1 carries key bits 10..17. The receiver shifts it back by 10. Example: bit 12 alone
        // gives 0x04.
        dat_dat_dat[1] = (byte) ((now_key[0] >> 10) & 0xff);

        switch (btNetTYPE) {
        case 1:
            dat_dat_dat[6] = (byte) subCur;
            break;
        case 2:
            dat_dat_dat[6] = (byte) subCur;
            break;
        case 3:
        case 6:
            dat_dat_dat[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            dat_dat_dat[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            dat_dat_dat[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            dat_dat_dat[5] = (byte) (play_stat[0][24] & 255);

            // Packs two values into one byte: bits 0-2 take bits 4-6 of play_stat[0][2], and bits
            // 3-7 take bits 4-8 of play_stat[0][3]. The low 4 bits of each are dropped. Example:
            // 0x35 and 0x72 give 3 | 7<<3 = 59.
            dat_dat_dat[6] = (byte) (((play_stat[0][2] >> 4) & 7) | ((((play_stat[0][3] >> 4) & 31)) << 3));

            dat_dat_dat[7] = (byte) play_stat[0][0];

            // Bits 0-1 hold play_stat[0][7]; bit 2 holds this side's play_stat[1][91]; bit 3 holds
            // play_stat[0][91]. Shift binds tighter than |, which puts the inner pair at bits 2-3.
            dat_dat_dat[8] = (byte) ((play_stat[0][7] & 3) | ((play_stat[1][91] & 1) | ((play_stat[0][91] & 1) << 1)) << 2);

            dat_dat_dat[9] = (byte) (play_stat[0][1] & 0xff);

            dat_dat_dat[10] = (byte) play_stat2[0][0];

            dat_dat_dat[11] = (byte) ((play_stat[0][89] >> 24) & 255);
            dat_dat_dat[12] = (byte) ((play_stat[0][89] >> 16) & 255);
            dat_dat_dat[13] = (byte) ((play_stat[0][89] >> 8) & 255);
            dat_dat_dat[14] = (byte) (play_stat[0][89] & 255);

            dat_dat_dat[15] = dat_dat_dat[0];
            break;
        case 4:
            dat_dat_dat[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            dat_dat_dat[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            dat_dat_dat[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            dat_dat_dat[5] = (byte) (play_stat[0][24] & 255);
            break;
        case 10:
            dat_dat_dat[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            dat_dat_dat[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            dat_dat_dat[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            dat_dat_dat[5] = (byte) (play_stat[0][24] & 255);
            dat_dat_dat[6] = 0;
            break;
        case 11:
            dat_dat_dat[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            dat_dat_dat[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            dat_dat_dat[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            dat_dat_dat[5] = (byte) (play_stat[0][24] & 255);
            dat_dat_dat[6] = 1;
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

                // Rows go out two per packet, 0, 2, 4 and so on, until the map height is passed.
                // After that, each packet resends the first row the peer reports missing, so lost
                // rows are repeated until the peer reports 15.
                if (btSendMapLine < MapHTBL[GameMapType]) {
                    line = btSendMapLine;
                    btSendMapLine += 2;
                } else {
                    line = btRecvMapLine;
                }

                // Status byte for a map packet: low nibble is the first of the two rows carried,
                // high nibble is the first row this side has not yet received. Example: rows 4 and
                // 5 sent while row 2 is still missing gives 4 | 2<<4 = 0x24. A value of 15 means
                // "no row" or "all received", so row numbers must stay below 15.
                dat_dat_dat[2] = (byte) ((line | ((i << 4) & 240)) & 0xff);

                if (line != 15) {
                    // play_map rows are 16 cells wide, and only columns 1..6 are sent. Example:
                    // GameMapType 0 with line 0 gives a = (10+0)*16 = 160 and b = 176. The a/b <
                    // 384 checks keep the top row plus line within the 24 rows of play_map.
                    a = (MapTOPTBL[GameMapType] + line) * 16;
                    if (a < 384) {
                        dat_dat_dat[3] = (byte) play_map[0][a + 1];
                        dat_dat_dat[4] = (byte) play_map[0][a + 2];
                        dat_dat_dat[5] = (byte) play_map[0][a + 3];
                        dat_dat_dat[6] = (byte) play_map[0][a + 4];
                        dat_dat_dat[7] = (byte) play_map[0][a + 5];
                        dat_dat_dat[8] = (byte) play_map[0][a + 6];
                    }

                    b = (MapTOPTBL[GameMapType] + line + 1) * 16;
                    if (b < 384) {
                        dat_dat_dat[9] = (byte) play_map[0][b + 1];
                        dat_dat_dat[10] = (byte) play_map[0][b + 2];
                        dat_dat_dat[11] = (byte) play_map[0][b + 3];
                        dat_dat_dat[12] = (byte) play_map[0][b + 4];
                        dat_dat_dat[13] = (byte) play_map[0][b + 5];
                        dat_dat_dat[14] = (byte) play_map[0][b + 6];
                    }

                    dat_dat_dat[15] = (byte) play_stat[0][64];
                }
            }
            break;
        case 13:
            dat_dat_dat[2] = (byte) ((play_stat[0][24] >> 24) & 255);
            dat_dat_dat[3] = (byte) ((play_stat[0][24] >> 16) & 255);
            dat_dat_dat[4] = (byte) ((play_stat[0][24] >> 8) & 255);
            dat_dat_dat[5] = (byte) (play_stat[0][24] & 255);

            dat_dat_dat[6] = (byte) (((play_stat[0][2] >> 4) & 7) | ((((play_stat[0][3] >> 4) & 31)) << 3));

            dat_dat_dat[7] = (byte) play_stat[0][0];

            dat_dat_dat[8] = (byte) ((play_stat[0][7] & 3) | ((play_stat[1][91] & 1) | ((play_stat[0][91] & 1) << 1)) << 2);

            dat_dat_dat[9] = (byte) (play_stat[0][1] & 0xff);

            dat_dat_dat[10] = (byte) play_stat2[0][0];

            dat_dat_dat[11] = (byte) ((play_stat[0][89] >> 24) & 255);
            dat_dat_dat[12] = (byte) ((play_stat[0][89] >> 16) & 255);
            dat_dat_dat[13] = (byte) ((play_stat[0][89] >> 8) & 255);
            dat_dat_dat[14] = (byte) (play_stat[0][89] & 255);

            dat_dat_dat[15] = dat_dat_dat[0];
            break;
        case 21:
            dat_dat_dat[2] = (byte) 0;
            dat_dat_dat[3] = (byte) 0;
            break;
        default:
            break;
        }

        // A failed send is dropped with no retry here.
        try {
            btm.doSend(dat_dat_dat);
        } catch (Exception e) {
        }

    } // btSend()

    void btCleanMessage() {
    }

    void btRecv() {
        if (btNetTYPE != 0 && btRecvTop != btRecvCnt) {
            int a = btRecvTop2;
            int b;
            btRecvCmd = (int) (btRecvBuf[a][0]);

            {
                b = btRecvBuf[a][1];
                b = b & 0xff;
                b = b << 10;
                old_key[1] = now_key[1];
                now_key[1] = b;
                // push_key holds only the keys that are down now and were up on the previous call.
                push_key[1] = (~old_key[1]) & now_key[1];
            }

            if (btRecvCmd == 12) {
                b = btRecvBuf[a][2] & 15;
                // The peer's first missing row is kept in btRecvMapLine, and btSend echoes it back
                // as the row to resend once its own first pass is done.
                btRecvMapLine = (btRecvBuf[a][2] & 0xf0) >> 4;
                if (b != 15) {

                    if (GameSelectType != 0) {
                        play_stat[1][64] = (int) (btRecvBuf[a][15]);
                    }

                    int c = (MapTOPTBL[GameMapType] + b) * 16;
                    if (c < 384) {
                        // A cell arrives as a signed byte, so values above 127 come back as
                        // sign-extended chars. Only cells in 0..127 copy across unchanged.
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

                    // b was already incremented, so these mark both rows of the pair as received.
                    // b stays at or below 15, within the 16 entries of btGetMap.
                    btGetMap[b - 1] = 1;
                    btGetMap[b] = 1;
                }
                // Map packets return here, so the slot's marker bytes and btErrTime are left as
                // they are.
                return;
            }

            switch (btNetTYPE) {
            case 1:
                if (btRecvCmd == 1 || btRecvCmd == 2) {
                    btSubCmd = (int) (btRecvBuf[a][6]);
                }
                break;
            case 2:
                if (btRecvCmd == 1 || btRecvCmd == 2) {
                    btSubCmd = (int) (btRecvBuf[a][6]);
                }
                break;
            case 3:
            case 6:
                // A cmd-3 packet is applied only when byte 15 repeats byte 0, as btSend writes it.
                // This rejects a slot whose two ends do not match.
                if (btRecvCmd == 3 && btRecvBuf[a][0] == btRecvBuf[a][15]) {
                    game_pause2 = false;

                    {
                        int c = 0;
                        int d = 0;
                        int e = 0;
                        int f = 0;

                        c = (int) (btRecvBuf[a][2]);
                        c = c << 24;
                        // Bytes are signed, so each shifted part is masked to strip sign
                        // extension. Example: byte 0x80 << 8 is 0xFFFF8000, and the mask leaves
                        // 0x8000. The four parts rebuild the big-endian int sent in bytes 2..5.
                        c &= 0xff000000;

                        d = (int) (btRecvBuf[a][3]);
                        d = d << 16;
                        d &= 0xff0000;

                        e = (int) (btRecvBuf[a][4]);
                        e = e << 8;
                        e &= 0xff00;

                        f = (int) (btRecvBuf[a][5]);
                        f &= 0xff;

                        play_stat[1][101] = c | d | e | f;
                    }

                    // Unpacks byte 6 and restores the <<4 scale, so 59 gives 0x30 and 0x70. The
                    // >>3 of a negative byte is sign-extended, and the & 31 removes the extra
                    // bits.
                    play_stat[1][102] = (int) ((int) (((int) (((int) (btRecvBuf[a][6]))) & 7)) << 4);

                    play_stat[1][103] = (int) ((int) (((int) (((int) (btRecvBuf[a][6]))) >> 3)) & 31) << 4;

                    play_stat[1][104] = (int) (btRecvBuf[a][7]);

                    play_stat[1][105] = (int) (btRecvBuf[a][8]) & 3;

                    play_stat[1][88] = (int) (btRecvBuf[a][9]);

                    play_stat2[0][1] = (int) (btRecvBuf[a][10]);

                    {
                        int c = 0;
                        int d = 0;
                        int e = 0;
                        int f = 0;

                        c = (int) (btRecvBuf[a][11]);
                        c = c << 24;
                        c &= 0xff000000;

                        d = (int) (btRecvBuf[a][12]);
                        d = d << 16;
                        d &= 0xff0000;

                        e = (int) (btRecvBuf[a][13]);
                        e = e << 8;
                        e &= 0xff00;

                        f = (int) (btRecvBuf[a][14]);
                        f &= 0xff;

                        play_stat[1][90] = c | d | e | f;
                    }

                    // Sides swap: bit 2 carries the sender's play_stat[1][91] and lands in our
                    // play_stat[0][92], while bit 3 carries the sender's play_stat[0][91] and
                    // lands in play_stat[1][92].
                    play_stat[0][92] = btRecvBuf[a][8] >> 2 & 1;
                    play_stat[1][92] = btRecvBuf[a][8] >> 3 & 1;

                    // [101] is reconciled with the received [90]. With state 32 it takes [90] only
                    // when [104] > 32. With state 69 it is forced to [90]+1. Otherwise it is only
                    // raised, never lowered, to at least [90]+1.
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
                btSubCmd = (int) (btRecvBuf[a][6]);
                break;
            default:
                break;
            }

            // 次の受信時エリアとして受付可能
            btRecvBuf[a][0] = -1;
            // Clearing byte 15 as well as byte 0 keeps a stale slot from passing the
            // byte-0/byte-15 check.
            btRecvBuf[a][15] = -1;
            btErrTime = 0;
        } else {
            // 無通信でエラー
            int a = 0;
            if (btNetTYPE != 3 && btNetTYPE != 6) {
                if (btNetTYPE != 0) {
                    btErrTime += 2;
                    if (btErrTime > 240) {
                        // + binds tighter than |, so this ORs in 288, setting both 0x100 and 0x20.
                        // At 2 per call, it trips after 121 calls with nothing received. Types 3
                        // and 6 never time out here.
                        btStat = btStat | 256 + 32;
                    }
                }
            }

            int b = a;
            btRecvCmd = b;
            // With no packet, the remote key state drops to 0, so held keys read as released and
            // push_key[1] stays 0.
            old_key[1] = now_key[1];
            now_key[1] = b;
            push_key[1] = (~old_key[1]) & now_key[1];
        }

    } // btRecv()

    void btConnect() {

        // The link timeout only runs while 0x10 is set and seek is 9. It trips after 151 empty
        // calls, and clearing 0x10 keeps it from firing again.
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

            // A local pause or p_chk sets 0x20. The handshake states turn that into 255 and then
            // teardown.
            if (m_pnt.m_bPause || p_chk) {
                btStat |= 0x20;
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

                // btNetSeek is changed before the device choice, so the test below can tell the
                // search path (12) from plain selection.
                if (btNetSeek == 11) {
                    btNetSeek = 12;
                } else {
                    btNetSeek = 2;
                }

                btRandSeed = (int) (rand(127));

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

                // registerDevice: 1 moves on, 0 stays in this state and retries on the next call,
                // and -1 aborts.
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
            // Because of the do/while(false), break leaves the block without sending. When 0x20 is
            // set, no handshake packet goes out.
            do {
                {
                    byte[] asmjunk = { 20, 0, (byte) GameSelectType, (byte) btRandSeed, (byte) 0, (byte) 0, (byte) 0,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, };

                    if ((btStat & 0x20) != 0) {
                        btNetSeek = 255;
                        break;
                    }

                    // A peer cmd 20 with byte 2 of 1 moves to 30 and answers 21 in this same call.
                    // A value of 2, or a byte 4 of 0, moves to 31.
                    if (btRecvBuf[btRecvTop2][0] == 20) {
                        if (btRecvBuf[btRecvTop2][2] == 1) {
                            btNetSeek = 30;
                            asmjunk[0] = 21;
                        } else if (btRecvBuf[btRecvTop2][2] == 2) {
                            btNetSeek = 31;
                        }

                        if (btRecvBuf[btRecvTop2][4] == 0) {
                            btNetSeek = 31;
                        }
                    }

                    // To=子機
                    btSend2(asmjunk);

                }
            } while (false);
            break;
        case 30:
            do {
                byte[] asmjunk = { 21, 0, (byte) GameSelectType, (byte) btRandSeed, (byte) 0, (byte) 0, (byte) 0,
                        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, };
                btSend2(asmjunk);
            } while (false);
            break;
        case 31:
            do {
                byte[] asmjunk = { 20, 0, (byte) GameSelectType, (byte) btRandSeed, (byte) 0, (byte) 0, (byte) 0,
                        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, };
                // State 31 sends its cmd 20 once and then goes straight to teardown.
                btSend2(asmjunk);

                btNetSeek = 160;

            } while (false);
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
                if ((btStat & 0x20) != 0) {
                    btNetSeek = 255;
                    break;
                }

                byte[] asmjunk = { 19, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(asmjunk);

                if (btRecvBuf[btRecvTop2][0] == 20) {
                    // The peer's game choice and seed are taken from its cmd 20. If its byte 4 is
                    // 1, this side aborts.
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
                if ((btStat & 0x20) != 0) {
                    btNetSeek = 255;
                    break;
                }

                byte[] asmjunk = { 20, 0, (byte) (btCur + 1), 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(asmjunk);

                // With btCur 0, the request is sent once and the state waits at 81 for the peer's
                // cmd 21.
                if (btCur == 0) {
                    btNetSeek = 81;

                    break;
                }
                if ((btStat & 0x20) != 0) {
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
                if ((btStat & 0x20) != 0) {
                    btNetSeek = 255;
                    break;
                }
                byte[] asmjunk = { 20, 0, (byte) (btCur + 1), 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
                btSend2(asmjunk);

                if (btRecvBuf[btRecvTop2][0] == 21) {
                    btNetSeek = 82;
                }
            }
            break;
        case 82:
            {
                if ((btStat & 0x20) != 0) {
                    btNetSeek = 255;
                    break;
                }
            }
            break;

        case 96:
            byte[] asmjunk = { 20, 0, (byte) GameSelectType, (byte) btRandSeed, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, };
            btSend2(asmjunk);

            break;

        // Teardown runs one step per call: 160, then 161 until doClose5 reports done, then 162,
        // 163 and finally 0. A close error is only recorded in btNetSeekE, and the sequence still
        // goes on.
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
            // Every failure path funnels through here into the teardown sequence.
            btNetSeek = 160;
            break;
        }
    } // btConnect()

    int btDeviceListNum() {
        return 0;
    }

    /**
     * Returns 1 when the last command is one this mode waits for. Type 2 accepts 2..18, type 3
     * only 3 or 6, and any other type always 1.
     */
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

    /**
     * Returns 1 or 2 for the two kinds of ready states, 255 for failure, and 0 while still in
     * progress. State 34 counts as ready only once a cmd 20 sits in the current slot.
     */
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

}

/*
 * Manages one Bluetooth serial link for the parent Module. registerDevice2 starts a
 * RegisterThread, and registerDevice is then polled until the connection exists and opens the
 * streams. doSend and doRecv2 move fixed 16-byte packets on their own threads. Results go back
 * through the parent's btStat bit flags, counters and receive ring, and stateChanged flags an
 * abnormal disconnect. Each doClose method swallows errors and clears regiLoop.
 */
import com.nttdocomo.device.BTStateListener;
import com.nttdocomo.device.BluetoothException;
import com.nttdocomo.device.DeviceException;
import com.nttdocomo.device.RemoteDevice;
import com.nttdocomo.io.SPPConnection;

import java.io.InputStream;
import java.io.OutputStream;

//----------------------------------------------------------------------
// Bluetooth管理
//----------------------------------------------------------------------
public class btMgr implements BTStateListener {

	/**
	 * Receives status bits, send and read counts, and the received packets.
	 */
	Module parent;
	
	public RemoteDevice m_dev = null;               // device 基準
	SPPConnection m_con = null;                     // serial port profile
	InputStream m_in = null;
	OutputStream m_out = null;

	/**
	 * Ends the receive thread's loop at its next check. doClose2 sets it and doOpenStream clears
	 * it.
	 */
	boolean recv_stop = false;

	/**
	 * Keeps RegisterThread retrying. That thread and every doClose method clear it.
	 */
	boolean regiLoop = false;
	boolean connectF = false;

	/**
	 * True while a RegisterThread is running.
	 */
	boolean scan_flg = false;
	/**
	 * Set when stateChanged reports state 0, and cleared when registerDevice attaches the
	 * listener.
	 */
	boolean statClose = false;

	public btMgr(Module parent){
		this.parent = parent;
	}

	//----------------------------------------------------------------------
	public void doClose4() throws Exception {
	//----------------------------------------------------------------------		
		try {
			if( m_dev != null ){
				m_dev.dispose();
				m_dev = null;
			}
		}catch( BluetoothException e){
		}catch( DeviceException e){
		}catch( RuntimeException e){
		}catch( Throwable a){
		}
		regiLoop = false;
	}
	//----------------------------------------------------------------------
	public void doClose3() throws Exception {
	//----------------------------------------------------------------------		
		try {
			if( m_con != null ){
				m_con.close();
				m_con = null;
			}
		}catch( BluetoothException e){
		}catch( DeviceException e){
		}catch( RuntimeException e){
		}catch( Throwable a){
		}
		regiLoop = false;
	}
	//----------------------------------------------------------------------
	public void doClose2() throws Exception {
	//----------------------------------------------------------------------		
		try {
			// Set before the streams are closed so the reader loop stops. References are kept
			// here; doClose3, doClose4 and doClose5 drop them.
			recv_stop = true;
			if( m_in != null ){
				m_in.close();
			}
			if( m_out != null ){
				m_out.close();
			}
			if( m_con != null ){
				m_con.close();
			}
		}catch( BluetoothException e){
		}catch( DeviceException e){
		}catch( RuntimeException e){
		}catch( Throwable a){
		}
		regiLoop = false;
	}
	//----------------------------------------------------------------------
	// true=close完了
	public boolean doClose5() throws Exception {
	//----------------------------------------------------------------------
		try {
			// m_in is only dropped once the reader thread has finished, so this returns false
			// until then and can be called again. m_out is dropped even with a send pending.
			if( ! read_flg && m_in != null ){
				m_in = null;
			}
			if( m_out != null ){
				write_flg = false;
				m_out = null;
			}
		}catch( Exception e){
		}
		regiLoop = false;
		if( m_in == null && m_out == null){
			return true;
		}else{
			return false;
		}
	}
	
	//----------------------------------------------------------------------
	public boolean registerDevice2(RemoteDevice dev, boolean _connectF ) {	
	//----------------------------------------------------------------------		
		connectF = _connectF;
		// The result is not known on return. RegisterThread fills m_con later, which
		// registerDevice then polls.
		m_dev = dev;
		m_con = null;

		regiLoop = true;
		(new RegisterThread(this)).start();		
		
		return true;
	}
	
	//----------------------------------------------------------------------
	public int registerDevice( RemoteDevice dev, boolean _connectF) {	
	//----------------------------------------------------------------------		
	    if( m_dev == null ){
	    	return -1;
	    }
	    if(m_con == null){
	          return 0;
	    }
	    // Registers this object so later link-state changes reach stateChanged.
	    m_con.setBTStateListener(this);
	    statClose = false;
	    
	    return doOpenStream() ? 1 : -1;
	}
	
	//----------------------------------------------------------------------
	public boolean doOpenStream(){
	//----------------------------------------------------------------------
		boolean rc = false;
		try{
			// On any Throwable both stream references are cleared and false is returned. On
			// success the reader is started and bit 0x10 is set in btStat.
			m_in = m_con.openInputStream();
			m_out = m_con.openOutputStream();
			read_flg = false;
			recv_stop = false;
			doRecv2();
			write_flg = false;
			parent.btStat |= 0x10;
			rc = true;
		}catch( Throwable a ){
			m_in = null;
			m_out = null;
		}
		return rc;
	}
	
	//----------------------------------------------------------------------
	byte[] write_dat = new byte[16];	//送信データ領域
	boolean write_flg = false;	//送信中状態
	public void doSend(byte[] data) {
	//----------------------------------------------------------------------
		parent.btWriteErr = false;
    	// Only one packet can be in flight. A call during a send, or before the streams open, is
    	// refused with btWriteErr set.
    	if( m_out == null || write_flg ){
    		parent.btWriteErr = true;
    		return;
    	}
    	int i;
    	for( i = 0; i < 16; i++ ){
    		write_dat[i] = data[i];
    	}
    	write_flg = true;
    	try{
    		( new Thread(){
				public void run() {
					try{
						m_out.write(write_dat);
						parent.btSendCount++;
					}catch( Exception a ){
						parent.btStat |= ( Module.BT_STAT_ABNORMAL | Module.BT_STAT_WRITEING );
					}
					// Cleared whether or not the write failed, so the next doSend is accepted.
					write_flg = false;
				}
    		}).start();
    	}catch( Exception e ){
			parent.btStat |= ( Module.BT_STAT_ABNORMAL | Module.BT_STAT_WRITEING );
    		write_flg = false;
    	}
	}
	
	//----------------------------------------------------------------------
	byte[] read_dat = new byte[16];	//受信データ領域
	boolean read_flg = false;		//受信中状態
	/**
	 * Starts one reader thread that assembles 16-byte packets into the parent's ring until
	 * recv_stop, end of stream or an error. read_flg stays true while it runs.
	 */
	public void doRecv2() {
	//----------------------------------------------------------------------		
	    try{
			read_flg = true;
			( new Thread(){
				public void run() {
					int n = 0;		// 受信済みバイト数
					while( ! recv_stop ){
						try{
							if( m_in == null ){break;}
							int rc = m_in.read(read_dat, n, 16 - n);
							// A short read is kept and the next reads complete the 16-byte
							// packet; -1 ends the loop. read_dat is reused by the next read,
							// so each packet is copied at once.
							if( rc > 0 && (n += rc) == 16 ){
								n = 0;
								// 受信リング btRecvBuf[btRecvCnt] へ移し、btRecvCnt は 16 で一周する
								System.arraycopy(read_dat, 0, parent.btRecvBuf[parent.btRecvCnt], 0, 16);
								parent.btReadData = parent.btRecvBuf[parent.btRecvCnt];
								// The index wraps at 16: slot 15 gives (15 + 1) & 15 = 0.
								// btReadData refers to the ring slot, not a copy, so it is
								// overwritten 16 packets later.
								parent.btRecvCnt = (parent.btRecvCnt + 1) & 15;
								parent.btReadCount++;
								parent.btStat |= Module.BT_STAT_READED;
							}else{
								if( rc == -1 ){
									break;
								}
							}
						}catch( Exception e ){/* インプットクローズ！？ */;
							parent.btStat |= ( Module.BT_STAT_ABNORMAL | Module.BT_STAT_READING ); 
							break;
						}
					}
					// Cleared on every exit from the loop, which lets doClose5 drop m_in.
					read_flg = false;
				}
	    	}).start();
	    }catch( Exception e ){
	    	read_flg = false;
	    	parent.btStat |= ( Module.BT_STAT_ABNORMAL | Module.BT_STAT_READING );
	    }
	}
		
	//----------------------------------------------------------------------
	public void doRecv( ) {
	//----------------------------------------------------------------------
		// デバイスの通信読込処理 doRecv
		// 上位側にて処理
	}

	//----------------------------------------------------------------------
	public void stateChanged( int state ) {
	//----------------------------------------------------------------------		
		if( state == 0 ){
			statClose = true;
			parent.btStat |= Module.BT_STAT_ABNORMAL;	//異常切断
		}
	}
		
}

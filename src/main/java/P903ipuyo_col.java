/*
 * Application object for the DoJa platform: the constructor sets phone attributes and builds the
 * one Module that does the work. Most lifecycle callbacks only set m_bPause. start launches the
 * module. resume clears key state, sets m_bPauseT to 2 and restarts BGM track 0 when BGMloopCnt is
 * 0. destroyApp, destroy and Exit each write SaveData to record 0.
 */
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.PhoneSystem;

//--------------------------------------------------------------
//	メインクラス
//--------------------------------------------------------------

public class P903ipuyo_col extends IApplication {

	// 各種パラメータ
	protected Module m_module;
	protected boolean m_bPause;		//休止状態

	private Display	display;

	protected int m_bPauseT = 0;


	//--------------------------------------------------------------
	//	構築
	//--------------------------------------------------------------
	public P903ipuyo_col()
	{
		m_bPause = false;

		// 端末属性の設定
		PhoneSystem.setAttribute(8, 1);
		PhoneSystem.setAttribute(0, 1);
		PhoneSystem.setAttribute(1, 0);

		m_module = new Module(display,this);
		m_bPauseT = 0;
	}

	//--------------------------------------------------------------
	//	開始
	//--------------------------------------------------------------
	public void startApp()
	{
		m_bPause = true;
	}
	
	//--------------------------------------------------------------
	//	始まり
	//--------------------------------------------------------------
	public void start()
	{
		if (m_module != null)
		{
			m_bPause = true;
			m_module.start();
		}
	}

	//--------------------------------------------------------------
	//	復帰
	//--------------------------------------------------------------
	public void resume()
	{
		if (m_module != null) {
			// Clears the raw, pressed and current key states so a key held while suspended is not
			// read as input after resuming.
			m_module.org_key = 0;
			m_module.push_key_sys = 0;
			m_module.now_key_sys = 0;
			m_bPause = true;
			m_bPauseT = 2;

			//BGM再生
			if (m_module.BGMflag) 
			{
				// BGM is restarted only when BGMloopCnt is 0. The media listener is attached to
				// track 0 again before soundPlay plays it with that count.
				if (m_module.BGMloopCnt == 0) 
				{
					m_module.STrack[0].setMediaListener(m_module.ml);
					m_module.soundPlay(0, m_module.BGMloopCnt);
				}
			}
		}
	}

	//--------------------------------------------------------------
	//	休眠
	//--------------------------------------------------------------
	public void pauseApp()
	{
		m_bPause = true;
	}

	//--------------------------------------------------------------
	//	bEが不明
	//--------------------------------------------------------------
	public void destroyApp(boolean bE)
	{		
		if (m_module != null)
		{
			m_module.writeRS(0,m_module.SaveData);
		}
	}


	//--------------------------------------------------------------
	//	bEが不明
	//--------------------------------------------------------------
	public void destroy(boolean bE)
	{
		if (m_module != null)
		{
			m_module.writeRS(0,m_module.SaveData);
		}
	}

	//--------------------------------------------------------------
	//	再開2
	//--------------------------------------------------------------
	public void resumeApp()
	{
		m_bPause = true;
	}
	
	//--------------------------------------------------------------
	//	終了2
	//--------------------------------------------------------------
	public void Exit()
	{
		// Saves through destroyApp, whose argument is not read, before terminate ends the
		// application.
		destroyApp(false);
		terminate();
	}

}

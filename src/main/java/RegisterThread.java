/*
 * Tries in the background to open a serial-port link to the manager's m_dev, with connect when
 * connectF is set and accept otherwise. It loops while regiLoop holds and stops once m_con is set.
 * On any exception it disposes and clears m_dev, which registerDevice later reports as -1.
 * scan_flg is true while the attempt runs, and regiLoop is cleared when it ends.
 */
import com.nttdocomo.io.SPPConnection;

class RegisterThread extends Thread
{
    private final btMgr mgr;

    RegisterThread(final btMgr aMgr)
    {
        this.mgr = aMgr;
    }

    @Override
    public void run()
    {
        mgr.scan_flg = true;

        // 接続が確立するか失敗するまで繰り返す
        while (mgr.regiLoop)
        {
            try
            {
                if (mgr.m_dev != null)
                {
                    if (mgr.connectF)
                    {
                        mgr.m_con = (SPPConnection) mgr.m_dev.connect(0);
                    }
                    else
                    {
                        mgr.m_con =(SPPConnection)mgr.m_dev.accept(0);
                    }
                }

                if (mgr.m_con != null)
                {
                    break;
                }
            }
            catch (Exception e)
            {
                if (mgr.m_dev != null)
                {
                    mgr.m_dev.dispose();
                    mgr.m_dev = null;
                }
                break;
            }
        }

        mgr.scan_flg = false;
        mgr.regiLoop = false;
    }
}

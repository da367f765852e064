/**
 * Runs one loading step for the module's current Mode on its own thread. Mode 1 loads the logo
 * image, 16 and 32 run title and game setup, and 256 saves to record 0 and exits. Other modes set
 * soft key 1 and reset ModeTime. Exceptions are swallowed, and SeqWait is cleared at the end
 * unless mode 256 returned first.
 */
class ModuleThread extends Thread
{
    private final Module module;

    ModuleThread(final Module aModule)
    {
        module = aModule;
    }

    @Override
    public void run()
    {
        try {
            switch (module.Mode)
            {
                case 1:
                    module.nImg[0] = module.createImage("logo");
                    break;

                case 16:
                    module.Init_Title();
                    break;

                case 32:
                    module.Init_Game();
                    break;

                case 256:
                    // 保存してアプリ終了
                    module.writeRS(0,module.SaveData);
                    module.m_pnt.Exit();
                    return;

                default:
                    break;
            }

            if (module.Mode != 1)
            {
                module.commandSet(Module.SOFT_KEY_1,0);
            }
            module.ModeTime = 0;

        } catch (Exception aIgnored) { }

        module.SeqWait = false;
    }
}

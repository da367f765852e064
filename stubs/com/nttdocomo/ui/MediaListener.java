// Stand-in for the phone runtime: told of media events (never fired here).
package com.nttdocomo.ui;

public interface MediaListener {
	void mediaAction(MediaPresenter source, int type, int param);
}

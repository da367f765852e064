// Stand-in for the phone runtime: the application base class and the host's main.
package com.nttdocomo.ui;

import java.util.concurrent.CountDownLatch;

public abstract class IApplication {
	private static volatile IApplication current;
	private static volatile CountDownLatch done;

	public IApplication() {
		current = this;
	}

	public static IApplication getCurrentApp() {
		return current;
	}

	public abstract void start();

	public void resume() {
	}

	public void terminate() {
		CountDownLatch d = done;
		if (d != null) d.countDown();
	}

	/** args[0]: the application class (default P903ipuyo_col). Exits once the app calls terminate(). */
	public static void main(String[] args) {
		done = new CountDownLatch(1);
		try {
			String name = args.length > 0 ? args[0] : "P903ipuyo_col";
			IApplication app = (IApplication) Class.forName(name).getDeclaredConstructor().newInstance();
			current = app;
			app.start();
			done.await();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}

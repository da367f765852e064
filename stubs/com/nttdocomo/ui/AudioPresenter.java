// Stand-in for the phone runtime: a silent player that keeps what it is given. Fires no events.
package com.nttdocomo.ui;

import java.util.HashMap;
import java.util.Map;

public class AudioPresenter implements MediaPresenter {
	private final Map<Integer, Integer> attrs = new HashMap<>();
	private final Audio3D audio3d = new Audio3D();
	private MediaSound sound;
	private MediaListener listener;
	private boolean playing;

	public static AudioPresenter getAudioPresenter(int n) {
		return new AudioPresenter();
	}

	public synchronized void setSound(MediaSound s) {
		sound = s;
	}


	public synchronized void play() {
		// Only sets the flag; nothing plays or ends, so isPlaying stays true until stop.
		playing = true;
	}

	public synchronized void stop() {
		playing = false;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized void setAttribute(int attr, int value) {
		attrs.put(attr, value);
	}


	public synchronized void setMediaListener(MediaListener l) {
		listener = l;
	}


	public Audio3D getAudio3D() {
		return audio3d;
	}
}

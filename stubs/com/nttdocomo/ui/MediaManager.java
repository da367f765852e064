// Stand-in for the phone runtime: loads "resource:///name" from the classpath resource "/name".
package com.nttdocomo.ui;

import java.io.IOException;
import java.io.InputStream;

public class MediaManager {
	public static MediaImage getImage(String url) {
		return new MediaImage(load(url), url);
	}

	public static MediaSound getSound(String url) {
		// The bytes are dropped: this sound, unlike the phone's, has nothing to play.
		load(url);
		return new MediaSound();
	}

	private static byte[] load(String url) {
		String p = "resource:///";
		InputStream in = url.startsWith(p) ? MediaManager.class.getResourceAsStream("/" + url.substring(p.length())) : null;
		if (in == null) throw new UIException("no resource: " + url);
		try (in) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UIException(url + ": " + e);
		}
	}
}

// Stand-in for the phone runtime: a sound that plays nothing.
package com.nttdocomo.ui;

public class MediaSound {
	MediaSound() {
	}

	public void use() {
	}

	public void dispose() {
	}

	public String getProperty(String key) {
		return null;
	}
}

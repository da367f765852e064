// Stand-in for the phone runtime: keeps the attributes it is set (1 is the vibrator).
package com.nttdocomo.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneSystem {
	private static final Map<Integer, Integer> attrs = new ConcurrentHashMap<>();

	public static void setAttribute(int attr, int value) {
		attrs.put(attr, value);
	}

	public static int getAttribute(int attr) {
		return attrs.getOrDefault(attr, 0);
	}
}

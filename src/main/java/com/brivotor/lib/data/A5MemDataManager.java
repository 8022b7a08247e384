package com.brivotor.lib.data;

import com.brivotor.lib.util.MathUtil;

import java.util.HashMap;

/**
 * In-memory values shared by the library (the game keeps the login "sid" here). Values are held
 * masked with a key chosen at random when the manager is made.
 */
public class A5MemDataManager {

	private static A5MemDataManager instance = null;

	private final HashMap<String, String> values = new HashMap<String, String>();

	private final char mask;

	private A5MemDataManager() {
		mask = (char) (1 + MathUtil.random(0xFFFE));
	}

	public static synchronized A5MemDataManager shareDataManager() {
		if (instance == null) {
			instance = new A5MemDataManager();
		}
		return instance;
	}

	public synchronized void setEncryptValue(String key, String value) {
		values.put(key, value == null ? null : mask(value));
	}

	/**
	 * The plain value, null when unset.
	 */
	public synchronized String getEncryptValue(String key) {
		String value = values.get(key);
		return value == null ? null : mask(value);
	}

	private String mask(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= mask;
		}
		return new String(chars);
	}
}

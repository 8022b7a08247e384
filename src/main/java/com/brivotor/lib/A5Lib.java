package com.brivotor.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Entry point of the A5 library; the game calls init once before using any other part.
 */
public class A5Lib {

	private static final String SNS_PREFS_FILE = "A5Sns_PREFS";

	private static SharedPreferences snsPreference = null;

	/**
	 * 初始化A5库，游戏启动时调用一次
	 */
	public static void init(Context context) {
		snsPreference = context.getSharedPreferences(SNS_PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Storage of the Weibo tokens, shared by the Sina and Tencent clients.
	 */
	public static class A5Sns {
		public static SharedPreferences getPreference() {
			return snsPreference;
		}
	}
}

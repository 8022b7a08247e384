package com.brivotor.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 资源、屏幕和电话信息的工具类
 */
public class CommUtils {

	/**
	 * Id of a string resource in packageName's R class, 0 when absent.
	 */
	public static int getResString(String packageName, String name) {
		return getResId(packageName, "string", name);
	}

	/**
	 * Id of an array resource in packageName's R class, 0 when absent.
	 */
	public static int getResArray(String packageName, String name) {
		return getResId(packageName, "array", name);
	}

	private static int getResId(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Decodes an image from the assets; null when it can't be read.
	 */
	public static Bitmap getBitmapFromAssetsByName(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The screen's densityDpi as text.
	 */
	public static String getDPI(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	/**
	 * The line number, "" when there is none or the app may not read it.
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}
}

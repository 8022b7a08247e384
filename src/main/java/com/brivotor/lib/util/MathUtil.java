/*
 * One shared Random serves every caller; random(n) needs n above zero.
 */
package com.brivotor.lib.util;

import java.util.Random;

public class MathUtil {

	private static final Random RANDOM = new Random();

	/**
	 * @Description: 返回[0, n)之间的随机整数
	 */
	public static int random(int n) {
		return RANDOM.nextInt(n);
	}
}

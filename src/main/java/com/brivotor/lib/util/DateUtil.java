/*
 * Shifts a date by minutes, multiplying in long so large counts can't overflow int.
 */
package com.brivotor.lib.util;

import java.util.Date;

public class DateUtil {

	/**
	 * @Description: 返回date之后minutes分钟的时间
	 */
	public static Date getMinuteAfter(Date date, int minutes) {
		return new Date(date.getTime() + minutes * 60000L);
	}
}

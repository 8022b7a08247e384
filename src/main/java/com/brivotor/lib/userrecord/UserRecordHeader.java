/*
 * Holds the device and app fields common to every record and writes them as uid, num, gid, ver, op
 * and dpi key=value; pairs, always in that order, at the front of each message.
 */
package com.brivotor.lib.userrecord;

/**
 * @ClassName: UserRecordHeader
 * @Description: 通用的用户纪录消息头
 */
public class UserRecordHeader {
	private String userID = "";

	private String lineNum = "";

	private String gameID = "";

	private int version = 0;

	/**
	 * Unlike the other fields, dpi has no default, so it is written as dpi=null; until setDpi
	 * supplies a value.
	 */
	private String dpi;

	private byte opType;

	public String getContent() {
		StringBuffer data = new StringBuffer();
		data.append("uid").append('=').append(userID).append(';');
		data.append("num").append('=').append(lineNum).append(';');
		data.append("gid").append('=').append(gameID).append(';');
		data.append("ver").append('=').append(version).append(';');
		// op is a byte and is written as a number, for example op=2;
		data.append("op").append('=').append(opType).append(';');
		data.append("dpi").append('=').append(dpi).append(';');

		return data.toString();
	}

	/**
	 * @param dpi
	 *            设置要设置dpi
	 */
	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	/**
	 * @param gameID
	 *            设置要设置gameID
	 */
	public void setGameID(String gameID) {
		this.gameID = gameID;
	}

	/**
	 * @param lineNum
	 *            设置要设置lineNum
	 */
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}

	/**
	 * @param opType
	 *            设置要设置opType
	 */
	public void setOpType(byte opType) {
		this.opType = opType;
	}

	/**
	 * @param userID
	 *            设置要设置userID
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @param version
	 *            设置要设置version
	 */
	public void setVersion(int version) {
		this.version = version;
	}
}

/*
 * Action record: after the common header and type fields it appends act1id, act2id, actname and
 * pdata as key=value; pairs, filled by A5UserRecordAPI.reportRecordAct.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

/**
 *行为纪录上报
 */
public class UserRecordAct extends UserRecord {
	private int act1ID = 0;

	private int act2ID = 0;

	private String actName = "";

	private String pData = "";

	public UserRecordAct(UserRecordHeader header) {
		super(header);
		setType(A5UserRecordType.ACT);
	}

	@Override
	public String getContent() {
		String content = super.getContent();
		StringBuffer data = new StringBuffer(content);
		data.append("act1id").append('=').append(act1ID).append(';');
		data.append("act2id").append('=').append(act2ID).append(';');
		// Strings are appended as given without escaping, and a null passed to a setter appears as
		// the text null.
		data.append("actname").append('=').append(actName).append(';');
		data.append("pdata").append('=').append(pData).append(';');
		return data.toString();
	}

	/**
	 * @param act1ID
	 *            设置要设置act1ID
	 */
	public void setAct1ID(int act1ID) {
		this.act1ID = act1ID;
	}

	/**
	 * @param act2ID
	 *            设置要设置act2ID
	 */
	public void setAct2ID(int act2ID) {
		this.act2ID = act2ID;
	}

	/**
	 * @param actName
	 *            设置要设置actName
	 */
	public void setActName(String actName) {
		this.actName = actName;
	}

	/**
	 * @param pData
	 *            设置要设置pData
	 */
	public void setpData(String pData) {
		this.pData = pData;
	}
}

/*
 * Billing record: after the common fields it appends feeid, feename, price, activate, success and
 * paytype, with both flags written as 1 or 0.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

/**
 * 计费上报
 */
public class UserRecordFee extends UserRecord {
	private int feeID = 0;

	private String feeName = "";

	private int price = 0;

	private boolean bActivate = false;

	private boolean bSuccess = false;

	/**
	 * Set by A5UserRecordAPI to the pay type minus one, and 0 if never set.
	 */
	private byte payType;

	public UserRecordFee(UserRecordHeader header) {
		super(header);
		setType(A5UserRecordType.FEE);
	}

	@Override
	public String getContent() {
		String content = super.getContent();
		StringBuffer data = new StringBuffer(content);
		data.append("feeid").append('=').append(feeID).append(';');
		data.append("feename").append('=').append(feeName).append(';');
		data.append("price").append('=').append(price).append(';');
		// Both flags are always written, even though success is described as meaningful only when
		// activate is false, so an early start sends activate=1;success=0;
		data.append("activate").append('=').append(bActivate ? 1 : 0)
				.append(';');
		data.append("success").append('=').append(bSuccess ? 1 : 0).append(';');
		// A byte appends as its decimal number, so a pay type byte of 1 gives paytype=1;
		data.append("paytype").append('=').append(payType).append(';');
		return data.toString();
	}

	/**
	 * @param feeID
	 *            设置要设置feeID
	 */
	public void setFeeID(int feeID) {
		this.feeID = feeID;
	}

	/**
	 * @param feeName
	 *            设置要设置feeName
	 */
	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public void setPayType(byte payType) {
		this.payType = payType;
	}

	/**
	 * @param price
	 *            设置要设置price
	 */
	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * @param bActivate
	 *            设置要设置bActivate
	 */
	public void setbActivate(boolean bActivate) {
		this.bActivate = bActivate;
	}

	/**
	 * @param bSuccess
	 *            设置要设置bSuccess
	 */
	public void setbSuccess(boolean bSuccess) {
		this.bSuccess = bSuccess;
	}
}

package com.brivotor.lib.enums;

/**
 * Type of a user record, sent as type=N.
 */
public enum A5UserRecordType {
	RUN(1), ACT(2), FEE(3), UPLOAD(4), DOWNLOAD(5), LOGIN(6), NOTICE(7);

	private int value;

	private A5UserRecordType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

package com.brivotor.lib.enums;

/**
 * The way the game goes online, sent as op.
 */
public enum A5Operate {
	OFFLINE(0), ONLINE(1);

	private int value;

	private A5Operate(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

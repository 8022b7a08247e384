package com.brivotor.lib.enums;

/**
 * The game's pay channel; a fee record sends it less one as paytype.
 */
public enum A5PayType {
	BAIDU(1);

	private int type;

	private A5PayType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

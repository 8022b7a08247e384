package com.brivotor.lib.enums;

/**
 * Kind of a reported act, sent as act1id.
 */
public enum A5ActType {
	GAME(1), SHOP(2), SHARE(3);

	private int type;

	private A5ActType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

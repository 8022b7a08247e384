package com.brivotor.lib.enums;

/**
 * Step of a reported act, sent as act2id.
 */
public enum A5ActSubType {
	START(1), FINISH(2), FAIL(3);

	private int subType;

	private A5ActSubType(int subType) {
		this.subType = subType;
	}

	public int getSubType() {
		return subType;
	}
}

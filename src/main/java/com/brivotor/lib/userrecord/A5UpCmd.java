package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

/**
 * A command sent by A5CmdTransfer: the header and type as data, its own fields as jsonData.
 */
public abstract class A5UpCmd extends UserRecord {

	public A5UpCmd(UserRecordHeader header, A5UserRecordType type) {
		super(header);
		setType(type);
	}

	public abstract String getJsonData();
}

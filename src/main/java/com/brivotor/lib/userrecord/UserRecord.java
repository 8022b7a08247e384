/*
 * Base class for the messages: getContent writes the header's fields, then type=<value>; and each
 * subclass calls it before adding its own fields.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

public abstract class UserRecord {
	private UserRecordHeader header;
	private A5UserRecordType type;

	public UserRecord(UserRecordHeader header) {
		this.header = header;
	}

	/**
	 * 需要子类重写此方法
	 * 
	 * @return
	 */
	public String getContent() {
		StringBuffer data = (header != null ? new StringBuffer(
				header.getContent()) : new StringBuffer());
		// type must already be set by the subclass constructor, because it is dereferenced here.
		data.append("type").append('=').append(type.getValue()).append(';');
		return data.toString();
	}

	public void setType(A5UserRecordType type) {
		this.type = type;
	}
}

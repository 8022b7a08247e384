/*
 * Gives downloadData's outcome: either the player data or an error text.
 */
package com.brivotor.lib.userrecord;

/**
 * Result of downloadData.
 */
public interface A5UserRecordCB {
	public void onFinished(A5UserRecordData data);

	public void onError(String error);
}

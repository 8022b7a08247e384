package com.brivotor.lib.pay;

/**
 * Result of a purchase: 1 paid, 2 cancelled, 0 failed.
 */
public interface A5PayCallback {
	public void onPayResult(int result, int feeIndex);
}

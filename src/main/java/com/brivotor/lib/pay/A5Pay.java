/*
 * A pay channel's contract: the game starts a purchase with pay and forwards its Activity's
 * lifecycle calls and onActivityResult to the channel.
 */
package com.brivotor.lib.pay;

import android.content.Intent;

/**
 * A pay channel, driven by the game's Activity lifecycle.
 */
public interface A5Pay {
	public void pay(int feeIndex, A5PayCallback a5PayCallback);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onCreate();

	public void onDestroy();

	public void onPause();

	public void onResume();

	public void onStart();

	public void onStop();

	public String getName();

	public A5PayInfo getA5PayInfo(int feeIndex);
}

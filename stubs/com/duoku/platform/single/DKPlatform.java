/*
 * Stand-in for the Baidu single-player pay SDK's DKPlatform (billing is not rebuilt here).
 * init answers {"function_code":5001}; a purchase answers unpaid (status 3015) unless a test's
 * own call to setPayStatus chose another status. Nothing is charged, nothing leaves the device.
 */
package com.duoku.platform.single;

import android.app.Activity;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMGBData;
import com.duoku.platform.single.item.DKCMMMData;
import com.duoku.platform.single.item.GamePropsInfo;

public class DKPlatform {
	public static final int STATUS_UNPAID = 3015;

	private static DKPlatform instance = null;

	private int payStatus = STATUS_UNPAID;
	/** What the last purchase handed in, for a test to read. */
	public GamePropsInfo lastProps;
	public DKCMMMData lastMmData;
	public boolean gameInitialized;
	public boolean statisticPaused;
	public boolean suspensionStopped;

	public static synchronized DKPlatform getInstance() {
		if (instance == null) {
			instance = new DKPlatform();
		}
		return instance;
	}

	/** Only a test calls this: the status the next purchases answer. */
	public void setPayStatus(int status) {
		payStatus = status;
	}

	public void init(Activity activity, boolean isLand, DKPlatformSettings.SdkMode mode, DKCMMMData mmData,
			DKCMGBData gbData, IDKSDKCallBack callback) {
		callback.onResponse("{\"function_code\":5001}");
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
		gameInitialized = true;
		callback.onResponse("{\"function_code\":5001}");
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object ybkData, DKCMMMData mmData,
			Object gbData, IDKSDKCallBack callback) {
		lastProps = props;
		lastMmData = mmData;
		callback.onResponse("{\"function_status_code\":" + payStatus + "}");
	}

	public void stopSuspenstionService(Activity activity) {
		suspensionStopped = true;
	}

	public void pauseBaiduMobileStatistic(Activity activity) {
		statisticPaused = true;
	}

	public void bdgamePause(Activity activity, IDKSDKCallBack callback) {
		callback.onResponse("{\"function_code\":5001}");
	}

	public void resumeBaiduMobileStatistic(Activity activity) {
		statisticPaused = false;
	}
}
